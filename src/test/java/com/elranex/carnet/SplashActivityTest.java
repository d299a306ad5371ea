/*
 * Runs the splash screen in two cases. With the MobileHelpShowed flag unset, it shows the help
 * dialog, sets the flag and opens ActivityMain only after the start button is pressed. With the
 * flag set, it goes straight to ActivityMain and finishes.
 */
package com.elranex.carnet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.elranex.carnet.help.HelpDialog;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Idles the main looper (the splash waits 1.5 s on a worker thread) until the check holds. */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
        // Uses a ten-second deadline with 50 ms pauses between checks. It returns false on timeout
        // so that the calling assert fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void firstRunShowsHelpAndClosingItOpensMain() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue("help page shown", waitFor(() -> {
            // The help has to be attached under HelpDialog.TAG with its dialog showing, not just
            // created.
            DialogFragment f = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(HelpDialog.TAG);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        }));
        assertTrue(waitFor(() -> PreferencesUtil.getInstance(splash).getBoolean("MobileHelpShowed", false)));
        // Nothing has been started yet, because main opens only from the help's start button.
        assertNull(shadowOf(splash).getNextStartedActivity());

        DialogFragment help = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(HelpDialog.TAG);
        help.getDialog().findViewById(R.id.btnHelpStart).performClick();
        // One idle runs what the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.elranex.carnet.ActivityMain", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunGoesStraightToMain() throws Exception {
        // The flag is set before the activity is built, so the splash skips the help.
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putBoolean("MobileHelpShowed", true);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> splash.isFinishing()));
        assertEquals("com.elranex.carnet.ActivityMain",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // No help fragment is ever added on this path.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag(HelpDialog.TAG));
    }
}
