/*
 * Opens the help screens while StandIn serves the question tree, and follows the intents each
 * screen starts. Responses arrive off the main thread, so waitFor pumps the main looper and polls
 * a condition. Every intent is captured from the shadow activity and used to build the next screen
 * by hand. The intent's type extra tells which form the next screen takes: a search result list, a
 * child list, or an answer.
 */
package com.elranex.carnet.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.carnet.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.StandIn;

/** Help (FAQ) screens against the cloud stand-in's question tree. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        // Started once for the class, before any activity asks for the tree.
        StandIn.start();
    }

    /**
     * Idles before each check, so callbacks posted by a finished request can satisfy the
     * condition. It polls 500 times with 20 ms sleeps, about ten seconds, then fails.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * peek leaves the intent in place, so the following get returns that same intent.
     */
    private static Intent nextStarted(final ShadowActivity shadow) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        return shadow.getNextStartedActivity();
    }

    /**
     * Fails rather than return a sentinel, so a missing row can never turn into a click on the
     * wrong position.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((ModelFaq) list.getAdapter().getItem(i)).getText())) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void helpListOpensChildrenOrAnswer() throws Exception {
        ActivityFAQ faq = Robolectric.buildActivity(ActivityFAQ.class).setup().get();
        final ListView list = (ListView) faq.findViewById(R.id.lvFaq);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // header, the two hot questions, separator, header, the three top-level questions
        assertEquals(8, list.getAdapter().getCount());
        // Row 0 is the first header, so row 2 is the second hot question.
        assertEquals("如何下载离线地图？", ((ModelFaq) list.getAdapter().getItem(2)).getText());

        // A category row starts type 2 and carries its child questions in the ModelFaqInfos extra.
        shadowOf(list).performItemClick(rowOf(list, "地图与导航"));
        Intent children = nextStarted(shadowOf(faq));
        assertEquals(2, children.getIntExtra("type", 0));
        ModelFaqInfos infos = (ModelFaqInfos) children.getSerializableExtra("ModelFaqInfos");
        assertEquals(2, infos.getFaqRelease().size());
        assertEquals("如何下载离线地图？", infos.getFaqRelease().get(0).getText());

        // A question with no children starts type 3, and the detail built from it shows the answer
        // text.
        shadowOf(list).performItemClick(rowOf(list, "如何连接车机？"));
        Intent leaf = nextStarted(shadowOf(faq));
        assertEquals(3, leaf.getIntExtra("type", 0));
        ActivityFaqDetail detail = Robolectric.buildActivity(ActivityFaqDetail.class, leaf).setup().get();
        assertEquals("打开手机热点，车机会自动连接。", ((TextView) detail.findViewById(R.id.tvA)).getText().toString());
    }

    @Test
    public void searchListsMatchingQuestions() throws Exception {
        ActivityFAQ faq = Robolectric.buildActivity(ActivityFAQ.class).setup().get();
        ((EditText) faq.findViewById(R.id.etSearch)).setText("路况");
        // Searching starts type 1, and the extra holds only the questions that match the entered
        // text.
        faq.findViewById(R.id.tvSearch).performClick();
        Intent found = nextStarted(shadowOf(faq));
        assertEquals(1, found.getIntExtra("type", 0));
        ModelFaqInfos infos = (ModelFaqInfos) found.getSerializableExtra("ModelFaqInfos");
        assertEquals(1, infos.getFaqRelease().size());
        assertEquals("导航时如何查看路况？", infos.getFaqRelease().get(0).getText());

        ActivityFaqDetail detail = Robolectric.buildActivity(ActivityFaqDetail.class, found).setup().get();
        // Built from the type 1 intent, the detail lists the results in lvFaqSecond instead of
        // showing an answer.
        ListView list = (ListView) detail.findViewById(R.id.lvFaqSecond);
        assertNotNull(list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
    }
}
