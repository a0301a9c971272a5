/*
 * Holds app-wide settings and mutable state as public static fields that any class can read and
 * overwrite: server base addresses, a key string pair, location defaults, values passed between
 * screens, payment order fields and purchase contact details. AjaxHandler reads temp_cookie as the
 * Cookie header of each request and overwrites it from Set-Cookie replies, and it rebuilds Cookie
 * after each POST, so both fields act as session state shared by every request in the process.
 */
package com.obnorio.hanetong.model;

public class ParameterConfig {
    public static final String IP = "http://203.0.113.10:8006";//外网ip
    public static final String GetImg = "http://203.0.113.10:8006/Validate/GetImg/";//外网ip
    public static final String BuyIP = "http://203.0.113.10:8052";
    public static String module = "m0ApSbsnl61NFdz27F70cHj0IBS3u6Qc7mj58AwFLvs2+w6JoiCR5JLYL6jLPdcR4ay5ojl2vQuHZFhQI5/YYinINM9QUGZbByywD331Gy4Rb32LfSmyQPQa9L2KqPbSjjSYbp9jFK9Baplqo/yimBKXH6C/JBf/edYpWhkX2LtEegM7IHldNafl08+OjtiZw/P6oNEnA8ZnfoApEukfCJV9OaD+jf+HItDPGTr4RGG62cNn0uAPMcXAifaOWkPtpPDQ0dNbSVLU9jnIP4ZXv190CCUaNX/Im/W92sU/eTQazk3dc8TU/CTbID4ys4O8pijCleSeHDVGPpuzzVYlyQ==";//外网
    public static String exponentString = "AQAB";
    /**
     * An empty value means no session cookie has been captured yet, and AjaxHandler then sends its
     * own cookie field instead; otherwise it holds only the name=value part before the first
     * semicolon of the latest Set-Cookie header.
     */
    public static String temp_cookie = "";
    public static int HisRecordCount = 5;//历史记录显示条数
    //从上一个页面获得的信息
    public static String VillageNo = "1";
    public static String VillageName = "";
    public static String ServiceName = "";
    public static String ServiceNo = "";
    public static String ServiceAddress = "";
    public static int DistrictTo = 0;//区别从哪里去服务大厅
    public static int ServiceOrDistrict = 0;//区别从哪里去服务大厅
    public static boolean temp_flag = true;

    //================bannericon=====================
    public static String Market_IP = "";
    public static String Weather_IP = "http://weather1.sina.cn";
    public static String Government_IP = "";
    public static String Privilege_IP = "";
    public static String House_IP = "";
    public static String Car_IP = "";
    public static String hospital_IP = "http://wy.guahao.com";
    public static String lovedonate_IP = "http://mianfeiwucan.m.tmall.com/";
    public static String Url_Type = "";

    public static String Latitude = "31"; //纬度
    public static String Longitude = "121";//经度
    public static String Banner_IP = "";


    //===============微信参数=========================================
    public static String OrderID = "";//微信
    public static String Order_Price = "";//微信
    public static String ShopID = "";//微信

    public static String WXAppID = "";//微信给平台提供的ID

    public static String HaveHouse = "没有地址";
    public static String Estate_Price = "";
    public static String buyName = "";
    public static String buyPhone = "";
    public static String buyAddress = "";
    public static String buyAddType = "";

    /**
     * Rewritten by AjaxHandler.responseUpdateCookieHttpURL as semicolon-terminated pairs, for
     * example a=1;b=2;.
     */
    public static String Cookie = "";

}
