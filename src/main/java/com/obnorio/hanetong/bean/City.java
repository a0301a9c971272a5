/*
 * One month row of a payment table, which can be written to and rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order: name,
 * money, state, pageType, type. Android uses CREATOR to rebuild instances and arrays.
 */
package com.obnorio.hanetong.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 缴费表中的一个月份：名称（"1月份".."12月份"）、金额、选择状态（"没选"/"选中"/"已缴费"）、
 * 费用类型（"0"物业费，"1"停车费）和type。Parcelable，以便放入Bundle。
 */
public class City implements Parcelable {
    /** 月份名称 */
    private String name;
    /** 金额 */
    private String money;
    /** 状态 */
    private String state;
    /** 0表示物业费，1表示停车费 */
    private String pageType;
    /**
     * Set and parcelled like the others, but it has no getter here.
     */
    private String type;

    public City() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts values into the wrong fields.
     */
    protected City(Parcel in) {
        name = in.readString();
        money = in.readString();
        state = in.readString();
        pageType = in.readString();
        type = in.readString();
    }

    /**
     * Parcelable needs a public static field with exactly this name to recreate City objects.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(money);
        dest.writeString(state);
        dest.writeString(pageType);
        dest.writeString(type);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setType(String type) {
        this.type = type;
    }
}
