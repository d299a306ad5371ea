/*
 * Builds a shake request that carries the next shared CommDefines id and the M2V_SHAKE type,
 * serialised as a two-field JSON object.
 */
package com.quarero.carnet.m.mirroring.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqM2VShake extends Req {

    public ReqM2VShake(){
        super();

        // Each new request advances the shared counter by one.
        id = CommDefines.id++;
        type = CommDefines.M2V_SHAKE;
    }

    @Override
    public String makeJson(){
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("id", id);
            jsonObj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }
}
