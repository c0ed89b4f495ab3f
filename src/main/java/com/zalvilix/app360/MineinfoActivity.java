/*
 * Shows the signed-in user's name, region, phone and head icon, and lets the user change each one
 * or log out. Clicks start editor, camera, gallery or crop screens for a result, and
 * onActivityResult routes each result by request code to update a label or continue the icon flow.
 * For a new icon the flow is camera or gallery, then crop, then save to headSavePath, then an
 * async upload. The upload reports back through onComplete or onError, which post to a Handler so
 * the dialog, stored login info and toasts are updated on the thread that created the activity.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.adapter.CommonObjectAdapter.CommonAdapterCallBack;
import com.zalvilix.app360.core.JsonParser;
import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.data.db.LocalListData;
import com.zalvilix.app360.data.model.ListViewItem;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.hx.hy.DemoHelper;
import com.zalvilix.app360.ui.view.CommonPopWindowBottom;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.SdUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UploadFileType;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息界面
 * 
 */
@SuppressLint("CutPasteId")
public class MineinfoActivity extends BaseActivity implements
		HttpRequest.OnRequestComplete, TopBar.OnTopbarLeftButtonListener,
		OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; each case in onActivityResult matches one of
	 * them, so they must stay distinct.
	 */
	public static final int BACK_NAME = 1001;
	public static final int BACK_AREA = 1002;// 更改地区的Flag
	public static final int BACK_NUMBER = 1003;// 更改电话的Flag
	public static final int BACK_CAMERA = 1004;// 请求图片路径的code
	public static final int BACK_PHOTO = 1005;// 电话相册返回数据
	private static final int BACK_NUM_CHA = 1006;// 重新绑定手机
	private static final int BACK_TRIM = 1007;
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes.
	 */
	public static final long IMAGE_MAX_SIZE_2MB = 2 * 1024 * 1024;
	private LoginInfo loginInfo;
	private TextView nameTV;
	private TextView addressTV;
	private TextView phoneTV;
	private CircularImageView circularImageView;
	private CommonObjectAdapter objectAdapter;
	private CommonPopWindowBottom popWindowBottom;
	/**
	 * Local file path for this user's head icon, built from the uid. The cropped icon is saved
	 * here before upload, and init() prefers it over the remote URL.
	 */
	private String headSavePath;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private WebView webView;
	/**
	 * Login info must be loaded before init(), because init() fills the labels from it and
	 * headSavePath is derived from its uid.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mineinfo);
	    loginInfo = LoginUtil.getLoginInfo(this);
		headSavePath = SdLocal.getUserHeadIconPath(loginInfo.uid);
		 // 获取到实例
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.build();
		// The loader is initialised here, before init() calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

	    
		init();	
	}

	/**
	 * Wires the top bar and row click listeners to this activity, fills the labels from the stored
	 * login info, and picks the icon source.
	 */
	private void init() {
		TopBar topBar = (TopBar) findViewById(R.id.mineinfoTopBar);
		topBar.setTopbarTitle("个人信息");
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);
		Button logoutButton = (Button) findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(this);
		findViewById(R.id.modification_head_image).setOnClickListener(this);
		findViewById(R.id.modification_nite_name).setOnClickListener(this);
		findViewById(R.id.modification_address).setOnClickListener(this);
		findViewById(R.id.modification_phone_number).setOnClickListener(this);
		findViewById(R.id.modification_psd).setOnClickListener(this);
		
		circularImageView = (CircularImageView) findViewById(R.id.personalIconImageView);
		addressTV = (TextView) findViewById(R.id.old_address);
		// Province and city are joined with no separator, so "A" + "B" is shown as "AB". The
		// BACK_AREA result builds the label the same way.
		addressTV.setText(loginInfo.province + loginInfo.city);
	    nameTV = (TextView) findViewById(R.id.old_name);
		nameTV.setText(loginInfo.name);
		phoneTV = (TextView) findViewById(R.id.mine_info_tele_number);
		phoneTV.setText(loginInfo.loginPhoneNumber);
		
        if(new File(headSavePath).exists()){
        	imageLoader.displayImage("file://" + headSavePath, circularImageView);
        }else{
        	imageLoader.displayImage(LoginUtil.getLoginInfo(this).userIconImageUrl, circularImageView);
        }
		
		webView = (WebView) findViewById(R.id.webView_logout);
	}

	/**
	 * topBar的左按钮监听事件
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * 选择点击事件
	 */
	@Override
	public void onClick(View v) {
		// Every row that changes data goes through startActivityForResult, except the password
		// row, so its result never reaches onActivityResult.
		Intent intent;
		switch (v.getId()) {
		// Builds a fresh adapter and popup on each click, then shows it.
		case R.id.modification_head_image:// 头像更改
			initBottomPop();
			popWindowBottom.showPopWindow();
			break;
		case R.id.modification_nite_name:// 更改姓名
			intent = new Intent(this, ChangeMineInfoActivity.class);
			// The "type" extra selects which field ChangeMineInfoActivity edits: 1 for name, 2 for
			// area, 5 for password.
			intent.putExtra("type", 1);
			startActivityForResult(intent, BACK_NAME);
			break;

		case R.id.modification_address:// 更改地址
			intent = new Intent(this, ChangeMineInfoActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, BACK_AREA);
			break;

		case R.id.modification_phone_number:// 更改电话号码
			intent = new Intent(this, BindTelphoneActivity.class);
			startActivityForResult(intent, BACK_NUM_CHA);
			break;
		case R.id.modification_psd:// 更改密码
			intent = new Intent(this, ChangeMineInfoActivity.class);
			intent.putExtra("type", 5);
			startActivity(intent);
			break;

		// Logout runs only after the user confirms in the dialog. The negative button only closes
		// it.
		case R.id.logoutButton:// 设置退出. 提示
			MyDialog myDialog = new MyDialog(this);
      
			myDialog.setTitle(R.string.dialog_toast_title).setMessage(
					R.string.dialog_msg_logout).setIcon(
					R.drawable.dialog_title_icon).setPositiveButton(
					com.selritia.device.R.string.ok,
					new OnClickListener() {
					         
						@Override
						public void onClick(View arg0) {
					
							// Logs out of the chat service first, then loads the web logout page.
							// The local cleanup runs only once that page finishes loading.
							DemoHelper.getInstance().logout(false,null);//退出环信服务器
							String url = "http://shop1.example/ectouch/index.php?m=default&c=user&a=logout";  
			                webView.loadUrl(url); 
			                showProgressDialog(false);// 显示加载框
			                webView.setWebViewClient(new WebViewClient() {  
			            		@Override  
			            		public void onPageFinished(WebView view, String url) {  
			            			super.onPageFinished(view, url);  
			            			//退出删除缓存信息
			            			boolean boo=ShareConfig.getConfigBoolean(MineinfoActivity.this, "dialog_more", false);
			            			LoginUtil.clearLoginInfo(MineinfoActivity.this);
			            			ShareConfig.clearShareConfig(MineinfoActivity.this);
			            			Intent intent = new Intent(MineinfoActivity.this,
			            				AccountActivity.class);
			            			// The account screen gets a refresh flag so it can reload
			            			// after login data is wiped. This screen then closes with the
			            			// slide animation.
			            			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			            			intent.putExtra("refresh",true);
			            			ShareConfig.setConfig(MineinfoActivity.this, "dialog_more", boo); 
			            			hideProgressDialog(false,false);
			            			startActivity(intent);
			            			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
			            					com.zalvilix.lib.R.anim.lib_push_left_right_out);
			            		}  
			                   
			                });  
				
									
							}
					
					}).setNegativeButton(R.string.cancel,
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {

						}
					}).create(null).show();
			break;
		}
	}

	/**
	 * 初始化PopWindowBottom
	 */
	private void initBottomPop() {
		// Fills the bottom popup with the photo options from LocalListData.takePhotos(). The
		// callback below maps click index 0 to camera, 1 to gallery and 2 to close.
		objectAdapter = new CommonObjectAdapter(LocalListData
				.takePhotos());
		objectAdapter
				.setCommonAdapterCallBack(new CommonAdapterCallBack() {

					@Override
					public View getItemView(List<Object> data, int position,
							View convertView, ViewGroup parent) {
						ListViewItem item = (ListViewItem) data.get(position);
						ViewHolder holder;
						if (convertView == null) {
							convertView = getLayoutInflater()
									.inflate(
											R.layout.item_listview_popup_window_textview,
											null);
							holder = new ViewHolder();
							holder.textView = (TextView) convertView
									.findViewById(R.id.item_listview_popup_window_textview_name);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						// Only the item whose id is 2 is drawn red; all other items use the
						// standard dark text colour.
						if (item.getId() == 2) {
							holder.textView.setTextColor(getResources()
									.getColor(
											com.zalvilix.lib.R.color.color_red));
						} else {
							holder.textView
									.setTextColor(getResources().getColor(
											R.color.color_little_black));
						}

						holder.textView.setText(item.getTitle());

						return convertView;
					}

					class ViewHolder {
						TextView textView;
					}
				});
		popWindowBottom = new CommonPopWindowBottom(this);
		popWindowBottom.setCommonObjectAdapter(objectAdapter);
		popWindowBottom
				.setCommonPopWindowCallBack(new CommonPopWindowBottom.ICommonPopWindowCallBack() {
					@Override
					public void onDismiss() {
					}

					@Override
					public void onCommonPopWindowItemClick(int index) {
						Intent intent;
						switch (index) {
						case 0:// 拍照
							// 判断是否可用sd卡。
							if (SdUtilBase.checkSdCanUse()) {
								intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The file name is the MD5 of the current time in milliseconds. It
								// is kept in imageFileName so that BACK_CAMERA can rebuild the
								// same temp path when the camera returns no Uri.
								imageFileName = MD5UtilBase.getMd5(String
										.valueOf(System.currentTimeMillis()));
								String tempImg = SdLocal.getTempFolder() + "/"
										+ imageFileName + ".png";
								Uri imageUri = Uri.fromFile(new File(tempImg));
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
								startActivityForResult(intent, BACK_CAMERA);
							} else {
								UIHelper.showToast(
										MineinfoActivity.this,
										R.string.have_no_sd_card,
										Gravity.BOTTOM);
							}
							// The popup is closed in every branch, whether or not the camera
							// started.
							popWindowBottom.close();
							break;
						case 1:// 相册
							intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, BACK_PHOTO);
							popWindowBottom.close();
							break;
						case 2:// 取消
							popWindowBottom.close();
							break;
						}
					}
				});
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String changedProvince = null;
		String changedCity = null;
		// Any result other than RESULT_OK is ignored. A cancelled crop, for example, leaves the
		// current icon and upload state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case BACK_NAME:
				String changedName = data.getStringExtra("changedName");
				if (!TextUtils.isEmpty(changedName)) {
					nameTV.setText(changedName);
				}
				break;

			case BACK_AREA:
				changedProvince = data.getStringExtra("changedProvince");
				changedCity = data.getStringExtra("changedCity");
				// Both parts must be non-empty. If only a province comes back, the label keeps its
				// old value.
				if (!TextUtils.isEmpty(changedProvince)
						&& !TextUtils.isEmpty(changedCity)) {
					addressTV.setText(changedProvince + changedCity);
				}
				break;

			case BACK_NUM_CHA:
				String changedNum = data.getStringExtra("changedNumber");
				if (!TextUtils.isEmpty(changedNum)) {
					phoneTV.setText(changedNum);
				}
				break;

			// 相机
			case BACK_CAMERA:       
				Uri uri = null;
				// When the camera returns an Intent with a Uri, that Uri is used. Otherwise the file
				// written to EXTRA_OUTPUT is located again from imageFileName.
				if (data != null && data.getData() != null) {
					uri = data.getData();
				} else {
					String tempImg = SdLocal.getTempFolder() + "/"
							+ imageFileName + ".png";
					uri = Uri.fromFile(new File(tempImg));
				}
				// Camera and gallery results both go through the crop screen. Its result returns
				// under BACK_TRIM.
				trimImage(uri,BACK_TRIM);
				break;
			// 相册
			case BACK_PHOTO:  	
				Uri originalUri = data.getData();	
				trimImage(originalUri, BACK_TRIM);
				break;
			// 剪裁照片
			case BACK_TRIM:// 用户个人信息 
				// trimImage requests "return-data", so the cropped 200x200 bitmap arrives in the
				// "data" extra rather than as a file.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap userIconBitmap = bundle.getParcelable("data");
					if (userIconBitmap != null) {
						// Saves the bitmap at quality 75 to headSavePath. The upload reads from
						// that path, and the existence check below decides whether to upload or
						// show the failure toast.
						ImageUtilBase.SaveImage(userIconBitmap,
								headSavePath, 75);
						 
						circularImageView.setImageBitmap(userIconBitmap); 
						
						File file_head = new File(headSavePath);
						if (file_head.exists()) {
							Map<String, String> mapHead = new HashMap<String, String>();
							// Form fields sent with the image: the user's uid and type "0". The
							// upload URL is also built from the uid.
							mapHead.put("uid", loginInfo.uid);
							mapHead.put("type", "0");
							String urlUpload = Setting
									.getUploadUserHeadImage(loginInfo.uid);
							 
							// The progress dialog stays up until the Handler receives a success or
							// failure message.
							showProgressDialog(false);
							HttpRequest.asyncUploadImageAndContent(urlUpload, mapHead,
									headSavePath,UploadFileType.IMAGE_PNG,this);
						} else {
							UIHelper.showToast(MineinfoActivity.this,
									R.string.user_image_choose_fail,
									Gravity.CENTER);
						}
					}
				}
			
				break;
			}
		}
	}

	/**
	 * Asks a crop activity for a 1:1 area scaled to 200x200 PNG, with face detection off. The
	 * result returns under the given request code with the bitmap in its extras.
	 */
	public void trimImage(Uri uri, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true); // 关闭人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, code);
	}

	/**
	 * 图片上传handler
	 */
	private final int UPLOAD_USER_ICON_SUCCESS = 101;
	private final int UPLOAD_USER_ICON_FAIL = 102;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JsonResult result;
			
			switch (msg.what) {				
			case UPLOAD_USER_ICON_SUCCESS:
				hideProgressDialog(false, false);
				// On success the payload's data field is cast to String and used as the new icon
				// URL.
				result = (JsonResult) msg.obj;
				String imgPath = (String) result.data;
				// Login info is reloaded, updated with the new URL and saved again. Later screens,
				// including init() when no local file exists, then show the uploaded icon.
				LoginInfo loginInfo = LoginUtil.getLoginInfo(MineinfoActivity.this);
				loginInfo.userIconImageUrl = imgPath;
				LoginUtil.saveLoginInfo(MineinfoActivity.this, loginInfo);
				UIHelper.showToast(MineinfoActivity.this,
						R.string.user_image_upload_success,Gravity.BOTTOM);
				break;
			case UPLOAD_USER_ICON_FAIL:
				hideProgressDialog(false, false);
				UIHelper.showToast(MineinfoActivity.this, R.string.user_image_upload_fail,Gravity.BOTTOM);
				break;
			}
			
		}
	};

	private String imageFileName;

	@Override
	public void onComplete(int httpCode, Map<String, List<String>> headers,
			byte[] data) {
		// A null body, a failed parse or any code other than CODE_SUCCESS all lead to the same
		// failure message.
		if (null != data) {
			String dataStr = StringUtilBase.bytesToString(data);
			JsonResult jsonResult = JsonParser.parseJsonResult(dataStr);
			if (jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS) {
				handler.obtainMessage(UPLOAD_USER_ICON_SUCCESS, jsonResult).sendToTarget();
			} else {
				handler.sendEmptyMessage(UPLOAD_USER_ICON_FAIL);
			}
		} else {
			handler.sendEmptyMessage(UPLOAD_USER_ICON_FAIL);
		}
	}

	@Override
	public void onError(Exception e) {
		// Any exception from the upload is reported as a failure, which hides the progress dialog
		// and shows the failure toast.
		handler.sendEmptyMessage(UPLOAD_USER_ICON_FAIL);
	}

}
