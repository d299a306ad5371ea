/*
 * Backs a flat ListView of offline map packages, reusing the child row layout of the expandable
 * adapter. RefreshItem(View, int) maps each DownloadModel's status to a button icon, percent or
 * label, and wires the button to check storage and network before sending an Intent to
 * OfflineMapService with an actionId (1 start, 2 pause, 3 remove). Unlike the expandable adapter,
 * status 1 here shows an upgrade button and is clickable to start. RefreshItem(String) finds a
 * package by name and redraws its row only while that row is on screen.
 */
package com.quarero.android.usbapp.navi.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.db.model.DownloadModel;
import com.quarero.android.usbapp.navi.model.ModelMapInfo;
import com.quarero.android.usbapp.navi.service.OfflineMapService;
import com.quarero.android.usbapp.navi.util.DialogCommon;
import com.quarero.android.usbapp.navi.view.MyDialog;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.SysUtils;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：离线地图管理左侧适配器
 */
public class AdapterOfflineLeft extends BaseAdapter {

    /**
     * Used to find the on-screen view for a position during partial refreshes.
     */
    ListView mListView;
    Handler mHandler;

    /**
     * The caller's list, kept by reference, so edits made by the caller appear on the next redraw.
     */
    private List<DownloadModel> mDatas;

    /**
     * Context used for inflation, toasts, the base-data check and starting the service.
     */
    Context mConext;

    NumberFormat format;

    public AdapterOfflineLeft(Context p_Context, ListView lvleft, List<DownloadModel> datas) {
        mListView = lvleft;
        mDatas = datas;
        mConext = p_Context;
        format = NumberFormat.getPercentInstance();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the expandable adapter's child layout, so both adapters rely on the same view
            // ids.
            convertView = LayoutInflater.from(mConext).inflate(R.layout.list_item_offline_right_child, null);
        }
        RefreshItem(convertView, position);
        return convertView;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    private void startDownload(DownloadModel model) {
        // Packages other than "基础数据" need getBaseDownloadType() to be 3. Type 1 asks the user to
        // update the base data, and any other type asks them to download it.
        if (!model.getName().equals("基础数据") && ModelMapInfo.getInstance(mConext).getBaseDownloadType() != 3) {
            if (ModelMapInfo.getInstance(mConext).getBaseDownloadType() == 1) {
                Toast.makeText(mConext, "请先更新基础数据", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mConext, "请先下载基础数据", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(mConext, OfflineMapService.class);
            intent.putExtra("model", model);
            intent.putExtra("actionId", 1);
            mConext.startService(intent);
            // Status 1 can reach this point from the click handler here, so the update event is
            // recorded for upgrades started from this list.
            if (model.getStatus() == 1) {
                MobileActionMonitor.getInstance(mConext).recordActionMonitor(MobileActionEvent.MAPBAR_START_UPDATE);
            } else {
                MobileActionMonitor.getInstance(mConext).recordActionMonitor(MobileActionEvent.MAPBAR_START_DOWNLOAD);
            }

        }
    }

    private void pauseDownload(DownloadModel model) {
        Intent intent = new Intent(mConext, OfflineMapService.class);
        intent.putExtra("model", model);
        // actionId 2 pauses the package in the "model" extra.
        intent.putExtra("actionId", 2);
        mConext.startService(intent);
    }

    private void cancelDownload(DownloadModel model) {
        Intent intent = new Intent(mConext, OfflineMapService.class);
        intent.putExtra("model", model);
        intent.putExtra("actionId", 3);
        mConext.startService(intent);
    }

    /**
     * Sends the same actionId 3 as cancelDownload.
     */
    private void deleteDownload(DownloadModel model) {
        Intent intent = new Intent(mConext, OfflineMapService.class);
        intent.putExtra("model", model);
        intent.putExtra("actionId", 3);
        mConext.startService(intent);
    }

    /**
     * Binds the row at position and replaces the row's tag with a holder of its views; also called
     * by RefreshItem(int) for a row already on screen.
     */
    public void RefreshItem(View convertView, final int position) {
        ViewHolder viewHolder = null;
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.tvDataSize = (TextView) convertView.findViewById(R.id.tvDataSize);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvDownloaded = (TextView) convertView.findViewById(R.id.tvDownloaded);
            viewHolder.tvPercent = (TextView) convertView.findViewById(R.id.tvPercent);
            viewHolder.btnBeginStop = (Button) convertView.findViewById(R.id.btnDownload);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DownloadModel model = (DownloadModel) getItem(position);

        viewHolder.id = model.resId;

        viewHolder.tvName.setText(model.getName());

        // Bytes to MB with one decimal: 10,485,760 bytes gives "(10.0M)".
        viewHolder.tvDataSize.setText("(" + String.format("%.1f", model.getSize() / 1024f / 1024f) + "M)");

        // Default shown when updateSize is 0, which keeps the division below from running.
        String percent = "0%";

        // Unlike the right adapter, status 1 shows the upgrade button here, and statuses 0 and 9
        // show the start button only.
        switch (model.getStatus()) {
            case 0:
            case 9:
                viewHolder.btnBeginStop.setBackgroundResource(R.drawable.play);
                viewHolder.btnBeginStop.setVisibility(View.VISIBLE);
                viewHolder.tvPercent.setVisibility(View.GONE);
                viewHolder.tvDownloaded.setVisibility(View.GONE);
                break;
            // Status 1 keeps the button visible with the upgrade selector, and a click starts the
            // download as an update.
            case 1:
                viewHolder.btnBeginStop.setBackgroundResource(R.drawable.btn_upgrade_selector);
                viewHolder.btnBeginStop.setVisibility(View.VISIBLE);
                viewHolder.tvPercent.setVisibility(View.GONE);
                viewHolder.tvDownloaded.setVisibility(View.GONE);
                break;
            case 2:
            case 4:
            case 7:
            case 8:
                viewHolder.btnBeginStop.setBackgroundResource(R.drawable.play);
                viewHolder.btnBeginStop.setVisibility(View.VISIBLE);
                viewHolder.tvPercent.setVisibility(View.VISIBLE);
                if (model.getUpdateSize() > 0) {
                    // The float cast keeps the fraction: 45 MB done of 60 MB gives 0.75, shown as
                    // "75%".
                    percent = format.format((float) model.getDownloadsize() / model.getUpdateSize());
                }
                viewHolder.tvPercent.setText(percent);
                viewHolder.tvDownloaded.setVisibility(View.GONE);
                break;
            // Status 3 hides the button, so a finished package cannot be clicked.
            case 3:
                viewHolder.btnBeginStop.setVisibility(View.INVISIBLE);
                viewHolder.tvPercent.setVisibility(View.GONE);
                viewHolder.tvDownloaded.setVisibility(View.VISIBLE);
                viewHolder.tvDownloaded.setText("已下载");
                break;
            // Only status 5 shows the pause icon, matching the single click case that pauses.
            case 5:
                viewHolder.btnBeginStop.setBackgroundResource(R.drawable.pause);
                viewHolder.btnBeginStop.setVisibility(View.VISIBLE);
                viewHolder.tvPercent.setVisibility(View.VISIBLE);
                if (model.getUpdateSize() > 0) {
                    percent = format.format((float) model.getDownloadsize() / model.getUpdateSize());
                }
                viewHolder.tvPercent.setText(percent);
                viewHolder.tvDownloaded.setVisibility(View.GONE);
                break;
            // Status 6 shows "等待中" without a button.
            case 6:
                viewHolder.btnBeginStop.setVisibility(View.INVISIBLE);
                viewHolder.tvPercent.setVisibility(View.GONE);
                viewHolder.tvDownloaded.setVisibility(View.VISIBLE);
                viewHolder.tvDownloaded.setText("等待中");
                break;
        }

        // Reassigned on every bind so the click acts on this row's model, and the status is read
        // when the click happens.
        viewHolder.btnBeginStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarNetLog.i("AdapterOffilneLeft setOnClickListener " + Integer.toString(model.getStatus()));
                // Every status that shows the play, download or upgrade icon goes through the
                // storage and network checks before starting.
                switch (model.getStatus()) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 8:
                    case 9:
                        // Element 1 must be at least 209,715,200 (200 × 1024 × 1024), or only a
                        // toast is shown.
                        long[] s = SysUtils.getSDCardMemory();
                        //小于200M
                        if (s[1] < 200 * 1024 * 1024) {
                            Toast.makeText(mConext, "存储空间不足,请及时清理空间", Toast.LENGTH_SHORT).show();
                        } else {
                            // -1 gives a no-network toast, 0 asks for confirmation on mobile data,
                            // and any other value starts at once.
                            int netType = NetworkStatusController.getInstance(mConext).getNetworkStatus();
                            if (netType == -1) {
                                Toast.makeText(mConext, "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
                            } else if (netType == 0) {
                                // Remaining MB = (updateSize − downloadsize) / 1024²: 60 MB with
                                // 45 MB done shows "15.0". Cancel in the dialog does nothing.
                                String strSize = String.format("%.1f", (model.getUpdateSize() - model.getDownloadsize()) / 1024f / 1024f);
                                DialogCommon.showTextTwoButtonDialog(mConext, "提示", "当前为移动网络,继续下载剩余" + strSize + " M数据?", new DialogCommon.OnTextDialogClickListener() {

                                    @Override
                                    public void confirmClick(MyDialog dialog, View view) {
                                        startDownload(model);
                                    }

                                    @Override
                                    public void cancelClick(MyDialog dialog, View view) {

                                    }
                                });
                            } else {
                                startDownload(model);
                            }
                        }
                        break;
                    // Statuses 3 and 6 have no case, so their clicks do nothing.
                    case 5:
                        pauseDownload(model);
                        break;
                }
            }
        });
    }

    /**
     * Views of one row plus the resId of the model last bound to it.
     */
    class ViewHolder {
        String id;
        TextView tvName;
        TextView tvDownloaded;
        TextView tvPercent;
        TextView tvDataSize;
        Button btnBeginStop;//开始停止按钮
    }

    /**
     * 刷新View
     *
     * @param position
     */
    private void RefreshItem(int position) {
        // Converts a data position into an on-screen child index: position 10 with first visible 7
        // gives child 3. Off-screen rows give a negative or too-large index, for which getChildAt
        // returns null, so nothing is redrawn.
        View childAt = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (childAt != null) {
            RefreshItem(childAt, position);
        }
    }

    /**
     * 刷新View
     *
     * @param name
     */
    public void RefreshItem(String name) {
        // Linear search by name; the first match is refreshed, and later duplicates are not.
        Iterator<DownloadModel> iter = mDatas.iterator();
        int pos = 0;
        while (iter.hasNext()) {
            DownloadModel dm = iter.next();
            if (dm.getName().equals(name)) {
                RefreshItem(pos);
                return;
            }
            ++pos;
        }
    }
}
