/*
 * Shows and edits the signed-in user's profile. On create, the fields are filled from the locally
 * cached UserInfo, and then a "getUserInfo" remote call refreshes that cache and fills the screen
 * again. Sex and birthday edits are written straight into the info field. The avatar goes from
 * camera or gallery to a crop step, and the result is kept as JPEG bytes in headimgBytes. Submit
 * checks the text fields, sends everything through "setUserInfo", caches the server's reply and
 * leaves the screen on success.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.comp.CommAsyncTask;
import cn.meltavo.acerdoctor.util.ToolsUtil;
import cn.meltavo.acerdoctor.view.CircleImageView;
import cn.meltavo.acerdoctor.vo.UserInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.renvotec.view.wheelview.JudgeDate;
import com.renvotec.view.wheelview.ScreenInfo;
import com.renvotec.view.wheelview.WheelMain;
import com.renvotec.view.widget.ActionSheetDialog;
import com.renvotec.view.widget.MyAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The activity is itself the click listener for every interactive view, and onClick dispatches on
 * the view id.
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText nameEt;
	private EditText mobileEt;
	
	private EditText provinceTv;
	private EditText cityTv;
	private EditText addressTv;
	/**
	 * JPEG bytes of the avatar picked and cropped on this screen. It stays null until then and is
	 * sent as "headimgurl" on submit only when non-empty.
	 */
	private byte [] headimgBytes;
	private Button btnBirthday;
	private Button btnSex;
	/**
	 * The profile on screen, which the click handlers read and change. Each updateView call
	 * replaces it with the cached copy.
	 */
	private UserInfo info;
	
	private CircleImageView logoIv;
	private TextView topTitle;
	private Button   btnReturn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account_info);
		// initView runs first so that every view exists by the time the remote reply calls
		// updateView.
		initView();
		getUserInfo();
	}
	
	private void initView(){
		topTitle = (TextView)findViewById(R.id.top_title);
		btnReturn = (Button)findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		
		topTitle.setText("个人信息");
		
		nameEt = (EditText)findViewById(R.id.account_user_username_tv);
		mobileEt = (EditText)findViewById(R.id.account_user_mobile_tv);
		provinceTv = (EditText)findViewById(R.id.account_user_province_tv);
		cityTv = (EditText)findViewById(R.id.account_user_city_tv);
		addressTv = (EditText)findViewById(R.id.account_user_address_tv);
		btnSex = (Button)findViewById(R.id.account_user_sex_btn);
		btnBirthday= (Button)findViewById(R.id.account_user_birthday_btn);
		logoIv  = (CircleImageView)findViewById(R.id.account_user_logo_iv);
		logoIv.setOnClickListener(this);
		btnBirthday.setOnClickListener(this);
		btnSex.setOnClickListener(this);
		this.findViewById(R.id.account_user_submit_btn).setOnClickListener(this);
		
		// Fills the fields from the cache at once, so the screen shows data while the remote
		// refresh is still running.
		updateView();
	}
	
	/**
	 * Keeps the bytes for submit and decodes them for display. A null argument is ignored, leaving
	 * both the image and the stored bytes as they were.
	 */
	private void modifyLogo(byte [] imageBytes){
		if(imageBytes != null){
			headimgBytes = imageBytes;
			logoIv.setImageBitmap(ToolsUtil.bytes2Bitmap(imageBytes));
		}
	}
	
	
	private void updateView(){
		// Reads the cache on every call, so after getUserInfo stores a fresh copy this call picks
		// it up.
		info = ToolsUtil.getUserInfo(thisActivity);
		if(info != null){
			mobileEt.setText(info.mobile);
			nameEt.setText(info.nickname);
			provinceTv.setText(info.province);
			cityTv.setText(info.city);
			addressTv.setText(info.address);
			// Sex code 2 shows the female icon, and any other value shows the male icon.
			if(info.sex == 2){
				btnSex.setBackgroundResource(R.drawable.icon_sex_fileman);
			}else{
				btnSex.setBackgroundResource(R.drawable.icon_sex_man);
			}
			// A missing or empty birthday leaves the button with its layout text.
			if(info.birthday != null && info.birthday.length() != 0){
				btnBirthday.setText(info.birthday);
			}
			
			// Locally picked image bytes win over the server URL. The profile fetched at start may
			// answer after an avatar was picked, and this keeps the new, unsaved avatar on screen.
			if(this.headimgBytes != null && this.headimgBytes.length != 0){
				modifyLogo(headimgBytes);
			}else if(info.headimgurl != null && info.headimgurl.length() != 0){
				// Decode size for the server avatar, 120 dp converted to pixels for this screen.
				int wh = ToolsUtil.dip2px(thisActivity, 120);
				ImageOptions imageOptions = new ImageOptions.Builder()
						.setIgnoreGif(false)
						.setSize(wh, wh)
						.build();
				// The image loads asynchronously. On failure or cancel the callbacks do nothing,
				// so the current image stays.
				x.image().loadDrawable(info.headimgurl, imageOptions, new Callback.CommonCallback<Drawable>() {
					@Override
					public void onSuccess(Drawable drawable) {
						if(null != drawable){
							logoIv.setImageDrawable(drawable);
						}
					}
					@Override
					public void onError(Throwable throwable, boolean b) {
					}
					@Override
					public void onCancelled(Callback.CancelledException e) {
					}
					@Override
					public void onFinished() {
					}
				});
			}
		}
	}
	/**
	 * 重新请求个人信息，更新本地个人信息缓存
	 */
	private void getUserInfo(){
		 // Takes the userId from the cached profile. This local hides the info field inside this
		 // method.
		 UserInfo info = ToolsUtil.getUserInfo(thisActivity);
		 ParamMap params = new ParamMap();
		 params.put("userId", info.userId);
		 params.put("flag", 1);
		 new CommAsyncTask(thisActivity, "getUserInfo", new RemoteAsyncTask.TaskFinishedListener() {

			@Override
			public void onFinished(ParamMap param) {
				// A reply without a "user" entry leaves both the cache and the screen unchanged.
				if(param != null && param.containsKey("user")){
					ParamMap data = (ParamMap)param.get("user");
					UserInfo info = new UserInfo();
					info.loadFromServerData(data);
					// The cache is written before updateView because updateView reads the cache,
					// not this object.
					ToolsUtil.setUserInfo(thisActivity,info);
					updateView();
				}
			}

			@Override
			public void onError(String err) {
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean onPre() {
				return true;
			}
		}).execute(params);
	}
	
	@Override
	public void onBackPressed() {
		// When this activity runs embedded as a child of another activity, back is passed to the
		// parent so the host handles it.
		if(this.getParent() != null){
			this.getParent().onBackPressed();
		}else{
			super.onBackPressed();
		}
	}
	
	private WheelMain wheelMain;
	/**
	 * Parses the stored birthday in the same yyyy-MM-dd pattern that JudgeDate checks below.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
    /**
     * 弹出 出生日期选择控件 Dialog
     */
    private void showBirthdayDialog(){
    	View timePickerView = LayoutInflater.from(this).inflate(R.layout.diy_timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timePickerView);
        // The wheel gets the screen height before it is initialised.
        wheelMain.screenheight = screenInfo.getHeight();
        String time = info.birthday;
        Calendar calendar = Calendar.getInstance();
        // A missing or malformed birthday leaves the calendar at today. For example, "1990-05-17"
        // gives year 1990, month 4 (Calendar months start at zero) and day 17.
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                Date date = dateFormat.parse(time);
                calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        wheelMain.initDateTimePicker(year, month, day);
        // Cancel has an empty handler, so info.birthday keeps its previous value.
        MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle("选择生日").setView(timePickerView).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        
        dialog.setPositiveButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changes only the in-memory profile. The server sees the new date only when the
				// user submits.
				info.birthday = wheelMain.getTime();
				btnBirthday.setText(info.birthday);
			}
		});
       dialog.show();
    }
    
    /**
     * 保存用户信息
     */
	private void setUserInfo(){
		// The checks run in field order and stop at the first failure, so only one toast appears
		// per attempt.
		String nickName = nameEt.getText().toString();
		if(nickName == null || nickName.length() == 0){
			Toast.makeText(thisActivity, "用户昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String mobileStr = mobileEt.getText().toString();
		if(mobileStr == null || mobileStr.length() == 0){
			Toast.makeText(thisActivity, "用户手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!ToolsUtil.IsPhoneNumber(mobileStr)){
			Toast.makeText(thisActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		String provinceStr = provinceTv.getText().toString();
		if(provinceStr == null || provinceStr.length() == 0){
			Toast.makeText(thisActivity, "省份不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String cityStr = cityTv.getText().toString();
		if(cityStr == null || cityStr.length() == 0){
			Toast.makeText(thisActivity, "城市不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String addressStr = addressTv.getText().toString();
		if(addressStr == null || addressStr.length() == 0){
			Toast.makeText(thisActivity, "详细地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the nickname is copied back into info. The other text fields go into the request
		// only.
		this.info.nickname=nickName;
		ParamMap params = new ParamMap();
		params.put("userId", this.info.userId);
		params.put("nickname", nickName);
		params.put("mobile", mobileStr);
		params.put("province", provinceStr);
		params.put("city", cityStr);
		params.put("address", addressStr);
		// Sex and birthday come from info, where the sex toggle and the birthday dialog store
		// their edits.
		params.put("sex", info.sex);
		params.put("birthday", info.birthday);
		if(headimgBytes != null && headimgBytes.length != 0){
			params.put("headimgurl", headimgBytes);
		}
		dialog.show();
		new CommAsyncTask(thisActivity, "setUserInfo", new RemoteAsyncTask.TaskFinishedListener() {

			@Override
			public void onFinished(ParamMap param) {
				// A missing status reads as 0. Any status other than 1 hides the dialog and keeps
				// the user on this screen without a message.
				int status = param.getInt("status", 0);
				if(dialog != null){
					dialog.hide();
				}
				if(status == 1){
					// The profile returned by the server replaces the cache, so later reads see
					// the saved values.
					ParamMap infoPm = (ParamMap)param.get("data");
					UserInfo user = new UserInfo();
					user.loadFromServerData(infoPm);
					ToolsUtil.setUserInfo(thisActivity, user);
					ToolsUtil.hideInput(thisActivity);
					// Leaves through onBackPressed, so an embedded screen hands control back to
					// its parent.
					onBackPressed();
				}
			}

			@Override
			public void onError(String err) {
				if(dialog != null){
					dialog.hide();
				}
				Toast.makeText(thisActivity, err, Toast.LENGTH_SHORT).show();
				Log.i("setUserInfo", "------------------err = "+ err);
			}

			@Override
			public boolean onPre() {
				return true;
			}
		}).execute(params);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showPickPhotoDialog(){
		new ActionSheetDialog(thisActivity).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("用相机更换头像", ActionSheetDialog.SheetItemColor.Blue,
			new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// The camera writes the full photo to a fixed file in the external storage
					// root. onActivityResult later reads back the same path.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/acer_doctor_temp.jpg")));
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
				}
	        }).addSheetItem("去相册选择头像", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							 Intent intent = new Intent(Intent.ACTION_PICK, null);
							 intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
							 startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
						}
					}).show();
	}
	
	/**
	 * Request codes for the three avatar steps. They only need to differ from one another.
	 */
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery (1) or camera (2) leads to the crop step (3), and its result reaches
		// setPicToView.
		switch (requestCode) {
		// 如果是直接从相册获取
			case PHOTO_PICKED_WITH_DATA:
				// The gallery branch does not check resultCode and relies on data being non-null
				// before it starts cropping.
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			// 如果是调用相机拍照时
			case CAMERA_REQUEST_CODE:
				// Cropping starts on the temp file only when the camera took a photo.
				if (resultCode == RESULT_OK) {
					File temp = new File(Environment.getExternalStorageDirectory() + "/acer_doctor_temp.jpg");
					startPhotoZoom(Uri.fromFile(temp));
				}
				break;
				// 取得裁剪后的图片
			case PHOTO_REQUEST_CUT:
				if (data != null) {
					setPicToView(data);
				}
				break;
		}
		// The base class is called for every request code, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	 public void startPhotoZoom(Uri uri) {
	  // Asks a crop activity for a square image sized to account_logo_size. Because return-data is
	  // true, the bitmap comes back inline in the "data" extra and is not saved to a file.
	  Intent intent = new Intent("com.android.camera.action.CROP");
	  intent.setDataAndType(uri, "image/*");
	  // 设置裁剪
	  intent.putExtra("crop", "true");
	  // aspectX aspectY 是宽高的比例
	  intent.putExtra("aspectX", 1);
	  intent.putExtra("aspectY", 1);
	  // outputX outputY 是裁剪图片宽高
	  intent.putExtra("outputX", res.getDimensionPixelSize(R.dimen.account_logo_size));
	  intent.putExtra("outputY", res.getDimensionPixelSize(R.dimen.account_logo_size));
	  intent.putExtra("return-data", true);
	  startActivityForResult(intent, PHOTO_REQUEST_CUT);
	 }
	
	 /**
	  * A result without a "data" bitmap leaves the avatar unchanged. Otherwise the bitmap is
	  * compressed to JPEG at quality 60, and those bytes become headimgBytes.
	  */
	 private void setPicToView(Intent picdata) {
		 Bundle extras = picdata.getExtras();
		 if (extras != null && extras.getParcelable("data") != null) {
			 Bitmap photo = (Bitmap) extras.getParcelable("data");
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();   
			 photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);   
			 byte[] bitmapBytes = baos.toByteArray();
			 modifyLogo(bitmapBytes);
		 }
	 }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.account_user_logo_iv:
			showPickPhotoDialog();
			break;
		case R.id.account_user_birthday_btn:
			showBirthdayDialog();
			break;
		case R.id.account_user_sex_btn:
			// Toggles between 2 and 1, so any value other than 2 becomes 2. Only the in-memory
			// profile and the icon change until submit.
			if(info.sex == 2){
				info.sex = 1;
				btnSex.setBackgroundResource(R.drawable.icon_sex_man);
			}else{
				info.sex = 2;
				btnSex.setBackgroundResource(R.drawable.icon_sex_fileman);
			}
			break;
		case R.id.account_user_submit_btn:
			setUserInfo();
			break;
			
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}
}
