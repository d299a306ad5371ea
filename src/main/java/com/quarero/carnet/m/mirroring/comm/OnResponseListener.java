/*
 * Callback interface that a Req stores to receive a Res.
 */
package com.quarero.carnet.m.mirroring.comm;

public interface OnResponseListener {
    void onResponse(Res res);
}
