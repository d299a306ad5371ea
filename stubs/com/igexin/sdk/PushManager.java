/*
 * Plain stand-in for the push service's SDK (com.igexin.sdk), which can't be had. It connects to no push
 * server: messages reach the app as the service would deliver them, as a broadcast to
 * notification.PushReceiver (a test or the start command sends it).
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager sInstance;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    /** Starts the push client; with no push server here there is nothing to connect to. */
    public void initialize(Context context) {
    }

    /** Reports that a pushed message was acted on; accepted when it names its task and message. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return taskid != null && messageid != null;
    }
}
