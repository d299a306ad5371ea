/*
 * Base class for replies. Subclasses fix the type, makeJson adds mResult beside id and type, and
 * post writes the JSON straight out through mComm.
 */
package com.quarero.carnet.m.mirroring.comm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复车机请求的公共部分: id, type 和 result
 */
public class ReqV2MRes extends Req {

    /**
     * Takes no id from CommDefines.id, so the id of the request being answered has to be set
     * before post.
     */
    protected ReqV2MRes(int type){
        super();

        this.type = type;
    }

    @Override
    public String makeJson(){
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("id", id);
            jsonObj.put("type", type);
            jsonObj.put("result", mResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * 回复车机的请求: 带的是车机的id, 车机不会再回复, 所以不放进等待回复的列表
     * (否则会覆盖同id的本端请求)
     */
    @Override
    public void post(){
        mComm.writeToVT(makeJson());
    }
}
