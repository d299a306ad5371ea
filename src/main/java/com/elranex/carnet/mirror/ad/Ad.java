/*
 * Serializable record for one advertisement: id (default -1), display time (default 1), schedule
 * strings and a list of images, none starting null.
 */
package com.elranex.carnet.mirror.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ad implements Serializable{
    public int id = -1;
    public int displayTime = 1;
    public String startDate = "";
    public String endDate = "";
    public String dailyStartTime = "";
    public String dailyEndTime = "";
    public String weeklyRepeat = "";
    public List<AdImage> images = new ArrayList<AdImage>();
}
