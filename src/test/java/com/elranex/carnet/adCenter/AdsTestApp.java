package com.elranex.carnet.adCenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.elranex.carnet.adCenter.data.AdDBHelper;
import com.elranex.carnet.adCenter.data.NotifyDBHelper;
import com.elranex.carnet.mirror.AdMirrorService;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The ad parts on a fresh phone (CarNetApp has set up the image loader). The app keeps its SD paths and notify.db in statics that outlive one test (and
 * may have been set by another area's test), so the ad files are cleared where those statics point.
 */
public final class AdsTestApp {

    /**
     * Made absolute once, at class load, so every use names the same folder.
     */
    static final File SDCARD = new File("target/ads-sdcard").getAbsoluteFile();

    public static void init(Context app) throws Exception {
        standin.StandIn.start();
        delete(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        // The database paths are read from the statics, since those hold whatever path they were
        // already set to.
        for (String db : new String[] {ReflectionHelpers.<String>getStaticField(AdDBHelper.class, "DB_NAME"),
                ReflectionHelpers.<String>getStaticField(AdMirrorService.class, "DB_NAME")}) {
            new File(db).delete();
            // The parent folder must exist before the database file can be created in it.
            new File(db).getParentFile().mkdirs();
        }
        delete(new File(ReflectionHelpers.<String>getStaticField(AdMirrorService.class, "MIRROR_SAVE_PATH")));
        delete(new File(ReflectionHelpers.<String>getStaticField(AdMirrorService.class, "MIRROR_IMAGE_SAVE_PATH")));
        // Dropping the singleton makes the next use open a helper on the fresh file.
        ReflectionHelpers.setStaticField(NotifyDBHelper.class, "mInstance", null);
    }

    /** Waits for the list's loader to show the number of rows. */
    static void waitForRows(ListView lv, int rows) throws InterruptedException {
        // The adapter is null until the loader sets it. The wait is up to 100 × 50 ms.
        for (int i = 0; i < 100 && (lv.getAdapter() == null || lv.getAdapter().getCount() != rows); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, lv.getAdapter().getCount());
    }

    private static void delete(File f) {
        // listFiles is null for a plain or missing file, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
