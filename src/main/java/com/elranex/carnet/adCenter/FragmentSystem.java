/*
 * Lists the stored system notifications with the same load, empty-state and delete flow as the
 * advert list, but loads on every onResume rather than only when the view is created. It also
 * reloads whenever an EventBus BaseEvent with action "notify" arrives; registration lasts from
 * onCreateView to onDestroyView. Tapping a row opens NotifyDetailActivity with flag 0 and no
 * result, so fresh read state comes from the next onResume load. A confirmed long press passes the
 * row's id to AdManager.updateSystemDeleteStatus and then reloads.
 */
package com.elranex.carnet.adCenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.NotifyAdapter;
import com.elranex.carnet.adCenter.data.SystemNotification;
import com.elranex.carnet.dialog.BaseDialog;
import com.elranex.carnet.notification.BaseEvent;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * The fragment itself handles row taps and long presses for the list.
 */
public class FragmentSystem extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private NotifyAdapter mAdapter;
    private List<SystemNotification> mAllMsg;
    private ListView mList;
    private ProgressDialog mProgressDialog;
    private LinearLayout emptyView;
    private TextView tView;
    private ImageView icView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_msg_list, container, false);
        mList = (ListView) view.findViewById(R.id.msgList);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
        // Registration happens per created view and is undone in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so the list is read again after coming back from the detail
        // screen.
        new AdLoadTask().execute();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus delivers a posted BaseEvent to this method on the main thread, where touching the
     * list is allowed.
     */
    public void onEventMainThread(BaseEvent ev) {
        // Events with any other action are ignored.
        if (ev.ACTION.equals("notify")) {
            new AdLoadTask().execute();
        }
    }

    /**
     * Builds the empty views once and hides the list; contentText only takes effect on the first
     * call.
     */
    private void setEmptView(String contentText) {
        if (tView == null) {
            tView = new TextView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 5, 0, 0);
            tView.setLayoutParams(lp);
            tView.setText(contentText);
            tView.setTextColor(Color.GRAY);
            tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        }
        if (icView == null) {
            icView = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pixel margin that pushes the icon down inside the empty view.
            lp.setMargins(0, 300, 0, 0);
            icView.setLayoutParams(lp);
            icView.setImageResource(R.drawable.local_media_carnet);
        }


        // Placed in the list's parent next to the list, so that parent must be a ViewGroup.
        if (emptyView == null) {
            emptyView = new LinearLayout(getActivity());
            emptyView.setOrientation(LinearLayout.VERTICAL);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.addView(icView);
            emptyView.addView(tView);
            ((ViewGroup) mList.getParent()).addView(emptyView);

        }
        mList.setVisibility(View.GONE);
    }

    /**
     * Shared by both tasks; does nothing while a dialog is already showing.
     */
    protected void showProgressDialog(String pMsg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(pMsg);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so the next load or delete can show a fresh dialog.
            mProgressDialog = null;
        }
    }


    private class AdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("loading");

        }

        @Override
        protected Void doInBackground(Void... params) {
            AdManager am = new AdManager(getActivity());
            // Replaced on the worker thread and only read in onPostExecute once this returns.
            mAllMsg = am.getAllNotification();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Null and empty results both show the empty state.
            if (mAllMsg != null && mAllMsg.size() > 0) {
                mAdapter = new NotifyAdapter(getActivity(), mAllMsg);
                // Hide the empty view left over from an earlier empty load before showing the
                // list.
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                mList.setVisibility(View.VISIBLE);
                mList.setAdapter(mAdapter);
            } else {
                // Text shown in the empty view.
                setEmptView("没有系统通知");
            }

            dismissProgressDialog();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent it = new Intent();
        // Marks only the in-memory row as read; the detail activity stores the read state itself.
        mAllMsg.get(position).read = 1;
        // NotifyDetailActivity reads this with getSerializable, so SystemNotification must be
        // Serializable.
        it.putExtra("notify", mAllMsg.get(position));
        // Flag 0 makes the detail screen just finish on back instead of opening ActivityMain.
        it.putExtra("flag", 0);
        it.setClass(getActivity(), NotifyDetailActivity.class);
        startActivity(it);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        BaseDialog.getDialog(getActivity(), R.string.dialog_title, getString(R.string.ad_delete_ad), getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                    }
                }, getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // The final position is read when OK is pressed, using the mAllMsg
                        // contents at that time.
                        new FragmentSystem.AdDeleteTask().execute(mAllMsg.get(position).id);
                        d.dismiss();
                    }
                }).show();
        // Consumes the long press so onItemClick does not also run.
        return true;
    }


    private class AdDeleteTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("loading");

        }

        @Override
        protected Void doInBackground(Integer... ids) {
            AdManager am = new AdManager(getActivity());
            // Only ids[0] is used; each execute passes exactly one id.
            am.updateSystemDeleteStatus(ids[0], "Y");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss before reloading; otherwise the reload's showProgressDialog would find a
            // dialog still set and skip showing its own.
            dismissProgressDialog();
            new AdLoadTask().execute();
        }

    }
}
