/*
 * Hosts the app's main screen: five bottom buttons switch between five fragments declared in the
 * layout, and startup begins a chat login, records first-run settings, offers to upload pending
 * health records and checks for a newer app version. Network results come back through
 * RequestComplete and RequestError (tagged WebApi calls) and through onComplete and onError (image
 * uploads), and these turn into message codes posted to one Handler that shows toasts, hides the
 * progress dialog and stores the user-source record. That record is refetched on every resume, and
 * its persisted doctorpay value decides what the second button does: show the doctor fragment, log
 * into chat and open a chat, or open a purchase screen. Two public static flags are read and
 * cleared in onResume, so setting one before this activity resumes switches the visible tab.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.app360.core.JsonParser;
import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyBloodPressure;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyFoodPic;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.db.MyXueTong;
import com.zalvilix.app360.data.db.MyXueZhi;
import com.zalvilix.app360.data.model.UpdateDataType;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.UserSource;
import com.zalvilix.app360.data.net.VersionInfo;
import com.zalvilix.app360.fragment.IndexFragmentHealthy;
import com.zalvilix.app360.hx.hy.ChatActivity;
import com.zalvilix.app360.hx.hy.DemoHelper;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.AppVesionUpdate;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.DBHelper;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.RemindDialog;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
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
import com.zalvilix.lib.widget.MyDialog;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.DataNetWorkCacheModule;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.evnemex.comm.mylibrary.BleDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements AsyncRequest for the tagged WebApi calls and HttpRequest.OnRequestComplete for the
 * per-image uploads, so one activity receives every network result it starts.
 */
public class IndexActivity extends BaseFragmentActivity implements
        View.OnClickListener, AsyncRequest, HttpRequest.OnRequestComplete {
    private static final String TAG = "IndexActivity";
    /**
     * 请求的回调标示
     */
    private final String UPDATE_DATA = "update_data";
    /**
     * RequestComplete and RequestError compare the incoming tag with equals against these three
     * strings to route each response, so a new request type needs its own tag here and a branch in
     * both methods.
     */
    private final String REQUEST_CHECK_APP360 = "request_check_app360";

    private final String REQUEST_CHECK_USER_SUORCE = "request_check_user_source";

    /**
     * Codes for the handler's switch. Callbacks send these instead of touching views directly.
     */
    private final int MSG_UPDATE_SUCCESS = 10;
    private final int MSG_UPDATE_FAIL = 11;
    private final int MSG_CHECK_APP360_YES = 20;
    private final int MSG_CHECK_APP360_NO = 21;
    private final int MSG_CHECK_APP360_FAIL = 22;
    public final int MSG_UPLOAD_SUCCESS = 30;
    public final int MSG_UPLOAD_FAIL = 31;
    public final int MSG_US_SUCCESS = 32;
    public final int MSG_US_FAIL = 33;
    public final int MSG_FRESH_UNREAD_NUM = 35;
    /**
     * Posted once per second by the chat-login TimerTask; the handler counts these ticks to end
     * the wait after five.
     */
    private static final int MSG_TIMER_NETWORK = 300;
    /**
     * Set from outside through setConversations and passed to DemoHelper each time the unread
     * badge is refreshed; it stays unset until that setter is called.
     */
    private List<EMConversation> conversations;
    private Button btn01;
    private Button btn02;
    private Button btn03;
    private Button btn04;
    private Button btn05;
    private Drawable drawable;
    private FragmentManager fManager;
    /**
     * Set in onCreate and returned by getInstance; many toasts and dialogs in this class use it as
     * their Context.
     */
    private static IndexActivity instance;
    private Fragment fm01, fm02, fm03, fm04, fm05;
    /**
     * Tab currently shown. It starts at 0, which matches no tab, so the first showFragment(3) in
     * onCreate is not skipped by the equality check.
     */
    private int tempIndex = 0;
    /**
     * Last tab chosen; onRestart shows it again when the user is not logged in.
     */
    private int fragmentype = 3;
    /**
     * Time of the back press that last showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;
    /**
     * Refreshed on every onResume from LoginUtil; it decides whether the fifth button shows its
     * tab or opens the account screen.
     */
    private boolean loged = false;
    /**
     * Set after the extra version check for old builds, so RequestComplete asks again at most
     * once.
     */
    private boolean mCheckUpdate = false;
    /**
     * True only for a version check started with needProgress; it enables the "already newest" and
     * network-failure toasts.
     */
    private boolean mUpdateNeedProgress = false;
    private TextView unreadNumTV;
    /**
     * Starts as an empty UserSource and is replaced by the handler when a user-source response
     * arrives. Chat and purchase intents read their doctor fields from it.
     */
    private UserSource us = new UserSource();
    /**
     * One Timer shared by every chat login attempt. Each attempt schedules a new task on it, and
     * onDestroy cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Most recent ticker task. The login callbacks and the timeout case cancel it through this
     * field.
     */
    private TimerTask task;
    /**
     * Seconds counted since the current chat login started. It is reset to 0 on success, on
     * timeout and on a handled error.
     */
    private int timeLine;
    /**
     * Guards against starting a second chat login while one is pending. Set false when a login
     * starts and back to true on success, on handled error or on timeout.
     */
    private boolean isClick = true;
    // 判断是否要直接购买
    public static boolean isGoodShop = false;
    /**
     * When true at resume, the activity switches to tab 2, clears the flag and opens
     * PrivateDoctorActivity.
     */
    public static boolean isPrivateDcotor = false;

    public void setConversations(List<EMConversation> conversations) {
        this.conversations = conversations;
    }

    /**
     * The Handler is created in a field initializer of the activity, so it binds to the thread
     * that constructs the activity. Every network and chat callback posts here so that toasts and
     * dialog changes run on that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeout path: ticks start one second after the login begins, so timeLine reaches
                // 5 about five seconds in. The task is then stopped, the counter and click guard
                // are reset and the dialog is hidden, and a failure toast is shown only if chat is
                // still not logged in.
                case MSG_TIMER_NETWORK:
                    timeLine++;
                    if (timeLine == 5) {
                        task.cancel();
                        timeLine = 0;
                        isClick = true;
                        hideProgressDialog(false, false);
                        if (!EMClient.getInstance().isLoggedInBefore()) {
                            UIHelper.showToast(IndexActivity.this,
                                    R.string.em_chat_login_fail, Gravity.BOTTOM);
                        }
                    }
                    break;
                // Closes MainUpdateActivity if one exists, with a slide animation, before
                // toasting. Code 40 matches no case in this switch and falls to default.
                case MSG_UPDATE_SUCCESS:
                    MainUpdateActivity mainUpdateActivity = MainUpdateActivity
                            .getInstance();
                    if (mainUpdateActivity != null) {
                        mainUpdateActivity.finishActivityAnim(
                                com.zalvilix.lib.R.anim.lib_push_left_right_in,
                                com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    }
                    handler.sendEmptyMessage(40);
                    UIHelper.showToast(IndexActivity.instance,
                            R.string.app_update_data_success, Gravity.BOTTOM);
                    hideProgressDialog(false, false);
                    break;
                case MSG_UPDATE_FAIL:
                    UIHelper.showToast(IndexActivity.instance,
                            R.string.app_update_data_fail, Gravity.BOTTOM);
                    hideProgressDialog(false, false);
                    break;
                // msg.obj is the VersionInfo passed from RequestComplete; the dialog is built with
                // the static instance as its context.
                case MSG_CHECK_APP360_YES:
                    AppVesionUpdate appVesionUpdate = new AppVesionUpdate(
                            IndexActivity.instance);
                    VersionInfo version = (VersionInfo) msg.obj;
                    appVesionUpdate.showUpdateVersionDialog(version);
                    break;
                // Background checks (needProgress false) stay silent here; only a check the user
                // started reports that the app is already current.
                case MSG_CHECK_APP360_NO:
                    if (mUpdateNeedProgress) {
                        UIHelper.showToast(IndexActivity.instance,
                                R.string.app_version_new_ed, Gravity.BOTTOM);
                    }
                    break;
                case MSG_CHECK_APP360_FAIL:
                    if (mUpdateNeedProgress) {
                        UIHelper.showToast(IndexActivity.instance,
                                R.string.check_network_msg, Gravity.BOTTOM);
                    }
                    break;
                case MSG_UPLOAD_SUCCESS:
                    UIHelper.showToast(IndexActivity.instance,
                            R.string.upload_data_success, Gravity.BOTTOM);
                    break;
                case MSG_UPLOAD_FAIL:
                    UIHelper.showToast(IndexActivity.instance,
                            R.string.upload_data_fail, Gravity.BOTTOM);
                    break;
                // Keeps the whole response for later chat and purchase intents, and persists
                // doctorpay under "usdoctorpay", which the second button reads. When doctorpay is
                // null, the previously stored value is left in place.
                case MSG_US_SUCCESS:
                    hideProgressDialog(false, false);
                    us = (UserSource) msg.obj;
                    if (us.doctorpay != null)
                        ShareConfig.setConfig(IndexActivity.this, "usdoctorpay", us.doctorpay);
                    break;
                case MSG_US_FAIL:
                    hideProgressDialog(false, false);
                    break;
                case MSG_FRESH_UNREAD_NUM:
                    freshUnreadView();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered in onCreate and removed in onDestroy. Only new incoming messages matter, and they
     * post MSG_FRESH_UNREAD_NUM so the badge is updated by the handler instead of in the SDK
     * callback.
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // notify new message
            handler.sendEmptyMessage(MSG_FRESH_UNREAD_NUM);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the platform throws if this
        // order is reversed.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_index);
        // Must come before sycndataFromHyphene and init, because both read the static instance
        // (login uid, login check in checkIfUpdateData).
        IndexActivity.instance = this;
        sycndataFromHyphene();
        init();
        initBtn();
        // The five fragments are static entries in activity_index found by id; they must be looked
        // up before showFragment, which hides and shows all of them.
        fManager = getSupportFragmentManager();
        fm01 = fManager.findFragmentById(R.id.fragment_1_index);
        fm02 = fManager.findFragmentById(R.id.fragment_2_index);
        fm03 = fManager.findFragmentById(R.id.fragment_3_index);
        fm04 = fManager.findFragmentById(R.id.fragment_4_index);
        fm05 = fManager.findFragmentById(R.id.fragment_5_index);
        // Tab 3 is the start tab; init already gave btn03 its fixed background.
        showFragment(3);
        BleDeviceManager.get(this.getApplicationContext()).disableBleScan();
        HealthDataModule.getInstance(this);
        DataNetWorkCacheModule.getInstance();

        EMClient.getInstance().chatManager().addMessageListener(messageListener);

    }

    /**
     * Counts unread messages over the stored conversation list and shows the total in the badge,
     * for example 3 unread gives "3". A count of 0 hides the badge with INVISIBLE, which keeps its
     * layout space.
     */
    private void freshUnreadView() {
        int unreadNum = DemoHelper
                .getUnreadMsgCountTotal(conversations);
        if (unreadNum > 0 && unreadNumTV != null) {
            unreadNumTV.setVisibility(View.VISIBLE);
            unreadNumTV.setText("" + unreadNum);
        } else {
            unreadNumTV.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Logs into chat only when no earlier login is remembered, using the login uid with a "_user"
     * suffix. After success, and right away when already logged in, groups and conversations are
     * loaded into the chat client. A failed login is only logged; the second button retries
     * through loginEMChat.
     */
    private void sycndataFromHyphene() {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().login(LoginUtil.getLoginUid(instance) + "_user", "<chat-password>", new EMCallBack() {

                @Override
                public void onSuccess() {
                    // The success callback is moved onto the UI thread before loading groups and
                    // conversations.
                    IndexActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            LogUtilBase.LogE("main", "登陆聊天服务器成功！");
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String message) {
                    LogUtilBase.LogE("main", "登陆聊天服务器失败！");
                }
            });
        } else {
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
        }
    }

    /**
     * Returns the most recently created IndexActivity, or null before any onCreate has run.
     */
    public static IndexActivity getInstance() {
        return instance;
    }

    private void init() {
        // 底部btn
        btn01 = (Button) findViewById(R.id.index_btn_01_index);
        btn02 = (Button) findViewById(R.id.index_btn_02_index);
        btn03 = (Button) findViewById(R.id.index_btn_03_index);
        btn04 = (Button) findViewById(R.id.index_btn_04_index);
        btn05 = (Button) findViewById(R.id.index_btn_05_index);
        // initBtn never changes btn03, so this background stays for the life of the screen and tab
        // 3 has no on/off icon swap.
        btn03.setBackgroundResource(R.drawable.znjc);

        btn01.setOnClickListener(this);
        btn02.setOnClickListener(this);
        btn03.setOnClickListener(this);
        btn04.setOnClickListener(this);
        btn05.setOnClickListener(this);

        unreadNumTV = (TextView) findViewById(R.id.unread_msg_number_main);

        // The flag defaults to true when unset, so the very first launch records the clean and
        // first-use times and then clears the flag.
        boolean appFirstUse = AppConfig.getConfigBoolean(
                "appFirstUse", true);

        if (appFirstUse) {
            // 首次启动
            AppConfig.setConfig("appFirstUse", false);
            AppConfig.setConfig("appCleanTime",
                    System.currentTimeMillis());
            AppConfig.setConfig("appFirstTime",
                    System.currentTimeMillis());
        }

        if (DBHelper.mIsUpgrade) {
            DBHelper.mIsUpgrade = false;
        }

        // The global data type becomes 1 when UtilityBase.isPlug() is true and 0 otherwise.
        if (UtilityBase.isPlug()) {
            Const.CURRENT_TYPE_DATA = 1;
        } else {
            Const.CURRENT_TYPE_DATA = 0;
        }
        // The pending-upload prompt runs at startup only when the stored update state is 0 (also
        // the default when unset), and with needToast false, so "nothing to update" stays silent.
        if (AppConfig.getConfigInt(Const.CONFIG_APP_UPDATE_STATE, 0) == 0) {
            checkIfUpdateData(false);
        }
        // Startup version check without progress, so an up-to-date or failed check shows nothing.
        checkUpdateVersion(false);
    }

    /**
     * 初始化Btn
     */
    private void initBtn() {
        // Resets buttons 1, 2, 4 and 5 to their off icon and gray text; showFragment calls this
        // first and then highlights only the chosen button.
        drawable = getResources().getDrawable(R.drawable.health_ico_off);
        btn01.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                null);
        btn01.setTextColor(getResources()
                .getColor(R.color.color_text_gray));

        drawable = getResources().getDrawable(R.drawable.clinic_ico_off);
        btn02.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                null);
        btn02.setTextColor(getResources()
                .getColor(R.color.color_text_gray));

        drawable = getResources().getDrawable(R.drawable.shop_icon_off);
        btn04.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                null);
        btn04.setTextColor(getResources()
                .getColor(R.color.color_text_gray));

        drawable = getResources().getDrawable(R.drawable.me_ico_off);
        btn05.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                null);
        btn05.setTextColor(getResources()
                .getColor(R.color.color_text_gray));

    }

    /**
     * 显示相应的Fragment
     *
     * @param index
     */
    private void showFragment(int index) {

        // Selecting the tab already shown does nothing. tempIndex is updated after the switch even
        // for an index with no case, so showFragment(7) changes no view but records 7.
        if (index != tempIndex) {
            switch (index) {
                // 1=健康资讯2=私人医生3=自动检测4=买药5=我的
                case 1:
                    initBtn();
                    fragmentype = 1;

                    drawable = getResources().getDrawable(
                            R.drawable.health_ico_on);
                    btn01.setCompoundDrawablesWithIntrinsicBounds(null,
                            drawable, null, null);
                    btn01.setTextColor(Color.parseColor("#ff5959"));

                    // Every branch hides the other four fragments and shows one.
                    // commitAllowingStateLoss lets the switch run from onResume and onRestart
                    // paths even after state has been saved, without throwing.
                    fManager.beginTransaction().hide(fm02).hide(fm03)
                            .hide(fm04).hide(fm05).show(fm01).commitAllowingStateLoss();
                    break;
                case 2:
                    initBtn();
                    fragmentype = 2;

                    drawable = getResources().getDrawable(
                            R.drawable.clinic_ico_on);
                    btn02.setCompoundDrawablesWithIntrinsicBounds(null,
                            drawable, null, null);
                    btn02.setTextColor(Color.parseColor("#ff5959"));

                    fManager.beginTransaction().hide(fm01).hide(fm03)
                            .hide(fm04).hide(fm05).show(fm02).commitAllowingStateLoss();
                    break;
                // Tab 3 only resets the other buttons; there is no "on" icon to set because btn03
                // keeps its fixed background.
                case 3:
                    initBtn();
                    fragmentype = 3;

                    fManager.beginTransaction().hide(fm01).hide(fm02)
                            .hide(fm04).hide(fm05).show(fm03).commitAllowingStateLoss();
                    break;
                case 4:
                    initBtn();
                    fragmentype = 4;

                    drawable = getResources()
                            .getDrawable(R.drawable.shop_icon_on);
                    btn04.setCompoundDrawablesWithIntrinsicBounds(null,
                            drawable, null, null);
                    btn04.setTextColor(Color.parseColor("#ff5959"));

                    fManager.beginTransaction().hide(fm01).hide(fm02)
                            .hide(fm03).hide(fm05).show(fm04).commitAllowingStateLoss();
                    break;
                case 5:
                    initBtn();
                    fragmentype = 5;

                    drawable = getResources().getDrawable(R.drawable.me_ico_on);
                    btn05.setCompoundDrawablesWithIntrinsicBounds(null,
                            drawable, null, null);
                    btn05.setTextColor(Color.parseColor("#ff5959"));

                    fManager.beginTransaction().hide(fm01).hide(fm02)
                            .hide(fm03).hide(fm04).show(fm05).commitAllowingStateLoss();
                    break;

                default:
                    break;
            }
            tempIndex = index;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume reads the extras (isBloodDetail,
        // zixunShortCut, isFromChat) of the newest launch, not the first one.
        setIntent(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The service start and the silent user-source refresh run on every resume, so doctorpay
        // is refreshed whenever the screen returns.
        com.zalvilix.app360.service.AppService.startAppService(this);
         checkUserSource(false);
        // These extras are not removed here, so the check is repeated on later resumes with the
        // same intent; showFragment ignores it when tab 2 is already showing.
        if (getIntent().getBooleanExtra("isBloodDetail", false)) {
            showFragment(2);
        }
        if (getIntent().getBooleanExtra("zixunShortCut", false)) {
            showFragment(2);
        }

        // One-shot request flags: each is cleared as soon as it has been acted on so it fires for
        // a single resume.
        if (isGoodShop) {
            showFragment(4);
            isGoodShop = false;
        }
        if (isPrivateDcotor) {
            showFragment(2);
            isPrivateDcotor = false;
            Intent intent = new Intent(this,
                    com.zalvilix.app360.PrivateDoctorActivity.class);
            startActivity(intent);
        }

        if (LoginUtil.checkIsLogin(this)) {
            loged = true;
            // 通知跳转到私人医生页面
            boolean isFromChat = getIntent().getBooleanExtra("isFromChat", false);
            if (isFromChat) {
                showFragment(2);
            }
        } else {
            loged = false;
        }
        // Refreshes the badge on every resume, since messages may have been read on other screens.
        freshUnreadView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For a logged-out user the last chosen tab is shown again; showFragment skips it when
        // that tab is already current.
        if (!loged) {
            showFragment(fragmentype);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending login ticker and unregisters the listener so no further posts reach
        // this finished activity.
        timer.cancel();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_btn_01_index:
                fragmentype = 1;
                // fm01 is cast to IndexFragmentHealthy so its banner is reinitialized on every tap
                // of button 1, even when that tab is already shown.
                IndexFragmentHealthy infh = (IndexFragmentHealthy) fm01;
                infh.initBanner();
                showFragment(1);
                break;
            case R.id.index_btn_02_index:
                // Branches on the persisted doctorpay value: null (no user-source response stored
                // yet) or an unknown value gives a network toast, "0" shows the doctor tab, "1"
                // and "2" open a chat with status 1 or 4 after a login if needed, and "3" opens
                // the purchase screen.
                String docpay = ShareConfig.getConfigString(
                        IndexActivity.this, "usdoctorpay", null);
                if (docpay == null) {
                    UIHelper.showToast(IndexActivity.instance,
                            R.string.check_network_msg, Gravity.BOTTOM);
                } else if (docpay.equals("0")) {
                    fragmentype = 2;
                    showFragment(2);
                    // 提示关注其他功能
                    boolean dialog_more = ShareConfig.getConfigBoolean(this,
                            "dialog_more", false);
                    // The "more features" dialog appears at most once: it needs an inviting doctor
                    // id that is non-null and not "0", and showDialogRemind records "dialog_more"
                    // as true.
                    if (dialog_more == false) {
                        if (us != null) {
                            if (us.invitedoctid != null
                                    && !us.invitedoctid.equals("0")) {
                                showDialogRemind(R.drawable.dialog_more);
                            }
                        }
                    }
                    ShareConfig.setConfig(this, "usersource", false);
                } else if (docpay.equals("1")) {
                    // With no remembered chat login, the first tap starts loginEMChat(1), which
                    // opens the chat itself on success; further taps are ignored while isClick is
                    // false.
                    if (!EMClient.getInstance().isLoggedInBefore()) {
                        if (isClick) {
                            isClick = false;
                            loginEMChat(1);
                        }
                    } else {
                        goIntent();
                    }
                } else if (docpay.equals("2")) {
                    if (!EMClient.getInstance().isLoggedInBefore()) {
                        if (isClick) {
                            isClick = false;
                            loginEMChat(2);
                        }
                    } else {
                        goIntent2();
                    }
                } else if (docpay.equals("3")) {
                    // Sends the inviting doctor's details from the stored user source to the
                    // purchase screen; the fees are turned into strings with "" + before being
                    // added.
                    Intent intent = new Intent(IndexActivity.this,
                            BuyPrivateDoctorActivity.class);
                    intent.putExtra("docid", us.invitedoctid);
                    intent.putExtra("docname", us.doctname);
                    intent.putExtra("mDocHeadPath", us.head);
                    intent.putExtra("serviceFee", "" + us.weekfee);
                    intent.putExtra("serviceMonthFee", "" + us.monthfee);
                    intent.putExtra("docbuynum", us.sirenOrderNo);
                    intent.putExtra("docscore", us.eScore);
                    ShareConfig.setConfig(IndexActivity.this, "usersource",
                            false);
                    startActivity(intent);
                } else {
                    UIHelper.showToast(IndexActivity.instance,
                            R.string.check_network_msg, Gravity.BOTTOM);
                }
                break;
            case R.id.index_btn_03_index:
                fragmentype = 3;
                showFragment(3);
                break;

            case R.id.index_btn_04_index:
                fragmentype = 4;
                showFragment(4);
                break;

            case R.id.index_btn_05_index:
                // Tab 5 needs a login; otherwise the account screen opens with isBack false.
                if (loged) {
                    fragmentype = 5;
                    showFragment(5);
                } else {
                    Intent intent = new Intent(this, AccountActivity.class);
                    intent.putExtra("isBack", false);
                    startActivity(intent);
                }

                break;

            default:
                break;
        }
    }

    /**
     * 弹出提示小窗口
     */
    private void showDialogRemind(int picture) {
        // Builds a one-button reminder with the given picture. The "dialog_more" flag is stored
        // right after show, not on dismiss, so even a dialog closed another way counts as seen.
        RemindDialog.Builder builder = new RemindDialog.Builder(this);
        builder.setMessage("欢迎使用更多功能");
        builder.setPicture(picture);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
        ShareConfig.setConfig(this, "dialog_more", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                 	finish();
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * 登陆环信聊天
     */
    private void loginEMChat(final int goI) {
        // Shows a progress dialog, starts a one-second ticker that the handler uses as a
        // five-second timeout, then logs in. On success it opens the chat chosen by goI: 1 gives
        // goIntent, any other value gives goIntent2.
        showProgressDialog(false);
        task = new TimerTask() {
            @Override
            public void run() {
                Message mTime = new Message();
                mTime.what = MSG_TIMER_NETWORK;
                handler.sendMessage(mTime);
            }
        };

        // Counter reset before scheduling, so each attempt gets its own five ticks; a new
        // TimerTask is created because a cancelled one cannot be scheduled again.
        timeLine = 0;
        timer.schedule(task, 1000, 1000);
        EMClient.getInstance().login(LoginUtil.getLoginUid(this) + "_user", "<chat-password>", new EMCallBack() {

            @Override
            public void onSuccess() {
                IndexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the ticker first so the timeout case cannot fire after a
                        // successful login and hide the dialog or toast.
                        task.cancel();
                        timeLine = 0;
                        isClick = true;
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        LogUtilBase.LogD("main", "登陆聊天服务器成功！");
                        hideProgressDialog(false, false);
                        if (goI == 1) {
                            goIntent();
                        } else {
                            goIntent2();
                        }

                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                LogUtilBase.LogD("main", "登陆聊天服务器失败！");
                IndexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error is handled here only between the first and fifth tick. At 0
                        // either no tick has run yet, in which case the timeout case later hides
                        // the dialog and toasts, or the timeout already reset the counter and
                        // reported the failure.
                        if (timeLine > 0 && timeLine < 5) {
                            hideProgressDialog(false, false);
                            task.cancel();
                            timeLine = 0;
                            isClick = true;
                            UIHelper.showToast(IndexActivity.this,
                                    R.string.em_chat_login_fail, Gravity.BOTTOM);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens a chat with the stored doctor (id plus "_doct", status 1) and sets the myDoct, isPri
     * and usersource flags to true; it relies on the user source already held in the field.
     * goIntent2 is the same but with status 4.
     */
    private void goIntent() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("userName", us.doctname);
        intent.putExtra("userId", us.invitedoctid + "_doct");
        ShareConfig.setConfig(this, "myDoct", true);
        ShareConfig.setConfig(this, "isPri", true);
        ShareConfig.setConfig(this, "usersource", true);
        intent.putExtra("soid", us.soid);
        intent.putExtra("status", 1);
        // 医生头像
        intent.putExtra("mDocHeadPath", us.head);
        // The user's own avatar URL comes from the stored login info.
        intent.putExtra("mUserHeadPath", LoginUtil.getLoginInfo(this).userIconImageUrl);
        intent.putExtra("usersource", us);
        startActivity(intent);
    }

    private void goIntent2() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("userName", us.doctname);
        intent.putExtra("userId", us.invitedoctid + "_doct");
        ShareConfig.setConfig(this, "myDoct", true);
        ShareConfig.setConfig(this, "isPri", true);
        ShareConfig.setConfig(this, "usersource", true);
        intent.putExtra("soid", us.soid);
        intent.putExtra("usersource", us);
        intent.putExtra("status", 4);
        // 医生头像
        intent.putExtra("mDocHeadPath", us.head);
        intent.putExtra("mUserHeadPath", LoginUtil.getLoginInfo(this).userIconImageUrl);

        startActivity(intent);
    }

    @Override
    public void RequestComplete(Object tag, Object o) {
        if (tag.equals(REQUEST_CHECK_APP360)) {
            VersionInfo result = (VersionInfo) o;
            if (null != result) {
                // Installed version code of the app package, compared with the server's version
                // below.
                int versionCode = AppManager.getVersionCode(this,
                        "com.zalvilix.app360_2");
                // For a build that is not a plug build and has a version code below 247, the first
                // response is dropped and one more check is sent. Example: version code 240
                // ignores the first reply, sets mCheckUpdate, and handles the second reply
                // normally.
                if (!UtilityBase.isPlug() && (versionCode < 247)
                        && !mCheckUpdate) {
                    checkUpdateVersion(false);
                    mCheckUpdate = true;
                    return;
                }
                // An update is offered only when the server says "ok" and reports a higher
                // version, for example 250 against an installed 248; equal or lower goes to the
                // "no update" message.
                if (result.msg.equals("ok") && result.version > versionCode) {
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = MSG_CHECK_APP360_YES;
                    handler.sendMessageDelayed(msg, 0);

                } else {
                    handler.sendEmptyMessage(MSG_CHECK_APP360_NO);
                }
                // Called for each non-null version response.
                hideProgressDialog(true, false);
            }
        } else if (tag.equals(UPDATE_DATA)) {
            JsonResult result = (JsonResult) o;
            // Code 1 means the bulk upload was accepted, so local records of all seven kinds are
            // marked as uploaded. Five of the results are logged; the blood-fat and blood-sugar
            // results are not kept.
            if (result != null && 1 == result.code) {
                boolean medicineFlag = MyMedicine
                        .updateMyMedicineAllState(this);
                boolean pedometerFlag = MyPedometer
                        .updatePedometerAllUpdateState(this);
                boolean bloodFlag = MyBlood
                        .updateMyBloodAllUpdateState(this);
                boolean foodFlag = MyFoodManagerWrite
                        .updateMyFoodManagerAllState(this);
                boolean bloodPressureFlag = MyBloodPressure.updateMyBloodPressureAllUpdateState(this);
                MyXueZhi.updateMyXueZhiAllUpdateState(this);
                MyXueTong.updateMyXueTongAllUpdateState(this);
                LogUtilBase.LogD("medicineFlag", String.valueOf(medicineFlag));
                LogUtilBase.LogD("pedometerFlag", String.valueOf(pedometerFlag));
                LogUtilBase.LogD("bloodFlag", String.valueOf(bloodFlag));
                LogUtilBase.LogD("foodFlag", String.valueOf(foodFlag));
                LogUtilBase.LogD("bloodPressureFlag", String.valueOf(bloodPressureFlag));
                handler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
            } else {
                handler.sendEmptyMessage(MSG_UPDATE_FAIL);
            }
        } else if (tag.equals(REQUEST_CHECK_USER_SUORCE)) {
            // The raw response goes into msg.obj, and the handler casts it to UserSource.
            handler.obtainMessage(MSG_US_SUCCESS, o).sendToTarget();
        }
    }

    @Override
    public void RequestError(Object tag, int error, String msg) {
        if (tag.equals(REQUEST_CHECK_APP360)) {
            handler.sendEmptyMessage(MSG_CHECK_APP360_FAIL);
        } else if (tag.equals(UPDATE_DATA)) {
            Message msgM = new Message();
            msgM.what = MSG_UPDATE_FAIL;
            handler.sendMessage(msgM);
        } else if (tag.equals(REQUEST_CHECK_USER_SUORCE)) {
            handler.obtainMessage(MSG_US_FAIL).sendToTarget();
        }
    }

    /**
     * Called once per uploaded food picture. The server's data.timeFlag marks that picture synced,
     * and the success toast is posted only when no unsynced picture remains. Example with three
     * uploads: the first two completions leave 2 and then 1 pending and stay silent, and the third
     * leaves 0 and toasts. A null body posts the failure toast instead.
     */
    @Override
    public void onComplete(int httpCode, Map<String, List<String>> headers,
                           byte[] data) {
        if (null != data) {
            String dataStr = StringUtilBase.bytesToString(data);
            JsonResult jsonResult = JsonParser.parseJsonResult(dataStr);
            if (null != jsonResult) {
                // A data field that is not a JSONObject, a missing timeFlag or an update error is
                // caught and logged, and the pending-list check below still runs.
                try {
                    String timeFlagStr = ((JSONObject) jsonResult.data)
                            .getString("timeFlag");
                    long timeFlag = UtilityBase.parseLong(timeFlagStr);
                    boolean foodPicFlag = MyFoodPic.updateMyFoodPicSimpleState(
                            this, timeFlag);
                    LogUtilBase.LogD("foodPicFlag",
                            String.valueOf(foodPicFlag));
                } catch (Exception e) {
                    LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
                }
            }
            ArrayList<MyFoodPic> list = MyFoodPic.getNotSyncFoodPic(this);
            boolean flag = (list == null || list.size() <= 0) ? true : false;
            if (flag) {
                handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
            }
        } else {
            handler.sendEmptyMessage(MSG_UPLOAD_FAIL);
        }
    }

    @Override
    public void onError(Exception e) {
        handler.sendEmptyMessage(MSG_UPLOAD_FAIL);
    }

    @Override
    public void onBackPressed() {
        updateConfig();
        UtilityBase.isApplicationEnterBackground(this);

    }

    /**
     * Does nothing for a logged-out user. Otherwise it counts pending records and unsynced food
     * pictures and, if there are any, asks on the current foreground activity whether to upload.
     * needToast only controls the "nothing to update" toast.
     */
    public void checkIfUpdateData(boolean needToast) {
        boolean isLogin = LoginUtil.checkIsLogin(IndexActivity.instance);
        if (isLogin) {
            final ArrayList<MyFoodPic> foodPicList = MyFoodPic
                    .getNotSyncFoodPic(this);
            final boolean foodPicFlag = (foodPicList != null && foodPicList
                    .size() > 0) ? true : false;
            // Uses the static overload, which sums the pending counts of seven record types.
            final boolean dataFlag = (checkIfUpdateData(this) > 0) ? true
                    : false;
            if (dataFlag || foodPicFlag) {

                // The dialog is attached to whichever activity AppManager reports as current, so
                // it can appear over another screen; with none current, no prompt is shown.
                Activity current = AppManager.getAppManager().currentActivity();
                if (current != null) {
                    new MyDialog(current)
                            .setTitle(R.string.app_toast_title)
                            .setMessage(R.string.app_update_data_msg)
                            .setIcon(R.drawable.dialog_title_icon)
                            .setNegativeButton(R.string.cancel,
                                    new View.OnClickListener() {
                                        // Cancel only closes the dialog; the data stays pending
                                        // and the prompt can appear again next time.
                                        @Override
                                        public void onClick(View arg0) {

                                        }
                                    })
                            .setPositiveButton(com.selritia.device.R.string.ok,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            // Network availability is checked when the user
                                            // confirms, not when the dialog opens.
                                            boolean netEnable = Reachability
                                                    .checkNetwork(IndexActivity.instance);
                                            if (netEnable) {
                                                UIHelper.showToast(
                                                        IndexActivity.instance,
                                                        R.string.begin_update_msg,
                                                        Gravity.BOTTOM);
                                                if (dataFlag) {
                                                    // One bulk request covers all record kinds; its
                                                    // reply comes back with the UPDATE_DATA tag.
                                                    WebApi.postUpdateAllData(
                                                            UpdateDataType.UPDATE_ALL,
                                                            IndexActivity.instance,
                                                            UPDATE_DATA);
                                                }
                                                if (foodPicFlag) {
                                                    // Each picture is sent in its own PNG upload, and
                                                    // each reply calls onComplete or onError on this
                                                    // activity.
                                                    for (MyFoodPic pic : foodPicList) {
                                                        HashMap<String, String> maps = MyFoodPic
                                                                .getMyFoodPicSimpleUpdateDataHashMap(pic);
                                                        HttpRequest
                                                                .asyncUploadImageAndContent(
                                                                        Setting.getUploadImageUrl(),
                                                                        maps,
                                                                        pic.path,
                                                                        UploadFileType.IMAGE_PNG,
                                                                        IndexActivity.instance);
                                                    }
                                                }

                                            } else {
                                                UIHelper.showToast(
                                                        IndexActivity.instance,
                                                        R.string.check_network_msg,
                                                        Gravity.BOTTOM);
                                            }
                                        }
                                    }).create(null).show();
                }
            } else {
                if (needToast) {
                    UIHelper.showToast(this, R.string.check_update_data_msg,
                            Gravity.BOTTOM);
                }
            }
        }
    }

    /**
     * Frees cached bitmaps and sets the five "first fetch" flags back to true, so each chart
     * reloads its data on next use.
     */
    public void updateConfig() {
        // 缓存图片清理
        BitmapManager.clearBitmapMemoryCache();
        // 清理图形及该类图形首次获取标志
        AppConfig.updateConfig("getBloodDataFirst", true);
        AppConfig.updateConfig("getPedometerDataFirst", true);
        AppConfig
                .updateConfig("getMedicineDataFirst", true);
        AppConfig.updateConfig("getFoodDataFirst", true);
        AppConfig.updateConfig(
                "getBloodPressureDataFirst", true);
    }

    /**
     * Stores whether this check should report its result before sending the request; the handler
     * reads the flag when the reply arrives.
     */
    public void checkUpdateVersion(boolean needProgress) {
        mUpdateNeedProgress = needProgress;
        WebApi.getCheckAppVersion(this, REQUEST_CHECK_APP360);
    }

    /**
     * The handler hides the progress dialog on both success and failure, so a dialog shown here is
     * always closed when a reply arrives.
     */
    public void checkUserSource(boolean needProgress) {
        if (needProgress) {
            showProgressDialog(false);
        }
        WebApi.getCheckUserSource(this, REQUEST_CHECK_USER_SUORCE,
                LoginUtil.getLoginUid(this));
    }

    /**
     * Sums the pending-upload lists of seven record types, counting a null list as 0. Example: 2
     * medicine and 3 blood records with everything else empty gives 5, and any total above 0
     * triggers the upload prompt.
     */
    public static int checkIfUpdateData(Context context) {
        ArrayList<MyMedicine> myMedicineList = MyMedicine
                .getMyMedicineUpdateList(context,
                        10, false);
        ArrayList<MyBlood> myBloodList = MyBlood
                .getMyBloodUpdateDataList(context);
        ArrayList<MyPedometer> myPedoList = MyPedometer
                .getMyPedometerUpdateDataList(context, false);
        ArrayList<MyFoodManagerWrite> foodList = MyFoodManagerWrite
                .getNotSyncMyFood(context);
        ArrayList<MyBloodPressure> bloodPressureList = MyBloodPressure
                .getMyBloodPressureUpdateDataList(context);
        ArrayList<MyXueTong> xuetongList = MyXueTong
                .getMyXueTongUpdateDataList(context);
        ArrayList<MyXueZhi> xuezhiList = MyXueZhi
                .getMyXueZhiUpdateDataList(context);

        int pedoCount = myPedoList != null ? myPedoList.size() : 0;
        int medicineCount = myMedicineList != null ? myMedicineList.size() : 0;
        int bloodCount = myBloodList != null ? myBloodList.size() : 0;
        int foodCount = foodList != null ? foodList.size() : 0;
        int bloodPressCount = bloodPressureList != null ? bloodPressureList.size() : 0;
        int xuetongCount = xuetongList != null ? xuetongList.size() : 0;
        int xuezhiCount = xuezhiList != null ? xuezhiList.size() : 0;
        return pedoCount + medicineCount + bloodCount + foodCount + bloodPressCount + xuetongCount + xuezhiCount;
    }
}
