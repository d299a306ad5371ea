/*
 * A reply to a V2M_SCREEN request, built from the shared reply JSON.
 */
package com.quarero.carnet.m.mirroring.comm;

public class ReqV2MScreenRes extends ReqV2MRes {

    public ReqV2MScreenRes(){
        super(CommDefines.V2M_SCREEN);
    }
}
