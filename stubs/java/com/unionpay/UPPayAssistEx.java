/*
 * Stand-in for the UnionPay payment plugin's UPPayAssistEx (a billing service, served by no
 * registry here). Both calls open the plugin's PayActivity for a result, as the plugin does; the
 * stand-in PayActivity answers that the payment was cancelled.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** The request code the plugin's result comes back under. */
    public static final int REQUEST_CODE = 10;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return start(context, PayActivity.class, orderInfo, mode);
    }

    public static int startPayByJAR(Activity activity, Class<?> payActivityClass, String spId, String sysProvider,
                                    String orderInfo, String mode) {
        return start(activity, payActivityClass, orderInfo, mode);
    }

    private static int start(Context context, Class<?> payActivityClass, String orderInfo, String mode) {
        Intent intent = new Intent(context, payActivityClass);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return 0;
    }
}
