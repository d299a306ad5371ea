/*
 * Right-hand tool panel fragment. It inflates a layout with a back button and rows for favorites,
 * offline maps and the traffic-notice radius, and sends every click through one onClick. The
 * favorites and offline-map rows open further fragments by tag through the host activity, which
 * must be ActivityMapMain for the cast to succeed. The back button pops the back stack. The radius
 * label is filled from preferences once the activity exists, and it is set again when the user
 * confirms a choice in the radio dialog, using the same mapping: 1 is 500m, 2 is 1km and 3 is
 * 1.5km.
 */
package com.quarero.android.usbapp.navi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.util.DialogCommon;
import com.quarero.carnet.common.util.PreferencesUtil;

/**
 * 右侧功能栏(工具)
 *
 */
public class FgTool extends Fragment implements View.OnTouchListener,
        View.OnClickListener {

    /**
     * 返回
     */
    ImageButton btnBack;
    /**
     * 收藏的地点
     */
    RelativeLayout rellayFav;
    /**
     * 离线地图
     */
    RelativeLayout rellayOffline;
    /**
     * 路况通告半径
     */
    RelativeLayout rellayRadius;
    /**
     * 路况通告半径Text
     */
    TextView tvRadius;

    /**
     * 组件布局view
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with a null parent, so layout params from the container are not
        // applied. It is kept in a field and returned as the fragment's root.
        view = inflater.inflate(R.layout.tool_fragment, null);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);

        rellayFav = (RelativeLayout) view.findViewById(R.id.rellayFav);
        rellayOffline = (RelativeLayout) view.findViewById(R.id.rellayOffline);
        rellayRadius = (RelativeLayout) view.findViewById(R.id.rellayRadius);
        tvRadius = (TextView) view.findViewById(R.id.tvRadius);

        // 设置touch控制
        view.setOnTouchListener(this);
        // 设置onclick处理
        rellayFav.setOnClickListener(this);
        // Both list rows and the back button share this fragment as listener, and onClick tells
        // them apart by view id.
        rellayOffline.setOnClickListener(this);
        rellayRadius.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so tvRadius is already bound and getActivity() returns the
        // host that setRadius needs to read preferences.
        setRadius();
    }

    /**
     * 点击处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            // Popping the back stack removes the top entry, which leaves this panel when it was
            // added with addToBackStack.
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.rellayFav) {
            ActivityMapMain aMap = (ActivityMapMain) getActivity();
            // The favorites fragment is opened by its tag through the host's business fragment.
            // Under any host other than ActivityMapMain the cast throws ClassCastException.
            aMap.mBusinessFargment.showFragment("tag_fav", null, true);
        } else if (id == R.id.rellayOffline) {
            ActivityMapMain aMap2 = (ActivityMapMain) getActivity();
            aMap2.mBusinessFargment.showFragment("tag_offline", null, true);
        } else if (id == R.id.rellayRadius) {
            DialogCommon.showRadioDialog(getActivity(), new DialogCommon.OnDialogRadioClickListener() {
                @Override
                public void confirmClick(int type) {
                    // Types 1, 2 and 3 map to 500m, 1km and 1.5km, as in setRadius. Any other
                    // value leaves the label unchanged.
                    switch (type) {
                        case 1:
                            tvRadius.setText("500m");
                            break;
                        case 2:
                            tvRadius.setText("1km");
                            break;
                        case 3:
                            tvRadius.setText("1.5km");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void cancelClick() {

                }
            });
        }
    }


    /**
     * 屏蔽掉点击事件，否则在下层组件还有事件触发
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return true;
    }

    private void setRadius() {
        // When the key is missing the default is 3, so a first run shows 1.5km. A stored value
        // outside 1 to 3 leaves whatever text the layout gave tvRadius.
        int value = PreferencesUtil.getInstance(getActivity()).getInt("key_trafficradius", 3);
        switch (value) {
            case 1:
                tvRadius.setText("500m");
                break;
            case 2:
                tvRadius.setText("1km");
                break;
            case 3:
                tvRadius.setText("1.5km");
                break;
            default:
                break;
        }
    }


}
