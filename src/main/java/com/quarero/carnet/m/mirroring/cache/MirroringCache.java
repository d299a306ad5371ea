/*
 * Process-wide holder of two mirroring flags, created lazily on the first getInstance call, with
 * the screen flag starting true and the shake flag false.
 */
package com.quarero.carnet.m.mirroring.cache;

import android.content.Context;

public class MirroringCache {
    private static MirroringCache mInstance = null;

    private Context mContext;

    public boolean mScreenOn;
    public boolean mShakeDone;

    private MirroringCache(Context context){
        mContext = context;

        mScreenOn = true;
        mShakeDone = false;
    }

    /**
     * The first caller's Context is kept; later arguments are ignored.
     */
    public static MirroringCache getInstance(Context context){
        if(mInstance == null){
            mInstance = new MirroringCache(context);
        }
        return mInstance;
    }
}
