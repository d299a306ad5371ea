/*
 * Serializable description of one ad image; fastjson writes only resolution and imageUrl, since
 * downloadUrl and suffix are marked serialize=false.
 */
package com.elranex.carnet.mirror.ad;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AdImage implements Serializable{
    public String resolution = "";
    @JSONField (serialize=false)
    public String downloadUrl = "";
    @JSONField (serialize=false)
    public String suffix = "";
    public String imageUrl = "";
    
}
