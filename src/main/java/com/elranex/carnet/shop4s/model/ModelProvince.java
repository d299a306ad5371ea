/*
 * A province name with its city list. AdapterCity shows the cities as children only when the list
 * has more than one entry.
 */
package com.elranex.carnet.shop4s.model;

import java.util.List;

/**
 * 一个省份及其城市
 */
public class ModelProvince {

    private String province;
    private List<ModelCity> citys;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<ModelCity> getCitys() {
        return citys;
    }

    public void setCitys(List<ModelCity> citys) {
        this.citys = citys;
    }
}
