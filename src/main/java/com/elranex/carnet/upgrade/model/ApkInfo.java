/*
 * Models one installable app package for the upgrade feature. It holds the server-side download
 * details (name, version, URL, size, package name, type) together with a lifecycle State.
 * resetState works out that state by checking whether the package is installed, whether its
 * version name matches, and whether a cached or bundled apk exists. IsInstalled then reads the
 * state. Both constructors apply the same defaults, and instances are stored in the JSON-backed
 * list models of this package.
 */
package com.elranex.carnet.upgrade.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.util.FileUtils;
import com.quarero.carnet.common.util.PackageUtils;

import java.io.Serializable;

public class ApkInfo implements Serializable {
    /**
     * resetState only chooses among None's successors NotInstalled, Downloaded, Installed,
     * HasUpgrade and UpgradeDownloaded; Downloading, Downloaderr and UpgradeDownloading are
     * reached only through setState.
     */
    public enum State {
        None,//无
        NotInstalled,//有版本，未安装
        Downloading,//下载中
        Downloaded,//下载完成
        Downloaderr,//下载错误
        Installed,//安装完成
        HasUpgrade,//有升级
        UpgradeDownloading,//升级下载中
        UpgradeDownloaded//升级下载完成
    }
    static public final String TYPE_MOBILE = "MOBILE";
    static public final String TYPE_AVN = "AVN";

    /**
     * -1 marks an entry with no id yet, so findById(-1) on a list returns the first unassigned
     * entry.
     */
    private long id = -1;

    private String appName;
    private String version;
    private String downloadUrl;
    private String changlog;
    private String mandatory;
    private String packageName;
    private String apkType;
    private long pkgSize;
    private String iconUrl;
    private String status;
    private String clsName;
    private String osType;
    private boolean isNew;

    /**
     * Transient, so Java serialization skips the loaded icon and a deserialized instance has it
     * null until set again.
     */
    public transient Drawable icon;
    private State state = State.None;

    /**
     * Defaults: active, not mandatory, empty change log, PLUGIN type, flagged new; id stays -1 and
     * state None.
     */
    public ApkInfo() {
        status = "ACTIVE";
        changlog = "";
        mandatory = "N";
        apkType = "PLUGIN";
        isNew = true;
    }

    /**
     * Applies the same defaults as the no-arg constructor after copying the five given values.
     */
    public ApkInfo(String appName, String packageName, String version, long pkgSize, String downloadUrl) {
        this.setAppName(appName);
        this.setPackageName(packageName);
        this.setVersion(version);
        this.setPkgSize(pkgSize);
        this.setDownloadUrl(downloadUrl);
        status = "ACTIVE";
        changlog = "";
        mandatory = "N";
        apkType = "PLUGIN";
        isNew = true;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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
        // Fields come out one per line in a fixed order; icon, iconUrl, clsName and state are not
        // included.
        return "" + appName + "\n" + version + "\n" + downloadUrl + "\n" + changlog + "\n" +
                mandatory + "\n" + status + "\n" + packageName + "\n" + apkType + "\n" + pkgSize
                + "\n" + isNew + "\n" + id + "\n" + osType;
    }

    /**
     * Counts every state in which the package is already on the device; Downloaded and
     * NotInstalled count as not installed.
     */
    public boolean IsInstalled() {
        return (state == State.HasUpgrade ||
                state == State.UpgradeDownloaded ||
                state == State.UpgradeDownloading ||
                state == State.Installed);
    }

    /**
     * Recomputes state from the device. Example: installed "1.2.0", this entry "1.3.0", cached apk
     * present gives UpgradeDownloaded; with no cached apk it gives HasUpgrade.
     */
    public void resetState(Context context){
        // The cache file is keyed by app name rather than package name, so two entries with the
        // same appName share one file.
        String path = ConfigBase.getUpgradePath() + this.getAppName() + ".apk";
        boolean bHasCache = FileUtils.isFileExists(path);
        boolean bInstalled = PackageUtils.isAppInstalled(context, this.getPackageName());

        //本地已安装
        if(bInstalled) {
            String verCur = PackageUtils.getAppVersionName(context, this.getPackageName());
            String verNew = this.getVersion();
            //有升级
            if(!verCur.equals(verNew)) {
                //有缓存
                if(bHasCache) {
                    this.setState(ApkInfo.State.UpgradeDownloaded);
                }
                //无缓存
                else {
                    this.setState(ApkInfo.State.HasUpgrade);
                }
            }
            //无升级
            else {
                this.setState(ApkInfo.State.Installed);
                // Once the installed version matches, the cached apk is removed so it is not
                // offered again.
                FileUtils.delFile(path);
            }
        }
        //本地未安装
        else {
            //有缓存
            if(bHasCache) {
                this.setState(ApkInfo.State.Downloaded);
            }
            //无缓存
            else {
                // An apk of the same name bundled in the app's assets counts as already
                // downloaded, even with no cache.
                boolean bHasAssert = FileUtils.isAssertExists(context, this.getAppName() + ".apk");
                if (bHasAssert) {
                    this.setState(ApkInfo.State.Downloaded);
                } else {
                    this.setState(ApkInfo.State.NotInstalled);
                }
            }
        }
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

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setOsType(String type) {
        this.osType = type;
    }

    public String getOsType() {
        return osType;
    }

}
