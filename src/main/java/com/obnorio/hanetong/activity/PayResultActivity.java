/*
 * Shows the amount just paid and sends the user onward, depending on which screen started the
 * payment. The launching intent's "context" string is matched by substring in onCreate, onClick
 * and onKeyDown. It decides whether the check-order button is visible, whether the local shopping
 * cart table is emptied, which price is shown, and which screen opens before this one closes. The
 * amounts, order id and shop id come from static ParameterConfig fields set elsewhere.
 */
package com.obnorio.hanetong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.estate_activity.EstateServiceActivity;
import com.obnorio.hanetong.bean.Shoppingcart;
import com.obnorio.hanetong.controller.OrderDetailAsync;
import com.obnorio.hanetong.model.ParameterConfig;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 支付结果页面
 */

public class PayResultActivity extends ActionBarActivity implements View.OnClickListener {
    private TextView PayResult_Price;
    private ImageButton CheckOrder;
    private ImageButton PayResult_Back;
    /**
     * Name of the screen that started the payment, taken from the "context" extra; every branch
     * tests it, so the launching intent must supply it.
     */
    private String temp_context;
    DbUtils dbUtils;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        actionBar = getSupportActionBar();
        actionBar.hide();
        PayResult_Price = (TextView) findViewById(R.id.PayResult_Price);
        // Shows the order price by default; it is replaced below by the estate fee when the
        // context is NotarizePayFeeActivity.
        PayResult_Price.setText("￥" + ParameterConfig.Order_Price);
        CheckOrder = (ImageButton) findViewById(R.id.CheckOrder);
        CheckOrder.setOnClickListener(this);
        PayResult_Back = (ImageButton) findViewById(R.id.PayResult_Finish);
        PayResult_Back.setOnClickListener(this);
        temp_context = getIntent().getStringExtra("context");
        dbUtils = LocationApplication.getInstance().getDbUtils();

        // These are substring tests checked in order, and the first match wins. The car order
        // screen is matched with its leading dot, so that "BuyOrderDetailActivity" is not.
        if (temp_context.indexOf(".OrderDetailActivity") >= 0) {
            CheckOrder.setVisibility(View.VISIBLE);

        } else if (temp_context.indexOf("CarpaydetailsActivity") >= 0) {
            CheckOrder.setVisibility(View.VISIBLE);

        } else if (temp_context.indexOf("BuySureOrderActivity") >= 0 || temp_context.indexOf("BuyOrderDetailActivity") >= 0) {
            try {
                // A buy order empties the whole Shoppingcart table after payment; a database error
                // is only printed, and the screen still opens.
                dbUtils.deleteAll(Shoppingcart.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            CheckOrder.setVisibility(View.GONE);

        } else if (temp_context.indexOf("NotarizePayFeeActivity") >= 0){
            CheckOrder.setVisibility(View.GONE);
            PayResult_Price.setText("￥" + ParameterConfig.Estate_Price);
            Log.i("PayResult", "进了设置价格----->" +ParameterConfig.Estate_Price);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.CheckOrder:
                // Does nothing while ParameterConfig.OrderID is empty. Otherwise OrderDetailAsync
                // loads the details using the phone number saved under LoginInfo, the order id, an
                // empty third argument and this activity.
                if (!ParameterConfig.OrderID.equals("")) {
                    SharedPreferences mPreferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
                    OrderDetailAsync orderInfoList = new OrderDetailAsync(mPreferences.getString("PhoneNo", ""), ParameterConfig.OrderID, "", PayResultActivity.this);
                    orderInfoList.execute();
                }
                break;
            case R.id.PayResult_Finish:
                if (temp_context.indexOf(".OrderDetailActivity") >= 0) {
                    // Raising the flag makes OrderListActivity fetch its orders again in onResume.
                    OrderListActivity.flag = true;
                    intent = new Intent();
                    intent.setClass(PayResultActivity.this, OrderListActivity.class);
                    startActivity(intent);
                } else if (temp_context.indexOf("CarpaydetailsActivity") >= 0) {
                    intent = new Intent();
                    intent.setClass(PayResultActivity.this, CardetailsActivity.class);
                    // CardetailsActivity receives the shop from ParameterConfig.ShopID under the
                    // key ShopID.
                    intent.putExtra("ShopID", ParameterConfig.ShopID);
                    startActivity(intent);
                } else if (temp_context.indexOf("BuySureOrderActivity") >= 0 || temp_context.indexOf("BuyOrderDetailActivity") >= 0) {
                    intent = new Intent();
                    intent.setClass(PayResultActivity.this, BuyActivity.class);
                    startActivity(intent);
                }else if (temp_context.indexOf("NotarizePayFeeActivity") >= 0){
                    Intent intent1 = new Intent(PayResultActivity.this, EstateServiceActivity.class);
                    startActivity(intent1);
                    Log.i("IIII", "进了页面跳转----->");
                }
                // The finish button closes this screen for every context, including one that
                // matches none of the branches.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key routes only to the order list or to the car details screen; for buy and
        // estate contexts it just closes this screen. Only the back key is handled, and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (temp_context.indexOf(".OrderDetailActivity") >= 0) {
                OrderListActivity.flag = true;
                Intent intent = new Intent();
                intent.setClass(PayResultActivity.this, OrderListActivity.class);
                startActivity(intent);
            } else if (temp_context.indexOf("CarpaydetailsActivity") >= 0) {
                Intent intent = new Intent();
                intent.setClass(PayResultActivity.this, CardetailsActivity.class);
                intent.putExtra("ShopID", ParameterConfig.ShopID);
                startActivity(intent);
            }
            finish();
        }
        return false;
    }
}
