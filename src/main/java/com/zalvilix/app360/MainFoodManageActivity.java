/*
 * Shows one day's meal photos in four sections (breakfast, lunch, dinner, extra meal) for the date
 * in the top date view. initData turns the displayed date into the keys used everywhere else. When
 * a user is logged in and the date has not been fetched before, it asks the server, and the reply
 * replaces that day's local records and image folder. Otherwise it reads the local database on a
 * worker thread. Both paths post to mHandler, which builds the four section views once and
 * refreshes them after that. Camera or gallery photos are saved to storage, stored as rows,
 * uploaded when logged in, and then only their own section is refreshed.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zalvilix.app360.core.JsonParser;
import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyFoodPic;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.ui.view.FoodManageItemView;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.CustomTopDateView;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.FileUtilBase;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UploadFileType;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一日三餐管理界面
 */
public class MainFoodManageActivity extends BaseActivity
		implements CustomTopDateView.OnLeftButtonListener, CustomTopDateView.OnRightButtonListener,
		CustomTopDateView.OnCenterButtonListener, AsyncRequest, HttpRequest.OnRequestComplete,
		TopBar.OnTopbarLeftButtonListener {
	/**
	 * Public message code; arg1 carries the meal type (1 breakfast, 2 lunch, 3 dinner, 0 extra),
	 * and the handler reloads the day's record before refreshing just that section.
	 */
	public static final int MSG_FOOD_ITEM_ADAPTER_REFRESH = 101;
	private static final int MSG_GET_FOOD_MANAGE_SUCCESS = 100;
	private static final int MSG_UPDATE_SUCCESS = 10;
	private static final int MSG_UPDATE_FAIL = 11;
	private static final int MSG_UPLOAD_SUCCESS = 12;
	private static final int MSG_UPLOAD_FAIL = 13;
	private static final int MSG_START_UPLOAD = 14;
	private static final int MSG_SAVE_SUCCESS = 15;

	/**
	 * Request codes checked in onActivityResult. BACK_CAMERA expects a Bitmap in the "data" extra;
	 * BACK_PHOTO expects a content Uri that is resolved to a file path.
	 */
	public static final int BACK_CAMERA = 1000;
	public static final int BACK_PHOTO = 1001;

	private static final int MSG_CHECK_NETWORK = 500;
	/**
	 * Set in onCreate and cleared in onDestroy. It is the Context used by the handler, worker
	 * threads and network callbacks, and other code can reach it through getInstance.
	 */
	private static MainFoodManageActivity mInstance;
	private CustomTopDateView mCustomTopDateView;
	private FoodManageItemView mBreakfastView;// 早餐
	private FoodManageItemView mLunchView;// 午餐
	private FoodManageItemView mDinnerView;// 晚餐
	private FoodManageItemView mOtherView;// 加餐
	private MyFoodManagerWrite mMyFoodManagerWrite;
	/**
	 * mDateTime is the database key and the image folder name for the day; mDate is the dashed
	 * form of the same date.
	 */
	private String mDateTime;// 日期("yyyyMMdd");
	private String mDate;
	/**
	 * Written by the handler from the loaded record, or from the displayed date when there is no
	 * record, and copied into every new photo row by insertDB.
	 */
	private long mCurrentEatTimeFlag = 0;
	/**
	 * Tag matched in RequestComplete and RequestError for a sync request. A success reply must
	 * carry "timeFlag" in its data object.
	 */
	public static final String REQUEST_UPDATE_DATA = "request_update_data";
	private static final String REQUEST_GET_FOOD_DATA = "request_get_food_data";

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_FOOD_MANAGE_SUCCESS:
				// obj is null when neither the server nor the database has a record for the date.
				mMyFoodManagerWrite = (MyFoodManagerWrite) msg.obj;
				if (mMyFoodManagerWrite != null) {
					mCurrentEatTimeFlag = mMyFoodManagerWrite.timeFlag;
				} else {
					// 如果为空,默认用左上方日期的时间戳
					mCurrentEatTimeFlag = DateUtilBase.dateFromString(mCustomTopDateView.getCenterTitle(), "yyyy-MM-dd")
							.getTime();
				}

				// The first load creates and adds the views. Later loads, such as after a date
				// change, refresh them in place, so sections are never added twice.
				if (mBreakfastView != null && mLunchView != null && mDinnerView != null && mOtherView != null) {
					mBreakfastView.refreshData(mMyFoodManagerWrite);
					mLunchView.refreshData(mMyFoodManagerWrite);
					mDinnerView.refreshData(mMyFoodManagerWrite);
					mOtherView.refreshData(mMyFoodManagerWrite);
				} else {
					// The third argument is the meal type and uses the same numbers as
					// MyFoodPic.picType. Sections are added in breakfast, lunch, dinner, extra
					// order.
					mBreakfastView = new FoodManageItemView(mInstance, mMyFoodManagerWrite, 1);
					mLunchView = new FoodManageItemView(mInstance, mMyFoodManagerWrite, 2);
					mDinnerView = new FoodManageItemView(mInstance, mMyFoodManagerWrite, 3);
					mOtherView = new FoodManageItemView(mInstance, mMyFoodManagerWrite, 0);
					LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
					contentLayout.addView(mBreakfastView);
					contentLayout.addView(mLunchView);
					contentLayout.addView(mDinnerView);
					contentLayout.addView(mOtherView);
				}
				hideProgressDialog(false, false);
				break;
			case MSG_UPDATE_SUCCESS:
				UIHelper.showToast(MainFoodManageActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_UPDATE_FAIL:
				UIHelper.showToast(MainFoodManageActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_UPLOAD_SUCCESS:
				UIHelper.showToast(MainFoodManageActivity.this, R.string.upload_data_success, Gravity.BOTTOM);
				break;
			case MSG_UPLOAD_FAIL:
				UIHelper.showToast(MainFoodManageActivity.this, R.string.upload_data_fail, Gravity.BOTTOM);
				break;
			case MSG_START_UPLOAD:
				UIHelper.showToast(MainFoodManageActivity.this, R.string.begin_upload_data, Gravity.BOTTOM);
				break;
			case MSG_SAVE_SUCCESS:
				UIHelper.showToast(MainFoodManageActivity.this, R.string.save_success, Gravity.BOTTOM);
				break;
			case MSG_FOOD_ITEM_ADAPTER_REFRESH:
				// Reloads from the database because insertDB has just added a row that the cached
				// record does not hold yet.
				mMyFoodManagerWrite = MyFoodManagerWrite.getMyFoodManagerWrite(mInstance, mDateTime);
				// A type outside 0–3 refreshes nothing.
				int type = msg.arg1;
				switch (type) {
				case 1:// 早餐
					if (mBreakfastView != null)
						mBreakfastView.refreshData(mMyFoodManagerWrite);
					break;
				case 2:// 午餐
					if (mLunchView != null)
						mLunchView.refreshData(mMyFoodManagerWrite);
					break;
				case 3:// 晚餐
					if (mDinnerView != null)
						mDinnerView.refreshData(mMyFoodManagerWrite);
					break;
				case 0:// 加餐
					if (mOtherView != null)
						mOtherView.refreshData(mMyFoodManagerWrite);
					break;
				}
				break;
			case MSG_CHECK_NETWORK:
				// Sent when the server fetch fails. The local database read that follows still
				// fills the screen.
				UIHelper.showToast(MainFoodManageActivity.mInstance, R.string.check_network_msg, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_food_activity);
		// 保存当前activity实例
		mInstance = this;
		init();
	}

	public static MainFoodManageActivity getInstance() {
		return mInstance;
	}

	public MyFoodManagerWrite getMyfFoodManagerWrite() {
		return mMyFoodManagerWrite;
	}

	public String getMDateTime() {
		return mDateTime;
	}

	public String getMDate() {
		return mDate;
	}

	/**
	 * 当前就餐时间戳
	 */
	public long getCurrentEatTimeFlag() {
		return mCurrentEatTimeFlag;
	}

	/**
	 * 初始化上方日期
	 */
	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.foodTopBar);
		topbar.setTopbarTitle(R.string.main_food_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		mCustomTopDateView = (CustomTopDateView) findViewById(R.id.foodTopDateView);
		mCustomTopDateView.setOnRightButtonListener(this);
		mCustomTopDateView.setOnLeftButtonListener(this);
		mCustomTopDateView.setOnCenterButtonListener(this);
		mCustomTopDateView.initCenterTitle(DateType.YEAR_MONTH_DAY);

		initData();
	}

	/**
	 * 初始化显示数据
	 */
	private void initData() {
		// The center title is parsed as yyyy-MM-dd. Both key fields below come from this one Date.
		Date date = DateUtilBase.dateFromString(mCustomTopDateView.getCenterTitle(), "yyyy-MM-dd");
		// 记录日期信息
		mDateTime = DateUtilBase.stringFromDate(date, "yyyyMMdd");
		// 记录日期信息
		mDate = DateUtilBase.stringFromDate(date, "yyyy-MM-dd");
		// The key is per displayed date and defaults to true, so the first visit to each date
		// pulls from the server. RequestComplete sets it to false once the reply is stored.
		boolean isFirstGetData = AppConfig.getConfigBoolean(getFoodKey(), true);
		String uid = LoginUtil.getLoginUid(this);
		// Not logged in, or the date was already fetched: the data comes from the local database
		// only.
		if (!StringUtilBase.stringIsEmpty(uid) && (isFirstGetData)) {
			// 已登录且该日期首次获取时,从服务器请求
			showProgressDialog(false);
			// The same title is passed as the start and the end, so the request covers exactly the
			// displayed day.
			WebApi.getFoodManagerData(this, REQUEST_GET_FOOD_DATA, uid, mCustomTopDateView.getCenterTitle(),
					mCustomTopDateView.getCenterTitle());
		} else {
			// The database read runs off the main thread, and its result reaches the views through
			// MSG_GET_FOOD_MANAGE_SUCCESS.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getFoodManageByDb();
				}
			}).start();
		}
	}

	/**
	 * 获取一日三餐信息
	 */
	private void getFoodManageByDb() {
		MyFoodManagerWrite foodManagerWrite = MyFoodManagerWrite.getMyFoodManagerWrite(this, mDateTime);
		// Posts the record even when it is null, so the handler can fall back to the date's
		// timestamp.
		mHandler.obtainMessage(MSG_GET_FOOD_MANAGE_SUCCESS, foodManagerWrite).sendToTarget();
	}

	/**
	 * 添加数据
	 * 
	 * @param path
	 *            本地路径
	 * @param type
	 */
	private void insertDB(String path, int type) {
		// Builds a local row for a newly saved photo. uploadImage later finds it again by its
		// path.
		MyFoodPic myFoodPic = new MyFoodPic();
		// 用户uid
		myFoodPic.uid = LoginUtil.getLoginUid(this);
		// 照片本地路径
		myFoodPic.path = path;
		myFoodPic.dateTime = mDateTime;
		// 照片类型（0加餐,1早餐，2午餐，3晚餐）
		myFoodPic.picType = type;
		// 保存照片到数据库的时间戳
		myFoodPic.timeFlag = System.currentTimeMillis();
		// 默认为10
		myFoodPic.updateState = 10;
		myFoodPic.eatTimeFlag = mCurrentEatTimeFlag;
		// 保存数据
		MyFoodPic.insertMyFoodPic(this, myFoodPic);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks do nothing. The request code decides whether a thumbnail bitmap or a
		// gallery path is read.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			if (requestCode == BACK_CAMERA) {
				bitmap = (Bitmap) data.getExtras().get("data");
				// dowithBigImage shrinks the bitmap. If either step gives null, an error toast is
				// shown and nothing is saved.
				bitmap = ImageUtilBase.dowithBigImage(bitmap);
				if (bitmap != null) {
					updateImage(bitmap);
				} else {
					UIHelper.showToast(MainFoodManageActivity.this, R.string.uplod_image_error, Gravity.BOTTOM);
				}
			} else if (requestCode == BACK_PHOTO) {
				// 从相册选择的路径
				String path = getImagePath(data);
				// getImagePath returns "" when there is no Uri or no matching row, and the bitmap
				// then loads as whatever getBitmapByPath returns for that path.
				bitmap = ImageUtilBase.getBitmapByPath(path);
				bitmap = ImageUtilBase.dowithBigImage(bitmap);
				if (bitmap != null) {
					updateImage(bitmap);
				} else {
					UIHelper.showToast(this, R.string.uplod_image_error, Gravity.BOTTOM);
				}
			}
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param bitmap
	 */
	private void updateImage(final Bitmap bitmap) {
		if (bitmap != null) {
			// Order matters here. The file must exist before its row is inserted, and the row must
			// exist before uploadImage looks it up by path. The refresh comes last so the new row
			// is loaded.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 饮食照片：yyyyMMdd/当前时间戳
					String path = SdLocal
							.getFoodImagePath(mDateTime, String.valueOf(System.currentTimeMillis()));
					// Saved at quality 75.
					ImageUtilBase.SaveImage(bitmap, path, 75);
					// 类型picType:0加餐,1早餐，2午餐，3晚餐
					int type = ShareConfig.getConfigInt(mInstance, "picType", 0);
					insertDB(path, type);
					uploadImage(path);
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_FOOD_ITEM_ADAPTER_REFRESH;
					msg.arg1 = type;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 从相册中获取图片的路径
	 * 
	 * @param data
	 * @return
	 */
	private String getImagePath(Intent data) {
		Uri uri = data.getData();
		// Asks only for the DATA column, which holds the file path for the picked image.
		String[] proj = { MediaStore.Images.Media.DATA };
		String imgPath = "";
		if (uri == null) {
			// 表示操作错误
		} else {
			// 获取图片的路径
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
			// A null cursor sends an upload-failure toast, and "" is returned.
			if (actualimagecursor == null) {
				mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
			} else {
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// An empty result leaves the path as "".
				if (actualimagecursor.moveToFirst()) {
					// 图片的绝对路径
					imgPath = actualimagecursor.getString(actual_image_column_index);
				}
			}
		}
		return imgPath;
	}

	/**
	 * 上传图片和文字信息
	 * 
	 * @param fileName
	 */
	private void uploadImage(String fileName) {
		// 已登录
		if (LoginUtil.checkIsLogin(this)) {
			// Shown before the lookup. If no row matches the path, nothing is uploaded and no
			// further toast follows.
			mHandler.obtainMessage(MSG_START_UPLOAD).sendToTarget();
			// 上传图片和文本
			MyFoodPic myFoodPic = MyFoodPic.getFoodPicForPath(this, fileName);
			if (myFoodPic != null) {
				HashMap<String, String> maps = MyFoodPic.getMyFoodPicSimpleUpdateDataHashMap(myFoodPic);
				// The file is sent as multipart together with the row's fields. The reply arrives
				// in onComplete, and failures arrive in onError.
				HttpRequest.asyncUploadImageAndContent(Setting.getUploadImageUrl(), maps, fileName,
						UploadFileType.IMAGE_PNG, this);
			}
		} else {
			// 未登录,只保存在本地
			mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
		}
	}

	@Override
	public void RequestComplete(Object context, Object ret) {
		// context is the tag string given when the request started, and it decides how ret is
		// cast.
		if (context.equals(REQUEST_UPDATE_DATA)) {
			JsonResult result = (JsonResult) ret;
			Message msg = new Message();
			if (result != null && result.code == JsonResult.CODE_SUCCESS) {
				boolean foodFlag = false;
				try {
					JSONObject jsonObj = (JSONObject) result.data;
					// 获取更新成功服务端的时间戳
					long timeFlag = (jsonObj.getLong("timeFlag"));
					// 更新数据库的SimpleUpdateState
					foodFlag = MyFoodManagerWrite.updateMyFoodManagerSimpleState(this, timeFlag);
					LogUtilBase.LogD("foodFlag", String.valueOf(foodFlag));
				} catch (Exception e) {
					// A missing or badly typed timeFlag ends up here, and foodFlag stays false.
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
				if (foodFlag) {
					// 同步成功
					msg.what = MSG_UPDATE_SUCCESS;
				} else {
					msg.what = MSG_UPDATE_FAIL;
				}
			} else {
				// 同步数据失败
				msg.what = MSG_UPDATE_FAIL;
			}
			mHandler.sendMessage(msg);
		} else if (context.equals(REQUEST_GET_FOOD_DATA)) {
			MyFoodManagerWrite foodManagerWrite = (MyFoodManagerWrite) ret;
			// The day's local record, photo rows and image folder are cleared before the server
			// copy is written, so nothing is duplicated. This also happens when the server returns
			// no record.
			MyFoodManagerWrite.deleteDayMyFoodManagerWrite(mInstance, mDateTime);
			MyFoodPic.deleteDayMyFoodPic(mInstance, mDateTime);
			// 删除本地文件
			FileUtilBase.deleteFile(new File(SdLocal.getFoodImagePath(mDateTime, "0")).getParentFile());
			if (foodManagerWrite != null) {
				MyFoodManagerWrite.insertMyFoodManagerWrite(mInstance, foodManagerWrite);
				// 早餐List
				ArrayList<MyFoodPic> picBreakfastList = foodManagerWrite.foodPicBreakfastList;
				if (picBreakfastList != null) {
					if (picBreakfastList.size() > 0) {
						int size = picBreakfastList.size();
						// Each server photo row is inserted as received. The image files were
						// deleted above, so these rows keep their own paths.
						for (int i = 0; i < size; i++) {
							MyFoodPic.insertMyFoodPic(mInstance, picBreakfastList.get(i));
						}
					}
				}
				// 午餐List
				ArrayList<MyFoodPic> picLunchList = foodManagerWrite.foodPicLunchList;
				if (picLunchList != null) {
					if (picLunchList.size() > 0) {
						int size = picLunchList.size();
						for (int i = 0; i < size; i++) {
							MyFoodPic.insertMyFoodPic(mInstance, picLunchList.get(i));
						}
					}
				}
				// 晚餐List
				ArrayList<MyFoodPic> picDinnerList = foodManagerWrite.foodPicDinnerList;
				if (picDinnerList != null) {
					if (picDinnerList.size() > 0) {
						int size = picDinnerList.size();
						for (int i = 0; i < size; i++) {
							MyFoodPic.insertMyFoodPic(mInstance, picDinnerList.get(i));
						}
					}
				}
				// 加餐List
				ArrayList<MyFoodPic> picOtherList = foodManagerWrite.foodPicOtherList;
				if (picOtherList != null) {
					if (picOtherList.size() > 0) {
						int size = picOtherList.size();
						for (int i = 0; i < size; i++) {
							MyFoodPic.insertMyFoodPic(mInstance, picOtherList.get(i));
						}
					}
				}
			}
			// 保存到sharePreferences
			AppConfig.setConfig(getFoodKey(), false);
			// Passing a null record makes the handler use the date-based eat time.
			mHandler.obtainMessage(MSG_GET_FOOD_MANAGE_SUCCESS, foodManagerWrite).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object context, int code, String msg) {
		if (context.equals(REQUEST_UPDATE_DATA)) {
			// 上传失败
			mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
		} else if (context.equals(REQUEST_GET_FOOD_DATA)) {
			// 检测网络
			mHandler.sendEmptyMessage(MSG_CHECK_NETWORK);
			// 直接打开数据库,获取底层数据
			getFoodManageByDb();
		}
	}

	@Override
	public void onComplete(int httpCode, Map<String, List<String>> headers, byte[] data) {
		if (data != null) {
			// The upload reply is decoded as text and then parsed as JSON. A null parse counts as
			// a failure.
			String flag = StringUtilBase.bytesToString(data);
			JsonResult ret = JsonParser.parseJsonResult(flag);
			boolean foodPicFlag = false;
			if (ret != null) {
				try {
					JSONObject obj = (JSONObject) ret.data;
					// Unlike the sync reply, timeFlag is read as a string here and converted with
					// UtilityBase.parseLong.
					long timeFlag = UtilityBase.parseLong(obj.getString("timeFlag"));
					foodPicFlag = MyFoodPic.updateMyFoodPicSimpleState(this, timeFlag);
					LogUtilBase.LogD("foodPicFlag", String.valueOf(foodPicFlag));
				} catch (Exception e) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
			}
			if (foodPicFlag) {
				mHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
			}
		} else {
			mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
		}
	}

	@Override
	public void onError(Exception e) {
		// A transport error shows the same toast as a rejected upload.
		mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
	}

	@Override
	public void onCenterButtonSelected() {
		// Date view buttons change the center title. initData then re-derives the dates and
		// reloads, and it fetches from the server if this date is new.
		initData();
	}

	@Override
	public void onRightButtonSelected() {
		initData();
	}

	@Override
	public void onLeftButtonSelected() {
		initData();
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	public String getFoodKey() {
		// One key per displayed date: the title is appended to "getFoodDataFirst".
		return String.format("getFoodDataFirst%s", mCustomTopDateView.getCenterTitle());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so getInstance returns null once the screen is gone.
		mInstance = null;
	}
}
