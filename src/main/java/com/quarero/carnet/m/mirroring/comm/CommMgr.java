/*
 * Builds outgoing requests by type and keeps sent ones keyed by id. It turns incoming JSON either
 * into replies matched to those pending requests or into incoming requests.
 */
package com.quarero.carnet.m.mirroring.comm;

import java.util.HashMap;

public class CommMgr {
    public HashMap<Integer, Req> mMaps;

    public CommMgr(){
        mMaps = new HashMap<Integer, Req>();
    }

    /**
     * Types without a case here, such as V2M_SAVING or NONE, yield null.
     */
    public Req createReq(int type){
        Req req = null;

        switch (type){
            case CommDefines.M2V_SHAKE:
                req = new ReqM2VShake();
                break;
            case CommDefines.M2V_SCREEN:
                req = new ReqM2VScreen();
                break;
            case CommDefines.M2V_NEWMTAF:
                req = new ReqM2VNewMtaf();
                break;
            case CommDefines.V2M_SHAKE:
                req = new ReqV2MShakeRes();
                break;
            case CommDefines.V2M_SCREEN:
                req = new ReqV2MScreenRes();
                break;
            default:
                break;
        }

        return req;
    }

    public Res createRes(String data){
        Res resMgr = new Res();
        resMgr.parseJson(data);

        // A "result" field marks a reply, and the pending request with the same id is attached and
        // removed. A second reply with that id therefore gets a null mReq.
        if(resMgr.mResult != null){
            // response
            resMgr.mReq = getReq(resMgr.id);
            if(resMgr.mReq != null){
                removeReq(resMgr.id);
            }
        }else{
            // request
            switch(resMgr.type){
                // Screen messages are parsed again as ResV2MScreen to pick up the screen flag;
                // other types return the base Res.
                case CommDefines.V2M_SCREEN:
                    resMgr = new ResV2MScreen();
                    resMgr.parseJson(data);
                    break;
                default:
                    break;
            }
        }

        return resMgr;
    }

    /**
     * A request reusing an id replaces the earlier entry.
     */
    public void pushReq(Req req){
        mMaps.put(req.id, req);
    }

    public Req getReq(int id){
        Req req = mMaps.get(id);
        return req;
    }

    public void removeReq(int id){
        mMaps.remove(Integer.valueOf(id));
    }

    public void removeAll(){
        mMaps.clear();
    }
}
