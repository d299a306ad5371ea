/*
 * Tracks app package upgrades in three JSON files under the external storage directory
 * /carnet/upgrade/: a list of packages being or already downloaded, a list of the latest known
 * package versions, and AVN device info. Each constructor creates that directory and loads all
 * three files into memory. Mutating methods change the in-memory objects and then rewrite the
 * matching file in full. Downloads go through the Android DownloadManager: addDownloadInfo
 * enqueues a request and stores the returned id, and checkDownloadInfo later polls each id to mark
 * entries Downloaded or drop them. Version checks for MOBILE entries compare against mCurVersion,
 * which setCurVersion must supply first; while it is null those checks return fixed defaults.
 */
package com.elranex.carnet.upgrade;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.FileUtils;
import com.elranex.carnet.upgrade.model.ApkInfo;
import com.elranex.carnet.upgrade.model.AvnInfo;
import com.elranex.carnet.upgrade.model.DownLoadInfoList;
import com.elranex.carnet.upgrade.model.LastInfoList;

import java.io.File;
import java.math.BigInteger;
import java.util.List;

public class UpgradeManager {

    protected final static String TAG = UpgradeManager.class.getSimpleName();

    private final static String UPGRADE_FILE_NAME = "DownloadVersionInfo.txt";
    private final static String UPGRADE_LAST = "LastVersionInfo.txt";
    private final static String UPGRADE_VT = "VtInfo.txt";
    /**
     * Used both as the suffix of UPGRADE_SAVE_PATH and as the public directory given to
     * setDestinationInExternalPublicDir, so downloaded APKs land in the same directory as the JSON
     * files.
     */
    private static String UPGRADE_RELATIVE_PATH = "/carnet/upgrade/";
    private static String UPGRADE_SAVE_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + UPGRADE_RELATIVE_PATH;

    public static final Uri CONTENT_URI =
            Uri.parse("content://downloads/my_downloads");
    /**
     * Null when the no-arg constructor is used; until setDownloadManager is called, the download
     * methods return false, return early or return default values.
     */
    private DownloadManager mDownloadManager;
    private LastInfoList mLastList;
    /**
     * Entries carry a DownloadManager id, with -1 meaning no download is attached.
     */
    private DownLoadInfoList mDownloadList;
    /**
     * Compared with MOBILE entries by compareVersion or by plain string equality, depending on the
     * method.
     */
    private String mCurVersion;
    private AvnInfo mAvnInfo;

    /**
     * Without a DownloadManager, printList here can only log the default values from the query
     * helpers.
     */
    public UpgradeManager() {
        FileUtils.createDirFile(UPGRADE_SAVE_PATH);
        loadDownloadInfo();
        loadLastInfo();
        loadAvnInfo();
        printList();
    }

    public UpgradeManager(DownloadManager downloadManager) {
        FileUtils.createDirFile(UPGRADE_SAVE_PATH);
        mDownloadManager = downloadManager;
        FileUtils.createDirFile(UPGRADE_SAVE_PATH);
        loadDownloadInfo();
        loadLastInfo();
        loadAvnInfo();
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    /**
     * The field is nulled first, so the else-if branch is always taken when the file is missing. A
     * missing file, or any exception while reading or parsing it, leaves an empty list rather than
     * null.
     */
    public void loadDownloadInfo() {
        mDownloadList = null;
        String str;
        String path = UPGRADE_SAVE_PATH + UPGRADE_FILE_NAME;
        if (FileUtils.isFileExists(path)){
            try {
                str = FileUtils.readStringFromFile(path);
                mDownloadList = DownLoadInfoList.parseJson(str);
            } catch (Exception e){
                e.printStackTrace();
                mDownloadList = new DownLoadInfoList();
            }
        } else if (null == mDownloadList) {
            mDownloadList = new DownLoadInfoList();
        }
    }

    /**
     * Same loading rule as loadDownloadInfo: a missing or unreadable file gives an empty
     * LastInfoList.
     */
    public void loadLastInfo() {
        mLastList = null;
        String str;
        String path = UPGRADE_SAVE_PATH + UPGRADE_LAST;
        if (FileUtils.isFileExists(path)){
            try {
                str = FileUtils.readStringFromFile(path);
                mLastList = LastInfoList.parseJson(str);
            } catch (Exception e){
                e.printStackTrace();
                mLastList = new LastInfoList();
            }
        } else if (null == mLastList) {
            mLastList = new LastInfoList();
        }
    }

    /**
     * A missing file yields a default AvnInfo holding one ApkInfo of type AVN and OS Android. A
     * read or parse failure yields a bare AvnInfo without that entry. Neither default is written
     * to disk until saveAvnInfo is called.
     */
    public void loadAvnInfo() {
        mAvnInfo = null;
        String str;
        String path = UPGRADE_SAVE_PATH + UPGRADE_VT;
        if (FileUtils.isFileExists(path)){
            try {
                str = FileUtils.readStringFromFile(path);
                mAvnInfo = AvnInfo.parseJson(str);
            } catch (Exception e){
                e.printStackTrace();
                mAvnInfo = new AvnInfo();
            }
        } else if (null == mAvnInfo) {
            mAvnInfo = new AvnInfo();
            ApkInfo apkInfo = new ApkInfo();
            apkInfo.setApkType("AVN");
            apkInfo.setOsType("Android");
            mAvnInfo.update(apkInfo);
        }
    }

    /**
     * Polls the DownloadManager for every entry that has an id. Pending, paused and running
     * downloads are left alone. The first success sets the state to Downloaded and stores the
     * local file path. Any other status drops the entry. The file is rewritten only if something
     * changed.
     */
    public void checkDownloadInfo() {
        if (null == mDownloadManager) {
            return;
        }
        int lst;
        boolean updateList = false;
        List<ApkInfo> apkInfoList = mDownloadList.getList();

        //检测所有下载项目
        for (int i=0; i < apkInfoList.size(); i++) {
            if (-1L == apkInfoList.get(i).getId()) {
                continue;
            }

            int[] bytesAndStatus = getBytesAndStatus(apkInfoList.get(i).getId());
            // Index 2 holds the status. When the query finds no row it stays 0, which matches no
            // DownloadManager status constant and so falls to the default branch.
            lst = bytesAndStatus[2];
            switch (lst) {
                case DownloadManager.STATUS_PENDING:   // waiting to start
                case DownloadManager.STATUS_PAUSED:    // paused
                case DownloadManager.STATUS_RUNNING:   // downloading
                    break;
                case DownloadManager.STATUS_SUCCESSFUL: // download finished
                    // The Downloaded check makes later polls of a finished download do nothing.
                    if (apkInfoList.get(i).getState() != ApkInfo.State.Downloaded) {
                        updateList = true;
                        apkInfoList.get(i).setState(ApkInfo.State.Downloaded);
                        String downloadTplPath = getFileName(apkInfoList.get(i).getId());
                        // A finished download with no local file name, or whose file is empty,
                        // missing or not a regular file, is dropped from the list returned by
                        // getList. updateList is already true at this point, so the list is still
                        // saved.
                        if(null == downloadTplPath) {
                            apkInfoList.remove(i);
                            break;
                        }
                        File file = new File(downloadTplPath);
                        if(null == file || file.length() <= 0 || !file.exists() || !file.isFile()) {
                            apkInfoList.remove(i);
                            break;
                        }
                        // From here on, the download URL field holds the local file path rather
                        // than the remote URL.
                        apkInfoList.get(i).setDownloadUrl(downloadTplPath);
                    }
                    break;
                default: // failed, or unknown to the download manager
                    // Cancels the DownloadManager entry and deletes any partial file before
                    // dropping the entry from the list.
                    removeDownloadId(apkInfoList.get(i).getId());
                    mDownloadList.remove(apkInfoList.get(i));
                    updateList = true;
                    break;
            }
        }

        if (updateList) {
            saveDownloadList();
        }
    }

    public ApkInfo getDownloadMobilePackageInfo() {
        return mDownloadList.findByType("MOBILE");
    }

    /**
     * Discards a downloaded MOBILE package that is not newer than mCurVersion. For example, a
     * download at 2.1 with a current version of 2.1.0 compares equal, so the download entry is
     * deleted, the latest-info new flag is cleared, and null is returned.
     */
    public ApkInfo checkDownloadMobilePackageInfo() {
        ApkInfo mobile_apk = mDownloadList.findByType("MOBILE");
        if (mobile_apk == null) return null;
        if (mCurVersion != null && compareVersion(mobile_apk.getVersion(), mCurVersion) <= 0) {
            removeMobileDownloadInfo();
            changeMobileToOld();
            return null;
        } else {
            return mobile_apk;
        }
    }

    public ApkInfo getDownloadAVNPackageInfo() {
        return mDownloadList.findByType("AVN");
    }

    public ApkInfo getLastMobilePackageInfo() {
        return mLastList.findByType("MOBILE");
    }

    public ApkInfo getLastAVNPackageInfo() {
        return mLastList.findByType("AVN");
    }

    public void removeMobileDownloadInfo() {
        ApkInfo apkInfo = getDownloadMobilePackageInfo();
        if (null != apkInfo) {
            deleteDownloadInfo(apkInfo.getPackageName());
        }
    }

    /**
     * Clears AVN entries from both lists. Each list is saved only if it held an AVN entry.
     */
    public void removeAVNInfo() {
        CarNetLog.e(TAG + " removeAVNInfo ...");

        ApkInfo apk = getDownloadAVNPackageInfo();
        if (null != apk) {
            CarNetLog.e(TAG + " removeAVNInfo downloadInfo " + apk.getAppName());
            deleteDownloadInfo(apk.getPackageName());
        }
        apk = getLastAVNPackageInfo();
        if (null != apk) {
            CarNetLog.e(TAG + " removeAVNInfo lastInfo " + apk.getAppName());
            mLastList.remove(apk);
            saveLastList();
        }
    }

    /**
     * Replaces any entry with the same package name, cancelling its download and deleting its
     * file, then enqueues the new one. The entry is added in memory before enqueueing. The file is
     * written only when enqueueing succeeds.
     */
    public boolean addDownloadInfo(ApkInfo info) {
        if (null == mDownloadManager) {
            return false;
        }

        ApkInfo curInfo = mDownloadList.findByName(info.getPackageName());
        if (curInfo != null){
            removeDownloadId(curInfo.getId());
            mDownloadList.remove(curInfo);
        }

        info.setIsNew(true);
        mDownloadList.add(info);
        if (downLoad(info)) {
            saveDownloadList();
            return true;
        }
        return false;
    }

    /**
     * Accepts only MOBILE or AVN entries (case-insensitive) that have a version and a package
     * name. A MOBILE entry must also be strictly newer than mCurVersion; for example, 3.0 against
     * a current 3.0 is rejected, and any MOBILE entry is rejected while mCurVersion is null. An
     * existing entry for the same package is replaced unless its version string is exactly equal.
     */
    public boolean addLastInfo(ApkInfo info) {
        if (null == mLastList) {
            return false;
        }
        String apkType = info.getApkType();
        if (apkType == null || (!apkType.equalsIgnoreCase("MOBILE") && !apkType.equalsIgnoreCase("AVN"))) {
            return false;
        }
        String apkVersion = info.getVersion();
        if (apkVersion == null || (apkType.equalsIgnoreCase("MOBILE") && (mCurVersion == null || compareVersion(apkVersion, mCurVersion) <= 0))) {
            return false;
        }
        String name = info.getPackageName();
        if (null == name) {
            return false;
        }

        ApkInfo savedInfo = mLastList.findByName(info.getPackageName());
        if (savedInfo != null){
            if (apkVersion.equals(savedInfo.getVersion())) return false;
            mLastList.remove(savedInfo);
        }

        mLastList.add(info);
        saveLastList();
        return true;
    }

    /**
     * Attaches a new DownloadManager id to the entry for the package, removing the old download
     * only when the id changes. Returns true even when no entry matches.
     */
    public boolean updateInfo(String pn, long id) {
        if (null == mDownloadManager) {
            return false;
        }

        ApkInfo info = mDownloadList.findByName(pn);
        if (null != info) {
            if (id != info.getId()) {
                removeDownloadId(info.getId());
            }
            info.setId(id);
            saveDownloadList();
        }
        return true;
    }

    /**
     * Returns true whenever a DownloadManager is set, whether or not an entry was found.
     */
    public boolean deleteDownloadInfo(String pn) {
        if (null == mDownloadManager) {
            return false;
        }
        ApkInfo info = mDownloadList.findByName(pn);
        if (null != info) {
            removeDownloadId(info.getId());
            mDownloadList.remove(info);
            saveDownloadList();
        }
        return true;
    }

    public ApkInfo findDownloadInfo(String pn) {
        return mDownloadList.findByName(pn);
    }

    public ApkInfo findDownloadInfo(long id) {
        // -1 is the no-download marker, so it never matches an entry.
        return (id == -1L) ? null : mDownloadList.findById(id);
    }

    public boolean getMobileNewFlag() {
        ApkInfo apkInfo = mLastList.findByType("MOBILE");
        return (null!=apkInfo) ? apkInfo.getIsNew() : false;
    }
    /**
     * True when there is nothing to compare against. Otherwise it does a case-insensitive string
     * match, not a compareVersion check, so 1.0 and 1.0.0 count as different.
     */
    public boolean isMobileNew() {
      if(mCurVersion==null) return true;
      ApkInfo apkInfo = mLastList.findByType("MOBILE");
      if(apkInfo==null) return true;
      return mCurVersion.equalsIgnoreCase(apkInfo.getVersion());
  }

    public void changeMobileToOld() {
        ApkInfo apkInfo = mLastList.findByType("MOBILE");
        if (null != apkInfo) {
            boolean isNew = apkInfo.getIsNew();
            if (isNew) {
                apkInfo.setIsNew(false);
                saveLastList();
            }
        }
    }

    public boolean getMobileDownloadNewFlag() {
        boolean flag = false;
        ApkInfo info = mDownloadList.findByType("MOBILE");
        if (null != info) {
            flag = info.getIsNew();
        }
        return flag;
    }

    public void changeMobileDownloadToOld() {
        ApkInfo apkInfo = mDownloadList.findByType("MOBILE");
        if (null != apkInfo) {
            boolean isNew = apkInfo.getIsNew();
            if (isNew) {
                apkInfo.setIsNew(false);
                saveDownloadList();
            }
        }
    }

    public boolean getAVNNewFlag() {
        ApkInfo apkInfo = mLastList.findByType("AVN");
        return (null!=apkInfo) ? apkInfo.getIsNew() : false;
    }

    public void changeAVNToOld() {
        ApkInfo apkInfo = mLastList.findByType("AVN");
        if (null != apkInfo) {
            boolean isNew = apkInfo.getIsNew();
            if (isNew) {
                apkInfo.setIsNew(false);
                saveLastList();
            }
        }
    }

    /**
     * Each save overwrites the whole file with the current JSON.
     */
    public void saveDownloadList() {
        FileUtils.saveStringToFile(mDownloadList.toJson(), UPGRADE_SAVE_PATH + UPGRADE_FILE_NAME);
    }
    public void saveLastList() {
        FileUtils.saveStringToFile(mLastList.toJson(), UPGRADE_SAVE_PATH + UPGRADE_LAST);
    }
    public void saveAvnInfo() {
        FileUtils.saveStringToFile(mAvnInfo.toJson(), UPGRADE_SAVE_PATH + UPGRADE_VT);
    }

    /**
     * Logs both lists, then queries the DownloadManager for bytes, status, file name, URI and
     * reason for each entry that has an id.
     */
    public void printList() {
        Log.d("UpgradeManager", "UpgradeManager printDownLoadinfo " + mDownloadList.toString());
        Log.d("UpgradeManager", "UpgradeManager printLastInfo " + mLastList.toString());

        List<ApkInfo> apkInfoList = mDownloadList.getList();
        if (null != apkInfoList) {
            for (int i=0; i < apkInfoList.size(); i++) {
                long downloadId = apkInfoList.get(i).getId();
                if (downloadId != -1L) {
                    int[] bytesAndStatus = getBytesAndStatus(downloadId);
                    Log.d("UpgradeManager", "DownloadInfo downloaded bytes: " + Integer.toString(bytesAndStatus[0])
                            + " total bytes: " + Integer.toString(bytesAndStatus[1])
                            + " download status: " + Integer.toString(bytesAndStatus[2]));
                    String name = getFileName(downloadId);
                    String uri = getUri(downloadId);
                    int reason = getReason(downloadId);
                    Log.d("UpgradeManager", "DownloadInfo name " + name + " uri " + uri + " reson " + Integer.toString(reason));
                }
            }
        }
    }

    /**
     * Enqueues a download saved as the app name plus .apk. AVN packages are limited to Wi-Fi and
     * show no running notification; other types show a notification on completion. Returns false
     * without storing an id when the URL or request is rejected.
     */
    private boolean downLoad(ApkInfo info) {

        if (null == mDownloadManager) {
            return false;
        }

        try {
            // A null URL makes Uri.parse throw NullPointerException, and a non-HTTP scheme makes
            // the Request constructor throw IllegalArgumentException; both are caught below.
            Uri srcUri = Uri.parse(info.getDownloadUrl());
            DownloadManager.Request request = new DownloadManager.Request(srcUri);
            request.setDestinationInExternalPublicDir(UPGRADE_RELATIVE_PATH, info.getAppName() + ".apk");

            request.setTitle(info.getAppName());
            request.setDescription(info.getAppName());
            String apkType = info.getApkType();

            if (apkType != null && apkType.equalsIgnoreCase("AVN")) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                request.setShowRunningNotification(false);
                request.setMimeType("application/vnd.android.package-archive");
            } else {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setMimeType("application/vnd.android.package-archive");
            }

            long id = mDownloadManager.enqueue(request);
            info.setId(id);

        } catch (NullPointerException | IllegalArgumentException | IllegalStateException exception) {
            return false;
        }
        return true;
    }

    public void setCurVersion(String version){
        mCurVersion = version;
    }

    /**
     * Compares dot-separated versions segment by segment, padding the shorter one with "0".
     * All-digit segments compare numerically through BigInteger, so there is no overflow and 1.10
     * beats 1.9. Other segments compare as case-insensitive text, so 1.0b beats 1.0a. 1.0 and 1
     * are equal. Returns the sign of the first differing segment.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            if (sa.matches("\\d+") && sb.matches("\\d+")) {
                c = new BigInteger(sa).compareTo(new BigInteger(sb));
            } else {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * False only when a MOBILE latest-info entry exists whose version differs exactly
     * (case-sensitive) from mCurVersion.
     */
    public boolean checkMobleVersion(){
        if(null == mCurVersion){
            return true;
        }
        ApkInfo last = getLastMobilePackageInfo();
        if((last != null) && (!mCurVersion.equals(last.getVersion()))){
            return false;
        }
        return true;
    }

    /**
     * True only when mCurVersion is set and both MOBILE entries exist with different version
     * strings.
     */
    public boolean checkMobleDownloadLastVersion(){
        if(null == mCurVersion){
            return false;
        }
        ApkInfo last = getLastMobilePackageInfo();
        ApkInfo download = getDownloadMobilePackageInfo();
        if((last != null) && (download != null) && (!last.getVersion().equals(download.getVersion()))){
            return true;
        }
        return false;
    }

    /**
     * Returns the latest MOBILE entry when it differs (case-insensitive) from mCurVersion and is
     * not already the downloaded version (case-sensitive); otherwise returns null.
     */
    public ApkInfo getMobleNeedDownloadInfo(){
        if(null == mCurVersion){
            return null;
        }
        ApkInfo last = getLastMobilePackageInfo();
        ApkInfo download = getDownloadMobilePackageInfo();
        if( (null == last) || last.getVersion().equalsIgnoreCase(mCurVersion) ){
            return null;
        }

        return ((null != download) && (last.getVersion().equals(download.getVersion()))) ?
                null : last;
    }



    /**
     * Needs mCurVersion to be set even though the AVN version is never compared with it.
     */
    public ApkInfo getAVNNeedDownloadInfo() {
        if (null == mCurVersion) {
            return null;
        }

        ApkInfo last = getLastAVNPackageInfo();
        ApkInfo download = getDownloadAVNPackageInfo();
        if (null == last) {
            return null;
        }

        return ((null != download) && (last.getVersion().equals(download.getVersion()))) ?
                null : last;
    }

    /**
     * Returns downloaded bytes, total bytes and status. It falls back to -1, -1, 0 when there is
     * no manager or no row for the id.
     */
    public int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[] {-1, -1, 0 };
        if (null == mDownloadManager) {
            return bytesAndStatus;
        }
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }

    public String getFileName(long id) {
        // Before Honeycomb, the local URI string is returned instead of a file path.
        return getString(id, (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ?
                DownloadManager.COLUMN_LOCAL_URI : DownloadManager.COLUMN_LOCAL_FILENAME);
    }

    public String getUri(long id) {
        return getString(id, DownloadManager.COLUMN_URI);
    }

    public  int getReason(long id) {
        return getInt(id, DownloadManager.COLUMN_REASON);
    }

    /**
     * Returns null when there is no manager or no row for the id. The cursor is always closed.
     */
    private String getString(long id, String columnStr) {
        String string = null;
        if (null == mDownloadManager) {
            return string;
        }

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                string = cursor.getString(cursor.getColumnIndex(columnStr));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return string;
    }

    /**
     * Returns -1 when there is no manager or no row for the id.
     */
    private int getInt(long id, String columnStr) {
        int ret = -1;
        if (null == mDownloadManager) {
            return -1;
        }

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(cursor.getColumnIndex(columnStr));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public AvnInfo getAvnInfo(){
        return mAvnInfo;
    }

    /**
     * The result of delete is not checked.
     */
    private void removeFile(String path) {
        if (path == null || path.isEmpty()){
            return;
        }
        File downloadFile = new File(path);
        if (downloadFile != null && downloadFile.exists() && downloadFile.isFile()) {
            downloadFile.delete();
        }
    }

    /**
     * The file name is read before remove because removing the id deletes the DownloadManager row,
     * and a later query would find nothing. A DownloadManager must be set; every caller in this
     * class checks that first.
     */
    public void removeDownloadId(long id) {
        if (id == -1L) return;
        String downloadFilePath = getFileName(id);
        mDownloadManager.remove(id);
        removeFile(downloadFilePath);
    }
}
