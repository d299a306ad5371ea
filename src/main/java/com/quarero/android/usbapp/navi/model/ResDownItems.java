/*
 * Holds one file entry of a resource package. Every field, including length and version, is a
 * string set only through a setter.
 */
package com.quarero.android.usbapp.navi.model;

/**
 * 资源包中的下载文件
 */
public class ResDownItems {
    private String name;
    private String url;
    private String len;
    private String ver;
    private String local_path;
    /**
     * Kept as the string it was set to; this class does no comparison with it.
     */
    private String md5;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
