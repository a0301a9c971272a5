/*
 * Stand-in for the WeChat SDK's BaseReq (served by no registry here): what IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
