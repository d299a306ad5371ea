/*
 * A reply to a V2M_SHAKE request, built from the shared reply JSON.
 */
package com.quarero.carnet.m.mirroring.comm;

public class ReqV2MShakeRes extends ReqV2MRes {

    public ReqV2MShakeRes(){
        super(CommDefines.V2M_SHAKE);
    }
}
