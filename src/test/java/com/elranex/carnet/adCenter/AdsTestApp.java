package com.elranex.carnet.adCenter;

import android.content.Context;

import com.elranex.carnet.adCenter.data.AdDBHelper;
import com.elranex.carnet.adCenter.data.NotifyDBHelper;
import com.elranex.carnet.mirror.AdMirrorService;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The ad parts on a fresh phone (CarNetApp has set up the image loader). The app keeps its SD paths and notify.db in statics that outlive one test (and
 * may have been set by another area's test), so the ad files are cleared where those statics point.
 */
public final class AdsTestApp {

    static final File SDCARD = new File("target/ads-sdcard").getAbsoluteFile();

    public static void init(Context app) throws Exception {
        standin.StandIn.start();
        delete(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        for (String db : new String[] {path(AdDBHelper.class, "DB_NAME"), path(AdMirrorService.class, "DB_NAME")}) {
            new File(db).delete();
            new File(db).getParentFile().mkdirs();
        }
        delete(new File(path(AdMirrorService.class, "MIRROR_SAVE_PATH")));
        delete(new File(path(AdMirrorService.class, "MIRROR_IMAGE_SAVE_PATH")));
        Field notify = NotifyDBHelper.class.getDeclaredField("mInstance");
        notify.setAccessible(true);
        notify.set(null, null);
    }

    /** One of the app's static SD paths. */
    public static String path(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(null);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
