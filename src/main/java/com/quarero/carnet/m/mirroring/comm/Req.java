/*
 * Base outgoing message: subclasses set id and type and override makeJson. post sends the JSON and
 * records the request so its reply can be matched.
 */
package com.quarero.carnet.m.mirroring.comm;

public class Req {

    protected int id;
    public int type;

    protected String mResult;
    public MirroringComm mComm;

    public OnResponseListener mListerner;

    protected Req(){
        id = CommDefines.NONE;
        type = CommDefines.NONE;

        mComm = MirroringComm.getInstance();
    }

    public void setId(int id){
        this.id = id;
    }

    public void setResult(String result){
        mResult = result;
    }

    public void setOnResponseListener(OnResponseListener listerner){
        mListerner = listerner;
    }

    public String makeJson(){
        return null;
    }

    public void post(){
        String data = makeJson();

        int ret = mComm.writeToVT(data);
        // Only a non-negative write result registers the request, so failed sends are never kept
        // in CommMgr.
        if(ret >= 0){
            mComm.mCommMgr.pushReq(this);
        }
    }
}
