/*
 * One review filled from a JSON object by parseJSON. Its fields stay null until that method runs.
 */
package com.obnorio.hanetong.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 洗车店的一条评价：昵称、时间、内容和评分。
 */
public class Comment {
    /** 昵称 */
    String Name;
    /** 评价时间 */
    String Date;
    /** 评价内容 */
    String Comment;
    /** 评分 */
    String Grade;

    /**
     * 解析JSON
     * @param jsonObject
     */
    public void parseJSON(JSONObject jsonObject) {
        // Keys are read one after another. If one is missing, getString throws: earlier fields
        // keep their values, later ones stay unset, and the error is only logged.
        try {
            Name = jsonObject.getString("Nickname");
            Date = jsonObject.getString("CreateTime");
            Comment = jsonObject.getString("Comment");
            Grade = jsonObject.getString("TotalPoints");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return Name;
    }

    public String getDate() {
        return Date;
    }

    public String getComment() {
        return Comment;
    }

    public String getGrade() {
        return Grade;
    }
}
