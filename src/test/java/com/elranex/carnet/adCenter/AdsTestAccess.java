package com.elranex.carnet.adCenter;

import android.content.Context;

/** AdsTestApp for the tests of the mirror package. */
public final class AdsTestAccess {

    public static void init(Context app) throws Exception {
        AdsTestApp.init(app);
    }

    public static String path(Class<?> c, String field) throws Exception {
        return AdsTestApp.path(c, field);
    }
}
