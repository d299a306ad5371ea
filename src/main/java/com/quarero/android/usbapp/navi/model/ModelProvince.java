/*
 * Plain holder for a province's id, name, municipality flag and city list.
 */
package com.quarero.android.usbapp.navi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其城市；直辖市（specialAdmin）本身即城市，没有下属城市列表
 */
public class ModelProvince {
    private int id;
    private String name;
    private boolean specialAdmin;
    /**
     * Starts as an empty list, but setCitys accepts null, which is why AdapterCitys checks for
     * null before counting children.
     */
    private List<ModelCity> citys = new ArrayList<ModelCity>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSpecialAdmin() {
        return specialAdmin;
    }

    public void setSpecialAdmin(boolean specialAdmin) {
        this.specialAdmin = specialAdmin;
    }

    public List<ModelCity> getCitys() {
        return citys;
    }

    public void setCitys(List<ModelCity> citys) {
        this.citys = citys;
    }
}
