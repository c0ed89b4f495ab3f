/*
 * Shows the clinic home screen: the logged-in user's doctor services fetched from the server, each
 * linked to a chat conversation, plus shortcuts to other screens. initApi requests the list, and
 * RequestComplete fills in reply times and matches each entry to a one-to-one or group
 * conversation. It then hands the conversations to IndexActivity and posts the entries to
 * mHandler, whose freshListView call sorts them into listData for the adapter. Local broadcasts,
 * resume, pull-down, the empty-state layout and the group-sync callback all rerun initApi. Tapping
 * an answered entry opens ChatActivity, logging into the chat server first if needed under a
 * five-tick timer.
 */
package com.zalvilix.app360.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.CaptureActivity;
import com.zalvilix.app360.ExpertActivity;
import com.zalvilix.app360.FreeZixunActivity;
import com.zalvilix.app360.HistoryConsultActivity;
import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360.OutpatientServiceActivity;
import com.zalvilix.app360.PrivateDoctorActivity;
import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.OrderDoctor;
import com.zalvilix.app360.hx.hy.ChatActivity;
import com.zalvilix.app360.hx.hy.DemoHelper;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.utils.TimeUtils;
import com.zalvilix.app360.widget.MyListView;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.PullToRefreshView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.util.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint suppression covers hashMap, which keys row views by boxed Integer positions instead of
 * a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class IndexFragmentClinic extends Fragment implements AsyncRequest,
        View.OnClickListener, TopBar.OnTopbarRightTextViewListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Request tag handed to WebApi and compared in RequestComplete and RequestError to recognise
     * the doctor-list call.
     */
    private static final String REQUEST_MY_DOCTOR = "request_my_doctor";
    /**
     * Posted by RequestComplete with the matched entries as msg.obj, so the list is rebuilt on the
     * handler's thread.
     */
    private static final int MSG_GET_MY_DOCTOR_SUCCESS = 100;
    /**
     * Posted by RequestError for any failed request, to show the check-network toast.
     */
    private static final int MSG_CHECK_NETWORK = 200;
    /**
     * Sent once per second by the login TimerTask; the fifth one ends the login wait.
     */
    private static final int MSG_TIMER_NETWORK = 300;
    /**
     * Posted only when the doctor-list request fails, to close the pull-down header without
     * touching the list.
     */
    private static final int MSG_GET_MY_DOCTOR_FAIL = 400;

    /**
     * Backing list shared by reference with the adapter and read by the item click listener by
     * position; freshListView refills it in place.
     */
    private ArrayList<Object> listData = new ArrayList<Object>();
    private CommonObjectAdapter commonClientAdapter;
    private PullToRefreshView mPullToRefreshView;
    private MyListView mListView;
    private LinearLayout mLayoutDoctNor;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /**
     * Caches one inflated row per list position; getItemView reuses these instead of convertView.
     */
    private HashMap<Integer, View> hashMap = new HashMap<>();
    private LayoutInflater inflater;
    /**
     * Single timer for the chat-login timeout; cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * The running timeout task, cancelled when login succeeds, when an error arrives during ticks
     * one to four, or on the fifth tick.
     */
    private TimerTask task;
    /**
     * On this broadcast the list is reloaded at once and isFirstStart is set, so the next onResume
     * skips its own reload.
     */
    public static final String ACTION_FREE_ZIXUN_SUCESS = "com.msg.free.zixun.sucess";
    /**
     * Seconds counted since loginEMChat started; reset to 0 whenever the wait ends, and read by
     * onError to decide whether to react.
     */
    private int timeLine;
    /**
     * 在该页面可点击时为true，在服务请求时为false
     */
    private boolean isClick = true;
    /**
     * True until the first onResume, so that resume does not repeat the initApi call already made
     * in onActivityCreated.
     */
    private boolean isFirstStart = true;
    //从服务器获取环信群组成功后刷新列表
    EMCallBack emCallBack = new EMCallBack() {

        // After the groups arrive the list is reloaded, so group-service entries can be matched to
        // their groups by name.
        @Override
        public void onSuccess() {
            LogUtilBase.LogE("respondACt", "get groups form server success");
            initApi();
        }

        @Override
        public void onProgress(int progress, String status) {

        }

        // Fetch errors are ignored; the list keeps whatever matching it had and no retry is made
        // here.
        @Override
        public void onError(int code, String message) {

        }
    };

    //获取环信的对话
    private List<EMConversation> conversations = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each sync is started only when it has neither finished nor is running, so recreating the
        // fragment does not launch a duplicate fetch.
        super.onCreate(savedInstanceState);
        if (!DemoHelper.getInstance().isGroupsSyncedWithServer() && !DemoHelper.getInstance().isSyncingGroupsWithServer()) {
            LogUtilBase.LogE("respondACt", "get groups form server");
            DemoHelper.getInstance().asyncFetchGroupsFromServer(emCallBack);
        }
        if (!DemoHelper.getInstance().isBlackListSyncedWithServer() && !DemoHelper.getInstance().isSyncingBlackListWithServer()) {
            LogUtilBase.LogE("indexFragment", "asyncFetchBlackListFromServer");
            // The blacklist fetch has no callback, so its completion does not reload the list.
            DemoHelper.getInstance().asyncFetchBlackListFromServer(null);
        }
        // The receiver is registered here and unregistered in onDestroy, so it outlives view
        // recreation while the fragment exists.
        initIntentFilter();
    }

    private void initIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.close.doctor.service");
        intentFilter.addAction("com.action.receive.message");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction(ACTION_FREE_ZIXUN_SUCESS);
        // Using LocalBroadcastManager means only broadcasts sent inside this app reach the
        // receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.action.close.doctor.service":
                    Log.e("gnn", "ACTION_CLOSE_SERVICE");
                    initApi();
                    break;
                case "com.action.receive.message":
                    // A clone is passed because freshListView clears and refills listData;
                    // re-sorting from the snapshot reorders by newest message without a server
                    // call.
                    List<Object> results = (List<Object>) listData.clone();
                    freshListView(results);
                    break;
                case "action_group_changed":
                    initApi();
                    break;
                case ACTION_FREE_ZIXUN_SUCESS:
                    // Set before reloading so the onResume that follows does not send a second
                    // request.
                    isFirstStart = true;
                    initApi();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated here, but init looks views up through getActivity().findViewById,
        // so they must already be in the activity's hierarchy when onActivityCreated runs.
        return inflater.inflate(R.layout.index_fragment_clinic, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // init must run before initApi, which uses mLayoutDoctNor and mListView when the user is
        // logged out.
        init();
        initApi();
    }

    /**
     * 初始化数据
     */
    private void init() {
        // The top bar is found in the activity's layout; its right-hand text opens the scanner
        // through onTopbarRightTextViewSelected.
        TopBar topBar = (TopBar) getActivity().findViewById(R.id.clinicTopBar);
        topBar.setTopbarTitle("网络诊所");
        topBar.setRightTextView("扫一扫");
        topBar.setOnTopbarRightTextViewListener(this);
        //获取图片加载实例
        imageLoader = ImageLoader.getInstance();
        //创建配置图片加载及显示选项
        options = new DisplayImageOptions.Builder().cacheOnDisc().build();
        //使用默认配置初始化ImageLoader
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        mLayoutDoctNor = (LinearLayout) getActivity().findViewById(
                R.id.layout_my_doctor_nor);
        getActivity().findViewById(R.id.animation_relayout_consult)
                .setOnClickListener(this);
        getActivity().findViewById(R.id.animation_relayout_find_doctor)
                .setOnClickListener(this);
        getActivity().findViewById(R.id.animation_relayout_expert)
                .setOnClickListener(this);
        getActivity().findViewById(R.id.history_consult_textview).setOnClickListener(this);
        getActivity().findViewById(R.id.animation_relayout_outpatient).setOnClickListener(this);
        // The empty-state layout also acts as a retry button; its click calls initApi.
        mLayoutDoctNor.setOnClickListener(this);
        mPullToRefreshView = (PullToRefreshView) getActivity().findViewById(
                R.id.clinic_doctor_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mListView = (MyListView) getActivity().findViewById(
                R.id.clinic_doctor_listview);
        mListView.setFocusable(false);

        // The adapter is built last because it needs mListView to be found first.
        initlistView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads the list, except the first resume right after
        // creation.
        if (!isFirstStart) {
            initApi();
        }
        isFirstStart = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops any pending login-timeout ticks once the fragment is gone.
        timer.cancel();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
    }

    @Override
    public void onClick(View v) {
        // Each shortcut opens its own screen; only the empty-state layout triggers a reload.
        switch (v.getId()) {
            case R.id.animation_relayout_consult:// 免费资讯
                Intent intent = new Intent(getActivity(),
                        FreeZixunActivity.class);
                startActivity(intent);
                break;
            case R.id.animation_relayout_find_doctor:// 私人医生
                Intent mIntent = new Intent(getActivity(),
                        PrivateDoctorActivity.class);
                startActivity(mIntent);
                break;
            case R.id.animation_relayout_outpatient:// 门诊服务
                Intent outpatientIntent = new Intent(getActivity(),
                        OutpatientServiceActivity.class);
                startActivity(outpatientIntent);
                break;
            case R.id.animation_relayout_expert:// 专家
                Intent expertIntent = new Intent(getActivity(),
                        ExpertActivity.class);
                startActivity(expertIntent);
                break;
            case R.id.history_consult_textview:
                Intent historyIntent = new Intent(getActivity(), HistoryConsultActivity.class);
                startActivity(historyIntent);
                break;
            case R.id.layout_my_doctor_nor:// 刷新
                initApi();
                break;
        }
    }


    /**
     * 获取关注的医生
     */
    public void initApi() {
        // When logged in, page 0 of the doctor list is requested asynchronously and answered
        // through RequestComplete or RequestError with the REQUEST_MY_DOCTOR tag; otherwise only
        // the empty state is shown and no request is made.
        if (LoginUtil.checkIsLogin(getActivity())) {
            WebApi.getMyDoctorList(LoginUtil.getLoginUid(getActivity()), 0,
                    this, REQUEST_MY_DOCTOR);
        } else {
            mLayoutDoctNor.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化列表view
     */
    private void initlistView() {
        // The adapter holds listData itself, so freshListView changes the list in place and then
        // calls notifyDataSetChanged.
        commonClientAdapter = new CommonObjectAdapter(listData);
        commonClientAdapter
                .setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
                    @Override
                    public View getItemView(List<Object> data, final int position,
                                            View convertView, ViewGroup parent) {
                        View tempView = null;
                        ViewHolder holder = null;
                        final OrderDoctor item = (OrderDoctor) data.get(position);

                        // The first call for a position inflates a row and builds its holder;
                        // later calls reuse the row cached for that position and clear it with
                        // reset.
                        if (hashMap.get(position) == null) {
                            tempView = LayoutInflater.from(getActivity())
                                    .inflate(R.layout.activity_order_doctor_item,
                                            null);
                            holder = new ViewHolder();
                            holder.headImage = (ImageView) tempView
                                    .findViewById(R.id.order_doctor_imageview);
                            holder.authImage = (ImageView) tempView.findViewById(R.id.auth_img);
                            holder.nameTV = (TextView) tempView.findViewById(R.id.order_doctor_name_textview);
                            holder.titleTV = (TextView) tempView.findViewById(R.id.order_doctor_profession_textview);
                            holder.messageTV = (TextView) tempView.findViewById(R.id.order_doctor_message_textview);
                            holder.timeTV = (TextView) tempView.findViewById(R.id.order_time_textview);
                            holder.unReadNumTextView = (TextView) tempView.findViewById(R.id.unread_msg_number_clinic);

                            hashMap.put(position, tempView);
                            tempView.setTag(holder);
                        } else {
                            tempView = hashMap.get(position);
                            holder = (ViewHolder) tempView.getTag();
                            // Clearing first stops values from the previous item showing through,
                            // for example timeTV when the new item has no sortTime and no last
                            // message.
                            holder.reset();
                        }

                        // Service type 1 shows the doctor's photo, or a default drawable when the
                        // path is empty; type 4 shows a fixed drawable; other types leave the
                        // image unchanged.
                        if (item.servicetype == 1) {
                            if (!StringUtilBase.stringIsEmpty(item.headImagePath)) {
                                imageLoader.displayImage(item.headImagePath,
                                        holder.headImage, options);
                            } else {
                                holder.headImage.setImageResource(R.drawable.sr_ico);
                            }
                        } else if (item.servicetype == 4) {
                            holder.headImage.setImageResource(R.drawable.zixun);
                        }

                        // docId "0" marks a question no doctor has answered yet: the title is
                        // hidden and a placeholder name and image override the service-type image.
                        if (item.docId.equals("0")) {
                            holder.titleTV.setVisibility(View.GONE);
                            holder.nameTV.setText("暂无回答");
                            holder.headImage.setImageResource(R.drawable.img_ico);
                        } else {
                            holder.titleTV.setVisibility(View.VISIBLE);
                            holder.nameTV.setText(item.name);
                            holder.titleTV.setText(item.title);
                        }

                        if (item.conversation != null && item.conversation.getLastMessage() != null) {
                            // The last message digest is converted to a spannable with smileys
                            // replaced; without a last message the server-side message text is
                            // shown.
                            holder.messageTV.setText(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(item.conversation.getLastMessage(), getContext())), TextView.BufferType.SPANNABLE);
                        } else {
                            holder.messageTV.setText(item.message);
                        }

                        // The last message's time is preferred. Otherwise sortTime is shown, and
                        // it is left blank when empty.
                        if (item.conversation != null && item.conversation.getLastMessage() != null) {
                            holder.timeTV.setText(DateUtils.getTimestampString(new Date(item.conversation.getLastMessage().getMsgTime())));
                        } else {
                            if (!TextUtils.isEmpty(item.sortTime))
                                holder.timeTV.setText(DateUtils.getTimestampString(TimeUtils.strToDateLong(item.sortTime)));
                        }

                        // Only an authentication value of "2" shows the verified badge.
                        if (item.authentication.equals("2")) {
                            holder.authImage.setVisibility(View.VISIBLE);
                        } else {
                            holder.authImage.setVisibility(View.GONE);
                        }

                        //设置未读消息数
                        int unReadNum = 0;
                        if (item.conversation != null)
                            unReadNum = item.conversation.getUnreadMsgCount();
                        // With no conversation the count stays 0 and the badge is made INVISIBLE,
                        // which keeps its space in the row layout.
                        if (unReadNum > 0) {
                            holder.unReadNumTextView.setVisibility(View.VISIBLE);
                            holder.unReadNumTextView.setText(String.valueOf(unReadNum));
                        } else {
                            holder.unReadNumTextView.setVisibility(View.INVISIBLE);
                        }
                        return tempView;
                    }

                    // Holds the row's views, found once when the row is inflated and stored as the
                    // row's tag.
                    class ViewHolder {
                        ImageView headImage;
                        ImageView authImage;
                        TextView nameTV;
                        TextView titleTV;
                        TextView messageTV;
                        TextView timeTV;
                        TextView unReadNumTextView;

                        public void reset() {
                            authImage.setVisibility(View.GONE);
                            nameTV.setText("");
                            titleTV.setText("");
                            messageTV.setText("");
                            timeTV.setText("");
                            unReadNumTextView.setText("");
                        }
                    }

                });
        mListView.setAdapter(commonClientAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listData, the same list the adapter draws, so the tapped
                // entry matches the shown row.
                OrderDoctor orderDoctor = (OrderDoctor) listData.get(position);
                // An unanswered question has no chat partner, so only a toast is shown.
                if (orderDoctor.docId.equals("0")) {
                    UIHelper.showToast(getActivity(), "问题已提交,请等待相关医生的回复", Gravity.BOTTOM);
                } else {
                    // If the chat client has never logged in, login runs first and isClick blocks
                    // further taps until it ends; otherwise the chat opens at once.
                    if (!EMClient.getInstance().isLoggedInBefore()) {
                        if (isClick) {
                            isClick = false;
                            loginEMChat(orderDoctor);
                        }
                    } else {
                        goIntent(orderDoctor);
                    }
                }
            }
        });
    }

    private void loginEMChat(final OrderDoctor orderDoctor) {
        // Login shows a progress dialog and starts a one-second tick; the wait ends on success, on
        // an error seen during ticks one to four, or on the fifth tick.
        IndexActivity.getInstance().showProgressDialog(false);
        task = new TimerTask() {
            @Override
            public void run() {
                Message mTime = new Message();
                mTime.what = MSG_TIMER_NETWORK;
                mHandler.sendMessage(mTime);
            }
        };
        // The counter is reset before scheduling; the first tick arrives after 1000 ms and then
        // every 1000 ms.
        timeLine = 0;
        timer.schedule(task, 1000, 1000);
        // The chat account name is the app's login uid with "_user" appended.
        EMClient.getInstance().login(LoginUtil.getLoginUid(getActivity()) + "_user",
                "<CHAT_PASSWORD>", new EMCallBack() {//回调
                    @Override
                    public void onSuccess() {
                        // Login callbacks arrive off the main thread, so all UI and state changes
                        // are posted with runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                task.cancel();
                                timeLine = 0;
                                isClick = true;
                                // The SDK's groups and conversations are loaded before the chat
                                // screen opens.
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                                LogUtilBase.LogD("main", "登陆聊天服务器成功！");
                                IndexActivity.getInstance().hideProgressDialog(false, false);
                                goIntent(orderDoctor);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        LogUtilBase.LogD("main", "登陆聊天服务器失败！");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Errors are acted on only during ticks one to four. For example,
                                // an error at 2.5 s sees timeLine 2, hides the dialog and shows
                                // the failure toast; an error at 0.5 s sees timeLine 0, and the
                                // fifth tick at 5 s ends the wait instead.
                                if (timeLine > 0 && timeLine < 5) {
                                    IndexActivity.getInstance().hideProgressDialog(false, false);
                                    task.cancel();
                                    timeLine = 0;
                                    isClick = true;
                                    UIHelper.showToast(getActivity(), R.string.em_chat_login_fail, Gravity.BOTTOM);
                                }
                            }
                        });
                    }
                });
    }

    private void goIntent(OrderDoctor orderDoctor) {
        boolean noDoctor;
        // noDoctor is true only for the unanswered-question marker docId "0".
        if (orderDoctor.docId.equals("0")) {
            noDoctor = true;
        } else {
            noDoctor = false;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("userName", orderDoctor.name);
        intent.putExtra("hospitalId", orderDoctor.hospitalId);
        intent.putExtra("userId", orderDoctor.conversationId);
        intent.putExtra("doctId", orderDoctor.docId);
        // The "myDoct" flag is saved before the chat screen starts.
        ShareConfig.setConfig(getActivity(), "myDoct", true);
        // Service type 4 opens as chat type 2 and type 1 as chat type 1; other types put no
        // chatType extra.
        if (orderDoctor.servicetype == 4) {
            intent.putExtra("chatType", 2);
        }
        if (orderDoctor.servicetype == 1) {
            intent.putExtra("chatType", 1);
        }
        intent.putExtra("soid", orderDoctor.soid);
        intent.putExtra("mid", orderDoctor.mid);
        intent.putExtra("noDoctor", noDoctor);
        intent.putExtra("status", orderDoctor.serviceStatus);
        intent.putExtra("uId", LoginUtil.getLoginInfo(getActivity()).uid);
        intent.putExtra("issue", orderDoctor.message);
        // replytime is passed as epoch milliseconds; an unparsable value becomes 0.
        intent.putExtra("receiveTime",sTOL(orderDoctor.replytime));
        intent.putExtra("mDocHeadPath",orderDoctor.headImagePath);
        intent.putExtra("mUserHeadPath",LoginUtil.getLoginInfo(getActivity()).userIconImageUrl);
        // isPri is true for private-doctor service 1 and false for service 4; other types leave
        // the stored value unchanged.
        if(orderDoctor.servicetype == 1){//私人医生
            ShareConfig.setConfig(getActivity(), "isPri", true);
        }else if(orderDoctor.servicetype == 4){
            ShareConfig.setConfig(getActivity(), "isPri", false);
        }

        startActivity(intent);
    }

    //字符串转换为long型，解析失败返回0
    private long sTOL(String str) {
        // Parses with pattern yyyy-MM-dd HH:mm:ss in the default time zone; a null or mismatched
        // string throws, which is caught, and 0 is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long date = 0;
        try {
            Date d = sdf.parse(str);
            date = d.getTime();
        } catch (Exception e) {
        }
        return date;
    }

    @Override
    public void RequestComplete(Object requestTag, Object response) {
        // Matching runs in this callback; only the finished list is handed to mHandler for the UI
        // work.
        if (requestTag.equals(REQUEST_MY_DOCTOR)) {
            ArrayList<Object> datas = (ArrayList<Object>) response;
            List<Object> resultDatas = new ArrayList<>();
            // The conversation list is rebuilt for each response and passed to IndexActivity
            // below.
            conversations.clear();
            // A null or empty response leaves resultDatas empty, so freshListView shows the empty
            // state.
            if (datas != null && datas.size() > 0) {
                List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
                EMClient.getInstance().contactManager().getBlackListUsernames();
                for (Object object : datas) {
                    OrderDoctor orderDoctor = (OrderDoctor) object;
                    //为消息设置时间
                    if (TextUtils.isEmpty(orderDoctor.replytime) && !TextUtils.isEmpty(orderDoctor.timestart)) {
                        orderDoctor.replytime = TimeUtils.getStringDate(Long.valueOf(orderDoctor.timestart) * 1000);
                    } else if (!TextUtils.isEmpty(orderDoctor.timestart) &&
                            TimeUtils.strToDateLong(orderDoctor.replytime).getTime() < Long.valueOf(orderDoctor.timestart) * 1000) {
                        orderDoctor.replytime = TimeUtils.getStringDate(Long.valueOf(orderDoctor.timestart) * 1000);
                    }
                    // Private service 1 uses the docId's chat name: it is removed from the
                    // blacklist, matched to an existing one-to-one conversation, or given a new
                    // one.
                    if (orderDoctor.servicetype == 1) {
                        //关联单聊会话
                        List<EMConversation> singleConversations = DemoHelper.getInstance().getConversations(EMConversation.EMConversationType.Chat);
                        String chatName = LoginUtil.getChatName(orderDoctor.docId);
                        DemoHelper.clearBlackList(chatName);
                        orderDoctor.conversationId = chatName;
                        if (singleConversations != null && singleConversations.size() > 0) {
                            for (EMConversation emConversation : singleConversations) {
                                if (emConversation.conversationId().equals(orderDoctor.conversationId))
                                    orderDoctor.conversation = emConversation;
                            }
                        }

                        if (orderDoctor.conversation == null) {
                            orderDoctor.conversation = DemoHelper.getInstance().creatConverSation(EMConversation.EMConversationType.Chat, orderDoctor.conversationId, true);
                        }

                        resultDatas.add(orderDoctor);
                        conversations.add(orderDoctor.conversation);
                    } else if (orderDoctor.servicetype == 4) {
                        // Group service 4 finds its group id by a name built from docId and mid;
                        // with no matching group the id stays empty and the entry is dropped
                        // unless docId is "0".
                        String groupName = LoginUtil.getGroupName(orderDoctor.docId, orderDoctor.mid);
                        for (EMGroup emGroup : groups) {
                            if (groupName.equals(emGroup.getGroupName())) {
                                orderDoctor.conversationId = emGroup.getGroupId();
                            }
                        }

                        if (!TextUtils.isEmpty(orderDoctor.conversationId)) {
                            List<EMConversation> conversationGroupList = DemoHelper.getInstance().getConversations(EMConversation.EMConversationType.GroupChat);
                            if (conversationGroupList != null && conversationGroupList.size() > 0)
                                for (EMConversation emConversation : conversationGroupList) {
                                    if (emConversation.conversationId().equals(orderDoctor.conversationId))
                                        orderDoctor.conversation = emConversation;
                                }
                            if (orderDoctor.conversation == null) {
                                orderDoctor.conversation = DemoHelper.getInstance().creatConverSation(EMConversation.EMConversationType.GroupChat, orderDoctor.conversationId, true);
                            }
                            resultDatas.add(orderDoctor);
                            conversations.add(orderDoctor.conversation);
                        }
                    }

                    // Unanswered entries are kept even without a conversation; the contains check
                    // stops an entry already added above from appearing twice.
                    if (orderDoctor.docId.equals("0") && !resultDatas.contains(orderDoctor)) {
                        resultDatas.add(orderDoctor);
                    }
                }
            }
            IndexActivity.getInstance().setConversations(conversations);
            // mHandler was created with the thread that built the fragment, so the list update
            // runs there rather than on the callback's thread.
            mHandler.obtainMessage(MSG_GET_MY_DOCTOR_SUCCESS, resultDatas).sendToTarget();
        }
    }

    @Override
    public void RequestError(Object requestTag, int errorId, String errorMessage) {
        Log.e("gnn", "RequestError");
        // Every failed request shows the network toast; only the doctor-list tag also closes the
        // refresh header.
        mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
        if (requestTag.equals(REQUEST_MY_DOCTOR)) {
            mHandler.obtainMessage(MSG_GET_MY_DOCTOR_FAIL).sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_GET_MY_DOCTOR_SUCCESS:
                    ArrayList<Object> results = (ArrayList<Object>) msg.obj;
                    freshListView(results);
                    // The header shows the local time of this update.
                    mPullToRefreshView.onHeaderRefreshComplete("更新于:"
                            + new Date().toLocaleString());
                    break;
                case MSG_CHECK_NETWORK:
                    UIHelper.showToast(getActivity(), R.string.check_network_msg, Gravity.BOTTOM);
                    break;
                case MSG_TIMER_NETWORK:
                    // On the fifth tick, about five seconds in, taps are re-enabled and the dialog
                    // hidden; the failure toast appears only if the client is still not logged in.
                    timeLine++;
                    if (timeLine == 5) {
                        task.cancel();
                        timeLine = 0;
                        isClick = true;
                        IndexActivity.getInstance().hideProgressDialog(false, false);
                        if(!EMClient.getInstance().isLoggedInBefore()){
                            UIHelper.showToast(getActivity(), R.string.em_chat_login_fail, Gravity.BOTTOM);
                        }
                    }
                    break;
                case MSG_GET_MY_DOCTOR_FAIL:
                    mPullToRefreshView.onHeaderRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onTopbarRightTextViewSelected() {
        startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // There are no further pages, so pull-up completes at once.
        mPullToRefreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down reloads; the header is closed later by the success or failure message.
        initApi();
    }

    /**
     * 刷新列表
     */
    private synchronized void freshListView(List<Object> resultDatas) {
        // A null or empty list shows the empty state and leaves listData as it was.
        if (resultDatas != null && resultDatas.size() > 0) {
            mLayoutDoctNor.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            List<Object> listNoAns = new ArrayList<>();
            List<Object> listOthers = new ArrayList<>();

            for (Object object : resultDatas) {
                OrderDoctor orderDoctor = (OrderDoctor) object;
                // sortTime starts as replytime and is replaced by the last message's time when
                // that is later; for example, a message 60000 ms after replytime makes that
                // message's formatted time the sortTime.
                orderDoctor.sortTime = orderDoctor.replytime;
                if (orderDoctor.conversation != null && orderDoctor.conversation.getLastMessage() != null &&
                        orderDoctor.conversation.getLastMessage().getMsgTime() > TimeUtils.strToTimeLong(orderDoctor.replytime)) {
                    orderDoctor.sortTime = TimeUtils.getStringDate(orderDoctor.conversation.getLastMessage().getMsgTime());
                }
                if (orderDoctor.docId.equals("0")) {
                    listNoAns.add(object);
                } else {
                    listOthers.add(object);
                }
            }

            // Both sorts compare sortTime strings in reverse order, so the greater string comes
            // first.
            Collections.sort(listNoAns, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return ((OrderDoctor) rhs).sortTime.compareTo(((OrderDoctor) lhs).sortTime);
                }
            });

            Collections.sort(listOthers, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return ((OrderDoctor) rhs).sortTime.compareTo(((OrderDoctor) lhs).sortTime);
                }
            });

            // Answered entries come first, followed by the unanswered questions.
            if (listNoAns.size() > 0) {
                listOthers.addAll(listNoAns);
            }

            if (listOthers.size() > 0) {
                // listData is cleared and refilled in place because the adapter keeps a reference
                // to this same list.
                listData.clear();
                listData.addAll(listOthers);
            }

            commonClientAdapter.notifyDataSetChanged();
        } else {
            mLayoutDoctNor.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

}
