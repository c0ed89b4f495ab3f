/*
 * Runs in the background to poll a web API for new consultations and custom messages and to raise
 * notifications for them. onCreate records the running instance, gets the NotificationManager and
 * starts a 10-minute timer. Each tick runs on the Timer thread and calls WebApi with this service
 * as the callback. RequestComplete hands results to handler, which stores messages, updates
 * MainActivity menu views and shows notifications. The static instance must be set before any
 * timer tick, because ticks and handler cases use it as their Context.
 */
package com.zalvilix.app360.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.zalvilix.app360.BloodZixunActivity;
import com.zalvilix.app360.ExpertActivity;
import com.zalvilix.app360.MainActivity;
import com.zalvilix.app360.MainMessageActivity;
import com.zalvilix.app360.core.JsonParser;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.CustomMessage;
import com.zalvilix.app360.data.model.MessageType;
import com.zalvilix.app360.data.model.ServiceType;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.ui.view.MenuNurseView;
import com.zalvilix.app360.ui.view.MenuServiceView;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.selritia.device.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AppService extends Service implements AsyncRequest {
    /**
     * Set in onCreate and cleared in onDestroy, so null means no service is running;
     * startAppService and stopAppService decide from it.
     */
    private static AppService instance = null;

    /**
     * Consultation poll period: 60 * 1000 = 60000 ms.
     */
    private static final int ASK_NOTIFICATION_TIME_ZIXUN = 60 * 1000; // 1分钟
    /**
     * Custom-message poll period: 10 * 60 * 1000 = 600000 ms.
     */
    private static final int ASK_NOTIFICATION_TIME_GET_MESSGAE = 10 * 60 * 1000; // 10分钟
    
    /**
     * Request tags go to WebApi as the callback context, and RequestComplete matches them with
     * equals to route the reply.
     */
    private static final String REQUEST_ZIXUN_COUNT = "request_zixun_count";
    private static final int MSG_SHOW_NOTIFICATION_ZIXUN = 10;
    /**
     * The consultation notification reuses id 10, so a newer one replaces the previous one instead
     * of stacking.
     */
    private static final int NOTIFY_ID_ZIXUN = MSG_SHOW_NOTIFICATION_ZIXUN;
    private static final String REQUEST_GET_MESSAGE = "request_get_message";
    private static final int MSG_SHOW_NOTIFICATION_GET_MESSGAGE = 100;
    
    public static final int REQUEST_CODE = 100;
    private NotificationManager notificationManager;
    
    private Timer notificationZixunTimer;
    private Timer notificationGetMessageTimer;
    /**
     * Each custom message takes the current value and then increments it, so one batch of three
     * gets ids 11, 12 and 13 and leaves 14. The counter lives only in this instance and starts
     * again at 11 after a restart.
     */
    private int mNotifyIdOther = 11;  // 自定义信息的通知ID,每添加一条则累加1
    public static final int NOTIFY_ID_MESSAGE_BASE = 11;  // 自定义信息的通知ID,每添加一条则累加1;
    
    private static final int MSG_SHOW_MESSGAGE_NOTIFICATION = 101; //显示会话消息
    
    public AppService() {
	super();
	
    }

    @Override
    public void onCreate() {
	super.onCreate();
	
	instance = this;
	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	LogUtilBase.LogD(null, "AppService onCreate");
	startMessageTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }
    
    @Override
    public void onDestroy() {
	super.onDestroy();
	
	instance = null;
	LogUtilBase.LogD(null, "AppService onDestroy");
	deleteNotification();
	stopZixunTimer();
	stopMessageTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	LogUtilBase.LogD(null, "AppService onStartCommand");
	return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
    
    public void deleteNotification() {
	if (notificationManager != null) {
	}
    }
    
    public static AppService getInstance() {
	return instance;
    }
    
    /**
     * Starts the service only when no instance is recorded; the instance appears once onCreate
     * runs.
     */
    public static void startAppService(Context context) {
	AppService appService = AppService.getInstance();
	if (appService == null) {
	    Intent service = new Intent(context, AppService.class);
	    context.startService(service);
	}
    }
    
    public static void stopAppService(Context context) {
	AppService appService = AppService.getInstance();
	if (appService != null) {
	    Intent service = new Intent(context, AppService.class);
	    context.stopService(service);
	}
    }
    
    /**
     * 有新的未读咨询，隐藏或显示红色图标
     */
    private void showHideNurseViewZixunNum(int count) {
	MainActivity mainActivity = MainActivity.getCurrentInstance();
	if (mainActivity != null) {
	    MenuNurseView menuNursView = mainActivity.getMenuNurseView();
	    if (menuNursView != null) {
		if (count > 0) {
		    menuNursView.zixunBgNum.setVisibility(View.VISIBLE);
		} else {
		    menuNursView.zixunBgNum.setVisibility(View.GONE);
		}
	    }
	}
    }
    
    /**
     * 刷新服务的数目
     */
    private void refreshSeviceNum(ServiceType serviceType, Object data) {
	MainActivity mainActivity = MainActivity.getCurrentInstance();
	if (mainActivity != null) {
	    MenuServiceView menuServiceView = mainActivity.getMenuServiceView();
	    if (menuServiceView != null) {
		menuServiceView.refreshServiceNum(serviceType, data);
	    }
	}
    }
    
    /**
     * 启动咨询定时器
     */
    private void startZixunTimer() {
	// A delay of 0 makes the first poll run at once, then every ASK_NOTIFICATION_TIME_ZIXUN ms on
	// the Timer's own thread.
	notificationZixunTimer = new Timer();
	notificationZixunTimer.schedule(new TimerTask() {
	    @Override
	    public void run() {
		requestZixunNum();
	    }
	}, 0, ASK_NOTIFICATION_TIME_ZIXUN);
    }
    
    /**
     * 停止咨询定时器
     */
    private void stopZixunTimer(){
	// Cancels, purges and nulls the timer so a later start builds a fresh Timer; a null timer
	// makes this a no-op.
	if(notificationZixunTimer != null){
	    notificationZixunTimer.cancel();
	    notificationZixunTimer.purge();
	    notificationZixunTimer = null;
	}
    }
    
    /**
     * 启动会话定时器
     */
    private void startMessageTimer() {
	notificationGetMessageTimer = new Timer();
	notificationGetMessageTimer.schedule(new TimerTask() {
	    @Override
	    public void run() {
		requestGetMessage();
	    }
	}, 0, ASK_NOTIFICATION_TIME_GET_MESSGAE);
    }
    
    /**
     * 停止会话定时器
     */
    private void stopMessageTimer() {
	if (notificationGetMessageTimer != null) {
	    notificationGetMessageTimer.cancel();
	    notificationGetMessageTimer.purge();
	    notificationGetMessageTimer = null;
	}
    }
    
    /**
     * 获取咨询消息
     */
    private void requestZixunNum() {
	// Quietly skips the poll when there is no network or no logged-in uid; the reply comes back
	// through RequestComplete or RequestError tagged REQUEST_ZIXUN_COUNT.
	if (Reachability.checkNetwork(instance)) {
	    String uid = LoginUtil.getLoginUid(instance);
	    if (!StringUtilBase.stringIsEmpty(uid)) {
		WebApi.getZixunNewNum(this, REQUEST_ZIXUN_COUNT, uid);
	    }
	}
    }
    
    /**
     * 通过此方法请求自定义消息
     */
    private void requestGetMessage() {
	if (Reachability.checkNetwork(instance)) {
	    String uid = LoginUtil.getLoginUid(instance);
	    if (!StringUtilBase.stringIsEmpty(uid)) {
		// The cursor is the lastgettime saved by the handler from the previous batch, with 0
		// before any batch is saved. If a reply's first message carries X, the next poll sends X.
		long seconds = ShareConfig.getConfigLong(instance, "getMessageLastGetTime", 0);
		WebApi.getRequestMessage(this, REQUEST_GET_MESSAGE, uid, seconds);
	    }
	}
    }
    
    /**
     * Builds a notification with the icon id, the title as ticker text, the default sound and
     * auto-cancel. Every call uses REQUEST_CODE, so intents that compare equal share one
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
     */
    public void showNotification(int id, int notifyId, String title, String desc, Intent con) {
	Notification notification;
	// 定义Notification的各种属性
	long when = System.currentTimeMillis();

	notification = new Notification(id, title, when);
	
	// 添加声音提示
	notification.defaults = Notification.DEFAULT_SOUND;
	// 点击后可以消失
	notification.flags |= Notification.FLAG_AUTO_CANCEL;

	PendingIntent contentIntent = PendingIntent.getActivity(this,
		REQUEST_CODE, con, PendingIntent.FLAG_UPDATE_CURRENT);

	notification.setLatestEventInfo(this, title, desc, contentIntent);
	// Posting with an id already shown replaces that notification.
	notificationManager.notify(notifyId, notification);
    }
    
    @Override
    public void RequestComplete(Object context, Object data) {
	 // The consultation reply goes to the handler unparsed. The message reply is parsed here, and
	 // only the resulting list is handed over.
	 if (context.equals(REQUEST_ZIXUN_COUNT)) {
	    Message message = new Message();
	    message.what = MSG_SHOW_NOTIFICATION_ZIXUN;
	    message.obj = data;
	    handler.sendMessage(message);
	} else if(context.equals(REQUEST_GET_MESSAGE)){
	    JsonResult result = (JsonResult) data;
	    // A null or unsuccessful result posts nothing, so the saved cursor is not advanced and the
	    // next poll asks again from the same time.
	    if (result != null && result.code == JsonResult.CODE_SUCCESS) {
		JSONObject jo = (JSONObject)result.data;
		ArrayList<CustomMessage> list = JsonParser.parseJsonCustomMessageList(jo);
		Message message = new Message();
		message.what = MSG_SHOW_NOTIFICATION_GET_MESSGAGE;
		message.obj = list;
		handler.sendMessage(message);
	    }
	    
	}
    }

    @Override
    public void RequestError(Object context, int errorCode, String error) {
	if (context.equals(REQUEST_ZIXUN_COUNT)) {
	    
	} else if (context.equals(REQUEST_GET_MESSAGE)) {
	}
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case MSG_SHOW_NOTIFICATION_ZIXUN:
		JsonResult result = (JsonResult) msg.obj;
		if (result != null && result.code == JsonResult.CODE_SUCCESS) {
		    // The payload is turned into text and parsed as an int. Nothing happens unless the
		    // count is above 0.
		    int count = UtilityBase.parseInt(String.valueOf(result.data));
		    if (count > 0) {
			
			// The notification is shown only when BloodZixunActivity has no live instance. The
			// badge is updated in either case.
			if (BloodZixunActivity.getInstance() == null) {
			    // 通知提示
			    Intent intent = new Intent(instance, ExpertActivity.class);
			    String title = getResources().getString(R.string.app_name);
			    String message = getResources().getString(com.zalvilix.app360_2.R.string.zixun_notification_message);
			    // The string resource is a format pattern filled with the count.
			    message = String.format(message, count);
			    int logoId = com.zalvilix.app360_2.R.drawable.remind_zixun;
			    showNotification(logoId, NOTIFY_ID_ZIXUN, title, message, intent);
			}
			
			showHideNurseViewZixunNum(count);
		    }
		}
		break;
	    case MSG_SHOW_NOTIFICATION_GET_MESSGAGE:
		ArrayList<CustomMessage> list = (ArrayList<CustomMessage>)msg.obj;
		if(list != null && list.size() > 0){
		    // The first message's lastgettime becomes the cursor for the next requestGetMessage
		    // call.
		    CustomMessage oldMessage = list.get(0);
		    ShareConfig.setConfig(instance, "getMessageLastGetTime", oldMessage.lastgettime);
		    for (int i = 0; i < list.size(); i++) {
			CustomMessage message = list.get(i);
			// Each message is stamped with the current uid and ifRead 11 before insertMyMessage
			// stores it.
			message.uid = LoginUtil.getLoginUid(instance);
			message.ifRead = 11;
			
			CustomMessage.insertMyMessage(instance, message);
			
			// Each message's notification is posted with the same 2000 ms delay, so a whole batch
			// appears together about two seconds later, each under its own id.
			Message toMessage = this.obtainMessage();
			toMessage.what = MSG_SHOW_MESSGAGE_NOTIFICATION;
			Bundle bundle = new Bundle();
			bundle.putInt("notify_id", mNotifyIdOther);
			bundle.putString("topic", message.topic);
			bundle.putString("msgType", MessageType.getMessageTypeString(message.msgType));
			toMessage.setData(bundle);
			this.sendMessageDelayed(toMessage, 2000);
			
			mNotifyIdOther++;
		    }
		    
		    // Refreshes the message list if that screen is open.
		    MainMessageActivity mainMessageActivity = MainMessageActivity.getInstance();
		    if(mainMessageActivity != null){
			mainMessageActivity.showMessageList();
		    }
		}
		break;
	    case MSG_SHOW_MESSGAGE_NOTIFICATION:
		Bundle bundle = msg.getData();
		if(bundle != null) {
		    int notifyId = bundle.getInt("notify_id");
		    String topic = bundle.getString("topic");
		    String msgType= bundle.getString("msgType");
		    Intent intent = new Intent(instance, MainMessageActivity.class);
		    // Topic becomes the title and the message type text the body. Tapping opens
		    // MainMessageActivity, and the service menu count is refreshed with 1 for each
		    // notification.
		    showNotification(com.zalvilix.app360_2.R.drawable.icon_notify, notifyId, topic, msgType, intent);
		    
    		    // 修改首页菜单的数目
    		    refreshSeviceNum(ServiceType.SERVICE_MESSAGE, 1);
		}
		break;
	    default:
		break;
	    }
	};
    };
    
}
