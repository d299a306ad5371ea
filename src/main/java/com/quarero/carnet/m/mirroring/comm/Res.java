/*
 * Parsed incoming message holding an id, a type, an optional result and the matched request.
 */
package com.quarero.carnet.m.mirroring.comm;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Res {

    public int id = -1;
    public int type = CommDefines.NONE;

    public String mResult;

    public Req mReq;

    public Res(){

    }

    public void parseJson(String data){
        Log.d("mirroring", "[M]Res parseJson["+data.length()+"]"+data);

        try {
            JSONObject jsonObject = new JSONObject(data);

            // A missing id or type throws into the catch, leaving the remaining fields at -1 and
            // NONE. mResult stays null without "result", which CommMgr reads as an incoming
            // request.
            id = jsonObject.getInt("id");
            type = jsonObject.getInt("type");
            if(jsonObject.has("result")) {
                mResult = jsonObject.getString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
