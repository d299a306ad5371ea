/*
 * Drives AboutActivity under Robolectric to check the version label, the update check and what
 * follows from it, and the long press on the logo. setUp deletes the two version files that
 * UpgradeManager keeps in the folder named by its static UPGRADE_SAVE_PATH, so each test starts
 * with no newer version remembered. A test that wants an offer writes one first through a fresh
 * UpgradeManager, and only then builds the activity. The dialog's confirm button leads to a local
 * broadcast on action_download_manager, which the test catches with its own receiver.
 */
package com.elranex.carnet.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.about.activity.AboutActivity;
import com.elranex.carnet.shop4s.activity.Shop4sActivity;
import com.elranex.carnet.upgrade.UpgradeManager;
import com.elranex.carnet.upgrade.model.ApkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job: About (Mine → re_about): version, the update check and its dialog, the hidden 4S-shop entry. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // UpgradeManager keeps its folder in a static field: start each test with no kept versions
        String dir = ReflectionHelpers.getStaticField(UpgradeManager.class, "UPGRADE_SAVE_PATH");
        // File.delete just returns false when the file is absent, so this also works on a folder
        // that is already empty.
        new File(dir, "LastVersionInfo.txt").delete();
        new File(dir, "DownloadVersionInfo.txt").delete();
    }

    @Test
    public void latestVersionSaysSoAndTheLogoOpensThe4sShop() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With no newer version kept, the badge stays GONE and the check answers with the
        // up-to-date toast rather than a dialog.
        assertEquals("3.02.160513.1", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.ivNew).getVisibility());
        about.findViewById(R.id.rlCheckUpdate).performClick();
        assertEquals("恭喜您，您当前的版本已经是最新版本", ShadowToast.getTextOfLatestToast());

        // performLongClick returns true only if a long-click listener consumed the press. The
        // started activity is read from the shadow and is never actually launched.
        assertTrue(about.findViewById(R.id.ivLogo).performLongClick());
        assertEquals(Shop4sActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsOfferedAndQueuedThroughTheMainWindow() {
        // what ActivityMain's upgrade observer keeps from checkUpgradeInfo
        UpgradeManager kept = new UpgradeManager(null);
        // The current version is the one the label shows, so the 3.03 entry counts as newer and
        // addLastInfo is expected to accept it.
        kept.setCurVersion("3.02.160513.1");
        ApkInfo mobile = new ApkInfo();
        mobile.setApkType("MOBILE");
        mobile.setVersion("3.03.160620.1");
        mobile.setPackageName("com.elranex.carnet");
        mobile.setChanglog("修复问题");
        mobile.setDownloadUrl("http://mg.vehicle-cloud.example/tcn-mg/m/telematics/mg/files/carnet-3.03.160620.1.apk");
        assertTrue(kept.addLastInfo(mobile));

        final List<String> asked = new ArrayList<String>();
        // The receiver is registered before the activity is built, so no broadcast sent during the
        // click is missed. It records each intent's type_download_manager extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent.getStringExtra("type_download_manager"));
            }
        }, new IntentFilter("action_download_manager"));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.ivNew).getVisibility());
        about.findViewById(R.id.rlCheckUpdate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本3.03.160620.1", ((TextView) dialog.findViewById(R.id.base_dialog_title)).getText().toString());
        dialog.findViewById(R.id.base_dialog_right).performClick();
        assertEquals("新版本已经加入下载队列", ShadowToast.getTextOfLatestToast());
        // LocalBroadcastManager delivers sendBroadcast through a handler on the main looper, so
        // the list stays empty until this idle runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[type_download_new]", asked.toString());
    }

    @Test
    public void aVersionPartOfTwoDigitsIsNewerThanOneOfOne() {
        UpgradeManager kept = new UpgradeManager(null);
        // This checks 3.9 against 3.10. As text, '9' sorts after '1', but the assertion expects
        // each dot-separated part to be compared as a number, so 10 beats 9 and the entry is
        // accepted.
        kept.setCurVersion("3.9.160513.1");
        ApkInfo mobile = new ApkInfo();
        mobile.setApkType("MOBILE");
        mobile.setVersion("3.10.160620.1");
        mobile.setPackageName("com.elranex.carnet");
        assertTrue(kept.addLastInfo(mobile));
    }
}
