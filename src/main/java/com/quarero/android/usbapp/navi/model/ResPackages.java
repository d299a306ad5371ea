/*
 * Holds one resource package from the offline-data catalog: its name, alias, data type, code and
 * the list of files to download.
 */
package com.quarero.android.usbapp.navi.model;

import java.util.List;

/**
 * 离线数据目录中的资源包
 */
public class ResPackages {
    private String name;
    private String aliasname;
    private String datatype;
    private String code;
    /**
     * Has only a setter and stays null until setDownitems is called.
     */
    private List<ResDownItems> downitems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAliasname() {
        return aliasname;
    }

    public void setAliasname(String aliasname) {
        this.aliasname = aliasname;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDownitems(List<ResDownItems> downitems) {
        this.downitems = downitems;
    }
}
