/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, served by no registry here): no payment
 * can be made, so pay() answers at once that the user cancelled (resultStatus 6001), in the
 * SDK's result form resultStatus={..};memo={..};result={..}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks as the SDK does (call it off the main thread); the order is not paid. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
