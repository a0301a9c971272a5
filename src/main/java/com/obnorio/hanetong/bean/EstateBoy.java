/*
 * Holds one manager's profile read from a server JSON object: ID, name, number, average rating,
 * portrait, work count, time employed, work performance and a head icon, all as text. It is
 * Serializable, so a profile can be passed whole through an Intent extra or a Bundle.
 */
package com.obnorio.hanetong.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EstateBoy implements Serializable{
    /**管理员ID*/
  String   ManagerID;
    /**管理员姓名*/
   String Name;
    /**管理员编号*/
  String   No;
    /**平均单次服务评分*/
   String Rate;
    /**管理员头像*/
  String  HeadPortrait;
    /**累计工单*/
  String CNumber;
    /**工作入职时长*/
  String  EmploymentYear ;
    /**工作完成情况*/
  String WorkPerformance;
    /** 头标 */
  String HeadIcon;

 /**
  * Reads nine required keys in the order below, from ManagerID to HeadIcon. A missing or
  * unreadable key throws, stops the parse there and is only printed, so the fields after it keep
  * their previous values, which are null on a fresh object.
  */
 public void parserJSON(JSONObject jsonObject) {
  try {
   ManagerID = jsonObject.getString("ManagerID");
   Name=jsonObject.getString("Name");
   No=jsonObject.getString("No");
   Rate=jsonObject.getString("Rate");
   HeadPortrait=jsonObject.getString("HeadPortrait");
   CNumber=jsonObject.getString("CNumber");
   EmploymentYear=jsonObject.getString("EmploymentYear");
   WorkPerformance=jsonObject.getString("WorkPerformance");
   HeadIcon=jsonObject.getString("HeadIcon");

  } catch (JSONException e) {
   e.printStackTrace();
  }
 }

    public String getHeadIcon() {
        return HeadIcon;
    }

    public void setHeadIcon(String headIcon) {
        HeadIcon = headIcon;
    }

    public String getManagerID() {
        return ManagerID;
    }

    public void setManagerID(String managerID) {
        ManagerID = managerID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNo() {
        return No;
    }

    public void setNo(String no) {
        No = no;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getHeadPortrait() {
        return HeadPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        HeadPortrait = headPortrait;
    }

    public String getCNumber() {
        return CNumber;
    }

    public void setCNumber(String CNumber) {
        // this. is needed because the parameter has the same name as the field; without it the
        // line would assign the parameter to itself and the field would never change.
        this.CNumber = CNumber;
    }

    public String getEmploymentYear() {
        return EmploymentYear;
    }

    public void setEmploymentYear(String employmentYear) {
        EmploymentYear = employmentYear;
    }

    public String getWorkPerformance() {
        return WorkPerformance;
    }

    public void setWorkPerformance(String workPerformance) {
        WorkPerformance = workPerformance;
    }
}
