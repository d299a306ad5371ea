/*
 * Screen request carrying an on/off flag that defaults to on, sent as JSON with id, type and
 * screen.
 */
package com.quarero.carnet.m.mirroring.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqM2VScreen extends Req {

    private boolean mScreenOn;

    public ReqM2VScreen(){
        super();

        // Takes the shared counter's value and advances it; for example, a counter at 4 gives id 4
        // and leaves 5.
        id = CommDefines.id++;
        type = CommDefines.M2V_SCREEN;
        this.mScreenOn = true;
    }

    public void setScreenOn(boolean On){
        this.mScreenOn = On;
    }

    @Override
    public String makeJson(){
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("id", id);
            jsonObj.put("type", type);
            jsonObj.put("screen", mScreenOn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }
}
