/*
 * Notice whose three fields are filled from a JSON object by parserJSON. MyNotice overrides that
 * method and calls it.
 */
package com.obnorio.hanetong.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区公告：标题、发布时间和内容。Serializable, so it can travel in an Intent extra.
 */
public class PropertyNoticeInfo implements Serializable {
    /** 标题 */
    String Title;
    /** 发布时间 */
    String CreateTime;
    /** 内容 */
    String Content;

    /**
     * 解析JSON
     * @param jsonObject
     */
    public void parserJSON(JSONObject jsonObject) {
        // A missing key stops parsing there: earlier fields keep their values, later ones stay
        // null, and the error is only logged.
        try {
            Title = jsonObject.getString("Title");
            CreateTime = jsonObject.getString("CreateTime");
            Content = jsonObject.getString("Content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return Title;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getContent() {
        return Content;
    }
}
