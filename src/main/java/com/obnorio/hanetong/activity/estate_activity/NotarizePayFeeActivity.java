/*
 * Shows the fee records passed in by the caller and lets the user pick a payment channel and an
 * invoice option, then fetches payment parameters in the background and starts the matching
 * payment flow. onCreate reads the intent extras first. init() and changeView() then show or hide
 * the channel rows from those extras, and onclick() wires listeners that set PayType and the three
 * invoice flags. The confirm button builds one fee string and runs MyAsyncTask, which stores the
 * server reply in one of three fields and signals handler. On the main thread, pay() hands that
 * reply to the channel chosen by PayType, and onActivityResult reads the outcome and re-enables
 * the button.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.PayResultActivity;
import com.obnorio.hanetong.bean.City;
import com.obnorio.hanetong.controller.MyUtils;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.obnorio.hanetong.wxapi.NewPayMethod;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotarizePayFeeActivity extends Activity {
    private ImageButton EstateService_finish;//返回按钮
    private RelativeLayout NotarizePayFee_Relative_UP;//银联支付布局
    private RelativeLayout NotarizePayFee_Relative_AliPay;//支付宝布局
    private RelativeLayout NotarizePayFee_Relative_WxPay;//微信支付布局
    private RelativeLayout NotarizePayFee_Relative_NO;//暂不支持提示
    private RelativeLayout relativeLayoutkp;//开发票布局
    private LinearLayout linearLayoutsp;//审批通知
    private LinearLayout linearLayoutsp2;//详细费用清单
    private ImageView kp;//发票图标
    private ImageView sp;//审批通知图标
    private ImageView sp2;//详情费用清单
    private ImageView PayFee;//确认支付
    private ImageView UpPay_iv;
    private ImageView AliPay_iv;
    private ImageView WxPay_iv;
    private EditText editText;//发票抬头
    /**
     * Raw channel flags from the intent: null, "" or "false" hides that channel's row, and any
     * other string shows it.
     */
    private String UP, Alipay, Wxpay;
    private String Year;//费用记录的年份
    /**
     * Server replies, one per invoice case. Each is written on the background thread and read by
     * handler after the matching message arrives.
     */
    String bkp, spsm, zxlq;
    private String Editext;//发票抬头的输入框数据
    /**
     * Invariant kept by the listeners: spstate or sp2state being true implies kpstate is true, and
     * spstate and sp2state are never both true.
     */
    private boolean kpstate = false;//开发票按钮的状态
    private boolean spstate = false;//审批通知按钮的状态
    private boolean sp2state = false;//详细费用按钮的状态
    private SharedPreferences preferences;
    /**
     * "1" is set by the AliPay row, "2" by the UnionPay row and "3" by the WxPay row. "" means
     * nothing is chosen, and pay() rejects it.
     */
    private String PayType = "";//支付类型
    /**
     * Fee string rebuilt on every confirm click and read by MyAsyncTask, so it must be complete
     * before execute() is called.
     */
    private StringBuilder sb;
    private List<City> list = new ArrayList<City>();//存放需要支付的费用记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notarize_pay_fee);
        Intent intent = getIntent();
        // The fee records to pay come from the "FEE" parcelable list and are turned into the fee
        // string on confirm.
        list = intent.getExtras().getParcelableArrayList("FEE");
        Year = intent.getStringExtra("Year");
        Alipay = intent.getStringExtra("Alipay");
        Wxpay = intent.getStringExtra("WxPay");
        UP = intent.getStringExtra("UP");


        // init() must run after the extras are read because it uses UP, Alipay and Wxpay.
        // onclick() must run after init() because it checks the visibility that changeView() set.
        init();
        onclick();
    }

    private void onclick() {
        // A shown UnionPay row preselects UnionPay without a click. Otherwise PayType stays ""
        // until a payment row is tapped.
        if (NotarizePayFee_Relative_UP.getVisibility() == View.VISIBLE)
            PayType = "2";

        EstateService_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotarizePayFeeActivity.this.finish();
            }
        });
        NotarizePayFee_Relative_UP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpPay_iv.setImageResource(R.drawable.xz_button);
                AliPay_iv.setImageResource(R.drawable.xx_button);
                WxPay_iv.setImageResource(R.drawable.xx_button);
                PayType = "2";
            }
        });
        NotarizePayFee_Relative_AliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpPay_iv.setImageResource(R.drawable.xx_button);
                AliPay_iv.setImageResource(R.drawable.xz_button);
                WxPay_iv.setImageResource(R.drawable.xx_button);
                PayType = "1";
            }
        });
        NotarizePayFee_Relative_WxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpPay_iv.setImageResource(R.drawable.xx_button);
                AliPay_iv.setImageResource(R.drawable.xx_button);
                WxPay_iv.setImageResource(R.drawable.xz_button);
                PayType = "3";
            }
        });
        //开发票按钮监听器
        relativeLayoutkp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the invoice on sets only kpstate. The confirm button then refuses to pay
                // until the approval notice or the fee list option is also chosen.
                if (kpstate == false) {
                    //点击开发票时，开发票按钮图标改变
                    kp.setImageResource(R.drawable.xz_button);
                    kpstate = true;
                } else {
                    // Turning the invoice off also clears both delivery options, so the invariant
                    // on the three flags still holds.
                    if (spstate == false && sp2state == false) {
                        kpstate = false;
                        //取消开发票时，开发票按钮图标改变
                        kp.setImageResource(R.drawable.xx_button);
                    } else {
                        kpstate = false;
                        //取消开发票时，审批通知和详细费用清单按钮也一并取消
                        kp.setImageResource(R.drawable.xx_button);
                        sp.setImageResource(R.drawable.xx_button);
                        sp2.setImageResource(R.drawable.xx_button);
                        spstate = false;
                        sp2state = false;
                    }
                }
            }
        });
        //审批通知按钮监听器
        linearLayoutsp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The approval notice and the detailed fee list exclude each other. Choosing
                // either one also turns the invoice on.
                if (spstate == true) {
                    //点击审批通知按钮时，审批通知按钮图标改变
                    sp.setImageResource(R.drawable.xx_button);
                    spstate = false;
                } else {
                    //点击审批通知按钮时，审批通知按钮图标改变,开发票按钮被选择,详细费用清单按钮取消
                    sp.setImageResource(R.drawable.xz_button);
                    sp2.setImageResource(R.drawable.xx_button);
                    kp.setImageResource(R.drawable.xz_button);
                    spstate = true;
                    sp2state = false;
                    kpstate = true;
                }
            }
        });
        //详细费用清单按钮监听器
        linearLayoutsp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the approval notice listener, with the roles of sp and sp2 swapped.
                if (sp2state == true) {
                    //点击详细费用清单按钮时，详细费用清单按钮图标改变
                    sp2.setImageResource(R.drawable.xx_button);
                    sp2state = false;
                } else {
                    //点击详细费用清单按钮时，详细费用清单按钮图标改变,开发票按钮被选择,审批通知按钮取消
                    sp2.setImageResource(R.drawable.xz_button);
                    sp.setImageResource(R.drawable.xx_button);
                    kp.setImageResource(R.drawable.xz_button);
                    sp2state = true;
                    spstate = false;
                    kpstate = true;
                }
            }
        });
        //确认支付按钮
        PayFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters out rapid repeat taps, so a double tap does not start two
                // requests.
                if (!MyUtils.isFastClick()) {
                    // Invoice on with no delivery option chosen is the only state rejected here.
                    if (kpstate && !sp2state && !spstate) {
                        Toast.makeText(NotarizePayFeeActivity.this, "请选择收票方式", Toast.LENGTH_SHORT).show();
                    } else {
                        Editext = editText.getText().toString();
                        sb = new StringBuilder();
                        // Each record adds "Year + code + ',' + pageType + ',' + money + ';'". For
                        // example, Year "Y", name "F203", pageType "3" and money "12.345" give
                        // "YF2,3,12.34;".
                        for (int i = 0; i < list.size(); i++) {
                            City city = list.get(i);
                            sb.append(Year);
                            String str;
                            //因为小表的字典里面ID是这样表示的E101，F203，所以要区分一下
                            if (city.getName().toString().length() < 4) {
                                str = city.getName().substring(0, 1);
                                sb.append("0" + str + ",");
                            } else {
                                str = city.getName().substring(0, 2);
                                sb.append(str + ",");
                            }
                            sb.append(city.getPageType() + ",");
                            //截断方式保留2位小数
                            sb.append(new BigDecimal(city.getMoney() == null ? "0" : city.getMoney()).setScale(2, BigDecimal.ROUND_DOWN) + ";");
                        }
                        // Removes the last ';' so the records are separated by ';' and not ended
                        // by it.
                        sb.deleteCharAt(sb.length() - 1);
                        // The button stays disabled until onActivityResult gets success, fail or
                        // cancel, or pay() finds no channel chosen.
                        new MyAsyncTask().execute();
                        // Disabling the button here, after execute(), is what blocks a second
                        // request while one is pending.
                        PayFee.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Sends the phone number from LoginInfo, the fee string, PayType and the invoice title to
     * GetPayParams. It then signals handler instead of calling pay() directly, because pay()
     * starts activities and must run on the main thread.
     */
    class MyAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            //异步访问请求

            if (kpstate) {//如果开发票按钮被选择的情况下
                // Invoice with approval notice passes "true", "false" as the flag strings, stores
                // the reply in zxlq and sends message 0.
                if (spstate) {//如果审批通知按钮也被选择的情况下
                    zxlq = AccessInterface.GetPayParams(preferences.getString("PhoneNo", ""), sb.toString(), PayType, "true", Editext, "false");
                    handler.sendEmptyMessage(0);
                } else {
                    // Invoice with the detailed fee list (the only other state confirm allows
                    // while kpstate is true) passes "true", "true", stores the reply in spsm and
                    // sends message 1.
                    spsm = AccessInterface.GetPayParams(preferences.getString("PhoneNo", ""), sb.toString(), PayType, "true", Editext, "true");
                    handler.sendEmptyMessage(1);
                }
            } else {
                // No invoice passes "false", "false", stores the reply in bkp and sends message 2.
                bkp = AccessInterface.GetPayParams(preferences.getString("PhoneNo", ""), sb.toString(), PayType, "false", Editext, "false");
                handler.sendEmptyMessage(2);
            }
            return null;
        }
    }

     /*
      *在主线程中用获取到的支付参数调用支付接口
      */

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message code picks the field its branch in doInBackground wrote. pay() reads
            // PayType as it is now, not as it was when the request started.
            switch (msg.what) {
                case 0:
                    pay(zxlq, PayType);
                    break;
                case 1:
                    pay(spsm, PayType);
                    break;
                case 2:
                    pay(bkp, PayType);
                    break;
            }
        }
    };

    //支付方法
    private void pay(String info, String PayType) {
        // An empty PayType re-enables the confirm button here, because no payment screen will
        // return a result to do it.
        if (PayType.equals("")) {
            PayFee.setEnabled(true);
            Toast.makeText(getApplicationContext(), "请选择支付方式！", Toast.LENGTH_SHORT).show();
        } else if (PayType.equals("1")) {

            try {
                Intent intent1 = getIntent();
                String TotalPrice = intent1.getStringExtra("TotalPrice");

                new NewPayMethod().PayMethodAli("1", info, this, "Estate");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (PayType.equals("2")) {
            try {
                // For UnionPay the reply must be a JSON object whose "data" string is passed to
                // startPayByJAR as the transaction number. A reply that does not parse is printed
                // and nothing is started.
                JSONObject jsonObject = new JSONObject(info);
                String ddNo = jsonObject.getString("data");
                Class<PayActivity> payActivityClass = PayActivity.class;
                UPPayAssistEx.startPayByJAR(NotarizePayFeeActivity.this, payActivityClass, null, null, ddNo, "00");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (PayType.equals("3")) {
            try {

                // The WeChat row goes through the same NewPayMethod call as Alipay and is told
                // apart only by the "3" type.
                new NewPayMethod().PayMethodAli("3", info, this, "Estate");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //初始化控件
    private void init() {
        // Holds the "PhoneNo" that MyAsyncTask sends with every request.
        preferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);//缓存信息
        NotarizePayFee_Relative_UP = (RelativeLayout) findViewById(R.id.NotarizePayFee_Relative_UP);
        NotarizePayFee_Relative_AliPay = (RelativeLayout) findViewById(R.id.NotarizePayFee_Relative_AliPay);
        NotarizePayFee_Relative_WxPay = (RelativeLayout) findViewById(R.id.NotarizePayFee_Relative_WxPay);
        NotarizePayFee_Relative_NO = (RelativeLayout) findViewById(R.id.NotarizePayFee_Relative_NO);
        EstateService_finish = (ImageButton) findViewById(R.id.EstateService_finish);

        kp = (ImageView) findViewById(R.id.iv_kp);
        sp = (ImageView) findViewById(R.id.iv_sp);
        sp2 = (ImageView) findViewById(R.id.iv_sp2);
        UpPay_iv = (ImageView) findViewById(R.id.iv_upzf);
        AliPay_iv = (ImageView) findViewById(R.id.iv_AliPay);
        WxPay_iv = (ImageView) findViewById(R.id.iv_Wxzf);
        PayFee = (ImageView) findViewById(R.id.PayFee);
        editText = (EditText) findViewById(R.id.editText);
        Editext = editText.getText().toString();

        linearLayoutsp = (LinearLayout) findViewById(R.id.linearLayoutsp);
        linearLayoutsp2 = (LinearLayout) findViewById(R.id.linearlayoutsp2);
        relativeLayoutkp = (RelativeLayout) findViewById(R.id.relative_kp);
        // When all three channel flags are off, the "not supported" row replaces the channel rows
        // and the confirm button is hidden.
        if ((UP == null || UP.equals("") || UP.equals("false")) && (Alipay == null || Alipay.equals("") || Alipay.equals("false")) && (Wxpay == null || Wxpay.equals("") || Wxpay.equals("false"))) {
            NotarizePayFee_Relative_UP.setVisibility(View.GONE);
            NotarizePayFee_Relative_WxPay.setVisibility(View.GONE);
            NotarizePayFee_Relative_AliPay.setVisibility(View.GONE);
            NotarizePayFee_Relative_NO.setVisibility(View.VISIBLE);
            PayFee.setVisibility(View.GONE);
        }
        // Runs on every start and hides or shows each row on its own, so the case of some channels
        // being enabled and others not is handled here.
        changeView();

    }

    //加载支付布局
    private void changeView() {
        if (UP == null || UP.equals("") || UP.equals("false")) {
            NotarizePayFee_Relative_UP.setVisibility(View.GONE);
        } else {
            NotarizePayFee_Relative_UP.setVisibility(View.VISIBLE);
        }
        if (Alipay == null || Alipay.equals("") || Alipay.equals("false")) {
            NotarizePayFee_Relative_AliPay.setVisibility(View.GONE);
        } else {
            NotarizePayFee_Relative_AliPay.setVisibility(View.VISIBLE);
        }
        if (Wxpay == null || Wxpay.equals("") || Wxpay.equals("false")) {
            NotarizePayFee_Relative_WxPay.setVisibility(View.GONE);
        } else {
            NotarizePayFee_Relative_WxPay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 支付之后的回调
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The payment screen returns "pay_result". Only "success", "fail" or "cancel" (any letter
        // case) re-enable the confirm button.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            Intent intentRepairs = new Intent(NotarizePayFeeActivity.this, PayResultActivity.class);
            // PayResultActivity receives this activity's toString() as its "context" extra.
            intentRepairs.putExtra("context", this.toString());
            PayFee.setEnabled(true);
            startActivity(intentRepairs);
        } else if (str.equalsIgnoreCase("fail")) {
            PayFee.setEnabled(true);
            Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase("cancel")) {
            PayFee.setEnabled(true);
            Toast.makeText(getApplicationContext(), "取消了支付", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on finger up, and always passes the event on, so taps still reach the views
        // under the finger.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            //获取当前获得焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断触摸点是否在获得焦点的EditText之外
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // The keyboard is hidden only when an EditText has focus and the touch lands outside it.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are compared strictly, so a touch on an edge counts as outside. For an
            // EditText at (100, 200) that is 300 wide and 50 high, (150, 220) keeps the keyboard
            // open and (150, 300) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token means no view has focus, so there is no keyboard to hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
