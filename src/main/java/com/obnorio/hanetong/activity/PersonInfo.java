/*
 * Shows and edits the user's profile. onCreate parses a JSON string from the launching intent,
 * fills in the avatar, sex, nickname and birthday, and routes clicks on six views to onClick. The
 * nickname, sex and date dialogs change only the on-screen text views. The avatar goes from camera
 * or gallery to a crop activity, and the results come back to onActivityResult by request code,
 * which sets photoHeader. SaveInfo reads the text views and photoHeader back, adds the phone
 * number from the "LoginInfo" preferences, sends everything through
 * AccessInterface.ChangeUserInfo, and closes the screen only on a positive Code.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.ImageUtil;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo extends Activity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they must stay
	 * distinct from each other.
	 */
	private static final int CAMERA_REQUEST_CUT = 3033;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Folder for the camera's output file, fixed once when the class loads.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Crop request code for gallery images; CAMERA_REQUEST_CUT is the crop code for camera shots.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;

	/** 修改头像 */
	public RelativeLayout Photo_Selection = null;
	public RelativeLayout Sex_Selection = null;// 选择性别
	public RelativeLayout Name_Edit = null;// 编辑昵称
	public RelativeLayout birthday_selection = null;//选择出生日期

	public TextView Sex = null;
	public TextView Nick = null;
	public TextView birthday = null;

	private ImageView HeaderImage = null;
	private ImageView Back = null;

	private Button Save_Info = null;

	/**
	 * Set by doTakePhoto before the camera starts, and read by onActivityResult to hand the same
	 * file to the crop step.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Unrounded avatar that SaveInfo encodes; HeaderImage only shows a rounded copy of it.
	 */
	private Bitmap photoHeader = null;// 头像
	
	/**
	 * The date picker listener fills the fields from here through shengStr; the birthday view's
	 * text is what gets saved.
	 */
	private Calendar c = null;
	private String year = "";
	private String mouth = "";
	private String day = "";
	private String shengStr = "";
	
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);

		// 接收上一页面传值
		String Person_Info = this.getIntent().getStringExtra("Person_Info");

		HeaderImage = (ImageView) findViewById(R.id.PersonInfo_header);
		Sex = (TextView) findViewById(R.id.Sex);
		Sex_Selection = (RelativeLayout) findViewById(R.id.Sex_Selection);
		birthday_selection = (RelativeLayout) findViewById(R.id.birthday_selection);
		Photo_Selection = (RelativeLayout) findViewById(R.id.Photo_Selection);
		Name_Edit = (RelativeLayout) findViewById(R.id.Name_Edit);
		Back = (ImageView) findViewById(R.id.back);
		Nick = (TextView) findViewById(R.id.Nick);		
		birthday = (TextView) findViewById(R.id.birthday);
		
		// Shows today's date as yyyy-MM-dd by default; a birthday in the JSON replaces it below.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间    
		String dateText = formatter.format(curDate);
		birthday.setText(dateText);

		Save_Info = (Button) findViewById(R.id.save_info);

		// Dialogs and Toasts use this later, so it must be set before any click can fire.
		context = PersonInfo.this;
		// 解析json并填充页面
		try {
			// Expects {"data":[{HeadPortrait, Sex, Nickname, Birthday, ...}]}; a missing key or
			// bad input throws, and filling stops at that point but keeps the fields set before
			// it.
			JSONObject jsonObject = new JSONObject(Person_Info);
			JSONObject jsonObject2 = jsonObject.getJSONArray("data")
					.getJSONObject(0);
			String PhotoData = jsonObject2.getString("HeadPortrait");
			// Every space becomes '+' before the text is decoded into a bitmap.
			PhotoData = PhotoData.replace(" ", "+");
			// An empty value leaves the layout's default image in place and photoHeader null.
			if (!PhotoData.toString().trim().equals("")) {
				// Keeps the unrounded bitmap so that an unchanged avatar is sent back as it is on
				// save.
				photoHeader = ImageUtil.getBitmapFromByte(PhotoData);
				HeaderImage.setImageBitmap(ImageUtil
						.toRoundBitmap(ImageUtil.getBitmapFromByte(PhotoData)));
			}

			// "False" shows 男 and "True" shows 女; SaveInfo maps these labels back to "0" and "1".
			// Any other value leaves the layout text.
			if (jsonObject2.getString("Sex").toString().trim()
					.equals("False")) {
				Sex.setText("男");
			} else if (jsonObject2.getString("Sex").toString().trim()
					.equals("True")) {
				Sex.setText("女");
			}

			Nick.setText(jsonObject2.getString("Nickname").toString().trim());
						
			String temp_birthday = jsonObject2.getString("Birthday").toString().trim();
			if(!temp_birthday.equals("")){
				// Keeps the part before the first space, turns '/' into '-', and pads month and
				// day to two digits. For example, "1990/3/7 0:00:00" becomes ["1990","3","7"] and
				// then "1990-03-07". Fewer than three parts throws, and the generic catch swallows
				// it.
				String[] temp_birth = temp_birthday.split(" ")[0].replace("/", "-").split("-");
				if(temp_birth[1].length() < 2){
					temp_birth[1] = "0" + temp_birth[1];
				}
				if(temp_birth[2].length() < 2){
					temp_birth[2] = "0" + temp_birth[2];
				}
				birthday.setText(temp_birth[0] + "-" + temp_birth[1] + "-" + temp_birth[2]);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
		}

		// Listeners are attached after the try block, so the screen stays usable even when parsing
		// fails.
		Photo_Selection.setOnClickListener(this);
		Sex_Selection.setOnClickListener(this);
		birthday_selection.setOnClickListener(this);
		Save_Info.setOnClickListener(this);
		Name_Edit.setOnClickListener(this);
		Back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save_info:
			SaveInfo();
			break;
		case R.id.Photo_Selection:
			doPickPhotoAction();
			break;
		case R.id.Sex_Selection:
			SelectSex();
			break;
		case R.id.Name_Edit:
			EditName();
			break;
		case R.id.birthday_selection:
			// showDialog calls onCreateDialog(2) only the first time and reuses the dialog after
			// that, so the picker starts at today's date only on its first opening.
			showDialog(2);
			break;
		}
	}

	// 设置昵称
	private void EditName() {
		// On OK the typed text, even if empty, replaces Nick; Cancel changes nothing.
		LayoutInflater factory = LayoutInflater.from(PersonInfo.this);
		final View textEntryView = factory.inflate(R.layout.edit_name, null);

		AlertDialog dialog = new AlertDialog.Builder(PersonInfo.this)
				.setTitle("编辑昵称:")
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								EditText Nick_Name = (EditText) textEntryView
										.findViewById(R.id.Edit_Nick);
								Nick.setText(Nick_Name.getText().toString());
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();
	}

	// 保存修改更新个人信息
	private void SaveInfo() {
		try {
			// Any exception in this method, from encoding, the network call or a missing or
			// non-numeric Code, is swallowed, and the screen stays open with no message.
			String HeaderData = ImageUtil.bitmaptoString(photoHeader, 80);// 头像转码

			String SexData = Sex.getText().toString();
			if (SexData.equals("")) {
				SexData = "";
			}
			// Turns the labels set by onCreate and SelectSex into the codes the server uses; any
			// other text is sent unchanged.
			if (SexData.equals("男")) {
				SexData = "0";
			} else if (SexData.equals("女")) {
				SexData = "1";
			}

			SharedPreferences preferences = getSharedPreferences("LoginInfo",
					Context.MODE_PRIVATE);
			// Phone number stored at registration; an empty string if none was saved.
			String PhoneNo = preferences.getString("PhoneNo", "");

			String NameData = Nick.getText().toString();
			if (NameData.equals("")) {
				NameData = "";
			}
			
			String BirthdayData = birthday.getText().toString();

			// The last two arguments are sent as empty strings.
			Map<String, String> temp_Login_Data = AccessInterface
					.ChangeUserInfo(PhoneNo, NameData, SexData, BirthdayData,HeaderData, "",
							"");
			int return_Code = Integer.valueOf(temp_Login_Data
					.get("Code"));
			// A Code of 0 or less keeps the screen open so the user can retry.
			if (return_Code > 0) {
				finish();
			}

		} catch (Exception e) {
		}

	}
	
	/**
	 * Only id 2 builds a dialog, a date picker that starts at the day it was created; other ids
	 * return null.
	 */
	@Override  
    protected Dialog onCreateDialog(int id) {  
        Dialog dialog = null;  
        switch (id) {  
        case 2:  
            c = Calendar.getInstance();  
            dialog = new DatePickerDialog(  
                context,
                new DatePickerDialog.OnDateSetListener() {  
  
                    @Override  
                    public void onDateSet(DatePicker dp, int year,  
                            int month, int dayOfMonth) {  
                        PersonInfo.this.year=year+"";  
                        // month is zero-based, so 1 is added. Month and day are padded to two
                        // digits: month 2 and day 5 give "-03-05", which matches the format from
                        // onCreate.
                        if(month+1<10){  
                            mouth="0"+(month+1);  
                        }else{  
                            mouth=String.valueOf(month+1);  
                        }  
                        if(dayOfMonth<10){  
                            day="0"+dayOfMonth;  
                        }else{  
                            day=String.valueOf(dayOfMonth);  
                        }  
                        shengStr=year+"-"+mouth+"-"+day;                          
                        birthday.setText(shengStr);  
                    }  
                }, c.get(Calendar.YEAR), // 传入年份  
                c.get(Calendar.MONTH), // 传入月份  
                c.get(Calendar.DAY_OF_MONTH) // 传入天数  
                );  
            break;        
        default:  
            break;  
        }  
        return dialog;  
    }  

	// 选择性别
	private void SelectSex() {
		// Choosing an item opens a second confirmation dialog; Sex changes only when it is
		// confirmed.
		final String[] items = getResources().getStringArray(R.array.sex);
		new AlertDialog.Builder(PersonInfo.this).setTitle("请选择性别")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						final String temp_sex = items[which];
						new AlertDialog.Builder(PersonInfo.this)
								.setTitle("性别:" + items[which])
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Sex.setText(temp_sex);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				}).show();
	}

	// 选择头像
	private void doPickPhotoAction() {
		// A light-themed context styles the list. Item 0 takes a photo, but only when external
		// storage is mounted; item 1 opens the gallery.
		Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices;
		choices = new String[2];
		choices[0] = this.getString(R.string.photo);// 拍照
		choices[1] = this.getString(R.string.gallery);// 从相册中选择
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle(R.string.set_header);
		// -1 means no item starts checked; each pick dismisses the dialog before acting.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: {
							// 判断SD卡是否已挂载
							String storageState = Environment
									.getExternalStorageState();
							if (storageState
									.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								Toast.makeText(context, R.string.NotFoundSD,
										Toast.LENGTH_LONG).show();
							}
							break;
						}
						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			// Every shot goes to the same image.jpg, replacing the previous one.
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, "image.jpg");// 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * EXTRA_OUTPUT makes the camera write to f, so the result is read from mCurrentPhotoFile
	 * rather than from the returned intent.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 从相册中取图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();

			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Constructs an intent for picking an image from the gallery.
	 */
	public static Intent getPhotoPickIntent() {
		// Any image type may be picked; the chosen item's Uri comes back in the result data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("tag", "******************");
		// Cancelled or failed results are ignored. A gallery pick goes to crop, a camera shot to
		// doCropPhoto, and both crop results carry the bitmap in the "data" extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {
				Log.v("tag", "----------");
				// 调用Gallery返回的
				if (data != null) {
					Uri uri = data.getData();
					crop(uri);
				}
				break;
			}
			case CAMERA_WITH_DATA: {
				// 调用相机返回的
				doCropPhoto(mCurrentPhotoFile);// 用户点击了从照相机获取
				break;
			}
			case PHOTO_REQUEST_CUT:
				try {
					// A null data intent throws here and is caught below, which leaves the avatar
					// unchanged.
					photoHeader = data.getParcelableExtra("data");
					if (photoHeader != null) {
						Bitmap shape_bt = ImageUtil
								.toRoundBitmap(photoHeader);// 转换成圆型

						HeaderImage.setImageBitmap(shape_bt);
						// The cropped bitmap replaces image.jpg in the camera folder.
						ImageUtil.savePhotoToSDCard(Environment
								.getExternalStorageDirectory()
								+ "/DCIM/Camera", "image.jpg", photoHeader);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CAMERA_REQUEST_CUT:
				Uri uri = data.getData();
				// The camera crop must return its bitmap in the extras; a returned Uri is treated
				// as a failure and only shows a message.
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						photoHeader = (Bitmap) bundle.get("data");
						HeaderImage.setImageBitmap(ImageUtil
								.toRoundBitmap(photoHeader));
						ImageUtil.savePhotoToSDCard(Environment
								.getExternalStorageDirectory()
								+ "/DCIM/Camera", "image.jpg", photoHeader);
					} else {
						Toast.makeText(context, "err****", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(context, R.string.photoPickerNotFoundText,
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	// 拍照后裁剪
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Any failure to start the crop, not only a missing activity, shows the same message.
			startActivityForResult(intent, CAMERA_REQUEST_CUT);
		} catch (Exception e) {
			Toast.makeText(context, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册中取图片后裁剪
	 */
	private void crop(Uri uri) {
		// Asks for a square 100×100 crop returned inline ("return-data"), so the bitmap arrives in
		// the "data" extra under PHOTO_REQUEST_CUT. It also sets the JPEG format and turns off
		// face detection, which getCropImageIntent leaves out.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", "JPEG"); // 图片格式
		intent.putExtra("noFaceDetection", true); // 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// Same square 100×100 inline crop as crop, used for the camera file under
		// CAMERA_REQUEST_CUT.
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

}
