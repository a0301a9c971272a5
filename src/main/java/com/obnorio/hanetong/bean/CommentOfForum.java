/*
 * Holds one comment on a posted photo, read from a server JSON object: the photo ID, the poster's
 * phone, nickname and avatar, the text, its time and a deleted flag. It is neither Serializable
 * nor Parcelable, so it cannot go into an Intent extra as it is.
 */
package com.obnorio.hanetong.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentOfForum {
    /** 留言id  */
 String CommentID;
    /**  发表的相片ID */
  String PhotographId;
    /** 电话号码 */
  String PhoneNo;
    /**评论内容  */
  String Content;
    /** 创建时间 */
  String CreateTime;
    /**  昵称 */
  String NickName;
    /** 头像地址 */
  String HeadPortrait;
    /** 是否已删除 */
  String IsDeleted;


    /**
     * 解析JSON
     * @param jsonObject
     */
    public void parserJSON(JSONObject jsonObject) {
        // The eight keys are read in the order below, CommentID first, and each is required. A
        // missing key throws and stops the parse at that field, later fields stay as they were,
        // and the exception is only printed.
        try {
            CommentID = jsonObject.getString("CommentID");
            PhotographId=jsonObject.getString("PhotographId");
            PhoneNo=jsonObject.getString("PhoneNo");
            Content=jsonObject.getString("Content");
            CreateTime=jsonObject.getString("CreateTime");
            NickName=jsonObject.getString("NickName");
            HeadPortrait=jsonObject.getString("HeadPortrait");
            // The deleted flag is kept as the server's text rather than a boolean, so any check on
            // it has to compare strings.
            IsDeleted=jsonObject.getString("IsDeleted");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCommentID() {
        return CommentID;
    }

    public void setCommentID(String commentID) {
        CommentID = commentID;
    }

    public String getPhotographId() {
        return PhotographId;
    }

    public void setPhotographId(String photographId) {
        PhotographId = photographId;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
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
