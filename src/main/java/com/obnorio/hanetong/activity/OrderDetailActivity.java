/*
 * Shows one order's details, taken from the first element of the "OrderDetailInfos" serializable
 * extra, and offers the next step its status allows. onCreate binds the views in InitalControl,
 * and then GetValue fills them, wires the shop image, phone and back buttons, marks the
 * door-service and payment choices, and sets up NextText according to the order status.
 * PayMethodType is the shared state: GetValue sets it from the stored pay method, the selection
 * listeners change it, and GotoPay turns it into a method code for NewPayMethod. onResume
 * re-enables NextText after a payment attempt, and onActivityResult reports the payment result and
 * opens PayResultActivity on success.
 */
package com.obnorio.hanetong.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyGift;
import com.obnorio.hanetong.controller.MarqueeText;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.wxapi.NewPayMethod;
import com.lidroid.xutils.BitmapUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderDetailActivity extends ActionBarActivity {

	private ActionBar actionBar;
	private TextView Title;
	private MarqueeText ShopName;
	private MarqueeText ShopAddress;
	private TextView Shop_Time;
	private MarqueeText Car_Type;
	private MarqueeText Car_ID;
	private TextView Car_Seat_Count;
	private TextView Car_Color;
	private TextView Car_Stop_Address;
	private TextView Service;
	private TextView Order_Time;
	private TextView Total_Fee;
	private TextView Order_Status;
	private TextView NextText;
	private ImageButton ImageUrl;
	private ImageButton Telephone;
	private RatingBar ShopGrade;
	private ImageButton IsDoorServicYes;
	private ImageButton IsDoorServicNo;
	private RelativeLayout WeiXiSelect;
	private RelativeLayout AlipaySelect;
	private RelativeLayout UnionSelect;
	private ImageButton WeiXiSelectImage;
	private ImageButton AlipaySelectImage;
	private ImageButton UnionSelectImage;
	private ImageButton order_back;
	private ArrayList<MyGift.OrderDetailInfo> orderDetailInfos;
	private BitmapUtils bitmapUtils;
	/**
	 * 0 means no method is chosen, and GotoPay starts nothing for it; 1, 2 and 3 follow the 微信, 银联
	 * and 支付宝 rows.
	 */
	private int PayMethodType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		actionBar = getSupportActionBar();
		actionBar.hide();
		// InitalControl must run before GetValue, which writes into the views it finds.
		InitalControl();
		// The cast is unchecked, and only element 0 of this list is read anywhere in the class.
		orderDetailInfos = (ArrayList<MyGift.OrderDetailInfo>) getIntent()
				.getSerializableExtra("OrderDetailInfos");
		GetValue();
	}

	public void InitalControl() {
		Title = (TextView) findViewById(R.id.Title);
		ShopName = (MarqueeText) findViewById(R.id.ShopName);
		ShopAddress = (MarqueeText) findViewById(R.id.ShopAddress);
		Shop_Time = (TextView) findViewById(R.id.Shop_Time);
		Car_Type = (MarqueeText) findViewById(R.id.Car_Type);
		Car_ID = (MarqueeText) findViewById(R.id.Car_ID);
		Car_Seat_Count = (TextView) findViewById(R.id.Car_Seat_Count);
		Car_Color = (TextView) findViewById(R.id.Car_Color);
		Car_Stop_Address = (TextView) findViewById(R.id.Car_Stop_Address);
		Service = (TextView) findViewById(R.id.Service);
		Order_Time = (TextView) findViewById(R.id.Order_Time);
		Total_Fee = (TextView) findViewById(R.id.Total_Fee);
		Order_Status = (TextView) findViewById(R.id.Order_Status);
		NextText = (TextView) findViewById(R.id.NextText);
		ImageUrl = (ImageButton) findViewById(R.id.ImageUrl);
		Telephone = (ImageButton) findViewById(R.id.Telephone);
		IsDoorServicYes = (ImageButton) findViewById(R.id.IsDoorServicYes);
		IsDoorServicNo = (ImageButton) findViewById(R.id.IsDoorServicNo);
		WeiXiSelect = (RelativeLayout) findViewById(R.id.WeiXiSelect);
		AlipaySelect = (RelativeLayout) findViewById(R.id.AlipaySelect);
		UnionSelect = (RelativeLayout) findViewById(R.id.UnionSelect);
		WeiXiSelectImage = (ImageButton) findViewById(R.id.WeiXiSelectImage);
		AlipaySelectImage = (ImageButton) findViewById(R.id.AlipaySelectImage);
		UnionSelectImage = (ImageButton) findViewById(R.id.UnionSelectImage);
		order_back = (ImageButton) findViewById(R.id.order_back);
		ShopGrade = (RatingBar) findViewById(R.id.ShopGrade);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void GetValue() {
		// Any exception, such as a missing extra, an empty list, a null field or a non-numeric fee
		// or grade, is caught below and printed. Every step after the failing one is skipped,
		// including the listeners set later in this method, such as the back button.
		try {
			String order_status = orderDetailInfos.get(0).getOrder_Status();
			Title.setText(orderDetailInfos.get(0).getTitle());
			ShopName.setText(orderDetailInfos.get(0).getShopName());
			ShopName.startScroll();
			ShopAddress.setText(orderDetailInfos.get(0).getShopAddress());
			ShopAddress.startScroll();
			Shop_Time.setText(orderDetailInfos.get(0).getShop_Time());
			Car_Type.setText(orderDetailInfos.get(0).getCar_Type());
			Car_Type.startScroll();
			Car_ID.setText(orderDetailInfos.get(0).getCar_ID());
			Car_ID.startScroll();
			Car_Seat_Count.setText(orderDetailInfos.get(0).getCar_Seat_Count());
			Car_Color.setText(orderDetailInfos.get(0).getCar_Color());
			Car_Stop_Address
					.setText(orderDetailInfos.get(0).getCar_Stop_Address());
			Service.setText(orderDetailInfos.get(0).getService());
			Order_Time.setText(orderDetailInfos.get(0).getOrder_Time());

			// The fee text is parsed as an exact decimal and rounded half up to two places, so
			// "12.345" shows as "￥12.35" and "8" as "￥8.00".
			BigDecimal bd = new BigDecimal(orderDetailInfos.get(0)
					.getTotal_Fee()).setScale(2, BigDecimal.ROUND_HALF_UP);
			Total_Fee.setText("￥" + bd.toString());

			Order_Status.setText(orderDetailInfos.get(0).getOrder_Status());

			// 图片
			bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(ImageUrl, orderDetailInfos.get(0).getImageUrl());
			// The shop ID is also written to the static ParameterConfig.ShopID, which is shared
			// across the app.
			ParameterConfig.ShopID = orderDetailInfos.get(0).getShop_ID();

			ImageUrl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OrderDetailActivity.this,
							CardetailsActivity.class);
					intent.putExtra("ShopID", orderDetailInfos.get(0).getShop_ID());
					intent.putExtra("ShopName", orderDetailInfos.get(0).getShopName());
					startActivity(intent);
				}
			});

			Telephone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Builds a tel: URI from the stored phone number and hands it to ACTION_VIEW.
					intent.setData(Uri.parse("tel:"+ orderDetailInfos.get(0).getTelephone()));
					startActivity(intent);
				}
			});
			
			String isDoorService = orderDetailInfos.get(0).getIsDoorServic();
			// Only the exact strings "是" and "否" change the two markers; any other value leaves
			// the backgrounds the layout defines.
			if(isDoorService.equals("是")){
				IsDoorServicYes.setBackgroundResource(R.drawable.c_yes_button);
				IsDoorServicNo.setBackgroundResource(R.drawable.c_no2_button);
			}else if(isDoorService.equals("否")){
				IsDoorServicYes.setBackgroundResource(R.drawable.c_no2_button);
				IsDoorServicNo.setBackgroundResource(R.drawable.c_yes_button);
			}
			
			String payMethod = orderDetailInfos.get(0).getPayMethod();
			// A substring search picks the first match in the order 微信, 银联, 支付宝. A method matching
			// none of them leaves PayMethodType at 0 and the markers as the layout defines them.
			if(payMethod.indexOf("微信")>=0){
				PayMethodType = 1;
				WeiXiSelectImage.setBackgroundResource(R.drawable.c_yes_button);
				AlipaySelectImage.setBackgroundResource(R.drawable.c_no2_button);
				UnionSelectImage.setBackgroundResource(R.drawable.c_no2_button);
			}else if(payMethod.indexOf("银联")>=0){
				PayMethodType = 2;
				WeiXiSelectImage.setBackgroundResource(R.drawable.c_no2_button);
				AlipaySelectImage.setBackgroundResource(R.drawable.c_no2_button);
				UnionSelectImage.setBackgroundResource(R.drawable.c_yes_button);
			}else if(payMethod.indexOf("支付宝")>=0){
				PayMethodType = 3;
				WeiXiSelectImage.setBackgroundResource(R.drawable.c_no2_button);
				AlipaySelectImage.setBackgroundResource(R.drawable.c_yes_button);
				UnionSelectImage.setBackgroundResource(R.drawable.c_no2_button);
			}

			// Only "待付款" calls SelectPayMethod, so the payment rows respond to taps only for
			// unpaid orders. A status other than the six listed leaves NextText as the layout
			// defines it, with no listener.
			if (order_status.equals("已完成")) {
				NextText.setBackgroundDrawable(null);
				NextText.setText("");
			} else if (order_status.equals("已作废")) {
				NextText.setBackgroundDrawable(null);
				NextText.setText("");
			} else if (order_status.equals("待付款")) {
				SelectPayMethod();
				NextText.setText("继续支付");
				NextText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 支付功能
						NextText.setEnabled(false);
						NextText.setBackgroundResource(R.drawable.gray_btn);
						GotoPay(PayMethodType);
					}
				});
			} else if (order_status.equals("待评价")) {
				NextText.setText("点击评价");
				NextText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(OrderDetailActivity.this,
								OrderAssessActivity.class);
						intent.putExtra("OrderID",
								orderDetailInfos.get(0).getOrder_ID());
						startActivity(intent);
					}
				});
			} else if (order_status.equals("服务中")) {
				NextText.setBackgroundDrawable(null);
				NextText.setText("");
			} else if (order_status.equals("待服务")) {
				NextText.setBackgroundDrawable(null);
				NextText.setText("");
			}

			String rating = orderDetailInfos.get(0).getShopGrade();
			// Float.valueOf throws on a non-numeric grade, and the catch below handles it.
			ShopGrade.setRating(Float.valueOf(rating));

			order_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		} catch (Exception e) {
			System.out.println("OderDetailActivity Exception=="+ e.toString());
		}
	}

	private void GotoPay(int PayMethodType) {
		String temp_OrderID = orderDetailInfos.get(0).getOrder_ID();
		String s = orderDetailInfos.get(0).getCar_Type()
				+ orderDetailInfos.get(0).getCar_ID();
		String prodDesc = orderDetailInfos.get(0).getService();
		String temp_Fee = orderDetailInfos.get(0).getTotal_Fee();

		// The order ID and fee are copied into static ParameterConfig fields before the payment
		// starts.
		ParameterConfig.OrderID = temp_OrderID;
		ParameterConfig.Order_Price = temp_Fee;

		// The code handed to NewPayMethod is "3" for type 1, "2" for type 2 and "1" for type 3,
		// each time with "carserve". Type 0 starts nothing, and NextText stays disabled until
		// onResume runs.
		if (PayMethodType == 1) {
			System.out.println("微信支付.....");
			NewPayMethod wx_PayMethod = new NewPayMethod();
			boolean wx_Result = wx_PayMethod.PayMethod(temp_OrderID, this, "3",
					"carserve");
			// Only this branch checks the returned flag, re-enabling NextText and its normal
			// background when PayMethod returns false.
			if (wx_Result == false) {
				NextText.setEnabled(true);
				NextText.setBackgroundResource(R.drawable.button_background);
			}
		} else if (PayMethodType == 2) {
			System.out.println("银联支付.....");
			NewPayMethod UnionPayMethod = new NewPayMethod();
			UnionPayMethod.PayMethod(temp_OrderID, this, "2", "carserve");

		} else if (PayMethodType == 3) {
			System.out.println("支付宝支付.....");
			NewPayMethod AlipayPayMethod = new NewPayMethod();
			AlipayPayMethod.PayMethod(temp_OrderID, this, "1", "carserve");
		}
	}

	/**
	 * Each payment row and its marker image get their own listener, so tapping either one selects
	 * the method. Every listener sets PayMethodType and marks exactly one of the three markers as
	 * chosen.
	 */
	private void SelectPayMethod() {

		WeiXiSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayMethodType = 1;
				WeiXiSelectImage.setBackgroundResource(R.drawable.c_yes_button);
				AlipaySelectImage
						.setBackgroundResource(R.drawable.c_no2_button);
				UnionSelectImage
						.setBackgroundResource(R.drawable.c_no2_button);
			}
		});

		UnionSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayMethodType = 2;
				WeiXiSelectImage.setBackgroundResource(R.drawable.c_no2_button);
				AlipaySelectImage
						.setBackgroundResource(R.drawable.c_no2_button);
				UnionSelectImage
						.setBackgroundResource(R.drawable.c_yes_button);
			}
		});

		AlipaySelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayMethodType = 3;
				WeiXiSelectImage.setBackgroundResource(R.drawable.c_no2_button);
				AlipaySelectImage
						.setBackgroundResource(R.drawable.c_yes_button);
				UnionSelectImage
						.setBackgroundResource(R.drawable.c_no2_button);
			}
		});
		
		WeiXiSelectImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayMethodType = 1;
				WeiXiSelectImage.setBackgroundResource(R.drawable.c_yes_button);
				AlipaySelectImage
						.setBackgroundResource(R.drawable.c_no2_button);
				UnionSelectImage
						.setBackgroundResource(R.drawable.c_no2_button);
			}
		});

		UnionSelectImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayMethodType = 2;
				WeiXiSelectImage.setBackgroundResource(R.drawable.c_no2_button);
				AlipaySelectImage
						.setBackgroundResource(R.drawable.c_no2_button);
				UnionSelectImage
						.setBackgroundResource(R.drawable.c_yes_button);
			}
		});

		AlipaySelectImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayMethodType = 3;
				WeiXiSelectImage.setBackgroundResource(R.drawable.c_no2_button);
				AlipaySelectImage
						.setBackgroundResource(R.drawable.c_yes_button);
				UnionSelectImage
						.setBackgroundResource(R.drawable.c_no2_button);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, including the first start. A disabled NextText
		// or a set NewPayMethod.flag enables NextText again and applies the normal button
		// background.
		if (NextText.isEnabled() == false || NewPayMethod.flag) {
			NextText.setEnabled(true);
			NextText.setBackgroundResource(R.drawable.button_background);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data shows nothing. Otherwise the "pay_result" extra is matched
		// case-insensitively against success, fail and cancel.
		if (data == null) {
			return;
		}
		String msg = "";
		/*** 支付控件返回字符串: * success、fail、cancel 分别代表支付成功，支付失败或支付取消 ***/
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		// A result other than the three known words shows an empty toast.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		// Only the success message contains "支付成功", so only a success result opens
		// PayResultActivity, which receives this activity's toString as the "context" extra.
		if (TextUtils.indexOf(msg, "支付成功") >= 0) {
			Intent intent = new Intent();
			intent.setClass(this, PayResultActivity.class);
			intent.putExtra("context", this.toString());
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
