/*
 * Res variant that reads only id and type, without logging, so mResult is not set here.
 */
package com.quarero.carnet.m.mirroring.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class ResV2MNewMtaf extends Res {

    public void parseJson(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            this.id = jsonObject.getInt("id");
            this.type = jsonObject.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
