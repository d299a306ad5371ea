/*
 * Backs a two-level offline map list: each group is a ModelDownloadData titled by its parent name,
 * and its children are the DownloadModel packages from getResModel(). Child rows are drawn by
 * RefreshItem(View, int, int), which turns the numeric status into a button icon, a percent or a
 * status label, and wires the button to check storage and network before asking OfflineMapService
 * to act. Every request is an Intent to that service carrying the model and an actionId (1 start,
 * 2 pause, 3 cancel). The position-based and name-based RefreshItem overloads let a caller redraw
 * one on-screen row in place instead of rebuilding the whole list.
 */
package com.quarero.android.usbapp.navi.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.db.model.DownloadModel;
import com.quarero.android.usbapp.navi.model.ModelDownloadData;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：离线地图管理右侧适配器
 */
public class AdapterOffilneRight extends BaseExpandableListAdapter {

    /**
     * Prefix for this adapter's CarNetLog lines.
     */
    protected static final String TAG = AdapterOffilneRight.class.getSimpleName();
    /**
     * Replaced in the constructor by the caller's own list reference, so changes the caller makes
     * to that list show up on the next redraw.
     */
    List<ModelDownloadData> datas = new ArrayList<ModelDownloadData>();
    Handler mHandler;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Percent formatter, so a fraction of 0.25 is rendered as "25%" in the default locale's style.
     */
    NumberFormat format;
    /**
     * The list this adapter feeds, used to turn a group/child pair into an on-screen row for
     * partial refreshes.
     */
    private ExpandableListView mExlv;

    public AdapterOffilneRight(Context pContext, ExpandableListView exlv, List<ModelDownloadData> pDatas) {
        mContext = pContext;
        datas = pDatas;
        mExlv = exlv;
        inflater = LayoutInflater.from(pContext);
        format = NumberFormat.getPercentInstance();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group size is the size of its getResModel() list, so that list must be non-null for
        // every group.
        return datas.get(groupPosition).getResModel().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return datas.get(groupPosition).getResModel().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Group rows cache their title view in a GroupHolder stored as the view tag, so recycled views
     * skip the lookup.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.list_item_offline_right_parent, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        ModelDownloadData model = (ModelDownloadData) getGroup(groupPosition);
        holder.tvName.setText(model.getParentName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Child rows keep no holder; RefreshItem looks up each view by id on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_offline_right_child, null);
        }
        RefreshItem(convertView, groupPosition, childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 开始下载
     *
     * @param model
     */
    private void startDownload(DownloadModel model) {
        // Only the package named exactly "基础数据" may start while getBaseDownloadType() is not 3.
        // Any other package is blocked: type 1 shows the update-first toast, and every other type
        // shows the download-first toast.
        if (!model.getName().equals("基础数据") && ModelMapInfo.getInstance(mContext).getBaseDownloadType() != 3) {
            if (ModelMapInfo.getInstance(mContext).getBaseDownloadType() == 1) {
                Toast.makeText(mContext, "请先更新基础数据", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mContext, "请先下载基础数据", Toast.LENGTH_SHORT).show();
        } else {
            // actionId 1 tells OfflineMapService to start downloading the model passed in the
            // "model" extra.
            Intent intent = new Intent(mContext, OfflineMapService.class);
            intent.putExtra("model", model);
            intent.putExtra("actionId", 1);
            mContext.startService(intent);
            // Status 1 is logged as an update start, and every other status as a fresh download
            // start.
            if (model.getStatus() == 1) {
                MobileActionMonitor.getInstance(mContext).recordActionMonitor(MobileActionEvent.MAPBAR_START_UPDATE);
            } else {
                MobileActionMonitor.getInstance(mContext).recordActionMonitor(MobileActionEvent.MAPBAR_START_DOWNLOAD);
            }
        }
    }

    /**
     * 停止下载
     *
     * @param model
     */
    private void pauseDownload(DownloadModel model) {
        // Same Intent shape as startDownload, with actionId 2 for pause.
        Intent intent = new Intent(mContext, OfflineMapService.class);
        intent.putExtra("model", model);
        intent.putExtra("actionId", 2);
        mContext.startService(intent);
    }

    /**
     * 删除下载
     *
     * @param model
     */
    private void cancelDownload(DownloadModel model) {
        // actionId 3 asks the service to cancel this package.
        Intent intent = new Intent(mContext, OfflineMapService.class);
        intent.putExtra("model", model);
        intent.putExtra("actionId", 3);
        mContext.startService(intent);
    }

    /**
     * 刷新view
     *
     * @param convertView
     * @param groupPosition
     * @param childPosition
     */
    public void RefreshItem(View convertView, final int groupPosition, final int childPosition) {
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvDownloaded = (TextView) convertView.findViewById(R.id.tvDownloaded);
        TextView tvDataSize = (TextView) convertView.findViewById(R.id.tvDataSize);
        TextView tvPercent = (TextView) convertView.findViewById(R.id.tvPercent);
        Button btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
        final DownloadModel model = (DownloadModel) getChild(groupPosition, childPosition);
        tvName.setText(model.getName());
        // Size is in bytes, shown in MB with one decimal: 5,452,595 / 1024 / 1024 = 5.2, giving
        // "(5.2M)".
        tvDataSize.setText("(" + String.format("%.1f", model.getSize() / 1024f / 1024f) + "M)");
        // Stays "0%" when updateSize is 0, which also avoids dividing by zero.
        String percent = "0%";
        // Status mapping: 0, 8 and 9 show the download icon; 1 and 3 show "已下载"; 2, 4 and 7 show
        // the play icon with a percent; 5 shows the pause icon with a percent; 6 shows "等待中". A
        // status outside 0–9 changes nothing, so a recycled view keeps its earlier state.
        switch (model.getStatus()) {
            case 0:
            case 8:
            case 9:
                btnDownload.setBackgroundResource(R.drawable.download);
                btnDownload.setVisibility(View.VISIBLE);
                tvDownloaded.setVisibility(View.INVISIBLE);
                tvPercent.setVisibility(View.GONE);
                break;
            case 1:
            case 3:
                btnDownload.setVisibility(View.INVISIBLE);
                tvDownloaded.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.GONE);
                tvDownloaded.setText("已下载");
                break;
            case 2:
            case 4:
            case 7:
                btnDownload.setBackgroundResource(R.drawable.play);
                btnDownload.setVisibility(View.VISIBLE);
                tvDownloaded.setVisibility(View.INVISIBLE);
                if (model.getUpdateSize() > 0) {
                    // The float cast makes the division fractional: 30 MB downloaded of a 120 MB
                    // update gives 0.25, shown as "25%".
                    percent = format.format((float) model.getDownloadsize() / model.getUpdateSize());
                }
                tvPercent.setText(percent);
                tvPercent.setVisibility(View.VISIBLE);
                break;
            case 5:
                btnDownload.setBackgroundResource(R.drawable.pause);
                btnDownload.setVisibility(View.VISIBLE);
                tvDownloaded.setVisibility(View.INVISIBLE);
                if (model.getUpdateSize() > 0) {
                    percent = format.format((float) model.getDownloadsize() / model.getUpdateSize());
                }
                tvPercent.setText(percent);
                tvPercent.setVisibility(View.VISIBLE);
                break;
            case 6:
                btnDownload.setVisibility(View.INVISIBLE);
                tvDownloaded.setVisibility(View.VISIBLE);
                tvDownloaded.setText("等待中");
                tvPercent.setVisibility(View.GONE);
                break;
        }
        // The listener is set again on each bind so it captures the current model. It reads
        // getStatus() at click time, so it acts on the status at the moment of the click.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("AdapterOffilneRight", "setOnClickListener " + Integer.toString(model.getStatus()));
                switch (model.getStatus()) {
                    case 0:
                    case 2:
                    case 4:
                    case 7:
                    case 8:
                    case 9:
                        // Index 1 of the result is compared with 200 × 1024 × 1024 = 209,715,200;
                        // below that, the only result is a toast.
                        long[] s = SysUtils.getSDCardMemory();
                        //小于200M
                        if (s[1] < 200 * 1024 * 1024) {
                            Toast.makeText(mContext, "存储空间不足,请及时清理空间", Toast.LENGTH_SHORT).show();
                        } else {
                            // -1 means no network (toast only), 0 means a mobile connection
                            // (confirm first), and any other value starts at once.
                            int netType = NetworkStatusController.getInstance(mContext).getNetworkStatus();
                            if (netType == -1) {
                                Toast.makeText(mContext, "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
                            } else if (netType == 0) {
                                // Remaining data in MB: an update of 120 MB with 30 MB done shows
                                // "90.0". Cancel in the dialog does nothing.
                                String strSize = String.format("%.1f", (model.getUpdateSize() - model.getDownloadsize()) / 1024f / 1024f);
                                DialogCommon.showTextTwoButtonDialog(mContext, "提示", "当前为移动网络，继续下载剩余" + strSize + " M数据?", new DialogCommon.OnTextDialogClickListener() {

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
                    // Only status 5 pauses; statuses 1, 3 and 6 ignore the click.
                    case 5:
                        pauseDownload(model);
                        break;
                }
            }
        });
    }

    /**
     * 刷新rightadapter
     */
    public void RefreshItem(int groupPosition, int childPosition) {
        // Flat row index comes from the list itself, so children of collapsed groups are not
        // counted; a child of a collapsed group has no row.
        int pos = -1;
        if (mExlv.isGroupExpanded(groupPosition)) {
            pos = mExlv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        }
        // Subtracting the first visible position turns the flat position into an index among
        // on-screen children: flat 12 with first visible 8 gives child 4. A collapsed group's -1,
        // or any row above the screen, goes negative and is skipped.
        int i = mExlv.getFirstVisiblePosition();
        CarNetLog.i(TAG + "RefreshItem getFirstVisiblePosition " + Integer.toString(i) + " pos " + Integer.toString(pos));
        pos = pos - mExlv.getFirstVisiblePosition();
        if (pos >= 0) {
            View childAt = mExlv.getChildAt(pos);
            // A row below the visible area has no child view, so getChildAt returns null and
            // nothing is redrawn.
            if (childAt != null) {
                RefreshItem(childAt, groupPosition, childPosition);
            }
        }
    }

    /**
     * 刷新右侧列表
     *
     * @param name
     */
    public void RefreshItem(String name) {
        // Linear search by package name across all groups; only the first match is refreshed, so
        // later packages with the same name are left as they were.
        int groupPosition = 0;
        for (ModelDownloadData mdd : datas) {
            int childPosition = 0;
            for (DownloadModel dm : mdd.getResModel()) {
                if (dm.getName().equals(name)) {
                    RefreshItem(groupPosition, childPosition);
                    return;
                }
                ++childPosition;
            }
            ++groupPosition;
        }
    }

    /**
     * Caches the group row's title view.
     */
    class GroupHolder {
        TextView tvName;
    }
}
