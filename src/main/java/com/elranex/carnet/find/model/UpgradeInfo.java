/*
 * Holds one installable package's catalogue entry, read from and written to JSON by fastjson,
 * together with a local install state that is worked out on the device rather than read from the
 * data. resetState compares the entry against the installed package, a cached APK under the
 * upgrade path and a bundled asset, and the state it sets drives IsInstalled. Two static string
 * helpers sit alongside: one reads a version suffix out of cached file names, the other parses a
 * leading integer.
 */
package com.elranex.carnet.find.model;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.util.FileUtils;
import com.quarero.carnet.common.util.PackageUtils;

import java.io.File;
import java.io.Serializable;

public class UpgradeInfo implements Serializable {
    private String appName;
    private String version;
    private String downloadUrl;
    private String changlog;  //日志;
    private String status;     //状态
    private String packageName;//包名

    private String apkType;
    private String iconUrl;     // 应用图标url
    private long pkgSize;        //size
    private long id;
    private String mandatory;       //是否强制更新  Y 是
    private String clsName;         // 启动类名
    private boolean isNew;          // 新增的应用程序
    /**
     * Local install state; getState is marked serialize=false, so fastjson leaves it out of
     * written JSON, and every instance starts at None until resetState runs.
     */
    private State state;
    /**
     * Recomputes state from the device. The cache file is the upgrade path plus appName plus
     * ".apk", so a null appName gives a path ending "null.apk".
     */
    public void resetState(Context context) {
        String path = ConfigBase.getUpgradePath() + getAppName()+".apk";
        boolean bHasCache   = FileUtils.isFileExists(path);
        boolean bInstalled  = PackageUtils.isAppInstalled(context, getPackageName());

        if (bInstalled) {
            String verCur = PackageUtils.getAppVersionName(context, getPackageName());
            String verNew = getVersion();

            // Any difference between the two version strings counts as an upgrade, not only a
            // higher one: installed "2.0" with "1.9" listed still gives HasUpgrade. If either
            // version is null, the entry falls through to Installed.
            if (verCur != null && verNew != null && !verCur.equals(verNew)) {
                if (bHasCache) {
                    setState(State.UpgradeDownloaded);
                } else {
                    setState(State.HasUpgrade);
                }
            } else {
                setState(State.Installed);
                // Once the installed version matches, the cached APK is deleted.
                FileUtils.delFile(path);
            }
        } else {
            if (bHasCache) {
                setState(State.Downloaded);
            } else {
                // An APK bundled in the app's assets under the same name counts the same as a
                // downloaded one, so the entry is offered as Downloaded.
                boolean bHasAssert = FileUtils.isAssertExists(context,getAppName()+".apk");
                if(bHasAssert){
                    setState(State.Downloaded);
                }else{
                    setState(State.NotInstalled);
                }
            }
        }
    }

    public enum State {
        None,
        NotInstalled,
        Downloading,
        Downloaded,
        Installed,
        HasUpgrade,
        UpgradeDownloading,
        UpgradeDownloaded
    }

    /**
     * Defaults match those used for a server entry: active, optional (mandatory "N"), of type
     * PLUGIN, with id -1.
     */
    public UpgradeInfo() {
        isNew = false;
        state = State.None;
        status = "ACTIVE";
        changlog = "";
        mandatory = "N";
        apkType = "PLUGIN";
        id = -1;
    }
    /**
     * Applies the same defaults as the no-argument constructor; isNew stays at its default of
     * false.
     */
    public UpgradeInfo(String appName, String packageName, String versionName, long length, String downloadUrl) {
        setAppName(appName);
        setPackageName(packageName);
        setVersion(versionName);
        setPkgSize(length);
        setDownloadUrl(downloadUrl);
        state = State.None;
        status = "ACTIVE";
        changlog = "";
        mandatory = "N";
        apkType = "PLUGIN";
        id = -1;
    }

    /**
     * With serialize=false, toJson output carries no state, so a list read back through parseJson
     * has every state at None until resetState or resetInstallState runs.
     */
    @JSONField(serialize=false)
    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getChanglog() {
        return changlog;
    }

    public void setChanglog(String changlog) {
        this.changlog = changlog;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkType() {
        return apkType;
    }

    public void setApkType(String apkType) {
        this.apkType = apkType;
    }

    public long getPkgSize() {
        return pkgSize;
    }

    public void setPkgSize(long pkgSize) {
        this.pkgSize = pkgSize;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public String toString() {
        // Joins nine of the fields with newlines; iconUrl, id, clsName, isNew, state and orderRule
        // are left out.
        return appName + "\n" +
                version + "\n" +
                downloadUrl + "\n" +
                changlog + "\n" +
                mandatory + "\n" +
                status + "\n" +
                packageName + "\n" +
                apkType + "\n" +
                pkgSize;
    }


    //是否安装
    public boolean IsInstalled() {
        // Returns true when the package is on the device, in any of its states, whether current or
        // awaiting an upgrade; None, NotInstalled, Downloading and Downloaded all give false.
        return state == UpgradeInfo.State.HasUpgrade ||
                state == UpgradeInfo.State.UpgradeDownloaded ||
                state == UpgradeInfo.State.UpgradeDownloading ||
                state == UpgradeInfo.State.Installed;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getClsName() {
        return clsName;
    }

    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Excluded from serialization like state, so id is not written to JSON by toJson.
     */
    @JSONField(serialize=false)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    // 缓存的apk版本号
    public static String getCacheApkVersion(String path,String name) {
        // Returns null when the path cannot be listed or no plain file name contains name.
        String verCode = null;
        File file = new File(path);
        File[] subFile = file.listFiles();
        if (subFile == null) {
            return verCode;
        }

        // Each matching file overwrites verCode, so the last match in listing order wins.
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            if (!subFile[iFileLength].isDirectory()){
                String filename = subFile[iFileLength].getName();
                if (filename.contains(name)){
                    // Keeps what follows the second dot: "x.y.z" gives "z". If there is no dot,
                    // indexOf returns -1, the +1 makes it 0, and the whole remaining name is kept.
                    String tmp = filename.substring(filename.indexOf(".") + 1);
                    verCode = tmp.substring(tmp.indexOf(".") + 1);
                }
            }
        }
        return verCode;
    }

    /**
     func     字符串的截取
     @param str 字符串
     @param cut 截取到什么地方
     * 情况一.:如若要截取到5元,cutStringToInt("5元","元");结果为5
     * 情况二.:如若要截取5,只需传一个5 cutStringToInt("5",""),结果为5
     @return 返回 int 值
     **/
    public static int cutStringToInt(String str,String cut){
        int result;
        if ("".equals(cut)){
            result = Integer.parseInt(str);
        } else {
            // If cut is not found, location is -1 and substring throws
            // StringIndexOutOfBoundsException; text before cut that is not an integer makes
            // parseInt throw NumberFormatException.
            int location = str.indexOf(cut);
            String newStr = str.substring(0,location);
            result = Integer.parseInt(newStr);
        }
        return result;
    }

    /**
     * Sort key used by sortByOrder in UpgradeInfoList, lower values first; it is copied from
     * server entries only by mergeUpgradeList.
     */
    private int orderRule; // 排序规则
    public int getOrderRule(){
        return orderRule;
    }
    public void setOrderRule(int order){
        orderRule=order;
    }
}
