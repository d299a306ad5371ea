/*
 * Keeps the list of UpgradeInfo entries shown to the user and merges fresh lists into it, matching
 * entries by packageName through findBy. mergeCacheList and mergeUpgradeList add unknown packages,
 * refresh known ones and then recompute each touched entry's state through resetState. Entries
 * whose state is Downloading or UpgradeDownloading keep their details, and the app's own package
 * is never updated. Both merges leave installed entries ahead of the others; mergeUpgradeList also
 * reports whether anything deserves a red-point badge.
 */
package com.elranex.carnet.find.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UpgradeInfoList {
    private List<UpgradeInfo> upgradeInfoList;

    @Override
    public String toString() {
        return upgradeInfoList + "\n";
    }

    public List<UpgradeInfo> getUpgradeInfoList() {
        return upgradeInfoList;
    }

    public void setUpgradeInfoList(List<UpgradeInfo> upgradeInfoList) {
        this.upgradeInfoList = upgradeInfoList;
    }

    /**
     * Adds or adds to the list upgradeInfoList; it must already be non-null when an entry is
     * added. The iconUrl and orderRule fields are not copied here, unlike mergeUpgradeList.
     */
    public void mergeCacheList(Context context, UpgradeInfoList upgradeList) {
        for (int i = 0; i < upgradeList.getUpgradeInfoList().size(); i++) {
            UpgradeInfo infoNew = upgradeList.getUpgradeInfoList().get(i);
            // findBy calls pkgName.equals, so an incoming entry with a null packageName throws a
            // NullPointerException.
            UpgradeInfo infoCur = findBy(infoNew.getPackageName());
            if(infoCur == null){
                infoNew.resetState(context);
                upgradeInfoList.add(infoNew);
            } else {
                // Leaves an entry that is mid-download unchanged, because replacing its URL, size
                // or version would not match the file being fetched.
                if (infoCur.getState() == UpgradeInfo.State.Downloading || infoCur.getState() == UpgradeInfo.State.UpgradeDownloading) {
                    // 下载过程中不允许更新
                } else if (infoNew.getPackageName().equals(context.getApplicationInfo().packageName)) {
                    // 自身应用程序没有必要更新
                } else {
                    infoCur.setAppName(infoNew.getAppName());
                    infoCur.setDownloadUrl(infoNew.getDownloadUrl());
                    infoCur.setPkgSize(infoNew.getPkgSize());
                    infoCur.setVersion(infoNew.getVersion());
                    infoCur.setMandatory(infoNew.getMandatory());
                    infoCur.setStatus(infoNew.getStatus());
                    infoCur.resetState(context);
                }
            }
        }
        sortByInstalled();
    }

    /**
     * Returns true when an entry is newly added, or when an existing entry ends in HasUpgrade or
     * UpgradeDownloaded.
     */
    public boolean mergeUpgradeList(Context context, UpgradeInfoList upgradeList) {
        boolean bHasRedPoint = false;
        // Removes non-PLUGIN entries from the incoming list itself, so the caller's list object is
        // changed too.
        upgradeList.removeItemByNotPlugin();
        for (int i = 0; i < upgradeList.getUpgradeInfoList().size(); i++) {
            UpgradeInfo infoNew = upgradeList.getUpgradeInfoList().get(i);
            UpgradeInfo infoCur = findBy(infoNew.getPackageName());
            // Every incoming status must be non-null. A status other than "ACTIVE" drops the
            // matching local entry and nothing is added.
            if(!infoNew.getStatus().equals("ACTIVE")) {
                if (infoCur != null) {
                    upgradeInfoList.remove(infoCur);
                }
            } else
            if (infoCur == null) {
                infoNew.resetState(context);
                infoNew.setNew(true);
                upgradeInfoList.add(infoNew);
                bHasRedPoint = true;
            } else {
                // During a download only the sort order is taken, so the list can re-sort without
                // touching the fields in use.
                if (infoCur.getState() == UpgradeInfo.State.Downloading || infoCur.getState() == UpgradeInfo.State.UpgradeDownloading) {
                    // 下载过程中不允许更新
                     infoCur.setOrderRule(infoNew.getOrderRule());
                } else if (infoNew.getPackageName().equals(context.getApplicationInfo().packageName)) {
                    // 自身应用程序没有必要更新
                }else {
                    infoCur.setOrderRule(infoNew.getOrderRule());
                    infoCur.setAppName(infoNew.getAppName());
                    infoCur.setDownloadUrl(infoNew.getDownloadUrl());
                    infoCur.setPkgSize(infoNew.getPkgSize());
                    infoCur.setVersion(infoNew.getVersion());
                    infoCur.setMandatory(infoNew.getMandatory());
                    infoCur.setStatus(infoNew.getStatus());
                    infoCur.setIconUrl(infoNew.getIconUrl());
                    infoCur.resetState(context);
                    if (infoCur.getState() == UpgradeInfo.State.HasUpgrade) {
                        bHasRedPoint = true;
                    }
                    if (infoCur.getState() == UpgradeInfo.State.UpgradeDownloaded) {
                        bHasRedPoint = true;
                    }
                }
            }
        }
        // Collections.sort is stable, so sorting by orderRule and then by installed keeps the
        // order within each group. For A(2, installed), B(1, not installed) and C(3, installed),
        // the first sort gives B, A, C and the second gives A, C, B.
        sortByOrder();
        sortByInstalled();
        return bHasRedPoint;
    }

    public static UpgradeInfoList parseJson(String jsonData) {
        return JSON.parseObject(jsonData,UpgradeInfoList.class);
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }

    /**
     * Returns the first entry with an equal packageName, or null when none matches or the list is
     * null.
     */
    public UpgradeInfo findBy(String pkgName) {
        if(upgradeInfoList!=null){
            for (int i = 0; i < upgradeInfoList.size(); i++) {
                if (pkgName.equals((upgradeInfoList.get(i)).getPackageName())) {
                    return upgradeInfoList.get(i);
                }
            }
            return null;
        }else {
            return null;
        }
    }

    public void removeItemByNotPlugin() {
        if(upgradeInfoList!=null){
            // The index moves on only when an item is kept, since a removal shifts the next item
            // into slot i.
            for (int i = 0; i < upgradeInfoList.size();) {
                if (!"PLUGIN".equals(upgradeInfoList.get(i).getApkType())) {
                    upgradeInfoList.remove(i);
                } else {
                    i++;
                }
                if (i >= upgradeInfoList.size()) {
                    break;
                }
            }
        }
    }

    public void removeItemByNotActive() {
        // After a removal, i-- makes the loop look at slot i again, which now holds the shifted
        // item; the list must be non-null.
        for (int i = 0; i < upgradeInfoList.size();i++) {
            if (!"ACTIVE".equals(upgradeInfoList.get(i).getStatus())) {
                upgradeInfoList.remove(i);
                i--;
            }
        }
    }

    /**
     * Raw comparator that puts installed entries (per IsInstalled) before the others; two entries
     * in the same group compare as 0.
     */
    public class SortByInstalledComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            int rtn = 1;
            UpgradeInfo a = (UpgradeInfo) lhs;
            UpgradeInfo b = (UpgradeInfo) rhs;
            if (a.IsInstalled() && !b.IsInstalled()) {
                rtn = -1;
            } else if (a.IsInstalled() == b.IsInstalled()) {
                rtn = 0;
            }
            return rtn;
        }
    }

    public void sortByInstalled() {
        Comparator comp = new UpgradeInfoList.SortByInstalledComparator();
        Collections.sort(upgradeInfoList, comp);
    }

    /**
     * Orders entries by ascending orderRule, and equal values compare as 0, so they keep their
     * relative order.
     */
    public class SortByOrderComparator implements Comparator
    {
        @Override
        public int compare(Object lhs, Object rhs) {
            int rtn = 1;
            UpgradeInfo a = (UpgradeInfo) lhs;
            UpgradeInfo b = (UpgradeInfo) rhs;

            if (( a.getOrderRule()) < ( b.getOrderRule())) {
                rtn = -1;
            } else if (( a.getOrderRule()) == ( b.getOrderRule())) {
                rtn = 0;
            }
            return rtn;
        }
    }

    public void sortByOrder() {
        Comparator comp = new UpgradeInfoList.SortByOrderComparator();
        Collections.sort(upgradeInfoList, comp);
    }

    /**
     * Needed after parseJson, since states are not serialized and come back as None.
     */
    public void resetInstallState(Context context) {
        for (int i = 0; i < upgradeInfoList.size(); i++) {
            UpgradeInfo info = upgradeInfoList.get(i);
            info.resetState(context);
        }
    }
}
