/*
 * Opens AdDetailActivity from an intent that carries an Advertise and inspects the page it builds.
 * An ACTIVE ad with a buttonLocation gets a Button overlaid on its image, and clicking it starts
 * an ACTION_VIEW intent for the ad's link. An INACTIVE ad shows a tip image. The tip is the
 * overdue drawable when the ad's package has a policy whose dates are past, and the invalid
 * drawable when the package has no policy.
 */
package com.elranex.carnet.adCenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.AdPolicy;
import com.elranex.carnet.adCenter.data.Advertise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Job 4: the ad page puts a clickable cell at the ad's buttonLocation that opens its link; the detail's tip marks overdue or invalid ads. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdsTestApp.init(app);
    }

    @Test
    public void buttonCellOpensLink() {
        // The last argument is the buttonLocation. The letter picks one of three columns and the
        // digit one of five rows. For an image 300 wide and 500 high, C5 gives a left margin of
        // 200 and a top margin of 400.
        Advertise ad = new Advertise(7, "http://mg.vehicle-cloud.example/adfiles/ad_102.png",
                "http://m.adportal.example/tyres", "轮胎换新送四轮定位。", "C5");
        ad.activited = "ACTIVE";
        AdDetailActivity detail = open(ad);
        ViewGroup page = (ViewGroup) detail.findViewById(R.id.ad_img).getParent();
        View img = page.findViewById(R.id.ad_img);
        // The image's parent holds only the image and the added cell, so child 1 is the button.
        assertEquals(2, page.getChildCount());
        Button cell = (Button) page.getChildAt(1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cell.getLayoutParams();
        // column C of three, row 5 of five
        assertEquals(2 * (img.getWidth() / 3), lp.leftMargin);
        assertEquals(4 * (img.getHeight() / 5), lp.topMargin);
        // An ACTIVE ad keeps the tip hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_overdue).getVisibility());

        cell.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://m.adportal.example/tyres"), view.getData());
    }

    @Test
    public void tipMarksOverdueBeforeInvalid() {
        // The only policy, for package 5, ends long ago, so the INACTIVE ad of package 5 is marked
        // overdue.
        new AdManager(app).putAdPolicyBatch(Arrays.asList(
                new AdPolicy(1, 5, "2016-01-01", "2016-01-31", "08:00:00", "20:00:00", "t", "1111111")));
        Advertise overdue = new Advertise(8, "", "", "", "");
        overdue.packageId = 5;
        overdue.activited = "INACTIVE";
        View tip = open(overdue).findViewById(R.id.iv_overdue);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // getCreatedFromResId tells which drawable resource produced the background.
        assertEquals(R.drawable.ad_overdue, shadowOf(tip.getBackground()).getCreatedFromResId());

        Advertise invalid = new Advertise(9, "", "", "", "");
        // Package 6 has no policy, so the ad is not overdue and falls through to invalid.
        invalid.packageId = 6;
        invalid.activited = "INACTIVE";
        tip = open(invalid).findViewById(R.id.iv_overdue);
        assertEquals(R.drawable.ad_invalid, shadowOf(tip.getBackground()).getCreatedFromResId());
    }

    private static AdDetailActivity open(Advertise ad) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class).putExtra("advertise", ad);
        AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, it).setup().visible().get();
        // Runs the work posted to the main looper, so the image has its size before the cell's
        // margins are compared.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }
}
