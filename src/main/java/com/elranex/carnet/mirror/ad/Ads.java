/*
 * Top-level ad list with an update time; toJson turns it into JSON through fastjson.
 */
package com.elranex.carnet.mirror.ad;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class Ads implements Serializable{
    public String updatedTime = "";
    public List<Ad> ads; 
    
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
