/*
 * Starts a payment through one of three channels, picked by a type code: "1" for Alipay, "2" for
 * UnionPay and "3" for WeChat. PayMethod or PayMethodAli stores the context in a static field,
 * prepares a WeChat handle and request for type "3", and runs MyAsync. MyAsync shows a progress
 * dialog, gets the payment parameters into result, and posts the type code to handler. handler
 * parses result on its own thread, launches the matching SDK and dismisses the dialog. Alipay runs
 * on a separate thread and reports its status to mHandler, which shows the outcome. The static
 * fields are shared by every instance, so the latest call's context, request and dialog are the
 * ones used.
 */
package com.obnorio.hanetong.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.PayResultActivity;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;

import org.json.JSONObject;

public class NewPayMethod
{

	/**
	 * Set to true by every catch block here, and never reset to false in this class.
	 */
	public static boolean flag = false;

	/**
	 * Written by MyAsync.doInBackground on the worker thread and read afterwards by handler. Each
	 * call overwrites it.
	 */
	private String result = "";

	public static Context context;

	/**
	 * msgApi and req are assigned only on a type "3" call, and handler case 3 relies on them
	 * having been set that way.
	 */
	private static IWXAPI msgApi;
	private static PayReq req;
	private static ProgressDialog dialog;

	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
	 */
	private final String mMode = "00";

	/**
	 * Sends the saved "LoginInfo" phone number (empty if absent) and the device id with the order.
	 * It returns false only for type "3" when WeChat is not installed. A true result means only
	 * that the request was started, not that the payment succeeded.
	 */
	public boolean PayMethod(String OrderID, Context tempcontext, String PayType, String buyType)
	{
		context = tempcontext;
		TelephonyManager tm = (TelephonyManager) tempcontext.getSystemService(Context.TELEPHONY_SERVICE);
		String DeviceId = tm.getDeviceId();
		SharedPreferences preferences=tempcontext.getSharedPreferences("LoginInfo",Context.MODE_PRIVATE); 
		String PhoneNo=preferences.getString("PhoneNo", "");
		if(PayType.equals("3"))
		{
			msgApi = WXAPIFactory.createWXAPI(tempcontext, null);
			
			req = new PayReq();
			if(!msgApi.isWXAppInstalled())
			{
				Toast.makeText(context, "请先安装微信客户端,否则无法使用微信支付!", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		new MyAsync(PhoneNo,OrderID,DeviceId,PayType, tempcontext,buyType).execute();
		return true;
	}
	//Ali支付用到的
	public boolean PayMethodAli(String Type,String date, Context context,String buyType)
	{
		NewPayMethod.context = context;
		if(Type.equals("3"))
		{
			msgApi = WXAPIFactory.createWXAPI(context, null);
			
			req = new PayReq();
			if(!msgApi.isWXAppInstalled())
			{
				Toast.makeText(context, "请先安装微信客户端,否则无法使用微信支付!", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		new MyAsync(Type,date, context,buyType).execute();
		return true;
	}

	

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates this NewPayMethod. msg.what carries the type code posted by MyAsync.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 后台银联
				case 2:
				{
					System.out.println("后台银联:" + result);
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						// The string under "data" is passed directly to UnionPay as the order
						// argument.
						String temp_UnionPay_Order = jsonObject.getString("data");
						System.out.println("temp_UnionPay_Order=" + temp_UnionPay_Order);
						UPPayAssistEx.startPay(NewPayMethod.context, null, null, temp_UnionPay_Order, mMode);

					} catch (Exception e)
					{
						flag = true;
						Toast.makeText(NewPayMethod.context, "支付异常!", Toast.LENGTH_LONG).show();
					}

					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
					break;
				// 微信支付
				case 3:
				{

					// These three replacements turn an embedded JSON string into a nested object.
					// For example, {"data":"{\"appid\":\"x\"}"} first becomes
					// {"data":"{"appid":"x"}"} and then {"data":{"appid":"x"}}. Every backslash in
					// result is removed along the way.
					result = result.replaceAll("\\\\", "");
					result = result.replaceAll("\"\\{", "{");
					result = result.replaceAll("\\}\"", "}");
					try
					{
						JSONObject jsonObject = new JSONObject(result);

						// getString on the now-nested object returns its JSON text, which is
						// parsed a second time here.
						JSONObject json = new JSONObject(jsonObject.getString("data"));
						String appid = json.getString("appid");
						// Stores the appid globally so that other code can read the id this
						// payment used.
						ParameterConfig.WXAppID = appid;
						String noncestr = json.getString("noncestr");
						String temp_package = json.getString("package");
						String partnerid = json.getString("partnerid");
						String prepayid = json.getString("prepayid");
						String sign = json.getString("sign");
						String timestamp = json.getString("timestamp");

						req.appId = appid;
						req.partnerId = partnerid;
						req.prepayId = prepayid;
						req.packageValue = temp_package;
						req.nonceStr = noncestr;
						req.timeStamp = timestamp;
						req.sign = sign;

						msgApi.registerApp(appid);
						// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
						msgApi.sendReq(req);
					} catch (Exception e)
					{
						flag = true;
						Toast.makeText(NewPayMethod.context, "支付异常!", Toast.LENGTH_LONG).show();
						System.out.println("微信支付异常:" + e.toString());
					}
					if (dialog != null)
					{
						dialog.dismiss();
					}

				}
					break;

				// 支付宝支付
				case 1:

				{
					try
					{

						JSONObject jsonObject = new JSONObject(result);
						JSONObject json = new JSONObject(jsonObject.getString("data"));
						String partner = json.getString("partner");
						String seller_id = json.getString("seller_id");
						String out_trade_no = json.getString("out_trade_no");
						String subject = json.getString("subject");
						String body = json.getString("body");
						String total_fee = json.getString("total_fee");
						String notify_url = json.getString("notify_url");
						String service = json.getString("service");
						String payment_type = json.getString("payment_type");
						String _input_charset = json.getString("_input_charset");
						String it_b_pay = json.getString("it_b_pay");
						String show_url = json.getString("show_url");
						String sign = json.getString("sign");
						// Builds key="value" pairs joined by &, with the keys in this fixed order.
						// Only sign is URL-encoded in UTF-8, and sign_type is always RSA.
						final String orderInfo = "partner=\"" + partner + "\"" + "&seller_id=\"" + seller_id + "\""
								+ "&out_trade_no=\"" + out_trade_no + "\"" + "&subject=\"" + subject + "\""
								+ "&body=\"" + body + "\"" + "&total_fee=\"" + total_fee + "\"" + "&notify_url=\""
								+ notify_url + "\"" + "&service=\"" + service + "\"" + "&payment_type=\""
								+ payment_type + "\"" + "&_input_charset=\"" + _input_charset + "\"" + "&it_b_pay=\""
								+ it_b_pay + "\"" + "&show_url=\"" + show_url + "\"" +

								"&sign=\"" + URLEncoder.encode(sign, "utf-8") + "\"" + "&sign_type=\"RSA\"";

						// PayTask.pay blocks until Alipay returns, so it runs off the handler
						// thread and posts its raw result to mHandler under SDK_PAY_FLAG. The cast
						// requires the stored context to be an Activity.
						Thread payThread = new Thread()
						{
							public void run()
							{
								try
								{
									PayTask alipay = new PayTask((Activity) NewPayMethod.context);
									String result = alipay.pay(orderInfo);

									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;

									mHandler.sendMessage(msg);
								} catch (Exception e)
								{
									flag = true;
									
									e.printStackTrace();
									Toast.makeText(NewPayMethod.context, "支付异常!", Toast.LENGTH_LONG).show();
									System.out.println("支付宝调用异常:" + e.toString());
								}

							}
						};

						payThread.start();
					} catch (Exception e)
					{
						flag = true;
						Toast.makeText(NewPayMethod.context, "支付异常!", Toast.LENGTH_LONG).show();
					}
					// The dialog is dismissed as soon as the thread starts, not when Alipay
					// finishes.
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
					break;
			}
			super.handleMessage(msg);
		}

	};

	// 支付宝支付,通知结果
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * TextUtils.equals also accepts null, so a null status falls through to the failure branch.
	 */
	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("unused")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SDK_PAY_FLAG:
				{
					// Only the status string of the parsed result drives the branches below.
					PayResult payResult = new PayResult((String) msg.obj);

					String result = payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					if (TextUtils.equals(resultStatus, "9000"))
					{
						Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(context, PayResultActivity.class);
						// The extra carries the context's toString text, not the context itself.
						intent.putExtra("context", context.toString());
						context.startActivity(intent);

					} else if (TextUtils.equals(resultStatus, "8000"))
					{
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else
					{
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

					}

					break;
				}
				// Shows whatever object the message carries.
				case SDK_CHECK_FLAG:
				{
					Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
			}
		};
	};

	/**
	 * One constructor is used by each entry point, so a given instance fills either
	 * PhoneNo/OrderID/DeviceID or date.
	 */
	class MyAsync extends AsyncTask<Void, Void, String>
	{
		String PhoneNo;
		String OrderID;
		String DeviceID;
		String Type;
		String date;
		Context context;
		String buyType;

		public MyAsync(String Phone, String orderID, String deviceID, String type, Context context,String buyType)
		{
			PhoneNo = Phone;
			OrderID = orderID;
			DeviceID = deviceID;
			Type = type;
			this.context = context;
			this.buyType = buyType;
		}

		public MyAsync(String Type, String date, Context context,String buyType)
		{
			this.Type = Type;
			this.date = date;
			this.context = context;
			this.buyType = buyType;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is stored in the static field so that handler can dismiss it. A later
			// call replaces the reference.
			dialog = ProgressDialog.show(context, context.getResources().getString(R.string.app_tip),
					context.getResources().getString(R.string.getting_prepayid));
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// buyType picks the source of result. For example, "Estate" copies date unchanged. Any
			// other value leaves the previous result in place, which starts as "".
			if (buyType.equals("carserve")) {
				result = AccessInterface.GetAppPayParams(PhoneNo, OrderID, Type, DeviceID);
			}else if (buyType.equals("shopping")) {
				//hanelife订单支付
				result = AccessInterface.GetEbuyAppPayParams(PhoneNo, OrderID, Type, DeviceID);
			}else if (buyType.equals("Estate")) {
				//物业费支付
				result = date;
			}
			Log.e("123", result);

			// Posting the type code makes the JSON parsing and SDK launch run on handler's thread.
			// A type outside "1" to "3" posts nothing.
			if (Type.equals("3")) // 如果是微信支付
			{
				handler.sendEmptyMessage(3);
			} else if (Type.equals("2"))// 如果是银联支付
			{
				handler.sendEmptyMessage(2);
			} else if (Type.equals("1"))
			{
				handler.sendEmptyMessage(1);
			}

			// The return value is ignored, and onPostExecute does no further work.
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

		}

	}
}
