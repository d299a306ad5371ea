/*
 * Singleton bridge to the native "comm" library: outgoing JSON goes out through writeToVT, and
 * recvFromVT turns notify codes into MirroringEvent posts on the default EventBus. Construction
 * creates the CommMgr before calling native init.
 */
package com.quarero.carnet.m.mirroring.comm;

import com.quarero.carnet.m.mirroring.event.MirroringEvent;
import com.ypy.eventbus.EventBus;

public class MirroringComm {
    private static MirroringComm mInstance = null;

    public CommMgr mCommMgr;

    private boolean bConnected;

    private MirroringComm(){
        mCommMgr = new CommMgr();
        init();
    }

    public static MirroringComm getInstance(){
        if(mInstance == null){
            mInstance = new MirroringComm();
        }
        return mInstance;
    }

    /**
     * Notify 1 posts Connected, 2 posts Disconnected and 3 posts Data carrying the string; any
     * other code is dropped.
     */
    public void recvFromVT(String data, int notify){
        switch (notify){
            case 1:
                MirroringEvent evt = new MirroringEvent(MirroringEvent.Type.Connected);
                EventBus.getDefault().post(evt);
                break;
            case 2:
                MirroringEvent evt2 = new MirroringEvent(MirroringEvent.Type.Disconnected);
                EventBus.getDefault().post(evt2);
                break;
            case 3:
                MirroringEvent evt3 = new MirroringEvent(MirroringEvent.Type.Data);
                evt3.setParam1(data);
                EventBus.getDefault().post(evt3);
                break;
            default:
                break;
        }
    }

    static{
        // Runs when the class loads, so the library is present before the constructor calls init.
        System.loadLibrary("comm");
    }

    public native int writeToVT(String data);
    public native void init();
    public native void uninit();
}
