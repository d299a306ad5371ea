/*
 * Implements the route-planning screen as a fragment that sits over the map activity. Start and
 * destination points come in through the arguments bundle, and the saved route type and avoid
 * flags come from preferences. Dialogs let the user change the route preference or pick a start or
 * end point from history, favourites or the map. Every fragment button and every dialog button
 * reports to the single onClick dispatcher, which reads and writes the shared fields: the current
 * dialog, the active selection side and the route flags. Starting navigation checks the network
 * and GPS, records the destination as history, and hands both points, the route type and the avoid
 * bitmask to the host activity.
 */
package com.quarero.android.usbapp.navi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.adapter.AdapterPoiSelect;
import com.quarero.android.usbapp.navi.config.MapbarConfig;
import com.quarero.android.usbapp.navi.db.PoiDao;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.android.usbapp.navi.util.DialogCommon;
import com.quarero.android.usbapp.navi.view.MyDialog;
import com.quarero.carnet.common.util.NetworkUtil;
import com.quarero.carnet.common.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FgRoute
 * @Description: 路线规划
 */
public class FgRoute extends Fragment implements View.OnTouchListener,
        View.OnClickListener {

    /**
     * Created in initData and used both to list saved points and to clear history.
     */
    PoiDao mPoiDao;
    TextView tvStart, tvDest;
    ImageButton btnBack;
    Button btnSystem;
    ImageButton btnSelectAbove, btnSelectDown;// 地点选择（起点或终点）
    LinearLayout linlaySimuNavi, linlayNavi;
    String destName;
    /**
     * In every Point built here, x holds the longitude and y the latitude as integers; this
     * matches goNavi and the Poi parsing below.
     */
    Point startPoi, destPoi, myPosition;

    /**
     * Stays 0 until a select button is tapped; a list click while it is 0 changes neither point.
     */
    int positionSelect = 0;// 地点选择标识（1为起点 2为终点）

    /**
     * Holds the radio choice while the preference dialog is open and is copied into mRouteType
     * only on OK, so Cancel discards it.
     */
    int tempRouteType = 0;// 路线选择中间量
    int mRouteType = 0;// 路线类型（0为系统推荐 1为最短路线 2为最快到达）
    /**
     * Rebuilt as highSpeed | charges | ferry. For example, avoiding highways and ferries gives 1 |
     * 0 | 4 = 5.
     */
    int mAvoidType = 0;// 高速收费轮渡类型（低3位分别为轮渡、收费、高速）

    /**
     * Each of these three flags is either 0 or its own bit (1, 2, 4), so OR-ing them never
     * collides.
     */
    int highSpeed = 0;
    int charges = 0;
    int ferry = 0;

    /**
     * Refers only to the most recently shown dialog, which is what each dismiss() in onClick
     * closes.
     */
    MyDialog dialog;

    /**
     * These stay null until showRecomend runs, which is why btnOk null-checks them.
     */
    CheckBox cbAvoidHighSpeed, cbAvoidCharges, cbAvoidFerry;
    AdapterPoiSelect mAdapterPoiSelect;
    public String curPostitionRoadName;
    /**
     * Backs the list adapter; it is cleared and refilled every time a point dialog opens.
     */
    List<Poi> datas = new ArrayList<Poi>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads getArguments(), so the fragment must be created with a bundle holding the
        // point keys.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_fragment, null);
        tvStart = (TextView) view.findViewById(R.id.tvStart);
        tvDest = (TextView) view.findViewById(R.id.tvDest);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnSystem = (Button) view.findViewById(R.id.btnSystem);
        btnSelectAbove = (ImageButton) view.findViewById(R.id.btnSelectAbove);
        btnSelectDown = (ImageButton) view.findViewById(R.id.btnSelectDown);
        linlaySimuNavi = (LinearLayout) view.findViewById(R.id.linlaySimuNavi);
        linlayNavi = (LinearLayout) view.findViewById(R.id.linlayNavi);
        // The root view consumes every touch (onTouch returns true), so touches on its background
        // do not fall through to views underneath.
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be ActivityMapMain; any other activity fails this cast.
        ActivityMapMain aMap = (ActivityMapMain) getActivity();
        curPostitionRoadName = aMap.curPostitionRoadName;
        initListener();
        // The start label shows the host's current road name rather than a name tied to startPoi.
        tvStart.setText(curPostitionRoadName);
        tvDest.setText(destName);
        // Runs here because it needs btnSystem, which exists only after onCreateView.
        setRouteRecommed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private void initData() {
        mPoiDao = new PoiDao(getActivity());
        startPoi = getArguments().getParcelable("startPoi");
        destPoi = getArguments().getParcelable("destPoi");
        destName = getArguments().getString("destName");
        myPosition = startPoi;

        // Each preference falls back to the field's initial value of 0 when its key is absent.
        mRouteType = PreferencesUtil.getInstance(getActivity()).getInt(
                "key_RouteType", mRouteType);
        highSpeed = PreferencesUtil.getInstance(getActivity()).getInt(
                "key_highSpeed", highSpeed);
        charges = PreferencesUtil.getInstance(getActivity()).getInt(
                "key_charges", charges);
        ferry = PreferencesUtil.getInstance(getActivity()).getInt("key_ferry",
                ferry);
        // The loaded mask is recomputed from the three flags in goNavi before it is used.
        mAvoidType = PreferencesUtil.getInstance(getActivity()).getInt(
                "key_AvoidType", mAvoidType);
    }

    /**
     * Replaces both points and the destination label but leaves the start label as it was; tvDest
     * must already exist, so call this only after the view is created.
     */
    public void refreshData(Bundle bundle) {
        startPoi = bundle.getParcelable("startPoi");
        destPoi = bundle.getParcelable("destPoi");
        destName = bundle.getString("destName");
        tvDest.setText(destName);
        myPosition = startPoi;
    }

    private void initListener() {
        btnBack.setOnClickListener(this);
        linlaySimuNavi.setOnClickListener(this);
        linlayNavi.setOnClickListener(this);
        btnSystem.setOnClickListener(this);
        btnSelectAbove.setOnClickListener(this);
        btnSelectDown.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The same listener serves the fragment's own buttons and the buttons inside each dialog,
        // because every dialog registers this.
        int id = v.getId();
        if (id == R.id.btnBack) {// 取消路线规划
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.btnSystem) {// 路线推荐
            showRecomend();
        } else if (id == R.id.btnSelectAbove) {// 顶部选择（起点）
            positionSelect = 1;
            showPositionSelect("起点位置选择");
        } else if (id == R.id.btnSelectDown) {// 底部选择（终点）
            positionSelect = 2;
            showPositionSelect("终点位置选择");
        } else if (id == R.id.viewHistory) {// 历史导航
            // The selection dialog is closed first because showPoiSelectDialog replaces the dialog
            // field. Type 2 lists history and type 0 lists favourites.
            dialog.dismiss();
            showPoiSelectDialog("历史导航", 2);
        } else if (id == R.id.viewFav) {// 我的收藏
            dialog.dismiss();
            showPoiSelectDialog("我的收藏", 0);
        } else if (id == R.id.viewMapPosition) {// 地图选点
            dialog.dismiss();
            goMapSelectPoi();
        } else if (id == R.id.btnSelectCancel) {
            dialog.dismiss();
        } else if (id == R.id.btnCancel) {
            dialog.dismiss();
        } else if (id == R.id.btnPoiCancel) {
            dialog.dismiss();
        } else if (id == R.id.btnOk) {
            // The checkbox states map onto bits 1, 2 and 4; an unchecked or missing box yields 0.
            mRouteType = tempRouteType;
            if (cbAvoidHighSpeed != null && cbAvoidHighSpeed.isChecked())
                highSpeed = 1;
            else
                highSpeed = 0;
            if (cbAvoidCharges != null && cbAvoidCharges.isChecked())
                charges = 2;
            else
                charges = 0;
            if (cbAvoidFerry != null && cbAvoidFerry.isChecked())
                ferry = 4;
            else
                ferry = 0;
            // The label is refreshed first, then all values are persisted. With all three boxes
            // checked, the saved mask is 1 | 2 | 4 = 7.
            setRouteRecommed();
            PreferencesUtil.getInstance(getActivity())
                    .putInt("key_RouteType", mRouteType);
            PreferencesUtil.getInstance(getActivity()).putInt(
                    "key_highSpeed", highSpeed);
            PreferencesUtil.getInstance(getActivity())
                    .putInt("key_charges", charges);
            PreferencesUtil.getInstance(getActivity()).putInt("key_ferry",
                    ferry);
            PreferencesUtil.getInstance(getActivity()).putInt(
                    "key_AvoidType", highSpeed | charges | ferry);
            dialog.dismiss();
        } else if (id == R.id.btnClean) {
            // On confirm, all type-2 rows are deleted and the shown list is emptied. The
            // callback's dialog parameter shadows the field, so only the confirmation closes and
            // the list dialog stays open.
            DialogCommon.showTextTwoButtonDialog(getActivity(), "提示",
                    "确定要删除历史记录吗?", new DialogCommon.OnTextDialogClickListener() {

                        @Override
                        public void confirmClick(MyDialog dialog, View view) {
                            mPoiDao.deleteByType(2);
                            datas.clear();
                            mAdapterPoiSelect.notifyDataSetChanged();
                            dialog.dismiss();
                        }

                        @Override
                        public void cancelClick(MyDialog dialog, View view) {

                        }
                    });
        } else if (id == R.id.linlaySimuNavi) {// 模拟导航
            goNavi(0);
        } else if (id == R.id.linlayNavi) {// 真实导航
            goNavi(1);
        }
    }

    /**
     * Swaps the labels and the points together so each name stays paired with its coordinates.
     */
    private void changePosition() {// 切换起点和终点名称和坐标
        CharSequence start = tvStart.getText();
        CharSequence dest = tvDest.getText();
        tvStart.setText(dest);
        tvDest.setText(start);
        Point tmpStartPoi = startPoi;
        Point tmpDestPoi = destPoi;
        startPoi = tmpDestPoi;
        destPoi = tmpStartPoi;
    }

    private void setRouteRecommed() {
        String text = "";
        // Any value other than 0, 1 or 2 leaves the label empty.
        switch (mRouteType) {
            case 0:
                text = "系统推荐";
                break;
            case 1:
                text = "最短路线";
                break;
            case 2:
                text = "最快到达";
                break;
        }
        btnSystem.setText(text);
    }

    private void goMapSelectPoi() {// 地图选点
        ActivityMapMain app = (ActivityMapMain) getActivity();
        // Passes the active side (1 start, 2 end) so the host knows which point the map pick
        // applies to.
        app.selectMapPoi("", positionSelect);
    }

    private void goNavi(int naviType) {// 导航

        // The network check applies only when MapbarConfig.online is true; in offline mode
        // navigation proceeds without a connection.
        if (!NetworkUtil.isNetworkAvailable(getActivity())
                && MapbarConfig.online) {
            Toast.makeText(getActivity(), "网络错误，请检查手机网络后重试", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        LocationManager alm = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean onStatus = alm
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // GPS is required only for real navigation (type 1); simulated navigation (type 0) skips
        // this check.
        if (!onStatus && naviType == 1) {
            DialogCommon.showTextTwoButtonDialog(getActivity(), "提示",
                    "GPS未开启，无法导航，请在设置中打开GPS",
                    new DialogCommon.OnTextDialogClickListener() {

                        @Override
                        public void confirmClick(MyDialog dialog, View view) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the system location settings; navigation is not retried
                            // automatically afterwards.
                            startActivityForResult(intent, 0);
                        }

                        @Override
                        public void cancelClick(MyDialog dialog, View view) {

                        }
                    });
            return;
        }

        // The destination is saved as a history entry (type 2) before navigating. Its coordinates
        // are stored as decimal strings of the integer x and y, which the list click later parses
        // back with Integer.parseInt.
        Poi poi = new Poi();
        String name = tvDest.getText().toString();
        poi.setName(name);
        poi.setShowName(name);
        poi.setLat(String.valueOf(destPoi.y));
        poi.setLon(String.valueOf(destPoi.x));
        poi.setType(2);

        PoiDao dao = new PoiDao(getActivity());
        dao.insertNaviPoi(poi);

        // The mask is recomputed from the current flags, so an unconfirmed dialog state never
        // leaks in.
        mAvoidType = highSpeed | charges | ferry;
        ActivityMapMain app = (ActivityMapMain) getActivity();
        app.startNavi(startPoi, destPoi, naviType, mRouteType, mAvoidType);
    }

    /**
     * @MethodName: showRecomend
     * @Description: 路线推荐
     */
    private void showRecomend() {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.route_recommend_dialog, null);
        // Each call inflates fresh views and reassigns the checkbox fields to them.
        dialog = new MyDialog(getActivity(), view, R.style.dialog);
        RadioGroup rgRouteType = (RadioGroup) view
                .findViewById(R.id.rgRouteType);
        cbAvoidHighSpeed = (CheckBox) view.findViewById(R.id.cbAvoidHighSpeed);
        cbAvoidCharges = (CheckBox) view.findViewById(R.id.cbAvoidCharges);
        cbAvoidFerry = (CheckBox) view.findViewById(R.id.cbAvoidFerry);

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        // The checkboxes are pre-checked from the saved flags so the dialog opens in the current
        // state.
        if (highSpeed == 1)
            cbAvoidHighSpeed.setChecked(true);
        if (charges == 2)
            cbAvoidCharges.setChecked(true);
        if (ferry == 4)
            cbAvoidFerry.setChecked(true);

        // Seeding tempRouteType means pressing OK without touching the radios keeps the current
        // type.
        tempRouteType = mRouteType;
        switch (mRouteType) {
            case 0:
                rgRouteType.check(R.id.rbSystem);

                break;
            case 1:
                rgRouteType.check(R.id.rbShort);

                break;
            case 2:
                rgRouteType.check(R.id.rbFast);

                break;
            default:

                break;
        }
        // The listener is attached after the initial check(), so it only records the user's own
        // changes.
        rgRouteType
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rbSystem)
                            tempRouteType = 0;
                        else if (checkedId == R.id.rbShort)
                            tempRouteType = 1;
                        else if (checkedId == R.id.rbFast)
                            tempRouteType = 2;
                    }
                });

        dialog.show();
    }

    /**
     * @MethodName: showPositionSelect
     * @Description: 起终点选择
     */
    private void showPositionSelect(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.route_position_select, null);
        dialog = new MyDialog(getActivity(), view, R.style.dialog);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        Button btnSelectCancel = (Button) view
                .findViewById(R.id.btnSelectCancel);
        View viewHistory = view.findViewById(R.id.viewHistory);
        View viewFav = view.findViewById(R.id.viewFav);
        View viewMapPosition = view.findViewById(R.id.viewMapPosition);
        btnSelectCancel.setOnClickListener(this);
        viewHistory.setOnClickListener(this);
        viewFav.setOnClickListener(this);
        viewMapPosition.setOnClickListener(this);

        // All three rows reuse the same inner ids (tvPositionSelect, ivIcon), so each lookup is
        // scoped to its own row view.
        initDialogItemView(viewHistory, R.drawable.route_history, "历史导航");
        initDialogItemView(viewFav, R.drawable.route_collect, "我的收藏");
        initDialogItemView(viewMapPosition, R.drawable.search_map, "地图选点");

        dialog.show();

    }

    private void initDialogItemView(View view, int IocnId, String text) {
        TextView tvPositionSelect = (TextView) view
                .findViewById(R.id.tvPositionSelect);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        tvPositionSelect.setText(text);
        ivIcon.setImageResource(IocnId);
    }

    private void showPoiSelectDialog(String title, final int type) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.route_poi_select_dialog, null);
        dialog = new MyDialog(getActivity(), view, R.style.dialog);
        // Sizes the window to its content instead of the style's default size.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ListView lvPoi = (ListView) view.findViewById(R.id.lvPoi);
        Button btnPoiCancel = (Button) view.findViewById(R.id.btnPoiCancel);
        ImageButton btnClean = (ImageButton) view.findViewById(R.id.btnClean);

        // The clear button is shown only for history (type 2).
        if (type == 2) {
            btnClean.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(title);
        btnClean.setOnClickListener(this);
        btnPoiCancel.setOnClickListener(this);
        datas.clear();
        // Loads rows of the requested type into the shared list before the adapter is built on it.
        datas.addAll(mPoiDao.selectPoi(type));
        mAdapterPoiSelect = new AdapterPoiSelect(getActivity(), datas);
        lvPoi.setAdapter(mAdapterPoiSelect);
        lvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The stored lat and lon must be integer strings, or parseInt throws. The pick is
                // applied to the side chosen in positionSelect.
                Poi poi = datas.get(position);
                switch (positionSelect) {
                    case 1:
                        tvStart.setText(poi.getName());
                        Point newStartPoi = new Point(Integer.parseInt(poi
                                .getLon()), Integer.parseInt(poi.getLat()));
                        startPoi = newStartPoi;
                        break;
                    case 2:
                        tvDest.setText(poi.getName());
                        Point newDestPoi = new Point(Integer.parseInt(poi
                                .getLon()), Integer.parseInt(poi.getLat()));
                        destPoi = newDestPoi;
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Public entry point for setting the start from outside. It needs the view to exist and
     * lat/lon to be integer strings; setDestPoi follows the same rules.
     */
    public void setStartPoi(Poi poi) {
        tvStart.setText(poi.getName());
        Point p = new Point(Integer.parseInt(poi.getLon()), Integer.parseInt(poi
                .getLat()));
        startPoi = p;
    }

    public void setDestPoi(Poi poi) {
        tvDest.setText(poi.getName());
        Point p = new Point(Integer.parseInt(poi.getLon()), Integer.parseInt(poi
                .getLat()));
        destPoi = p;
    }
}
