/*
 * Stand-in for the WeChat SDK's PayReq (served by no registry here): the fields of a WeChat Pay
 * request, as the app fills them from its server's reply.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
