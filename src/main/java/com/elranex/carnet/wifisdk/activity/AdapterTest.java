/*
 * Binds each list item, shown as its toString text, to a row with a label and a connect button,
 * and passes that text as an SSID to a Wi-Fi client manager when the button is pressed. The
 * constructor creates and initialises the manager once, and all rows share it. A success callback
 * from the manager logs and shows a short toast.
 */
package com.elranex.carnet.wifisdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.carnet.common.adapter.AdapterBase;
import com.quarero.carnet.common.util.CarNetLog;
import com.elranex.carnet.wifisdk.R;
import com.elranex.carnet.wifisdk.interf.IConnectApListener;
import com.elranex.carnet.wifisdk.manager.WifiClientManager;

import java.util.List;

public class AdapterTest extends AdapterBase {
	private static final long serialVersionUID = 1L;

	WifiClientManager mWifiClientManager;

	public AdapterTest(Context context, List list) {
		super(context, list);
		// Created before any row exists, so every click handler made later in getView can use it.
		mWifiClientManager = new WifiClientManager(context);
		mWifiClientManager.init();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// 每次都重新创建行布局，不复用convertView
		if (true) {
			viewHolder = new ViewHolder();
			// 使用自定义的text_item作为Layout
			convertView = LayoutInflater.from(GetContext()).inflate(
					R.layout.text_item, null);
			// 初始化组件
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewHolder.btnConnect = (Button) convertView
					.findViewById(R.id.btnConnect);
			// 设置控件集到convertView
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below captures this row's SSID rather than one from
		// a later position.
		final String ssid = getItem(position).toString();
		viewHolder.tvContent.setText(ssid);
		viewHolder.btnConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CarNetLog.e("ssid : " + ssid);
				mWifiClientManager.connectAp(ssid, new IConnectApListener() {

					@Override
					public void onSuccess() {
						CarNetLog.e("连接成功");
						Toast.makeText(GetContext(), "连接成功",
								Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		});

		return convertView;
	}

	class ViewHolder {
		Button btnConnect;
		TextView tvContent;
	}
}
