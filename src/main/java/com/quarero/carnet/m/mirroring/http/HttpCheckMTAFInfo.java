/*
 * Fetches a data file from the server after the network observer reports state 0 or 1. run
 * registers the observer, which unregisters itself and starts a thread. That thread posts the
 * device maker and model, plus the stored update time when the local file passes isLocalData. On
 * HTTP 200 the base64 "mtaf" payload is written to the file, the time and an updated flag are
 * saved in preferences, and a NewMtaf event is posted.
 */
package com.quarero.carnet.m.mirroring.http;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.quarero.carnet.m.mirroring.event.MirroringEvent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckMTAFInfo {

    public static final String MTAF_INFO_UPDATE_TIME = "mtaf_info_update_time";
    private static String MIRRORING_MTAF_FILE_NAME = "special.car";
    /**
     * The target path is the ConfigBase.getMtpDataPath directory plus "special.car", fixed when
     * the instance is built.
     */
    private String mFilePath = ConfigBase.getMtpDataPath() + MIRRORING_MTAF_FILE_NAME;
    protected static final String TAG =
            HttpCheckMTAFInfo.class.getSimpleName();
    private Context mContext;

    public HttpCheckMTAFInfo(Context context) {
        this.mContext = context;
    }

    private NetworkStatusController.INetworkObserver mNetworkObserver = new NetworkStatusController.INetworkObserver() {
        @Override
        public void update(int networkState) {
            switch (networkState) {
                case 0:
                case 1:
                    // Removing the observer first means later state changes do not start further
                    // requests from this registration.
                    NetworkStatusController.getInstance(mContext).deleteObserver(this);
                    StartRequest();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Nothing is sent until the observer is called; call run again to arm another check.
     */
    public void run() {
        NetworkStatusController.getInstance(mContext).addObserver(mNetworkObserver);
    }

    /**
     * The HTTP call runs on a new thread, off the caller's thread.
     */
    private void StartRequest() {
        Thread t = new Thread(new CheckMTAFInfoRunnable());
        t.start();
    }

    private class CheckMTAFInfoRunnable implements Runnable {
        File file = new File(mFilePath);

        @Override
        public void run() {
            postRequest();
        }

        private void postRequest() {
            String url = HttpCommon.getActionUrl("checkMTAFInfo");
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("Content-Type", "application/json");

            JSONObject obj = new JSONObject();

            try {
                obj.put("mobileVender", Build.MANUFACTURER);
                obj.put("mobileModel", Build.MODEL);


                // With no stored time, only maker and model are sent.
                String time = PreferencesUtil.getInstance(mContext).getString(MTAF_INFO_UPDATE_TIME);
                if (time == null || time.isEmpty()) {
                } else {
                    // For example, a stored time with the file missing or failing isLocalData
                    // clears both preference keys and sends no updatedTime.
                    if (file.exists()) {
                        if (isLocalData()) {
                            obj.put("updatedTime", time);
                        } else {
                            // The literal "mtaf_info_updated" matches
                            // CommDefines.PREF_MTAF_INFO_UPDATED.
                            PreferencesUtil.getInstance(mContext).remove("mtaf_info_updated");
                            PreferencesUtil.getInstance(mContext).remove(MTAF_INFO_UPDATE_TIME);
                        }
                    } else {
                        PreferencesUtil.getInstance(mContext).remove("mtaf_info_updated");
                        PreferencesUtil.getInstance(mContext).remove(MTAF_INFO_UPDATE_TIME);
                    }
                }

                CarNetLog.i(TAG + " post:" + obj);

                StringEntity se = new StringEntity(obj.toString(), "UTF-8");
                se.setContentType("text/json");
                se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));

                httpRequest.setEntity(se);

                // A fresh DefaultHttpClient is built per request, and any status other than 200 is
                // ignored without reading the body.
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    CarNetLog.i(TAG + " response" + strResult);
                    parseResult(strResult);
                }

            } catch (JSONException e) {
                // Every failure is only printed: no event is posted, and the preferences keep
                // whatever this method already removed.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Skips 0x24 bytes, reads 16 and returns true if any of them is non-zero. All-zero bytes,
         * bytes left unread by a short file, or an I/O error give false.
         */
        private boolean isLocalData() {
            try {
                FileInputStream in = new FileInputStream(file);
                byte[] data = new byte[16];
                in.skip(0x24);
                in.read(data);
                for (int i=0; i<data.length; i++) {
                    if (data[i] != 0) return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Both "updatedTime" and "mtaf" must be present; a missing key throws JSONException and
         * nothing is written.
         */
        private void parseResult(String result) {
            try {
                JSONObject obj = new JSONObject(result);

                String time = obj.getString("updatedTime");
                String data = obj.getString("mtaf");

                // A JSON null comes back from getString as the text "null", so it is rejected like
                // an empty value.
                if (time == null || time.isEmpty() || time.equals("null")) return;
                if (data == null || data.isEmpty() || data.equals("null")) return;

                // The payload is base64 text and is decoded to the raw file bytes.
                byte[] base64Data = Base64.decode(data, Base64.DEFAULT);

                file.createNewFile();
                // Any existing file is deleted, and the FileOutputStream below creates it again
                // holding only the decoded bytes.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out = new FileOutputStream(file);
                out.write(base64Data);
                out.flush();
                out.close();

                // Time and flag are saved only after the write completes, so they describe the
                // file on disk.
                PreferencesUtil.getInstance(mContext).putString(MTAF_INFO_UPDATE_TIME, time);
                PreferencesUtil.getInstance(mContext).putBoolean("mtaf_info_updated", true);

                // The event carries no parameter.
                MirroringEvent evt = new MirroringEvent(MirroringEvent.Type.NewMtaf);
                EventBus.getDefault().post(evt);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
