/*
 * Answers the naviOffline request from the wifi data proxy with JSON that describes the offline
 * map data on this device. The body always has os set to android and a province array of finished
 * downloads. A base array of base-data entries is added only when DownloadDao reports the base
 * data as complete. Both DAOs are created once in the constructor and reused by every request.
 */
package com.quarero.android.usbapp.navi.manager;

import android.content.Context;

import com.quarero.android.usbapp.navi.db.BaseDataDao;
import com.quarero.android.usbapp.navi.db.DownloadDao;
import com.quarero.android.usbapp.navi.db.model.BaseDataModel;
import com.quarero.android.usbapp.navi.db.model.DownloadModel;
import com.quarero.carnet.common.util.CarNetLog;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求接口 获取离线包的下载地址（table auto 包管理Fragment）
 * 
 * 
 */
public class NaviHttpHandler implements IWifiReceiveDataListener {

    private TimaWifiProxy proxy;
    public final String PATTERN = "naviOffline";
    public Context mContext;
    public static NaviHttpHandler mInstance = null;
    DownloadDao mDownloadDao;
    BaseDataDao mBaseDataDao;

    public NaviHttpHandler(Context ctx) {
        this.mContext = ctx;
        proxy = TimaProxyFactory.getInstance(ctx).registerTimaDataProxy(PATTERN, this);
        mDownloadDao = new DownloadDao(ctx);
        mBaseDataDao = new BaseDataDao(ctx);
    }

    /**
     * The Context and DAOs built for the first caller stay in use. Contexts passed to later calls
     * are ignored.
     */
    public static NaviHttpHandler getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new NaviHttpHandler(ctx);
        }
        return mInstance;
    }

    @Override
    public void onSocketConnectStatus(int arg0) {

    }

    @Override
    public HttpEntity requestCommand(String arg0) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("os", "android");
            // When the base data is not complete, the base key is left out entirely rather than
            // sent as an empty array, so clients must read a missing key as "not ready".
            if (mDownloadDao.isBaseDataComplete()) {
                List<BaseDataModel> list = mBaseDataDao.find();
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size();i++) {
                    BaseDataModel model = list.get(i);
                    JSONObject obj1 = new JSONObject();
                    obj1.put("name", model.getName());
                    obj1.put("size", model.getTotalSize());
                    // The url field is filled from each entry's save path, in the same way that
                    // province entries below take it from getPath.
                    obj1.put("url", model.getSavePath());
                    array.put(i, obj1);
                }
                obj.put("base", array);
            } 
            // Finished downloads are listed whether or not the base data is complete. No rows
            // gives "province": [].
            List<DownloadModel> data = mDownloadDao.getDownloaded();
            JSONArray array = new JSONArray();
            for (int i = 0; i < data.size();i++) {
                JSONObject obj2 = new JSONObject();
                DownloadModel model = data.get(i);
                obj2.put("name", model.getName());
                obj2.put("size", model.getSize());
                obj2.put("url", model.getPath());
                array.put(i, obj2);
            }
            obj.put("province", array);
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
        HttpEntity entity = new EntityTemplate(new ContentProducer() {
            @Override
            public void writeTo(final OutputStream outstream) throws IOException {
                OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
                // The full JSON is logged each time the entity writes its body.
                CarNetLog.i(obj.toString());
                writer.write(obj.toString());
                writer.flush();
            }
        });
        return entity;
    }

}
