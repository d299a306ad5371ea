/*
 * Shows a vehicle type picker built like the province picker: a background task fills
 * mVechileTypeData, then a VechileTypeFragment is added and reads the list through
 * getVechileTypes. VechileTypeLoaderTask asks VechileTypeManager for stored types. Only when none
 * exist and a network is available does it fetch /cartype, build a VechileType per entry with a
 * sort letter taken from its series name, store the list and reload it from the manager. The
 * progress dialog and mIsActivityOn decide whether the fragment is added once loading ends. The
 * back key and the title bar back button collapse an expanded subtype before popping fragments or
 * finishing.
 */
package com.elranex.carnet.violation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.elranex.carnet.R;
import com.elranex.carnet.player.CharacterParser;
import com.elranex.carnet.violation.data.VechileType;
import com.elranex.carnet.violation.data.VechileTypeManager;
import com.quarero.carnet.common.util.NetworkUtil;
import com.elranex.carnet.violation.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVechileTypeActivity extends FragmentActivity {

    private static final String TAG = "SelectVechileTypeActivity";

    private ProgressDialog mProgressDialog;
    /**
     * Cleared by onDestroy and by cancelling the progress dialog; onPostExecute adds the fragment
     * only while it is true.
     */
    private boolean mIsActivityOn;
    /**
     * Created only in startFirstFragment after loading; the back handlers ask it whether a subtype
     * is expanded.
     */
    private VechileTypeFragment fragment;
    private TextView tvTitle;
    private ImageView mButton;
    /**
     * Read by the fragment through getVechileTypes; it ends up holding the manager's list,
     * reloaded after a successful download.
     */
    private List<VechileType> mVechileTypeData;

    /**
     * Lets fragments replace the fixed title that onCreate sets.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the province picker layout, which supplies the title bar text, the back button
        // and the fragment container used below.
        setContentView(R.layout.activity_select_city);
        mIsActivityOn = true;
        tvTitle = (TextView) findViewById(R.id.title_bar_text);

        mButton = (ImageView) findViewById(R.id.action_back);
        // Collapses an expanded subtype first, otherwise goes back one fragment or finishes,
        // matching the back key.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!fragment.getIsSubtypeExpanded()) {
                    popContentFragment();
                } else {
                    fragment.hideSubtype();
                }
            }
        });
        tvTitle.setText("车型列表");

        // Loading starts at once; the fragment is added only when the task completes.
        new VechileTypeLoaderTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so the framework never finishes the activity on its
        // own; other keys go to the default handling.
        boolean isOk = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isOk = true;
                if (!fragment.getIsSubtypeExpanded()) {
                    popContentFragment();
                } else {
                    fragment.hideSubtype();
                }
                break;
            default:
                break;
        }

        if (isOk) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before dismissing so a task that finishes later does not add a fragment.
        mIsActivityOn = false;
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Runs from onPostExecute, possibly after the state has been saved, so commitAllowingStateLoss
     * avoids the exception a plain commit would throw there.
     */
    private void startFirstFragment() {
        fragment = new VechileTypeFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the old fragment and adds the new one under its simple class name. The transaction
     * is put on the back stack only when oldFragment is non-null and backup is true.
     */
    public void pushContentFragment(Fragment newFragment, Fragment oldFragment, boolean backup) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (oldFragment != null) {
            ft.remove(oldFragment);
            if (backup) {
                ft.addToBackStack(null);
            }
        }

        ft.add(R.id.fragment_container, newFragment, newFragment.getClass().getSimpleName());
        ft.commit();
    }

    /**
     * Finishes the activity once no back stack entries remain; otherwise it reverses the last
     * recorded transaction.
     */
    public void popContentFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    public List<VechileType> getVechileTypes(){

        return mVechileTypeData;
    }

    /**
     * Cancelling the dialog with the back key (a touch outside cannot cancel it) clears
     * mIsActivityOn and finishes, so the task's onPostExecute will not add a fragment.
     */
    protected void showProgressDialog(String pMsg) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(pMsg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                mIsActivityOn = false;
                finish();
            }
        });
        mProgressDialog.show();
    }

    /**
     * Nulling the field makes a second call, such as from onDestroy after onPostExecute, do
     * nothing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }



    /**
     * Blocking work runs in doInBackground on a worker thread; the synchronous request is followed
     * by a latch wait, so the task does not finish before a response callback has run.
     */
    private class VechileTypeLoaderTask extends AsyncTask<Void, Void, Void> {

        VechileTypeManager mVechileTypeManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.loading_ongoing));
            mVechileTypeManager = new VechileTypeManager(SelectVechileTypeActivity.this);
            // Non-null placeholder until doInBackground assigns the stored list.
            mVechileTypeData = new ArrayList<VechileType>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Stored types come first; any stored entry skips the request.
            mVechileTypeData = mVechileTypeManager.getVechileTypes();
            if (mVechileTypeData.size() == 0 && NetworkUtil.isNetworkAvailable(SelectVechileTypeActivity.this)) {
                SyncHttpClient client = new SyncHttpClient();
                RequestParams param = new RequestParams();
                param.put("appid", "YOUR_APP_ID");
                // The sign covers the same path and appid query string that the request sends.
                param.put("sign", Utils.signGenerator("/cartype?appid=" + Utils.urlEncode("YOUR_APP_ID")));
                // Whichever callback runs counts this down once, releasing the await below.
                final CountDownLatch cdl = new CountDownLatch(1);
                client.setTimeout(30000); // 设置超时时间，单位ms
                String url = Utils.getFullUrl("/cartype");
                client.get(url, param, new JsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                cdl.countDown();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                cdl.countDown();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                cdl.countDown();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                                cdl.countDown();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                cdl.countDown();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                cdl.countDown();
                                try {
                                    // Unlike the city list, entries are read from a top-level list
                                    // array. A missing key throws JSONException: entries added so
                                    // far stay in the list, but both the store and the reload
                                    // below are skipped.
                                    JSONArray list = response.getJSONArray("list");
                                    if (list != null && list.length() > 0) {
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject jo = list.getJSONObject(i);
                                            // The second argument is left empty, and sub is kept
                                            // as JSON text.
                                            VechileType vt = new VechileType(jo.getString("category_id"),
                                                    "",
                                                    jo.getString("category_name"),
                                                    jo.getString("logo"),
                                                    jo.getJSONArray("sub").toString());

                                            // Only the first character of the spelling is kept;
                                            // for example a spelling starting with B gives B,
                                            // while an empty spelling stays empty.
                                            String mSortString = CharacterParser.converterToFirstSpell(vt.vechileTypeSeries);//汉字转换成拼音
                                            if (mSortString.length() > 0) {
                                                mSortString = "" + mSortString.charAt(0);
                                            }

                                            // Anything other than one uppercase ASCII letter,
                                            // whether a lowercase letter, a digit or an empty
                                            // string, goes into the # group.
                                            if (mSortString.matches("[A-Z]")) {// 正则表达式判断首字母是否是英文字母
                                                vt.mSortLetters = mSortString.toUpperCase();
                                            } else {
                                                vt.mSortLetters = "#";
                                            }
                                            mVechileTypeData.add(vt);
                                        }
                                        mVechileTypeManager.putVechileTypes(mVechileTypeData);
                                    }
                                    // Reloads from the manager after parsing, even when the list
                                    // was empty, so the activity holds the manager's list and not
                                    // the one just built.
                                    mVechileTypeData = mVechileTypeManager.getVechileTypes();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                );

                try {
                    // Waits on the worker thread for a callback; on interrupt the trace is printed
                    // and the task returns with the current list.
                    cdl.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // No connectivity toast is shown here; only the dialog is closed before the fragment
            // is added.
            dismissProgressDialog();

            if (mIsActivityOn) {
                startFirstFragment();
            }
        }
    }
}
