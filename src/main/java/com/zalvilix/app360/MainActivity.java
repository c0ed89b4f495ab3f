/*
 * Runs the app's main screen: a three-page ViewPager holding data, nurse and service views, kept
 * in step with a bottom menu bar. At startup it also checks for unsynced health records and for a
 * newer app version. Replies from WebApi calls come back through RequestComplete and RequestError,
 * tagged by request key strings, and picture uploads come back through onComplete and onError.
 * Each callback turns its result into a Message for the handler, which does the UI work: toasts,
 * dialogs, badge updates and blood chart refreshes. A static instance is set in onCreate and
 * cleared in onDestroy so other screens and dialog listeners can reach the live activity.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvilix.app360.adapter.MainPageAdapter;
import com.zalvilix.app360.core.JsonParser;
import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.CustomMessage;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyBloodPressure;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyFoodPic;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.model.ServiceType;
import com.zalvilix.app360.data.model.UpdateDataType;
import com.zalvilix.app360.data.net.BloodDetail;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.VersionInfo;
import com.zalvilix.app360.service.AppService;
import com.zalvilix.app360.ui.view.MenuDataView;
import com.zalvilix.app360.ui.view.MenuNurseView;
import com.zalvilix.app360.ui.view.MenuServiceView;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.DBHelper;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.lib.R;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UploadFileType;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MenuBarView;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @description:主菜单Activity
 *
 */
public class MainActivity extends BaseMainActivity implements
AsyncRequest, HttpRequest.OnRequestComplete, MenuBarView.OnMenuBarListener {

	/**
	 * The live activity, or null before onCreate and after onDestroy; getCurrentInstance hands
	 * this out, so callers outside the class must check for null.
	 */
	private static MainActivity instance = null;
	/**
	 * Request keys passed to WebApi and compared with equals in RequestComplete and RequestError
	 * to tell replies apart; each key must stay unique among the four used there.
	 */
	private final String UPDATE_DATA = "update_data";
	private final String REQUEST_CHECK_APP360 = "request_check_app360";
	/**
	 * Message codes for the handler below; the two upload codes are public, and the blood refresh
	 * codes are public static so other classes can post them to this handler.
	 */
	private final int MSG_UPDATE_SUCCESS = 10;
	private final int MSG_UPDATE_FAIL = 11;
	private final int MSG_CHECK_APP360_YES = 20;
	private final int MSG_CHECK_APP360_NO = 21;
	private final int MSG_CHECK_APP360_FAIL = 22;
	public final int MSG_UPLOAD_SUCCESS = 30;
	public final int MSG_UPLOAD_FAIL = 31;
	public static final int MSG_REFRESH_BLOOD_DATA = 40;
	public static final int MSG_REFRESH_BLOOD_PRESSURE_DATA = 41;
	private static final int MSG_SHOW_HIDE_ZIXUN_COUNT_NUM = 50;

	public static final int MSG_ALARM_SUCCESS = 101;// 定时器请求成功返回
	public static final int MSG_ALARM_FAIL = 102;// 定时器请求失败返回
	public static final int MSG_SERVICE_MESSAGE_UPDATE_RED_CIRCLE = 103;// 当服务页面没有冒泡时候走数据库

	public static final String REQUEST_GET_BLOOD_DETAIL_ALARM = "request_get_blood_detail_alarm";
	private static final String REQUEST_ZIXUN_COUNT = "request_zixun_count";

	private MenuBarView indexMenuBarView;
	private PopupWindow popAboutWindow;
	private ViewPager contentViewPager;
	private MenuDataView menuDataView;
	private MenuNurseView menuNurseView;
	private MenuServiceView menuServiceView;
	private long bloodTime;

	/*** 版本检查是否已重新请求过一次 ****/
	private boolean mCheckUpdate;
	/**
	 * Set by checkUpdateVersion: true when the user asked for the check, so the "already newest"
	 * and network failure toasts appear; false at startup keeps those outcomes silent.
	 */
	private boolean mUpdateNeedProgress;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_SUCCESS:
				// Closes the update screen only if it is open, then queues a blood chart reload so
				// it runs as a separate message after this one.
				MainUpdateActivity instanceUpdate = MainUpdateActivity
						.getInstance();
				if (instanceUpdate != null) {
					instanceUpdate.finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
				}
				handler.sendEmptyMessage(MSG_REFRESH_BLOOD_DATA);
				UIHelper.showToast(MainActivity.instance,
						com.zalvilix.app360_2.R.string.app_update_data_success, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;

			case MSG_UPDATE_FAIL:
				UIHelper.showToast(MainActivity.instance, com.zalvilix.app360_2.R.string.app_update_data_fail, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_CHECK_APP360_YES:
				// The VersionInfo was attached in RequestComplete; the dialog is only reached when
				// the server version is newer.
				VersionInfo versionInfo = (VersionInfo) msg.obj;
				showUpdateVersionDialog(versionInfo);
				break;
			case MSG_CHECK_APP360_NO:
				if (mUpdateNeedProgress) {
					UIHelper.showToast(MainActivity.instance,
							com.zalvilix.app360_2.R.string.app_version_new_ed, Gravity.BOTTOM);
				}
				break;
			case MSG_CHECK_APP360_FAIL:
				if (mUpdateNeedProgress) {
					UIHelper.showToast(MainActivity.this, com.zalvilix.app360_2.R.string.check_network_msg, Gravity.BOTTOM);
				}
				break;
			case MSG_UPLOAD_SUCCESS:
				UIHelper.showToast(MainActivity.instance, com.zalvilix.app360_2.R.string.upload_data_success, Gravity.BOTTOM);
				break;
			case MSG_UPLOAD_FAIL:
				UIHelper.showToast(MainActivity.instance, com.zalvilix.app360_2.R.string.upload_data_fail, Gravity.BOTTOM);
				break;
			case MSG_REFRESH_BLOOD_DATA:
				if (menuDataView != null
						&& menuDataView.mBloodDataView != null) {
					// Clears isShowNoData before reloading with initData(false); the page change
					// path uses initData(true) instead.
					menuDataView.mBloodDataView.isShowNoData = false;
					menuDataView.mBloodDataView.initData(false);
				}
				break;
			case MSG_REFRESH_BLOOD_PRESSURE_DATA:
				if (menuDataView != null
						&& menuDataView.mBloodPressureDataView != null) {
					menuDataView.mBloodPressureDataView.initData(false);
				}
				break;
			case MSG_ALARM_SUCCESS:
			case MSG_ALARM_FAIL:
				hideProgressDialog(false, false);
				break;
			case MSG_SHOW_HIDE_ZIXUN_COUNT_NUM:
				// msg.obj is whatever the count request returned and may be null; parseInt on the
				// data string gives the unread count, and any failure leaves it at 0.
				JsonResult json = (JsonResult) msg.obj;
				int oldNum = 0;
				if (json != null && json.code == JsonResult.CODE_SUCCESS) {
					// 1表示操作成功,
					oldNum = UtilityBase.parseInt((String) json.data);
				}
				MenuNurseView menuNurseView = getMenuNurseView();
				if (menuNurseView != null) {
					// Only a positive count shows the badge: data "3" makes it visible, while "0",
					// an error code or a null result hides it.
					if (oldNum > 0) {
						menuNurseView.zixunBgNum.setVisibility(View.VISIBLE);
					} else {
						menuNurseView.zixunBgNum.setVisibility(View.GONE);
					}
				}
				break;
			case MSG_SERVICE_MESSAGE_UPDATE_RED_CIRCLE:
				// This message is sent with a 2 second delay from init, so the activity may
				// already be destroyed and instance null when it arrives.
				if (instance != null) {
					ArrayList<CustomMessage> oldCustomMessageList = CustomMessage
							.getCustomMessageList(instance, 101);
					int messageNum = 0;
					// A null or empty list both give a count of 0, which still refreshes the
					// service page so a stale bubble is cleared.
					if (oldCustomMessageList != null
							&& oldCustomMessageList.size() > 0) {
						messageNum = oldCustomMessageList.size();
					}
					MenuServiceView menuServiceView = getMenuServiceView();
					if (menuServiceView != null) {
						menuServiceView.refreshServiceNum(
								ServiceType.SERVICE_MESSAGE, messageNum);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public static MainActivity getCurrentInstance() {
		return instance;
	}

	public int getMenuIndexSelected() {
		return contentViewPager.getCurrentItem();
	}

	public ViewPager getContentViewPager() {
		return contentViewPager;
	}

	/**
	 * Returns null when the pager has not been set up yet, which happens before init runs.
	 */
	public View getCurrentView() {
		View view = null;
		if (contentViewPager != null) {
			view = contentViewPager.getChildAt(getMenuIndexSelected());
		}
		return view;
	}

	public MenuNurseView getMenuNurseView() {
		return menuNurseView;
	}

	public MenuServiceView getMenuServiceView() {
		return menuServiceView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before init because the startup checks build dialogs and listeners that use
		// instance.
		instance = this;
		setContentView(com.zalvilix.app360_2.R.layout.main);
		LogUtilBase.LogD(null, "MainActivity onCreate");
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the background service on every resume, not only on first creation.
		AppService.startAppService(this);
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first so delayed handler messages and other screens stop seeing this activity
		// during teardown.
		instance = null;
		destroy_2();
	}

	private void destroy_2() {
		LogUtilBase.LogD(null, "MainActivity onDestroy");
		// Bluetooth is switched off on destroy only when the stored pressure_bluetooth_state flag
		// is false (its default).
		boolean bluetoothState = AppConfig.getConfigBoolean(
				"pressure_bluetooth_state", false);
		
		LogUtilBase.LogD(null, "MainActivity destroy bluetoothState="
				+ bluetoothState);
		if (!bluetoothState) {
			UtilityBase.openOrCloseBluetooth(false);
		}
		MainBloodPressureActivity bloodPressureActivity = MainBloodPressureActivity
				.getInstance();
		// If the blood pressure screen is still receiving readings, a stop command is sent and the
		// main thread sleeps 100 ms to give it time to go out before teardown continues.
		if (bloodPressureActivity != null
				&& bloodPressureActivity.mReceiveDataIng) {
			bloodPressureActivity.sendStopTest();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @description:初始化Activity
	 */
	private void init() {
		// Defaults to true, so the first run after install records the clean time and first-use
		// time once and then stores false.
		boolean appFirstUse = AppConfig.getConfigBoolean("appFirstUse", true);
		if (appFirstUse) {//第一次安装该版本
			AppConfig.setConfig("appFirstUse", false);
			AppConfig.setConfig("appCleanTime", System.currentTimeMillis());
			AppConfig.setConfig("appFirstTime", System.currentTimeMillis());
		}
		// 数据库升级成功设置一次
		if (DBHelper.mIsUpgrade) {
			// Resets the upgrade flag so later code does not see the database as just upgraded.
			DBHelper.mIsUpgrade = false;
		}

		// 设置当前数据模块状态，专业版或精简版
		if (UtilityBase.isPlug()) {
			Const.CURRENT_TYPE_DATA = 1;
		} else {
			Const.CURRENT_TYPE_DATA = 0;
		}

		contentViewPager = (ViewPager) findViewById(com.zalvilix.app360_2.R.id.mainViewPagerContent);
		// The order of these adds fixes the page indexes: 0 is the data view, 1 the nurse view, 2
		// the service view; onPageSelected and the menu bar rely on this order.
		ArrayList<View> menuItems = new ArrayList<View>();
		menuDataView = new MenuDataView(this);
		menuNurseView = new MenuNurseView(this);
		menuServiceView = new MenuServiceView(this);
		menuItems.add(menuDataView);
		menuItems.add(menuNurseView);
		menuItems.add(menuServiceView);
		MainPageAdapter pageAdapter = new MainPageAdapter(menuItems);
		contentViewPager.setAdapter(pageAdapter);
		// The page listener must be in place before the menu bar selects index 1, the nurse page,
		// so the bar and pager stay in step.
		contentViewPager.setOnPageChangeListener(new MyPageChangeListener());

		indexMenuBarView = (MenuBarView) findViewById(com.zalvilix.app360_2.R.id.indexMenuBar);
		indexMenuBarView.setOnMenuBarListener(this);

		// 展示选择的内容页
		indexMenuBarView.setSelectedIndex(1);

		// 检查是否有数据要同步
		checkIfUpdateData(false);
		// 检查APP版本
		checkUpdateVersion(false);
		// 默认刷新服务页面气泡以及更新未读消息
		handler.sendEmptyMessageDelayed(MSG_SERVICE_MESSAGE_UPDATE_RED_CIRCLE,
				2000);
	}

	public void checkUpdateVersion(boolean needProgress) {
		// Stored before the request so the reply handling, including the one-time retry, knows
		// whether to show toasts.
		mUpdateNeedProgress = needProgress;
		WebApi.getCheckAppVersion(this, REQUEST_CHECK_APP360);
	}

	/**
	 * 检测数据库有多少数据未上传本地服务器
	 * 
	 * @param context
	 * @return 需要同步数据的数量
	 */
	public static int checkIfUpdateData(Context context) {
		// Counts rows waiting to sync across five tables: medicine, blood, pedometer, food records
		// and blood pressure; any null list counts as 0. For example, 2 medicine, 3 pedometer, 1
		// pressure and nulls elsewhere give 6.
		ArrayList<MyMedicine> myMedicineList = MyMedicine
				.getMyMedicineUpdateList(context,
						10, false);
		ArrayList<MyBlood> myBloodList = MyBlood
				.getMyBloodUpdateDataList(context);
		ArrayList<MyPedometer> myPedometerList = MyPedometer
				.getMyPedometerUpdateDataList(context, false);
		ArrayList<MyFoodManagerWrite> myfoodList = MyFoodManagerWrite
				.getNotSyncMyFood(context);
		ArrayList<MyBloodPressure> myBloodPressureList = MyBloodPressure
				.getMyBloodPressureUpdateDataList(context);
		int pedoInt = 0;
		int medicine = 0;
		int blood = 0;
		int food = 0;
		int b_p = 0;
		if (myPedometerList != null) {
			pedoInt = myPedometerList.size();
		}
		if (myMedicineList != null) {
			medicine = myMedicineList.size();
		}
		if (myBloodList != null) {
			blood = myBloodList.size();
		}
		if (myfoodList != null) {
			food = myfoodList.size();
		}
		if (myBloodPressureList != null) {
			b_p = myBloodPressureList.size();
		}
		return pedoInt + medicine + blood + food + b_p;
	}

	/**
	 * 检查是否需要弹窗提示用户添加基本信息
	 */
	public void checkIfDetailInfo() {
		// Prompts only when the user is logged in but has no detail info; the positive button
		// opens the account info screen, and the negative button's listener is empty.
		if (LoginUtil.checkIsLogin(this)
				&& !LoginUtil.checkIsDetailInfo(this)) {

			MyDialog dialog = new MyDialog(instance);
			dialog.setTitle(com.zalvilix.app360_2.R.string.dialog_toast_title)
					.setMessage(com.zalvilix.app360_2.R.string.input_detail_info)
					.setIcon(com.zalvilix.app360_2.R.drawable.dialog_title_icon)
					.setPositiveButton(com.zalvilix.app360_2.R.string.ok_good, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(MainActivity.instance,
									AccountInfoActivity.class);
							startActivityAnim(intent,
									R.anim.lib_push_left_right_in,
									R.anim.lib_push_left_right_out);
						}
					})
					.setNegativeButton(com.zalvilix.app360_2.R.string.cancel_wait,
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
								}
							}).create(null).show();

		}
	}

	/**
	 * 方法描述：检查是否需要上传数据
	 */
	public void checkIfUpdateData(boolean toast) {
		// When the user is not logged in, nothing happens, not even the "nothing to sync" toast.
		boolean isLogin = LoginUtil.checkIsLogin(instance);
		if (isLogin) {// 登陆后可以上传
			// Pending pictures are checked apart from the table rows because they go through a
			// separate upload path.
			ArrayList<MyFoodPic> myfoodList = MyFoodPic
					.getNotSyncFoodPic(this);
			boolean isUploadImage = false;
			if (myfoodList != null && myfoodList.size() > 0) {
				isUploadImage = true;
			}
			boolean isUploadData = false;
			int dataTemp = checkIfUpdateData(this);
			if (dataTemp > 0) {
				isUploadData = true;
			}
			if (isUploadData || isUploadImage) {
				MyDialog dialog = null;
				// The dialog is attached to whichever activity is on top, since this may run while
				// another screen covers this one; if there is none, no dialog is shown.
				Activity currentActivity = AppManager.getAppManager()
						.currentActivity();
				if (currentActivity != null) {
					dialog = new MyDialog(currentActivity);
					// Final copies let the click listener read the flags computed at the time the
					// dialog was built.
					final boolean itemFlag = isUploadData;
					final boolean picFlag = isUploadImage;
					dialog.setTitle(com.zalvilix.app360_2.R.string.app_toast_title)
							.setMessage(com.zalvilix.app360_2.R.string.app_update_data_msg)
							.setIcon(com.zalvilix.app360_2.R.drawable.dialog_title_icon)
							.setNegativeButton(com.zalvilix.app360_2.R.string.cancel,
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
										}
									})
							.setPositiveButton(com.selritia.device.R.string.ok,
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// The network is checked when the user confirms, not
											// when the dialog opened.
											boolean internet = Reachability
													.checkNetwork(MainActivity.this);
											if (internet) {
												UIHelper.showToast(MainActivity.this,
														com.zalvilix.app360_2.R.string.begin_update_msg, Gravity.BOTTOM);
												if (itemFlag) {
													// One bulk request for all table rows; its reply is
													// routed by UPDATE_DATA in RequestComplete and
													// RequestError.
													WebApi.postUpdateAllData(
															UpdateDataType.UPDATE_ALL,
															MainActivity.this,
															UPDATE_DATA);
												}
												if (picFlag) {
													// One upload per picture, each reporting back to
													// onComplete or onError on its own, so N pictures
													// produce N callbacks.
													for (MyFoodPic item : myfoodList) {
														HashMap<String, String> maps = MyFoodPic
																.getMyFoodPicSimpleUpdateDataHashMap(item);
														HttpRequest
																.asyncUploadImageAndContent(
																		Setting.getUploadImageUrl(),
																		maps,
																		item.path,
																		UploadFileType.IMAGE_PNG,
																		MainActivity.instance);
													}
												}
											} else {
												UIHelper.showToast(MainActivity.this,
														com.zalvilix.app360_2.R.string.check_network_msg, Gravity.BOTTOM);
											}
										}
									}).create(null).show();
				}
			} else if (toast) {
				UIHelper.showToast(this, com.zalvilix.app360_2.R.string.check_update_data_msg, Gravity.BOTTOM);
			}
		}
	}

	/**
	 * 
	 * 方法描述：刷新服务页面的数量
	 * 
	 * @param obj
	 *            刷新的数据
	 */
	public void refreshSeviceNum(final ServiceType type, Object obj) {
		// Only the SERVICE_YUJING type passes obj through; every other type refreshes with null.
		if (menuServiceView != null) {
			Object obj2 = null;
			if (type == ServiceType.SERVICE_YUJING) {
				obj2 = obj;
			}
			menuServiceView.refreshServiceNum(type, obj2);
		}
	}

	/**
	 * 用户主动退出APP前的确认弹窗
	 */
	private void backExitCheck() {
		MyDialog dialog = new MyDialog(instance);
		dialog.setTitle(com.zalvilix.app360_2.R.string.quit)
				.setIcon(com.zalvilix.app360_2.R.drawable.dialog_title_icon)
				.setMessage(com.zalvilix.app360_2.R.string.quit_message)
				.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						updateConfig();
						AppManager.getAppManager().AppExit(instance);
					}
				}).setNegativeButton(com.zalvilix.app360_2.R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
		dialog.create(null);
		dialog.showMyDialog();
	}

	@Override
	public void onBackPressed() {
		// Does not call the superclass, so the default back handling does not run; it saves the
		// config flags, runs the background check and turns Bluetooth off if it is on.
		updateConfig();
		UtilityBase.isApplicationEnterBackground(this);
		//关闭蓝牙
		BluetoothAdapter mAdapter_bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter_bluetooth != null && mAdapter_bluetooth.isEnabled()) {
			mAdapter_bluetooth.disable();
		}
	}

	public void showPopAboutWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a null root, so the MATCH_PARENT and WRAP_CONTENT sizes given to the
		// PopupWindow decide the layout.
		View popView = inflater.inflate(com.zalvilix.app360_2.R.layout.menu_about_pop, null);
		if (popView != null) {
			Button aboutButton = (Button) popView
					.findViewById(com.zalvilix.app360_2.R.id.aboutButton);
			aboutButton.setOnClickListener(new MyViewOnclicklistener());
			LinearLayout popLayout = (LinearLayout) popView
					.findViewById(com.zalvilix.app360_2.R.id.popLayout);
			// The outer layout also takes clicks, so tapping the popup outside the button closes
			// it.
			popLayout.setOnClickListener(new MyViewOnclicklistener());
		}
		popAboutWindow = new PopupWindow(popView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popAboutWindow.setFocusable(true);
		popAboutWindow.setOutsideTouchable(true);
		// A background drawable must be set for outside touches to dismiss a PopupWindow on older
		// Android versions.
		popAboutWindow.setBackgroundDrawable(new BitmapDrawable());
		popAboutWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
	}

	public void dismissAboutPopWindow() {
		// Nulled after dismiss, so repeat calls do nothing until the popup is shown again.
		if (popAboutWindow != null && popAboutWindow.isShowing()) {
			popAboutWindow.dismiss();
			popAboutWindow = null;
		}
	}

	/**
	 * 联网请求未读资讯数量
	 */
	public void showHideZixunNum() {
		// Asks only when logged in and the nurse view exists; the reply is routed by
		// REQUEST_ZIXUN_COUNT to the badge logic in the handler.
		boolean isLogin = LoginUtil.checkIsLogin(this);
		if (isLogin) {
			MenuNurseView menuNurseView = getMenuNurseView();
			if (menuNurseView != null) {
				WebApi.getZixunNewNum(this, REQUEST_ZIXUN_COUNT, LoginUtil.getLoginUid(this));
			}
		}
	}

	/**
	 * 方法描述：将服务热线添加到联系人
	 */
	public void addPhone() {
		if (instance != null) {
			// Offers to add the hotline to contacts only when no contact already has it; the
			// positive button adds it and the negative one does nothing.
			boolean have = UtilityBase.haveCustomerPhone(instance, "4000123456");
			if (!have) {
				MyDialog dialog = new MyDialog(instance);
				dialog.setTitle(com.zalvilix.app360_2.R.string.add_customerPhoneTitle)
						.setIcon(com.zalvilix.app360_2.R.drawable.dialog_title_icon)
						.setMessage(com.zalvilix.app360_2.R.string.add_customerPhone)
						.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								UtilityBase.addCustomerPhone(instance, "示例健康热线",
										"4000123456");
							}
						})
						.setNegativeButton(com.zalvilix.app360_2.R.string.cancel,
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
									}
								});
				dialog.create(null);
				dialog.showMyDialog();
			}
		}
	}

	@Override
	public void RequestComplete(Object whatDo, Object data) {
		// Version reply: a null VersionInfo does nothing, so the progress dialog is not hidden on
		// that path.
		if (whatDo.equals(REQUEST_CHECK_APP360)) {
			VersionInfo info = (VersionInfo) data;
			if (info != null) {
				int versionCode = AppManager.getVersionCode(this, "com.zalvilix.app360_2");
				// Retries the check once: when not in plug mode, the installed code is below 247
				// and no retry has happened, it requests again and sets mCheckUpdate. The second
				// reply then takes the else branch.
				if (!UtilityBase.isPlug() && versionCode < 247 && !mCheckUpdate) {
					checkUpdateVersion(mUpdateNeedProgress);
					mCheckUpdate = true;
				} else {
					// A dialog appears only when the server says "ok" and has a higher code; for
					// example, server 250 against installed 248 shows it, while an equal code
					// posts the "no update" message.
					if (info.msg.equals("ok") && info.version > versionCode) {
						Message msg = new Message();
						msg.obj = info;
						msg.what = MSG_CHECK_APP360_YES;
						handler.sendMessageDelayed(msg, 0);
					} else {
						handler.sendEmptyMessage(MSG_CHECK_APP360_NO);
					}
					hideProgressDialog(true, false);
				}
			}
		} else if (whatDo.equals(UPDATE_DATA)) {
			JsonResult jsonResult = (JsonResult) data;

			// A null result or any code other than CODE_SUCCESS counts as failure and leaves every
			// sync flag set, so the same rows are offered again next time.
			if (jsonResult == null || jsonResult.code != JsonResult.CODE_SUCCESS) {
				// 数据请求失败返回
				handler.sendEmptyMessage(MSG_UPDATE_FAIL);
			} else {
				// 清除数据库中需要上传的同步标志位
				boolean medicineFlag = MyMedicine
						.updateMyMedicineAllState(this);
				boolean pedometerFlag = MyPedometer
						.updatePedometerAllUpdateState(this);
				boolean bloodFlag = MyBlood
						.updateMyBloodAllUpdateState(this);
				boolean foodFlag = MyFoodManagerWrite
						.updateMyFoodManagerAllState(this);
				boolean bloodPressureFlag = MyBloodPressure.updateMyBloodPressureAllUpdateState(this);
				
				LogUtilBase.LogD("medicineFlag", String.valueOf(medicineFlag));
				LogUtilBase.LogD("pedometerFlag",
						String.valueOf(pedometerFlag));
				LogUtilBase.LogD("bloodFlag", String.valueOf(bloodFlag));
				LogUtilBase.LogD("foodFlag", String.valueOf(foodFlag));
				LogUtilBase.LogD("bloodPressureFlag", String.valueOf(bloodPressureFlag));
				// Posted after the flags are cleared, so a count taken after success sees zero
				// pending rows.
				handler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
			}
		} else if (whatDo.equals(REQUEST_GET_BLOOD_DETAIL_ALARM)) {
			Message msg = new Message();
			// Any non-null detail counts as success; both outcomes only hide the progress dialog
			// in the handler.
			BloodDetail myBlood = (BloodDetail) data;
			if (myBlood != null) {
				msg.what = MSG_ALARM_SUCCESS;
			} else {
				msg.what = MSG_ALARM_FAIL;
			}
			msg.obj = myBlood;
			handler.sendMessage(msg);
		} else if (whatDo.equals(REQUEST_ZIXUN_COUNT)) {
			Message msg = new Message();
			msg.what = MSG_SHOW_HIDE_ZIXUN_COUNT_NUM;
			// Raw data is forwarded as is; the handler casts it to JsonResult and treats null as a
			// zero count.
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object whatDo, int errorCode, String message) {
		// Errors map onto the same failure messages as bad replies; a failed unread count request
		// is ignored, so the badge keeps its last state.
		if (whatDo.equals(REQUEST_CHECK_APP360)) {
			handler.sendEmptyMessage(MSG_CHECK_APP360_FAIL);
		} else if (whatDo.equals(UPDATE_DATA)) {
			// 数据请求失败返回
			Message msg = new Message();
			msg.what = MSG_UPDATE_FAIL;
			handler.sendMessage(msg);
		} else if (whatDo.equals(REQUEST_GET_BLOOD_DETAIL_ALARM)) {
			handler.sendEmptyMessage(MSG_ALARM_FAIL);
		} else if (whatDo.equals(REQUEST_ZIXUN_COUNT)) {
		}
	}

	@Override
	public void onComplete(int httpCode, Map<String, List<String>> headers,
			byte[] data) {
		// Upload reply for one picture: the timeFlag in the JSON data picks which stored picture
		// to mark as synced. A parse or cast failure is logged and swallowed, leaving that picture
		// pending.
		if (data != null) {
			String result = StringUtilBase.bytesToString(data);
			JsonResult jsonResult = JsonParser.parseJsonResult(result);
			if (jsonResult != null) {
				try {
					JSONObject jsonObject = (JSONObject) jsonResult.data;
					String timeFlagValue = jsonObject.getString("timeFlag");
					long timeFlag = UtilityBase.parseLong(timeFlagValue);
					boolean sucess = MyFoodPic.updateMyFoodPicSimpleState(this,
							timeFlag);
					LogUtilBase.LogD("foodPicFlag", String.valueOf(sucess));
				} catch (Exception e) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
			}
			ArrayList<MyFoodPic> myfoodList = MyFoodPic
					.getNotSyncFoodPic(this);
			// With N pictures uploaded, only the completion that empties the pending list shows the
			// success toast.
			boolean allImagesUploaded = true;
			if (myfoodList != null && myfoodList.size() > 0) {
				allImagesUploaded = false;
			}
			if (allImagesUploaded) {// 所有图片上传成功
				handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
			}
		} else {
			// A null body counts as failure, and so does each onError call, so several failed
			// uploads give several toasts.
			handler.sendEmptyMessage(MSG_UPLOAD_FAIL);
		}
	}

	@Override
	public void onError(Exception e) {
		handler.sendEmptyMessage(MSG_UPLOAD_FAIL);
	}

	class MyViewOnclicklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both popup clicks close the popup first; only the about button then opens the about
			// screen.
			int rid = v.getId();
			switch (rid) {
			case com.zalvilix.app360_2.R.id.aboutButton:
				dismissAboutPopWindow();
				Intent aboutIntent = new Intent(MainActivity.this,
						AboutActivity.class);
				startActivityAnim(aboutIntent, R.anim.lib_push_left_right_in,
						R.anim.lib_push_left_right_out);
				break;
			case com.zalvilix.app360_2.R.id.popLayout:
				dismissAboutPopWindow();
				break;
			}
		}
	}

	@Override
	public void onMenuBarItemSelected(int index) {
		// Skips setCurrentItem when the bar reports the page already shown, so the pager is not
		// asked to move to itself.
		if (index != getMenuIndexSelected()) {
			contentViewPager.setCurrentItem(index);
		}
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the menu bar in step with swipes; entering the data page reloads whichever
			// inner chart is showing, with inner page 0 for blood and 1 for blood pressure.
			indexMenuBarView.setSelectedIndex(arg0);
			if (arg0 == 0) {//数据页面
				int currentItem = menuDataView.mViewPager.getCurrentItem();
				if (currentItem == 0) {
					menuDataView.mBloodDataView.initData(true);
				} else if (currentItem == 1) {
					menuDataView.mBloodPressureDataView.initData(true);
				}
			}
		}
	}

	public void updateConfig() {
		// Clears the bitmap cache and sets five "first fetch" flags back to true; called on back
		// press and before exit.
		BitmapManager.clearBitmapMemoryCache();
		AppConfig.updateConfig("getBloodDataFirst", true);
		AppConfig.updateConfig("getPedometerDataFirst", true);
		AppConfig.updateConfig("getMedicineDataFirst", true);
		AppConfig.updateConfig("getFoodDataFirst", true);
		AppConfig.updateConfig("getBloodPressureDataFirst", true);
	}

}
