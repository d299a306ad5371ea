/*
 * Res variant that also reads the "screen" boolean, exposed through isScreenOn.
 */
package com.quarero.carnet.m.mirroring.comm;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResV2MScreen extends Res {

    private boolean mScreenOn;

    public ResV2MScreen(){

    }

    public boolean isScreenOn(){
        return mScreenOn;
    }

    public void parseJson(String data){
        Log.d("mirroring", "[M]ResV2MScreen parseJson["+data.length()+"]"+data);

        try {
            JSONObject jsonObject = new JSONObject(data);
            this.id = jsonObject.getInt("id");
            this.type = jsonObject.getInt("type");
            // Id and type are assigned first. A missing "screen" key therefore keeps them, leaves
            // the flag false and logs the error.
            this.mScreenOn = jsonObject.getBoolean("screen");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("mirroring", "[M]ResV2MScreen parseJson["+e.getMessage()+"]");
        }
    }
}
