/*
 * A city name with the name of its province, readable only through getters because the class has
 * no setters.
 */
package com.elranex.carnet.shop4s.model;

/**
 * 城市列表(shop4s_citys)中的一个城市及其所属省份
 */
public class ModelCity {

    private String province;
    private String cityName;

    public String getProvince() {
        return province;
    }

    public String getCityName() {
        return cityName;
    }
}
