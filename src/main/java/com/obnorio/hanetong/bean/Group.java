/*
 * Plain holder for a quarter row: its name, its state and its months as a list of City. The setter
 * keeps the given list itself, so later changes to that list show in the group.
 */
package com.obnorio.hanetong.bean;

import java.util.List;

/**
 * 缴费表中的一个季度：名称、选择状态（"没选"/"选中"）和它的月份。
 */
public class Group {
    /** 季度名称 */
    private String name;
    /** 状态 */
    private String state;
    /** 该季度的月份 */
    private List<City> cityList;

    public Group() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<City> getCityList() {
        return cityList;
    }

    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
    }
}
