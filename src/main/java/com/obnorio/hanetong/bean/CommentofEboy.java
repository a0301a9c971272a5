/*
 * Holds one rated comment about a manager, read from a server JSON object: the manager's ID, the
 * poster's phone, nickname and avatar, the score, the text, its time and a deleted flag, all as
 * text.
 */
package com.obnorio.hanetong.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentofEboy {
    /**管理员ID   */
  String ManagerID;
    /**发表人手机号码   */
  String PhoneNo;
    /**服务评分   */
  String Rate;
    /**内容  */
  String Content;
    /**发布时间  */
  String CreateTime;
    /**昵称  */
  String NickName;
    /**头像地址  */
  String HeadPortrait;
    /**是否被删除  */
  String IsDeleted;

    /**
     * Fills the fields from eight keys read in the order below, each one required. A missing key
     * throws and stops the parse at that field, leaving later fields as they were, and the
     * exception is only printed, so the caller cannot tell a partial object from a full one.
     */
    public void parserJSON(JSONObject jsonObject) {
        try {
            ManagerID = jsonObject.getString("ManagerID");
            PhoneNo=jsonObject.getString("PhoneNo");
            // The score stays text even when the server sends a number, because getString returns
            // the text form of any non-null value.
            Rate=jsonObject.getString("Rate");
            Content=jsonObject.getString("Content");
            CreateTime=jsonObject.getString("CreateTime");
            NickName=jsonObject.getString("NickName");
            HeadPortrait=jsonObject.getString("HeadPortrait");
            IsDeleted=jsonObject.getString("IsDeleted");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getManagerID() {
        return ManagerID;
    }

    public void setManagerID(String managerID) {
        ManagerID = managerID;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getHeadPortrait() {
        return HeadPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        HeadPortrait = headPortrait;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        IsDeleted = isDeleted;
    }
}
