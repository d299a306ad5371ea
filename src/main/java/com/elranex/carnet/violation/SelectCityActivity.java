/*
 * Shows a province picker: a background task fills the province list, then a ProvinceFragment is
 * put in the fragment container and reads that list through getProvinces. CityLoaderTask first
 * asks CityManager for stored provinces. Only when none are stored and a network is available does
 * it fetch /citylist, turn each entry into a City, append it and store the result back through
 * CityManager. A progress dialog covers the load, and cancelling it or destroying the activity
 * clears mIsActivityOn, which stops the fragment from being added later. The back key and the
 * title bar back button first collapse an expanded subtype in the fragment, then pop the fragment
 * back stack, and finish the activity once the stack is empty.
 */
package com.elranex.carnet.violation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.elranex.carnet.R;
import com.elranex.carnet.violation.data.City;
import com.elranex.carnet.violation.data.CityManager;
import com.quarero.carnet.common.util.NetworkUtil;
import com.elranex.carnet.violation.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends FragmentActivity {

    private static final String TAG = "SelectCityActivity";

    private ProgressDialog mProgressDialog;
    /**
     * Cleared by onDestroy and by cancelling the progress dialog; onPostExecute checks it so no
     * fragment is added to an activity that is going away.
     */
    private boolean mIsActivityOn;
    /**
     * The first fragment, created by startFirstFragment when loading ends; both back handlers ask
     * it whether a subtype is expanded.
     */
    private ProvinceFragment fragment;
    private TextView tvTitle;
    private ImageView mButton;
    /**
     * Province list shared with the fragment through getProvinces; the loader task replaces it
     * with the list from CityManager and then appends any downloaded entries to that list.
     */
    private List<City> mProvinceData;

    /**
     * Called from onPostExecute, which can run after the activity state has been saved, so
     * commitAllowingStateLoss is used to avoid the exception that commit throws in that state.
     */
    private void startFirstFragment() {
        fragment = new ProvinceFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Swaps fragments in one transaction: the old one is removed and the new one is added, tagged
     * with its simple class name. A back stack entry is recorded only when oldFragment is non-null
     * and backup is true, so popping it brings the old fragment back; with oldFragment null
     * nothing is removed or recorded.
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
     * With no back stack entries left the activity itself closes; otherwise the last recorded
     * transaction is reversed.
     */
    public void popContentFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    public List<City> getProvinces(){
        return mProvinceData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        mIsActivityOn = true;
        tvTitle = (TextView) findViewById(R.id.title_bar_text);
        tvTitle.setText(R.string.query_province_list);

        mButton = (ImageView) findViewById(R.id.action_back);
        // Same rule as the back key in onKeyDown: collapse an expanded subtype first, otherwise go
        // back one fragment or finish.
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

        // Loading starts at once; the first fragment is added only when the task completes.
        new CityLoaderTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the framework never finishes the activity by
        // itself; every other key falls through to the default handling.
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
        // Cleared before the dialog is dismissed, so a task that finishes later skips
        // startFirstFragment.
        mIsActivityOn = false;
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Lets fragments replace the title bar text, which onCreate sets to the province list string.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The back key can cancel the dialog, but a touch outside cannot. Cancelling marks the
     * activity as off and finishes it, so the pending task will not add a fragment.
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
     * Does nothing when no dialog exists; nulling the field means a second call, from onDestroy
     * after onPostExecute, has no effect.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * The request there uses a synchronous client and a latch, so doInBackground does not return
     * before a response callback has run.
     */
    private class CityLoaderTask extends AsyncTask<Void, Void, Void> {

        CityManager mCityManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.loading_ongoing));
            mCityManager = new CityManager(SelectCityActivity.this);
            // Placeholder list so the field is non-null before the worker thread assigns the
            // stored provinces.
            mProvinceData = new ArrayList<City>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Stored provinces come first; a non-empty stored list skips the network completely.
            mProvinceData = mCityManager.getProvinces();

            if (mProvinceData.size() == 0 && NetworkUtil.isNetworkAvailable(SelectCityActivity.this)) {
                SyncHttpClient client = new SyncHttpClient();
                RequestParams param = new RequestParams();
                param.put("appid", "YOUR_APP_ID");
                // The sign is built from the same path and appid query string that the request
                // sends.
                param.put("sign", Utils.signGenerator("/citylist?appid=" + Utils.urlEncode("YOUR_APP_ID")));

                // Counted down once by whichever response callback runs, which releases the await
                // below.
                final CountDownLatch cdl = new CountDownLatch(1);
                client.setTimeout(30000); // 设置超时时间，单位ms
                String url = Utils.getFullUrl("/citylist");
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
                        Log.i(TAG, "onSuccess:" + statusCode);
                        cdl.countDown();
                        try {
                            // Entries are read from data.list. A missing key throws JSONException,
                            // which is printed; entries added before it stay in the list, but
                            // putProvinces is skipped, so nothing from that response is stored.
                            JSONArray list = response.getJSONObject("data").getJSONArray("list");
                            if (list != null && list.length() > 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject jo = list.getJSONObject(i);
                                    // params is kept as its JSON text, not as an object.
                                    City p = new City(jo.getString("cid"), jo.getString("name"),
                                            jo.getString("apikey"),
                                            jo.getJSONObject("params").toString(),
                                            jo.getString("needcap"),
                                            jo.getString("subcities"));
                                    mProvinceData.add(p);
                                }

                                // Storing the list lets the next load find it in CityManager and
                                // skip the request.
                                mCityManager.putProvinces(mProvinceData);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    // Blocks the worker thread until a callback counts down; on interrupt the
                    // trace is printed and the task carries on with whatever list it has.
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
            dismissProgressDialog();

            // The toast depends only on current connectivity, so it also appears when the
            // provinces came from storage.
            if (!NetworkUtil.isNetworkAvailable(SelectCityActivity.this)) {
                Toast.makeText(getApplicationContext(), R.string.network_check_tip, Toast.LENGTH_SHORT).show();
            }

            if (mIsActivityOn) {
                startFirstFragment();
            }
        }
    }
}
