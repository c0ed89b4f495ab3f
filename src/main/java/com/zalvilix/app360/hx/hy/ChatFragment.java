/*
 * Runs a doctor–patient chat screen on top of the EaseUI chat fragment and decides, from fragment
 * arguments and shared-preference flags, whether the patient may type, must rate the doctor, or
 * must buy again. setUpView reads the arguments once, and onResume re-reads them and redraws the
 * bottom bar through initDoctView. Network calls go through WebApi with this fragment as the
 * AsyncRequest callback; RequestComplete turns each request tag into a Handler message so all view
 * changes happen in mHandler. A per-user, per-doctor, per-thread counter in AppConfig limits a
 * thread to five free follow-up questions, and onDestroy reports it back to the server.
 */
package com.zalvilix.app360.hx.hy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.app360.BuyPrivateDoctorActivity;
import com.zalvilix.app360.DoctorDetailActivity;
import com.zalvilix.app360.DoctorEvaluateActivity;
import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.UserSource;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.RemindDialog;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.BufferProgressDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 聊天
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener,
        View.OnClickListener, AsyncRequest {
    /**
     * 自定义消息类型
     */
    private final static int MESSAGE_TYPE_SENT_VOICE_CALL = 109;
    private final static int MESSAGE_TYPE_RECV_VOICE_CALL = 110;
    private final static int MESSAGE_TYPE_SENT_VIDEO_CALL = 111;
    private final static int MESSAGE_TYPE_RECV_VIDEO_CALL = 112;
    /**
     * 扩展菜单项
     */
    private static final int ITEM_VIDEO = 101;
    private static final int ITEM_FILE = 102;
    private static final int ITEM_VOICE_CALL = 103;
    private static final int ITEM_VIDEO_CALL = 104;
    /**
     * 请求CODE
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 105;
    private static final int REQUEST_CODE_SELECT_FILE = 106;
    private static final int REQUEST_CODE_GROUP_DETAIL = 107;
    private static final int REQUEST_CODE_CONTEXT_MENU = 108;
    /**
     * Tag passed to WebApi.closeDoctorService and matched in RequestComplete; the int below is the
     * Handler code its result is posted under.
     */
    public static final String REQUEST_CLOSE_DOCTOR_SERVICE                              = "request_close_doctor_service";
    public static final int MSG_CLOSE_DOCTOR_SERVICE_SUCCESS                 = 100;
    private String hospitalId;
    private String doctid;// 医生id
    private boolean isRobot;
    private BondDoctorListener mBondDoctorListener = null;
    private LayoutInflater inflater;
    private PopupWindow popWindow;
    private View popView;
    private boolean isMyDoct;
    private String mid;
    private boolean isBondDoct;
    private String isUserSource;
    private String isEvaluate;
    private String userName;
    private boolean isPri;
    private String mDocHeadImage;
    //是否到期了
    private static int status;

    /**
     * Preference key for the free-question counter, built in initDoctView from the login uid,
     * doctid and mid; it stays null until isMyDoct && !isPri has been true at least once.
     */
    private String QuesFlag;
    /**
     * soid and status are static, so a value set through setSoid/setStatus is seen by whichever
     * ChatFragment instance resumes next, not only by this one.
     */
    private static String soid;

    /**
     * One-shot flags: when set, the next onResume keeps the static value set from outside instead
     * of reloading it from the fragment arguments, then clears the flag so later resumes read the
     * arguments again.
     */
    private static boolean hasSetSoid = false;
    private static boolean hasSetStatus = false;

    /**
     * Call before the fragment resumes; the value wins over the "soid" argument for exactly one
     * onResume.
     */
    public static void setSoid(String soidStr){
        Log.e("gnn","setSoid--"+soidStr);
        soid = soidStr;
        hasSetSoid = true;
    }

    /**
     * Same one-shot override as setSoid, for the service status that initDoctView branches on (1
     * active private doctor, 4 expired).
     */
    public static void setStatus(int statusStr){
        Log.e("gnn","setSoid--"+statusStr);
        status = statusStr;
        hasSetStatus = true;
    }

    /**
     * Told whether the first message of a direct chat was stored on the server (see boundDoctor
     * and MSG_SUBMIT_LIUYAN_SUCCESS).
     */
    public interface  BondDoctorListener{
        void bondDoctor(boolean bonded);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Reads the fragment arguments, then lets the base class build the chat views, then hooks the
     * evaluate button, the back arrow and, for direct chats, the title-bar menu.
     */
    @Override
    protected void setUpView() {
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mid = fragmentArgs.getString("mid");
        status = fragmentArgs.getInt("status");
        // The UserSource argument is read only when the "usersource" preference is true; otherwise
        // `us` stays the empty instance created with the field.
        if(ShareConfig.getConfigBoolean(getActivity(),"usersource",false)){
             us = (UserSource) fragmentArgs.getSerializable("usersource");
             isUserSource = us.doctorpay;
        }
        userName = fragmentArgs.getString("userName");
        //聊天的id
        toChatUsername = fragmentArgs.getString("userId");
        // set click listener
        setChatFragmentListener(this);
        // toChatUsername and the listener are assigned before the base setup runs, and
        // evaluteButton and titleBar are only used after it, because they are filled in by that
        // call.
        super.setUpView();
        evaluteButton.setOnClickListener(this);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getActivity().finish();
            }
        });
        // An empty mid means a direct chat with the doctor, not a message thread, so only then is
        // the doctor menu built and shown in the title bar.
        if(TextUtils.isEmpty(mid)){
            initPopWindow(true);
            titleBar.setRightTVVisibility(View.VISIBLE);
            final TextView tv_flag = titleBar.getRightTitleView();
            tv_flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(popWindow.isShowing()) {
                        popWindow.dismiss();
                    }else{
                        // Places the popup just under the title text: with the view at y=100,
                        // height 40 and density 3, 5dp is 15px, so the popup's top is 155.
                        int [] location = new int[2];
                        tv_flag.getLocationOnScreen(location);
                        popWindow.showAtLocation(tv_flag, Gravity.NO_GRAVITY,location[0],location[1] + dip2px(getContext(),5) + tv_flag.getHeight());
                    }
                }
            });
        }

    }

    /**
     * Runs on every return to the screen, so preference changes made elsewhere (for example after
     * buying or closing a service) are picked up before the bottom bar is redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        EaseUI.getInstance().getNotifier().reset();
        isPri = ShareConfig.getConfigBoolean(getActivity(), "isPri", false);
        isMyDoct = ShareConfig.getConfigBoolean(getActivity(), "myDoct", false);
        isEvaluate = fragmentArgs.getString("isevaluate");
        // Consumes the one-shot soid set through setSoid; without an outside value the argument is
        // used.
        if(hasSetSoid){
            //如果没有重新赋值soid
            hasSetSoid = false;
        }else {
            soid = fragmentArgs.getString("soid");
        }

        // 医生id
        doctid = fragmentArgs.getString("doctId");
        // When no doctId argument is given, the doctor id is taken from the chat user id before
        // the first underscore, e.g. "42_patient" gives "42".
        if(TextUtils.isEmpty(doctid)){
            doctid =  fragmentArgs.getString("userId");
            if(!TextUtils.isEmpty(doctid)){
                doctid = doctid.split("_")[0];
            }
        }
        mid = fragmentArgs.getString("mid");
        if(hasSetStatus){
            hasSetStatus = false;
        }else {
            status = fragmentArgs.getInt("status",0);
        }

        initDoctView();

        // With a message thread and no local count yet, the server is asked how many free
        // questions were used; the answer arrives as MSG_QU_SUCCESS and is written to the same
        // key.
        if( !TextUtils.isEmpty(mid) && AppConfig.getConfigInt(QuesFlag, 0) == 0) {
            mProgressDialog = new BufferProgressDialog(getActivity());
            WebApi.getChooseChatTimes(mid, this, REQUEST_CHECK_QUESTION_TIMES);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pushes the local counter to the server only when at least one free question was used;
        // the reply only reaches mHandler as MSG_UP_SUCCESS.
        int count = AppConfig.getConfigInt(QuesFlag, 0);
        if(count != 0){
            WebApi.getChatTimes(mid, String.valueOf(count), this, REQUEST_UPDATA_QUESTION_TIMES);
        }
    }

    /**
     * Builds the doctor menu popup; isService false is used after a service has been closed so the
     * close row cannot be offered again.
     */
    private void initPopWindow(boolean isService) {
        popView = inflater.inflate(R.layout.popup_resume_search_type, null);
        LinearLayout doctorIntroduceLayout = (LinearLayout) popView.findViewById(R.id.go_to_doctor_introduce);
        LinearLayout doctorCloseServiceLayout = (LinearLayout) popView.findViewById(R.id.take_off_service);
        // The close-service row shows only for a direct chat with an active private service
        // (status 1); in every other case gotoPri is cleared, and that value is later passed to
        // DoctorDetailActivity.
        if(TextUtils.isEmpty(mid) && status == 1 && isService){
            doctorCloseServiceLayout.setVisibility(View.VISIBLE);
        }else {
            gotoPri = false;
            doctorCloseServiceLayout.setVisibility(View.GONE);
        }
        doctorIntroduceLayout.setOnClickListener(this);
        doctorCloseServiceLayout.setOnClickListener(this);

        // Width is a fixed 300 pixels, not dp, so the popup's on-screen size changes with screen
        // density.
        popWindow = new PopupWindow(popView, 300, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent background plus outside-touchable lets a tap outside the popup dismiss it.
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        popWindow.setOutsideTouchable(true);
    }

    /**
     * Converts dp to pixels with rounding: 5dp at density 2.75 gives 13.75 + 0.5 = 14.25,
     * truncated to 14.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Chooses between the input bar and the evaluate bar: my doctor with an active private service
     * (status 1) or not private keeps the input; expired private (status 4) or not my doctor shows
     * the evaluate/buy bar. The free-question counter can then override this.
     */
    private void initDoctView(){
        //是否是私人医生
        if( isMyDoct ){
            //是否到期了
            if(isPri){

                //status 1                   我的私人医生
                if(status == 1){
                    inputMenu.setVisibility(View.VISIBLE);
                    evaluateRelativeLayout.setVisibility(View.GONE);
                    viewLineEvaluate.setVisibility(View.GONE);
                    initPopWindow(true);
                //status 4 是私人医生但已经到期了       status是4的时候评价相当于去购买
                }else  if (status == 4) {
                    evaluateRelativeLayout.setVisibility(View.VISIBLE);
                    viewLineEvaluate.setVisibility(View.VISIBLE);
                    inputMenu.setVisibility(View.GONE);
                    if(ShareConfig.getConfigBoolean(getActivity(), "usersource", false)) {
                            showDialogRemind(R.drawable.dialog_expire,false);
                    }
                }

            //不是私人医生
            }else {
                    inputMenu.setVisibility(View.VISIBLE);
                    evaluateRelativeLayout.setVisibility(View.GONE);
                    viewLineEvaluate.setVisibility(View.GONE);
            }

        } else {
            evaluateRelativeLayout.setVisibility(View.VISIBLE);
            viewLineEvaluate.setVisibility(View.VISIBLE);
            inputMenu.setVisibility(View.GONE);
            // isEvaluate "0" means the patient may still rate the doctor, "1" that rating is done
            // and only buying again is offered; any other value leaves the button text unchanged.
            if(!StringUtilBase.stringIsEmpty(isEvaluate) && isEvaluate.equals("0")) {
                evaluteButton.setText("给医生评价");
            }else if(!StringUtilBase.stringIsEmpty(isEvaluate) && isEvaluate.equals("1")){
                evaluteButton.setText("再次购买");
            }
        }
        // The server's user-source record overrides the label when it says the doctor was already
        // rated.
        if(us.isevaluate != null && us.isevaluate.equals("1")){
            evaluteButton.setText("再次购买");
        }

        // The question counter only applies when the doctor is mine but not under a private
        // service.
        if(isMyDoct && !isPri){
            tvQuestionTimes.setVisibility(View.VISIBLE);
            // E.g. uid 7, doctor 42, thread 9 gives the key "userid7doctid42mesid9", so each
            // thread has its own count.
            QuesFlag = String.format("userid%sdoctid%smesid%s", LoginUtil.getLoginUid(getActivity()), doctid, mid);
            int count = AppConfig.getConfigInt(QuesFlag, 0);
            if(count == 5) {
                evaluateRelativeLayout.setVisibility(View.VISIBLE);
                viewLineEvaluate.setVisibility(View.VISIBLE);
                inputMenu.setVisibility(View.GONE);
                if(status == 1) {
                    evaluteButton.setVisibility(View.VISIBLE);
                    doctorServiceTextView.setText("请您对您的咨询医生做出评价！");
                }else {
                    evaluteButton.setText("购买该医生");
                    evaluteButton.setVisibility(View.VISIBLE);
                    doctorServiceTextView.setText("您的免费咨询次数已用完，\n请耐心等待医生的回复");
                }
            }
            // Shows the remaining questions as 5 minus the used count: with 3 used the red number
            // is 2.
            tvQuestionTimes.setText(Html.fromHtml("<font color=\"#6b6b6b\">您还有</font><font color=\"#ff0000\">" + (5 - count) + "</font><font color=\"#6b6b6b\">次追问机会</font>"));
        }else {
            tvQuestionTimes.setVisibility(View.GONE);
        }
    }

    private static final int UPDATE_MESSAGE_COUNT = 1;

    public final int MSG_QU_SUCCESS = 32;
    public final int MSG_QU_FAIL = 33;
    public final int MSG_UP_SUCCESS = 34;
    public final int MSG_UP_FAIL = 35;
    public  final int MSG_US_SUCCESS = 36;
    public  final int MSG_US_FAIL = 37;
    public final static int MSG_FIVE_TIMES_SUCCESS = 101;

    /**
     * Created on the thread that constructs the fragment, so every view update driven by a network
     * result runs on that thread.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // At five used questions the keyboard is closed, the input bar replaced by the buy
                // bar, and the server is told through REQUEST_FIVE_TIMES; the remaining-count text
                // is refreshed in either case.
                case UPDATE_MESSAGE_COUNT:
                    int count = AppConfig.getConfigInt(QuesFlag,0);
                    if(count == 5){
                        //关闭键盘
                        hideKeyboard();
                        //请求五次免费获得时间
                        mProgressDialog = new BufferProgressDialog(getActivity());
                        WebApi.getFiveTimes(ChatFragment.this,REQUEST_FIVE_TIMES,mid);

                        evaluateRelativeLayout.setVisibility(View.VISIBLE);
                        viewLineEvaluate.setVisibility(View.VISIBLE);
                        inputMenu.setVisibility(View.GONE);

                        evaluteButton.setText("购买该医生");
                        evaluteButton.setVisibility(View.VISIBLE);
                        doctorServiceTextView.setText("您的免费咨询次数已用完，\n请耐心等待医生的回复");
                    }
                    tvQuestionTimes.setText(Html.fromHtml("<font color=\"#6b6b6b\">您还有</font><font color=\"#ff0000\">" + (5 - count) + "</font><font color=\"#6b6b6b\">次追问机会</font>"));
                    break;
                // Server answer to the question-count request; the data is parsed as an integer
                // from its string form and stored locally before the text is updated.
                case MSG_QU_SUCCESS:
                    if(mProgressDialog != null){
                        mProgressDialog.destroyProgressDialog();
                        mProgressDialog = null;
                    }
                      JsonResult questionResult = (JsonResult)msg.obj;
                    if(questionResult != null && questionResult.code == JsonResult.CODE_SUCCESS){
                        int nums = Integer.parseInt("" + questionResult.data);
                        AppConfig.setConfig(QuesFlag, questionResult.data);
                        tvQuestionTimes.setText(Html.fromHtml("<font color=\"#6b6b6b\">您还有</font><font color=\"#ff0000\">" + (5 - nums) + "</font><font color=\"#6b6b6b\">次追问机会</font>"));
                        if(nums == 5){
                            evaluateRelativeLayout.setVisibility(View.VISIBLE);
                            viewLineEvaluate.setVisibility(View.VISIBLE);
                            inputMenu.setVisibility(View.GONE);

                            evaluteButton.setText("购买该医生");
                            evaluteButton.setVisibility(View.VISIBLE);
                            doctorServiceTextView.setText("您的免费咨询次数已用完，\n请耐心等待医生的回复");
                        }
                    }
                    break;
                case MSG_UP_SUCCESS:
                    JsonResult jsonResult = (JsonResult)msg.obj;
                    if(jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS){

                    }
                    break;
                // Replaces `us` with the fresh record, which also closes the progress dialog left
                // open by the close-service flow.
                case MSG_US_SUCCESS:
                    if (mProgressDialog != null) {
                        mProgressDialog.destroyProgressDialog();
                        mProgressDialog = null;
                    }
                    us = (UserSource) msg.obj;
                    isUserSource = us.doctorpay;
                    if(us.isevaluate != null && us.isevaluate.equals("1")){
                        evaluteButton.setText("再次购买");
                    }else if(us.isevaluate != null && us.isevaluate.equals("0")){
                        evaluteButton.setVisibility(View.VISIBLE);
                        evaluteButton.setText("给医生评价");
                    }
                    break;

                /** 留言 */
                case MSG_SUBMIT_LIUYAN_SUCCESS:
                    JsonResult result = (JsonResult) msg.obj;
                    if (result != null && result.code == JsonResult.CODE_SUCCESS) {

                        // 绑定医生
                        if (mBondDoctorListener != null)
                            mBondDoctorListener.bondDoctor(true);
                    } else {
                        UIHelper.showToast(getActivity(), "发送失败！", Gravity.BOTTOM);
                    }
                    break;

                // On success the popup is rebuilt without the close row, the preferences are
                // flipped to not-my-doctor and private, and initDoctView redraws the bar in its
                // evaluate state.
                case MSG_CLOSE_DOCTOR_SERVICE_SUCCESS:
                    JsonResult result1 = (JsonResult) msg.obj;
                    if (result1 != null && result1.code == JsonResult.CODE_SUCCESS) {
                        if(popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        initPopWindow(false);
                        ShareConfig.setConfig(getActivity(), "myDoct", false);
                        ShareConfig.setConfig(getActivity(), "isPri", true);
                        isPri = true;
                        isMyDoct = false;
                        isEvaluate = "0";
                        isUserSource = "1";
                        // Because isMyDoct is now false and isEvaluate is "0", this shows the
                        // evaluate bar with the rate-doctor label.
                        initDoctView();
                        try {
                            LogUtilBase.LogE("EaseChatFragment","加入黑名单--" + toChatUsername);
                            // Blocks further messages from the doctor's chat account through the
                            // Hyphenate contact manager; a failure is only logged.
                            EMClient.getInstance().contactManager().addUserToBlackList(toChatUsername, true);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        gotoPri = false;
                        // Lets other screens drop or mark the conversation with this id as closed.
                        LocalBroadcastManager.getInstance(getContext())
                                .sendBroadcast(new Intent("com.action.close.doctor.service")
                                        .putExtra("com.msg.conversationid", toChatUsername));
                        // The progress dialog stays open until this lookup returns as
                        // MSG_US_SUCCESS or fails through RequestError.
                        WebApi.getCheckUserSource(ChatFragment.this ,REQUEST_CHECK_USER_SUORCE, LoginUtil.getLoginUid(getActivity()));
                    }else {
                        // On failure the dialog is closed here, since no follow-up request is
                        // made.
                        if (mProgressDialog != null) {
                            mProgressDialog.destroyProgressDialog();
                            mProgressDialog = null;
                        }
                        UIHelper.showToast(getActivity(), "关闭服务失败！", Gravity.BOTTOM);
                    }
                    break;
                case MSG_FIVE_TIMES_SUCCESS:
                    if(mProgressDialog != null){
                        mProgressDialog.destroyProgressDialog();
                        mProgressDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Starts empty so that reads of us.isevaluate in initDoctView have an object even when no
     * UserSource argument was read.
     */
    private UserSource us = new UserSource();

    /**
     * Handles the evaluate button and both popup rows; the evaluate button's action is chosen by
     * its current label, so the labels set in initDoctView and mHandler must match the strings
     * checked here.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_evalute:
                // "给医生评价" opens the rating screen; the two buy labels open the doctor detail page.
                // In both cases this screen is then left.
                String text = evaluteButton.getText().toString().trim();
                if(!TextUtils.isEmpty(text)){
                    if(text.equals("给医生评价")){
                        Intent mIntent = new Intent(getActivity(),DoctorEvaluateActivity.class);
                        mIntent.putExtra("docid", doctid);
                        mIntent.putExtra("mid", mid);
                        mIntent.putExtra("soid",soid);
                        mIntent.putExtra("usersource",us);
                        startActivity(mIntent);
                        onBackPressed();
                    }else if(text.equals("再次购买") ||text.equals("购买该医生")){
                        Intent mIntent = new Intent(getActivity(), DoctorDetailActivity.class);
                        mIntent.putExtra("gotoPri",false);
                        mIntent.putExtra("docname", userName);
                        mIntent.putExtra("docid", doctid);
                        startActivity(mIntent);
                        onBackPressed();
                    }
                }
                break;
            case R.id.go_to_doctor_introduce:
                if(popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                // The doctor id comes from the chat user id before the first underscore, as in
                // onResume.
                String docId =  fragmentArgs.getString("userId").split("_")[0];
                Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
                intent.putExtra("docid", docId);
                intent.putExtra("gotoPri",gotoPri);
                intent.putExtra("isUserSource",isUserSource);
                startActivity(intent);
                break;
            case R.id.take_off_service:
                if(popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                // Asks for confirmation before ending a private service early; the request is sent
                // from the dialog's confirm button.
                showDialogRemind(R.drawable.dialog_service,true);
                break;
            default:
                break;
        }
    }

    private boolean gotoPri = true;
    private BufferProgressDialog mProgressDialog;
    private boolean dialogShowing = false;
    /**
     * extend true asks to end an active service and calls closeDoctorService with soid; extend
     * false reports expiry and offers renewal. dialogShowing stops a second dialog from opening
     * while one is shown.
     */
    private void showDialogRemind(int picture, final boolean extend) {
        // The flag is cleared only by the dialog's buttons.
        if(!dialogShowing) {
            final RemindDialog.Builder builder = new RemindDialog.Builder(getActivity());
            builder.setPicture(picture);
            if(extend){
                builder.setMessage("服务未到期，您确定要提前结束该服务吗？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialogShowing = false;

                                mProgressDialog = new BufferProgressDialog(getActivity());
                                WebApi.closeDoctorService(soid, ChatFragment.this, REQUEST_CLOSE_DOCTOR_SERVICE);

                            }

                        });
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                dialogShowing = false;
                            }
                        });
            }else {
                builder.setMessage("本次服务已到期");
                builder.setPositiveButton("续费",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                dialogShowing = false;
                                // Renewal opens the private-doctor purchase screen filled from the
                                // UserSource record and closes the chat.
                                Intent intent = new Intent(getActivity(), BuyPrivateDoctorActivity.class);
                                intent.putExtra("docid", us.invitedoctid);
                                intent.putExtra("docname",us.doctname);
                                intent.putExtra("mDocHeadPath",us.head);
                                intent.putExtra("serviceFee","" + us.weekfee);
                                intent.putExtra("serviceMonthFee", "" + us.monthfee);
                                intent.putExtra("docbuynum", us.sirenOrderNo);
                                intent.putExtra("docscore", us.eScore);
                                startActivity(intent);
                                hideKeyboard();
                                getActivity().finish();
                            }
                        });

            }
            builder.create().show();
            dialogShowing = true;
        }
    }



    /**
     * Stores the first message of a direct chat on the server once per fragment: isBondDoct is set
     * before sending, so later messages and failed sends do not retry.
     */
    private void boundDoctor(String boundCountent) {
        // 如果是从有排名挂号进入的聊天的话不提交数据库
        if (!isBondDoct && TextUtils.isEmpty(mid)) {
            isBondDoct = true;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", LoginUtil.getLoginUid(getActivity()));
                jsonObject.put("message", boundCountent);
                jsonObject.put("timeFlag", System.currentTimeMillis());
                jsonObject.put("servicetype", 1);
                jsonObject.put("doctid", doctid);
                jsonObject.put("hospitalid", hospitalId);
                // datatype marks whether the app runs as a plug-in (1) or on its own (0).
                if (UtilityBase.isPlug())
                    jsonObject.put("datatype", 1);
                else
                    jsonObject.put("datatype", 0);
            } catch (Exception e) {
                LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
            }
            Setting.getSubmitLiuYanUrl();
            // Posted as JSON; the answer returns as REQUEST_SUBMIT_LIUYAN and becomes
            // MSG_SUBMIT_LIUYAN_SUCCESS. If building the JSON threw, the fields added so far are
            // still sent.
            WebApi.postDataReturnJson(Setting.getSubmitLiuYanUrl(), jsonObject.toString(), this,
                    REQUEST_SUBMIT_LIUYAN);
        }
    }

    @Override
    protected void registerExtendMenuItem() {
        // 使用现有的或自定义的menu item
        super.registerExtendMenuItem();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Context-menu results are handled whatever the result code: 1 copies the long-pressed
        // text message, 2 deletes it from the conversation and refreshes the list.
        switch (requestCode) {
            case REQUEST_CODE_CONTEXT_MENU:
                switch (resultCode) {
                    case 1: // 复制消息
                        clipboard.setText(((EMTextMessageBody) contextMenuMessage.getBody()).getMessage());
                        break;
                    case 2: // 删除消息
                        conversation.removeMessage(contextMenuMessage.getMsgId());
                        messageList.refresh();
                        break;

                    default:
                        break;
                }
        }
        // Video and file picks are only used when the picker returned RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_VIDEO: // 发送选中的视频
                    if (data != null) {
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            // A frame of the chosen video is saved as a full-quality JPEG under
                            // the image path, then sent together with the video path and duration.
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            // The stream is closed and nulled before sending so the finally block
                            // does not close it a second time.
                            fos.close();
                            fos = null;
                            sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    break;
                case REQUEST_CODE_SELECT_FILE: // 发送选中的文件
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendFileByUri(uri);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        if (isRobot) {
            // 设置消息extension
        }
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onEnterToChatDetails() {
    }

    /**
     * Called by the base chat fragment; stores the first direct-chat message and, for a message
     * thread, spends one free question.
     */
    @Override
    public void onResidueNumbers() {
        boundDoctor(boundCountent);
        if(!TextUtils.isEmpty(mid)){
            //测试五次免费
            int count = AppConfig.getConfigInt(QuesFlag, 0);
            // Already at the limit: only the locked state is shown, the count is not raised.
            if(count == 5){
                tvQuestionTimes.setText(Html.fromHtml("<font color=\"#6b6b6b\">您还有</font><font color=\"#ff0000\">" + (5 - count) + "</font><font color=\"#6b6b6b\">次追问机会</font>"));
                evaluateRelativeLayout.setVisibility(View.VISIBLE);
                viewLineEvaluate.setVisibility(View.VISIBLE);
                inputMenu.setVisibility(View.GONE);
                evaluteButton.setText("购买该医生");
                evaluteButton.setVisibility(View.VISIBLE);
                doctorServiceTextView.setText("您的免费咨询次数已用完，\n请耐心等待医生的回复");
            }else {
                // E.g. 4 used becomes 5, stored, shows 0 left and switches to the buy bar with the
                // keyboard hidden.
                count = count+1;
                AppConfig.setConfig(QuesFlag,count);
                tvQuestionTimes.setText(Html.fromHtml("<font color=\"#6b6b6b\">您还有</font><font color=\"#ff0000\">"+ (5 -count) + "</font><font color=\"#6b6b6b\">次追问机会</font>"));
                if(count == 5){
                    evaluateRelativeLayout.setVisibility(View.VISIBLE);
                    viewLineEvaluate.setVisibility(View.VISIBLE);
                    inputMenu.setVisibility(View.GONE);
                    evaluteButton.setText("购买该医生");
                    evaluteButton.setVisibility(View.VISIBLE);
                    doctorServiceTextView.setText("您的免费咨询次数已用完，\n请耐心等待医生的回复");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputMenu.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onAvatarClick(String username) {
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        return false;
    }

    /**
     * In a direct chat every long-press opens the context menu; in a thread the menu is refused
     * for the message that equals the "issue" argument.
     */
    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        if(TextUtils.isEmpty(mid)){
            startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message),
                    REQUEST_CODE_CONTEXT_MENU);
        }else {
            // Takes the body text after the first colon and strips double quotes, e.g. a body
            // string of txt:"hi" becomes hi, then compares it with the issue text.
            String bodyString = message.getBody().toString().toString();
            if(!TextUtils.isEmpty(bodyString)){
                bodyString = bodyString.split(":", 2)[1];
                if(!TextUtils.isEmpty(bodyString)){
                    bodyString = bodyString.replace("\"","");
                    String issue = fragmentArgs.getString("issue");
                    if(!bodyString.equals(issue)){
                        startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message),
                                REQUEST_CODE_CONTEXT_MENU);
                    }
                }
            }
        }
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    private final String REQUEST_CHECK_QUESTION_TIMES = "request_check_question_times";

    private final String REQUEST_UPDATA_QUESTION_TIMES = "request_updata_question_times";

    private final String REQUEST_CHECK_USER_SUORCE = "request_check_user_source";
    public final static String REQUEST_FIVE_TIMES = "request_five_times";
    private String REQUEST_SUBMIT_LIUYAN = "request_submit_liuyan";



    private final int MSG_SUBMIT_LIUYAN_SUCCESS = 50;

    /**
     * Maps each request tag to a Handler code and passes the result object along, so no view is
     * touched on the callback thread.
     */
    @Override
    public void RequestComplete(Object request, Object data) {
        if (request.equals(REQUEST_CLOSE_DOCTOR_SERVICE)) {

            mHandler.obtainMessage(MSG_CLOSE_DOCTOR_SERVICE_SUCCESS, data).sendToTarget();

        } else if (request.equals(REQUEST_SUBMIT_LIUYAN)) {
            Message msg = new Message();
            msg.what = MSG_SUBMIT_LIUYAN_SUCCESS;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }else if(request.equals(REQUEST_CHECK_USER_SUORCE)){
            mHandler.obtainMessage(MSG_US_SUCCESS,data).sendToTarget();
        }else if(request.equals(REQUEST_FIVE_TIMES)){
            mHandler.obtainMessage(MSG_FIVE_TIMES_SUCCESS,data).sendToTarget();
        }else if(request.equals(REQUEST_CHECK_QUESTION_TIMES)){
            mHandler.obtainMessage(MSG_QU_SUCCESS,data).sendToTarget();
        }else if(request.equals(REQUEST_UPDATA_QUESTION_TIMES)){
            mHandler.obtainMessage(MSG_UP_SUCCESS,data).sendToTarget();
        }

    }

    /**
     * Any failed request only closes the progress dialog; no message reaches mHandler, so the
     * views stay as they were.
     */
    @Override
    public void RequestError(Object request, int exceptionType, String error) {
        if(mProgressDialog != null){
            mProgressDialog.destroyProgressDialog();
            mProgressDialog = null;
        }
    }

    /**
     * Replaces any earlier listener; null turns notifications off.
     */
    public void setBondDoctorListener(BondDoctorListener BondListener) {
        mBondDoctorListener = BondListener;
    }
}
