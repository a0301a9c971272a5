/*
 * Collects the profile of a newly registered user (nickname, sex, birthday and a head photo) and
 * posts it to the account service. The phone number and password arrive as intent extras from the
 * earlier registration screen. The birthday comes from a managed date dialog. The photo comes from
 * a camera or gallery pick followed by a square crop, whose results return through
 * onActivityResult by request code into photoHeader. A submit that returns Code above zero, or a
 * tap on skip, finishes the earlier login and registration screens and this one; only the submit
 * path then opens MainActivity.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.ImageUtil;
import com.obnorio.hanetong.main.MainActivity;
import com.obnorio.hanetong.web_service.AjaxHandler;
import com.obnorio.hanetong.web_service.RSA;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterNextActivity extends Activity implements View.OnClickListener {
	/**
	 * Camera captures are written here as image.jpg, and cropped results are saved back to the
	 * same path, so each new photo replaces the last one.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private ImageButton sex_male, sex_female;
	private TextView back, shengRi, jump;
	/**
	 * Only used to seed the date dialog with today's date.
	 */
	private Calendar c = null;
	/**
	 * sex holds "0" for male and "1" for female, set by the two toggle handlers. year, mouth and
	 * day are the zero-padded parts set by onDateSet. shengStr is reread from the birthday view on
	 * submit.
	 */
	private String year = "", mouth = "", day = "", sex = "0", shengStr = "",
			phone = "", password = "", imgStr = "", nicheng = "";
	private Button ok;
	private EditText name;
	private ProgressDialog progressDialog;
	private ImageView header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_next);
		// Dialogs and toasts below use this field, so it must be set before any of them run.
		context = this;
		Intent intent = getIntent();
		phone = intent.getStringExtra("PhoneNo");
		password = intent.getStringExtra("password");
		
		sex_male = (ImageButton) findViewById(R.id.sex_male);
		sex_female = (ImageButton) findViewById(R.id.sex_female);
		back = (TextView) findViewById(R.id.cancle_btn_re_next);
		jump = (TextView) findViewById(R.id.jump);
		name = (EditText) findViewById(R.id.name_person);
		shengRi = (TextView) findViewById(R.id.shengri);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// Prefilled with today's date in the same yyyy-MM-dd form that onDateSet writes, so the
		// field already holds a value at submit.
		shengRi.setText(str);

		ok = (Button) findViewById(R.id.re_next_ok);
		header = (ImageView) findViewById(R.id.header);

		back.setOnClickListener(this);
		shengRi.setOnClickListener(this);
		ok.setOnClickListener(this);
		jump.setOnClickListener(this);
		header.setOnClickListener(this);
	}

	/**
	 * Click handler that takes a View and is not registered in onCreate; it swaps both icons to
	 * show female as selected and sets sex to "1".
	 */
	public void sex_female(View v) { // 点击性别
		sex_female.setImageResource(R.drawable.famale_click);
		sex_male.setImageResource(R.drawable.male);
		sex = "1";
	}

	/**
	 * Mirror of sex_female: it shows male as selected and restores the default "0".
	 */
	public void sex_male(View v) { // 点击性别
		sex_female.setImageResource(R.drawable.famale);
		sex_male.setImageResource(R.drawable.male_click);
		sex = "0";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) 
		{
			case R.id.cancle_btn_re_next:
				finish();
				break;
			case R.id.shengri:
				// showDialog routes id 2 to onCreateDialog; the activity caches the dialog after
				// the first call, so later taps reopen the same picker.
				this.showDialog(2);
				break;
			
			case R.id.header:
				doPickPhotoAction();
				break;
				
			case R.id.re_next_ok: // 点击确定完成注册信息
				sendMess();
				break;
			case R.id.jump: // 点击直接跳过
				CloseActivity();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks run in order: network, phone, nickname, birthday, photo. The first failure shows a
	 * toast and nothing is sent; only when every check passes is the photo encoded and the profile
	 * posted.
	 */
	private void sendMess() {
		if(!CheckInternet.IsHaveInternet(this))  
		{
			Toast.makeText(getApplicationContext(),
					R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
		}
		else		
		{
			nicheng = name.getText().toString();
			if (phone.equals("")) 
			{
				Toast.makeText(context, R.string.telephone_null,
						Toast.LENGTH_LONG).show();
			} 
			else if (nicheng.equals("")) 
			{ // 判断是否有昵称
				Toast.makeText(context, "请先输入你的昵称", Toast.LENGTH_LONG).show();
			} 
			else 
			{
				shengStr = shengRi.getText().toString().trim();
				if (shengStr.equals("")) 
				{ // 判断是否有生日
					Toast.makeText(context, "请先输入你的生日", Toast.LENGTH_LONG).show();
				} 
				else if(photoHeader==null)
				{
					Toast.makeText(context, "请先选择头像", Toast.LENGTH_LONG).show();
				}
				else 
				{
					try {

						// The enclosing branch already rules out a null photoHeader here; 80 is
						// the quality passed to ImageUtil.bitmaptoString.
						if(photoHeader!=null)
							imgStr = ImageUtil.bitmaptoString(photoHeader, 80); 

						Map<String, String> return_map = sendPersonInfo(phone,
								nicheng, sex, shengStr, imgStr, context); // 调用发送信息的方法
						// If sendPersonInfo caught an error, return_map is empty, so
						// get("Message") is null and toString throws into the catch below. That
						// catch toasts the exception text after sendPersonInfo's own no-network
						// toast.
						Toast.makeText(getApplicationContext(),
								return_map.get("Message").toString(),
								Toast.LENGTH_LONG).show();

						// Code is a numeric string and any value above zero counts as success. For
						// example, "1" leads to MainActivity, while "0" or "-1" leaves the user
						// here to retry.
						if (Integer
								.valueOf(return_map.get("Code").toString()) > 0) { // 成功
							CloseActivity(); // 关闭前面三个activity
							Intent intent = new Intent(this, MainActivity.class);
							startActivity(intent);
						}
					} 
					catch (Exception e) 
					{
						Toast.makeText(getApplicationContext(), e.toString(),
								Toast.LENGTH_LONG).show();
					}

				}
			}
		}
	}

	// 关闭之前所有的界面
	public void CloseActivity() {
		// Each earlier screen exposes a static instance; the null checks skip any that are absent,
		// and this activity finishes last.
		if (ForgetPwdActivity.instance != null) {
			ForgetPwdActivity.instance.finish();
		}
		if (LoginActivity.instance != null) {
			LoginActivity.instance.finish();
		}
		if (RegisterActivity.instance != null) {
			RegisterActivity.instance.finish();
		}
		finish();
	}

	private Context context;

	/**
	 * Returns a map holding the response's Code and Message. On any exception it shows a
	 * no-network toast and returns the map empty, so callers must expect missing keys.
	 */
	public Map<String, String> sendPersonInfo(String PhoneNo, String nicheng,
			String sex, String sheng, String img, Context context) {

		// 返回的map
		Map<String, String> return_map = new HashMap<String, String>();
		try {
			String[] arr = new String[] { "PhoneNo".toLowerCase(),
					"Sex".toLowerCase(), "Nickname".toLowerCase(),
					"Birthday".toLowerCase() };
			// Sorting gives the signed order birthday, nickname, phoneno, sex, whatever order the
			// keys were listed in.
			Arrays.sort(arr);

			AjaxHandler ajxaManager = new AjaxHandler(
					"http://203.0.113.10:8006/Account/ChangeUserInfo/",
					"utf-8");
			Map<String, String> map = new HashMap<String, String>();

			map.put("PhoneNo".toLowerCase(), PhoneNo);
			map.put("Sex".toLowerCase(), sex);
			map.put("Nickname".toLowerCase(), nicheng);
			map.put("Birthday".toLowerCase(), sheng);
			String temp_sign = "";
			// Each non-null entry is appended as key=value&. For example, birthday 1990-03-05,
			// nickname Tom, phone 123, sex 0 gives
			// "birthday=1990-03-05&nickname=Tom&phoneno=123&sex=0&", trailing & included.
			for (int i = 0; i < arr.length; i++) {
				if (map.get(arr[i]) != "" && map.get(arr[i]) != null)
					temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
			}

			map.put("sign", RSA.encrypt(temp_sign)); // 签名

			// The head photo is added after the signature is computed, so it is sent but not
			// covered by sign.
			map.put("HeadPortrait".toLowerCase(), img);

			String result = ajxaManager.post(map);
			JSONObject jsonObject = new JSONObject(result);
			// The reply's code field is itself a JSON string, so it is parsed a second time to
			// reach Code and Message.
			JSONObject json = new JSONObject(jsonObject.getString("code"));
			return_map.put("Code", json.getString("Code"));
			return_map.put("Message", json.getString("Message"));

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),	R.string.noNetWork, Toast.LENGTH_LONG).show();
		}

		return return_map;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
			case 2:
				// The Calendar is fetched when the dialog is built, so the picker opens at the
				// date of its first creation.
				c = Calendar.getInstance();
				dialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker datePicker,
									int selectedYear, int selectedMonth,
									int selectedDay) {
								year = "" + selectedYear;

								// DatePicker months are zero-based, hence the +1, and month and
								// day are padded to two digits. For example, year 1990, month
								// index 2 and day 5 become 1990-03-05.
								if (selectedMonth + 1 < 10) {
									mouth = "0" + (selectedMonth + 1);
								} else {
									mouth = String.valueOf(selectedMonth + 1);
								}
								if (selectedDay < 10) {
									day = "0" + selectedDay;
								} else {
									day = String.valueOf(selectedDay);
								}
								shengStr = selectedYear + "-" + mouth + "-"
										+ day;
								shengRi.setText(shengStr);
							}
						}
						, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				break;
		}
		return dialog;
	}
	/******************************************更换头像*******************************************/
	private Bitmap changeHeaderBitmap,photoHeader;
	private File mCurrentPhotoFile;
	/**
	 * Offers a two-item list under a light-themed context. Index 0 takes a photo, but only when
	 * external storage is mounted, because the capture is written there; index 1 picks from the
	 * gallery. Choosing an item dismisses the dialog before launching anything.
	 */
	private void doPickPhotoAction() 
	{
		
			Context dialogContext = new ContextThemeWrapper(context,
					android.R.style.Theme_Light);
			String cancel = "取消";
			String[] choices = { getString(R.string.photo),
					getString(R.string.gallery) };
			ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
					android.R.layout.simple_list_item_1, choices);
	
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					dialogContext);
			builder.setTitle(R.string.set_header);
			builder.setSingleChoiceItems(adapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0: {
								final String state = Environment
										.getExternalStorageState();
								if (Environment.MEDIA_MOUNTED.equals(state)) {
									doTakePhoto();
								} else {
									Toast.makeText(context,
											R.string.NotFoundSD,
											Toast.LENGTH_LONG).show();
								}
								break;
							}
							case 1:
								doPickPhotoFromGallery();
								break;
	
							default:
								break;
							}
						}
					});
			builder.setNegativeButton(cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
	
			builder.create().show();
		
	}
	
	/**
	 * Distinct request codes let onActivityResult tell apart the camera capture, the gallery pick
	 * and the crop step that follows each.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int CAMERA_REQUEST_CUT = 3033;
	/**
	 * Creates the camera folder if needed, then asks the camera app to write its full image to
	 * image.jpg there. The file is kept in mCurrentPhotoFile for the crop step; a missing camera
	 * app ends in a toast.
	 */
	protected void doTakePhoto() {
		try {

			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, "image.jpg");// 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera write the image to this file URI instead of returning it
		// in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	protected void doPickPhotoFromGallery() {
		try {
			// 打开相册选择图片
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getPhotoPickIntent() {
		// ACTION_PICK is limited to image types; the result carries the chosen image's URI in
		// getData.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving photoHeader and the header view as they
		// were.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// A gallery pick hands the chosen URI to crop, whose result comes back as
		// PHOTO_REQUEST_CUT.
		case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
			if (data != null) {
				final Uri uri = data.getData();
				crop(uri);
			}
			break;

		case CAMERA_WITH_DATA:// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
			// The capture was written to mCurrentPhotoFile rather than returned, so that file is
			// the one cropped next.
			doCropPhoto(mCurrentPhotoFile);
			break;

		case CAMERA_REQUEST_CUT: // 捕获图片
			// The crop asked for return-data, so the 100x100 bitmap is expected in the extras
			// under "data"; a URI result is reported as a failure instead.
			final Uri uri = data.getData();
			if (uri == null) {
				final Bundle bundle = data.getExtras();
				if (bundle != null) {
					photoHeader = (Bitmap) bundle.get("data");

					// The oval version is only for display; the square bitmap is what sendMess
					// uploads and what is saved over the camera file.
					header.setImageBitmap(ImageUtil.toOvalBitmap(photoHeader));
					ImageUtil.savePhotoToSDCard(Environment
							.getExternalStorageDirectory()
							+ "/DCIM/Camera", "image.jpg", photoHeader);
				} else {
					Toast.makeText(context, "err****", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, R.string.photoPickerNotFoundText,
						Toast.LENGTH_LONG).show();
			}
			break;
		case PHOTO_REQUEST_CUT: // 从相册中捕获图片

			try {
				// A missing extra leaves photoHeader null, so sendMess keeps asking for a head
				// photo; exceptions are only printed.
				photoHeader = data.getParcelableExtra("data");

				if (photoHeader != null) {
					header.setImageBitmap(ImageUtil.toOvalBitmap(photoHeader));
					ImageUtil.savePhotoToSDCard(Environment
							.getExternalStorageDirectory()
							+ "/DCIM/Camera", "image.jpg", photoHeader);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Requests a 1:1 crop scaled to 100x100 JPEG, with the bitmap returned in the result extras
	 * because of return-data.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Any exception here, including no app handling the crop action, ends in the photo-picker
	 * toast.
	 */
	protected void doCropPhoto(File f) {
		try {
			// Launch gallery to crop the photo
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, CAMERA_REQUEST_CUT);
		} catch (Exception e) {
			Toast.makeText(context, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The same square 100x100 crop as crop(), but without the outputFormat and noFaceDetection
	 * extras.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		return intent;
	}
/******************************************更换头像*******************************************/
}
