/*
 * Shows the stored advertisements as a list that is loaded off the main thread, with a built-in
 * empty state when nothing comes back. AdLoadTask fills the shared mAllMsg list through AdManager
 * in the background, then on the UI thread either binds a fresh AdAdapter or swaps in the empty
 * view. AdDeleteTask flags one entry through AdManager and then starts a new AdLoadTask, so the
 * list is rebuilt from storage. Tapping a row opens AdDetailActivity for a result with request
 * code 100, and a RESULT_OK reply stores the read state for the id it returns. Both tasks share
 * one progress dialog, whose field is null whenever no dialog is showing.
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
import com.elranex.carnet.adCenter.data.AdAdapter;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.Advertise;
import com.elranex.carnet.dialog.BaseDialog;

import java.io.Serializable;
import java.util.List;

public class FragmentAdvert extends Fragment {
    private ListView mList;
    /**
     * Written by AdLoadTask and read by the click handlers by row position; the adapter is built
     * from this same list, so a row position is also an index into it.
     */
    private List<Advertise> mAllMsg;
    private AdAdapter mAdapter;
    /**
     * Null means no dialog is showing; showProgressDialog and dismissProgressDialog rely on this,
     * so a second show while one is up does nothing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Together with tView and icView, created once by setEmptView and kept, so later empty loads
     * reuse the same views.
     */
    private LinearLayout emptyView;
    private TextView tView;
    private ImageView icView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false); the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.activity_msg_list, container, false);
        mList = (ListView) view.findViewById(R.id.msgList);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long index) {
                Intent it = new Intent();
                // Only the in-memory copy is marked read here; storage is updated in
                // onActivityResult when the detail screen answers RESULT_OK.
                mAllMsg.get(position).read = 1;
                // The cast only succeeds if Advertise implements Serializable.
                it.putExtra("advertise", (Serializable) mAllMsg.get(position));
                it.setClass(getActivity(), AdDetailActivity.class);
                // 100 is the request code that onActivityResult checks for.
                startActivityForResult(it, 100);
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Asks for confirmation first; the cancel button only closes the dialog.
                BaseDialog.getDialog(getActivity(), R.string.dialog_title, getString(R.string.ad_delete_ad), getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int id) {
                                d.dismiss();
                            }
                        }, getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                // The position captured at long-press time is looked up when OK is
                                // pressed, so the id comes from whatever mAllMsg holds at that
                                // moment.
                                new AdDeleteTask().execute(mAllMsg.get(position).id);
                                d.dismiss();
                            }
                        }).show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });
        // Runs each time the view is created, so the list is reloaded whenever the view is
        // rebuilt.
        new AdLoadTask().execute();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == getActivity().RESULT_OK) {
            AdManager am = new AdManager(getActivity());
            // If the reply lacks "ad_id", -1 is passed to AdManager.
            am.updateReadStatus(data.getIntExtra("ad_id", -1), AdManager.READED);
            // Redraws rows from the in-memory list, whose read flag onItemClick already set.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * contentText is applied only when tView is first created, so later calls keep the first text;
     * every call hides the list.
     */
    private void setEmptView(String contentText) {
        if (tView == null) {
            tView = new TextView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this is a 5 px top gap below the icon.
            lp.setMargins(0, 5, 0, 0);
            tView.setLayoutParams(lp);
            tView.setText(contentText);
            tView.setTextColor(Color.GRAY);
            tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }
        if (icView == null) {
            icView = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 300 px top margin pushes the icon down from the top of the empty view.
            lp.setMargins(0, 300, 0, 0);
            icView.setLayoutParams(lp);
            icView.setImageResource(R.drawable.local_media_carnet);
        }
        // Added as a sibling of the list in the list's parent, so that parent must be a ViewGroup
        // that can show both.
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

    protected void showProgressDialog(String pMsg) {
        // Only the first caller's message is used while a dialog is up; both tasks pass "loading".
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(pMsg);
            mProgressDialog.setIndeterminate(true);
            // Not cancelable, so it closes only through dismissProgressDialog when a task
            // finishes.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Resetting to null lets the next showProgressDialog create and show a new dialog.
            mProgressDialog = null;
        }
    }


    private class AdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts.
            showProgressDialog("loading");

        }

        @Override
        protected Void doInBackground(Void... params) {
            AdManager am = new AdManager(getActivity());
            // Assigned on the worker thread; onPostExecute reads it on the UI thread only after
            // this method returns.
            mAllMsg = am.getAllAdvertise();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null list and an empty list both lead to the empty state.
            if (mAllMsg != null && mAllMsg.size() > 0) {
                mAdapter = new AdAdapter(getActivity(), mAllMsg);
                // emptyView exists only if an earlier load came back empty, so it must be hidden
                // before the list is shown again.
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                mList.setVisibility(View.VISIBLE);
                mList.setAdapter(mAdapter);
            } else {
                setEmptView("没有推广");
            }
            // Runs after both branches, so the dialog closes whether or not anything loaded.
            dismissProgressDialog();
        }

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
            // Only ids[0] is used; execute is always given a single id.
            am.updateDeleteStatus(ids[0], "Y");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissing first matters: the reload's showProgressDialog would do nothing while
            // this dialog's field is still non-null.
            dismissProgressDialog();
            new AdLoadTask().execute();
        }

    }

}
