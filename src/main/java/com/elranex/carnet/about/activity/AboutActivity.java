/*
 * Shows the app version and an update check, driving an UpgradeManager built around the system
 * DownloadManager. initVariable creates the manager and gives it the current version name, and
 * initView reads the manager, so initVariable has to run first. Tapping the check row reloads
 * download and latest-version info and sorts the state into one of four cases, shown as a toast or
 * an upgrade dialog. The dialog buttons either dismiss, queue a new download or install a finished
 * file. Download requests and cancellations go out as local broadcasts with action
 * action_download_manager.
 */
package com.elranex.carnet.about.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.carnet.common.activity.ActivityBase;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.elranex.carnet.R;
import com.elranex.carnet.dialog.BaseDialog;
import com.elranex.carnet.shop4s.activity.Shop4sActivity;
import com.elranex.carnet.upgrade.UpgradeManager;
import com.elranex.carnet.upgrade.model.ApkInfo;

import java.io.File;

public class AboutActivity extends ActivityBase implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Created in onClick for types 2 and 3 and dismissed from the dialog callback.
     */
    private BaseDialog mUpgradeDialog;
    private UpgradeManager mUpgradeManager;
    @Override
    protected void initView() {
        // Pairs with ABOUT_OUT, recorded in onDestroy.
        MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.ABOUT_IN);
        setContentView(R.layout.activity_about);
        TextView tv = (TextView) findViewById(R.id.tvVersion);

        String curVersionName = getVersion();
        if (curVersionName != null) {
            tv.setText(getVersion());
        }
        // 判断是否是最新版本
        if (mUpgradeManager.isMobileNew()) {
           // When the manager reports the current version is the newest, the new-version badge is
           // hidden; the null check covers a layout without that view.
           ImageView iv = (ImageView) findViewById(R.id.ivNew);
            if (iv!=null){
                iv.setVisibility(View.GONE);
            }
        }

        ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);

		// A long press on the logo opens Shop4sActivity; returning true consumes the event so no
		// normal click follows.
		ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				Intent _Intent = new Intent();
	            _Intent.setClass(getBaseContext(), Shop4sActivity.class);
	            startActivity(_Intent);
	            
				return true;
			}
		});
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.rlCheckUpdate).setOnClickListener(this);
    }

    @Override
    protected void initVariable() {
        DownloadManager downloadManager = (DownloadManager) this
                .getSystemService(Context.DOWNLOAD_SERVICE);
        mUpgradeManager = new UpgradeManager(downloadManager);
        // The version name is null if the package lookup threw.
        mUpgradeManager.setCurVersion(getVersion());
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.ABOUT_OUT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.rlCheckUpdate:
                mUpgradeManager.loadDownloadInfo();
                mUpgradeManager.loadLastInfo();
                // pendingInfo drives the download-status query and lastInfo the queue request, as
                // the branches below show.
                ApkInfo pendingInfo = mUpgradeManager.getDownloadMobilePackageInfo();
                ApkInfo lastInfo = mUpgradeManager.getMobleNeedDownloadInfo();

                /**
                 *1：正在下载 ，2：存在可更新的apk，3：将更新加入下载任务,4:下载失败
                 */
                int type = 0;
                ApkInfo tmpApk = null;
                // A not-yet-downloaded newer version wins over an existing task: with both present
                // the type is 3 and the task status is never queried.
                if (lastInfo != null) {
                    type = 3;
                    tmpApk = lastInfo;
                } else if (pendingInfo != null) {
                    // 查询已有下载任务的状态
                    int[] nums = mUpgradeManager.getBytesAndStatus(pendingInfo.getId());
                    // Index 2 of the array from getBytesAndStatus is read as a DownloadManager
                    // status code.
                    switch (nums[2]) {
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            // Paused, pending and running all count as still downloading.
                            type = 1;
                            tmpApk = pendingInfo;
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            type = 2;
                            tmpApk = pendingInfo;
                            break;
                        // Any other status, such as failed, cancels the task by broadcast and
                        // reports failure; tmpApk stays null, and only types 2 and 3 read it.
                        default: {
                            //如果下载错误
                            Intent intent = new Intent();
                            intent.setAction("action_download_manager");
                            intent.putExtra("type_download_manager", "type_download_cancel");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            type = 4;
                        }
                    }
                }

                // 显示对话框
                if (type == 0) {
                    // Type 0 means neither a newer version nor a download task was found.
                    Toast.makeText(this, "恭喜您，您当前的版本已经是最新版本", Toast.LENGTH_LONG).show();
                    break;
                }
                // 新版本下载中
                if (type == 1) {
                    Toast.makeText(this, "新版本正在下载中", Toast.LENGTH_LONG).show();
                    break;
                }
                // 存在新版本，弹出升级对话框
                if (type == 2 || type == 3) {
                    // tmpApk is non-null here because types 2 and 3 always set it; this activity
                    // listens to both buttons.
                    mUpgradeDialog = BaseDialog.getDialog(this, "检测到新版本"
                                    + tmpApk.getVersion(),
                            tmpApk.getChanglog(),
                            "稍后升级", this, "马上升级", this);
                    mUpgradeDialog.show();
                    break;
                }

                if (type == 4) {
                    Toast.makeText(this, "下载失败，请稍后再试", Toast.LENGTH_LONG).show();
                    break;
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // 稍后升级
            mUpgradeDialog.dismiss();
        } else if (which == 1) {
            // 马上升级
            mUpgradeManager.loadDownloadInfo();
            // Info is reloaded instead of reused from the check, so it reflects any change while
            // the dialog was open.
            mUpgradeManager.loadLastInfo();
            ApkInfo lastInfo = mUpgradeManager.getMobleNeedDownloadInfo();

            // No newer version to queue: fall back to the existing task and install it only if its
            // status is successful.
            if (lastInfo == null) {
                lastInfo = mUpgradeManager.getDownloadMobilePackageInfo();

                if (lastInfo != null) {
                    int[] nums = mUpgradeManager.getBytesAndStatus(lastInfo.getId());
                    if (nums[2] == DownloadManager.STATUS_SUCCESSFUL) {
                        String filename = mUpgradeManager.getFileName(lastInfo.getId());
                        boolean success = install(getBaseContext(), filename);
                        // install returns false for a missing or empty file; the task is then
                        // cancelled by broadcast.
                        if (!success) {
                            Toast.makeText(this, "文件错误，请稍后重新下载", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction("action_download_manager");
                            intent.putExtra("type_download_manager",
                                    "type_download_cancel");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        }
                    } else {
                        Toast.makeText(this, "下载错误", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "没有找到可下载内容", Toast.LENGTH_LONG).show();
                }
            } else {
                // The new download is requested by broadcast rather than started here.
                Toast.makeText(this, "新版本已经加入下载队列", Toast.LENGTH_LONG).show();

                Intent intent = new Intent();
                intent.setAction("action_download_manager");
                intent.putExtra("type_download_manager", "type_download_new");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }

            // Runs after every branch of the upgrade choice, so the dialog always closes.
            mUpgradeDialog.dismiss();
        }
    }

    /**
     * Returns the installed versionName, or null if the lookup throws.
     */
    private String getVersion() {
        String version = null;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    public static boolean install(Context context, String strFilePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        File file = new File(strFilePath);
        if (file != null && file.length() > 0 && file.exists()
                && file.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + strFilePath),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }
}
