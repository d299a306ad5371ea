/*
 * Shows and toggles the device's Wi-Fi hotspot, reading and writing the shared flags
 * Constants.isApOpen and Constants.connectStatus. initView picks one of three screen states from
 * those flags. Button clicks either open the hotspot through WifiApManager or close it through
 * WifiUtils and reset the flags. ConnectStatus events arriving over EventBus switch between the
 * connected and waiting states, and they reach the activity only between register in onCreate and
 * unregister in onDestroy.
 */
package com.elranex.carnet;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.carnet.common.util.WifiUtils;
import com.elranex.carnet.config.Constants;
import com.elranex.carnet.modle.ConnectStatus;
import com.elranex.carnet.wifisdk.interf.ICreateWifiApListener;
import com.elranex.carnet.wifisdk.manager.WifiApManager;
import com.ypy.eventbus.EventBus;

/**
 * Description: WiFi热点页面 <br/>
 */

public class ActivityAp extends FragmentActivity implements View.OnClickListener {
    ImageView ivApIcon;
    TextView tvApStatus;
    Button btnClose, btnOpenAp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap);
        initView();
        initLisenter();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ivApIcon = (ImageView) findViewById(R.id.ivApIcon);
        tvApStatus = (TextView) findViewById(R.id.tvApStatus);
        btnClose = (Button) findViewById(R.id.btnClose);
        btnOpenAp = (Button) findViewById(R.id.btnOpenAp);

        // A connection (status 1) is checked before isApOpen, so the connected state wins even
        // when the open flag is also set; with neither set, the hint text is rendered as HTML.
        if (Constants.connectStatus == 1) {
            ivApIcon.setImageResource(R.drawable.pic_connect);
            tvApStatus.setText(R.string.ap_connect_succes);
            btnOpenAp.setText("关闭热点");
        } else if (Constants.isApOpen) {
            ivApIcon.setImageResource(R.drawable.satellite_green);
            tvApStatus.setText(R.string.ap_open_wait);
            btnOpenAp.setText("关闭热点");
        } else {
            String info = getResources().getString(R.string.ap_info_hint);
            tvApStatus.setText(Html.fromHtml(info));
            ivApIcon.setImageResource(R.drawable.satellite);
            btnOpenAp.setText("开启个人热点");
        }
    }

    private void initLisenter() {
        btnClose.setOnClickListener(this);
        btnOpenAp.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOpenAp:
                // Closing passes false to createWiFiAP with a config named from the device brand
                // and an empty password; the flags are reset right here rather than in a callback.
                if (Constants.isApOpen){//已经打开热点，则关闭热点
                    WifiUtils.getInstance(this).createWiFiAP(WifiUtils.getInstance(this).createWifiInfo("CarnetAp_"+ Build.BRAND, "", 1, "ap"), false);
                    String info = getResources().getString(R.string.ap_info_hint);
                    tvApStatus.setText(Html.fromHtml(info));
                    ivApIcon.setImageResource(R.drawable.satellite);
                    btnOpenAp.setText("开启个人热点");
                    Constants.isApOpen = false;
                    Constants.connectStatus = 0;
                }else {
                    openAp();
                }
                break;
            case R.id.btnClose:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The UI and isApOpen change only in the success callback; a failure leaves the screen and
     * both flags as they were.
     */
    public void openAp() {
        WifiApManager.getInstance(this).createWifiAp(new ICreateWifiApListener() {
            @Override
            public void success(String SSID) {
                Constants.isApOpen = true;
                ivApIcon.setImageResource(R.drawable.satellite_green);
                tvApStatus.setText(R.string.ap_open_wait);
                btnOpenAp.setText("关闭热点");
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * EventBus delivers posted ConnectStatus events here on the main thread; status 1 shows
     * connected and any other value shows waiting, and neither branch touches the button text or
     * Constants.connectStatus.
     */
    public void onEventMainThread(ConnectStatus status) {
        if (status.status == 1){
            ivApIcon.setImageResource(R.drawable.pic_connect);
            tvApStatus.setText(R.string.ap_connect_succes);
        }else {
            ivApIcon.setImageResource(R.drawable.satellite_green);
            tvApStatus.setText(R.string.ap_open_wait);
        }
    }
}
