/*
 * Parses a message JSON object into a notice plus its message ID and read flag.
 */
package com.obnorio.hanetong.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息：一条小区公告，加上消息ID和已读状态（"True"表示已读）。
 */
public class MyNotice extends PropertyNoticeInfo {
    /** 消息ID */
    String MessageID;
    /** 是否已读 */
    String IsReaded;

    /**
     * 解析JSON
     * @param jsonObject
     */
    @Override
    public void parserJSON(JSONObject jsonObject) {
        // If MessageID or IsReaded is missing, the error is logged and super still parses the
        // title, time and content.
        try {
            MessageID = jsonObject.getString("MessageID");
            IsReaded = jsonObject.getString("IsReaded");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.parserJSON(jsonObject);
    }

    public String getMessageID() {
        return MessageID;
    }

    public String getIsReaded() {
        return IsReaded;
    }
}
