/*
 * Shows the logged-in user's medicines in two tabs, one for current medicines and one for history,
 * switched by two text labels at the top. Each resume and each pull-down calls initData, which
 * sends both web requests at once. The answers come back through RequestComplete or RequestError,
 * which forward them as messages to mHandler, and its handler fills the list adapters and toggles
 * the empty-state layouts. The boolean fields track which tab is selected, whether the last load
 * skipped the network, and whether an add was started from the history tab. The click handlers and
 * onResume read these flags to decide visibility, colours and messages.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.adapter.MyMedicineDataAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.AudioManager;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements AsyncRequest so WebApi can report results back to this activity. Both pull-to-refresh
 * views register this same object as header and footer listener, so onHeaderRefresh and
 * onFooterRefresh serve both tabs.
 */
public class MainMedicineManageActivity extends BaseActivity implements AsyncRequest, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Message codes for mHandler: 100 and 101 carry the received list in msg.obj, while 500
     * carries nothing.
     */
    private static final int MSG_GET_MEDICINE_SUCCESS = 100;
    private static final int MSG_GET_MEDICINE_SUCCESS_HISTORY = 101;
    private static final int MSG_CHECK_NETWORK = 500;

    /**
     * Tags passed to WebApi and matched with equals in the callbacks to tell the two responses
     * apart.
     */
    private static final String REQUEST_GET_MEDICINE = "request_get_medicine";
    private static final String REQUEST_GET_MEDICINE_HISTORY = "request_get_medicine_history";

    /**
     * The handler replaces these with the received objects rather than copying into them, so the
     * tab click handlers check both null and size before using them.
     */
    private ArrayList<MyMedicine> myMedicineList = new ArrayList<MyMedicine>();
    private ArrayList<MyMedicine> myMedicineListHistory = new ArrayList<MyMedicine>();

    /**
     * Both pull views sit inside dataLayout, and the code makes only the one belonging to the
     * selected tab visible.
     */
    private PullToRefreshView mPullToRefreshView;
    private PullToRefreshView mPullToRefreshViewHistory;
    private RelativeLayout dataLayout;
    private ListView dataListView;
    private ListView hisDataListView;
    /**
     * noDataLayout is the empty state of the current tab and noDataLayout2 that of the history
     * tab; tvHis holds the empty-state message for both tabs.
     */
    private LinearLayout noDataLayout;
    private LinearLayout noDataLayout2;
    private LinearLayout mOutpatientLayout;
    private TextView mOutpatientServiceTV; // 当前服药
    private TextView mMyOutpatientServiceTV; // 历史服药
    private TextView tvHis;
    /**
     * isCurrent and isHistory are always set as opposites. isHisAdd is set when the top-bar add
     * label is tapped on the history tab. isNet is true when initData skipped the requests for
     * lack of a login or a network.
     */
    private boolean isCurrent, isHistory,isHisAdd,isNet;


    /**
     * Only wires up the views; data is first loaded by onResume, which always follows onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_medicine_activity);

        init();
        AudioManager.getInstance(this).stopVoicePrompt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning from an add started on the history tab, switches the selection and tab
        // styling back to current. When the data arrives, the handler then shows the current list.
        if(isHisAdd&&isHistory){
            isCurrent = true;
            isHistory = false;
            isHisAdd = false;
            mOutpatientServiceTV.setTextColor(getResources().getColor(
                    com.zalvilix.lib.R.color.color_white));

            mMyOutpatientServiceTV.setTextColor(getResources().getColor(
                    com.zalvilix.lib.R.color.color_red));
            mOutpatientLayout
                    .setBackgroundResource(R.drawable.yuyue_frame_bg);
            findViewById(R.id.main_bottom_layout).setVisibility(View.VISIBLE);
        }
        // Runs on every resume, including the first start, so a medicine added in another screen
        // appears on return.
        initData();
    }

    /**
     * Makes the current tab the default. Each clickable view gets its own listener instance, but
     * the listener keeps no state and routes only by view id.
     */
    private void init() {

        isCurrent = true;
        isHistory = false;
        dataListView = (ListView) findViewById(R.id.main_listview_now);
        hisDataListView = (ListView) findViewById(R.id.main_listview_history);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_medicine_activity_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        mPullToRefreshViewHistory = (PullToRefreshView) findViewById(R.id.main_medicine_history_activity_pull_refresh_view);
        mPullToRefreshViewHistory.setOnHeaderRefreshListener(this);
        mPullToRefreshViewHistory.setOnFooterRefreshListener(this);

        Button addMedicineBtn = (Button) findViewById(R.id.AddMyMedicineButton);
        addMedicineBtn.setOnClickListener(new MyBtnOnclickListener());
        Button bottomAddButton = (Button) findViewById(R.id.main_bottom_add_btn);
        Button bottomRemindButton = (Button) findViewById(R.id.main_bottom_remind_btn);
        bottomAddButton.setOnClickListener(new MyBtnOnclickListener());
        bottomRemindButton.setOnClickListener(new MyBtnOnclickListener());

        noDataLayout = (LinearLayout) findViewById(R.id.noAddLayout);
        noDataLayout2 = (LinearLayout) findViewById(R.id.noAddLayout2);
        dataLayout = (RelativeLayout) findViewById(R.id.currentDataLayout);

        mOutpatientLayout = (LinearLayout) findViewById(R.id.outpatient_layout);

        mOutpatientServiceTV = (TextView) findViewById(R.id.textview_outpatient_service);
        mMyOutpatientServiceTV = (TextView) findViewById(R.id.textview_my_outpatient_service);

        mOutpatientServiceTV.setText("当前服药");
        mMyOutpatientServiceTV.setText("历史服药");

        mOutpatientServiceTV.setOnClickListener(new MyBtnOnclickListener());
        mMyOutpatientServiceTV.setOnClickListener(new MyBtnOnclickListener());

        tvHis = (TextView) findViewById(R.id.his_tv);

        TextView tv = (TextView) findViewById(R.id.textview_my_add);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(new MyBtnOnclickListener());

        findViewById(R.id.outpatientTopbarLeftButton).setOnClickListener(
                new MyBtnOnclickListener());
    }

    /**
     * Sends requests only when a uid is stored and the network is reachable. Otherwise it shows
     * the current tab's network-failure state and leaves the history views as they were.
     */
    private void initData() {
        String uid = LoginUtil.getLoginUid(this);
        AppConfig.getConfigBoolean("getMedicineDataFirst",
                true);
        if (!StringUtilBase.stringIsEmpty(uid)
                && Reachability.checkNetwork(AppManager.getAppManager()
                        .currentActivity())) {
            // Records that requests were sent. Later, the current-tab click uses this to choose
            // between the "none added" and "network failed" messages.
            isNet = false;
            showProgressDialog(false);
            // Both requests go out together, and their results may arrive in either order; each
            // result message hides the progress dialog.
            WebApi.getMedicineData(this, REQUEST_GET_MEDICINE, uid);
            WebApi.getMedicineDataHistory(this, REQUEST_GET_MEDICINE_HISTORY, uid, 2);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
            tvHis.setText("获取正在服用的药品失败，请您检查网络");
            findViewById(R.id.AddMyMedicineButton).setVisibility(View.GONE);
            isNet = true;
        }
    }

    protected void getData(String uid, boolean isFirstGetData) {
    }

    /**
     * The data is cast unchecked to ArrayList<MyMedicine>. Handing it to mHandler means the views
     * are updated on the handler's thread, whatever thread this callback runs on.
     */
    @Override
    public void RequestComplete(Object object, Object data) {
        if (object.equals(REQUEST_GET_MEDICINE)) {
            ArrayList<MyMedicine> medicineList = (ArrayList<MyMedicine>) data;
            mHandler.obtainMessage(MSG_GET_MEDICINE_SUCCESS, medicineList)
                    .sendToTarget();
        }else if(object.equals(REQUEST_GET_MEDICINE_HISTORY)){
            ArrayList<MyMedicine> medicineListHistory = (ArrayList<MyMedicine>) data;
            mHandler.obtainMessage(MSG_GET_MEDICINE_SUCCESS_HISTORY, medicineListHistory)
            .sendToTarget();
        }
    }

    @Override
    public void RequestError(Object object, int errorId, String errorMessage) {
        // Only a failure of the current list is reported. A failed history request produces no
        // toast here; it only closes the history header.
        if (object.equals(REQUEST_GET_MEDICINE)) {
            mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
        } else if (object.equals(REQUEST_GET_MEDICINE_HISTORY)) {
            // Posted through the handler, so the view call runs on the same thread as the other UI
            // updates.
            mHandler.post(new Runnable() {
                public void run() {
                    mPullToRefreshViewHistory.onHeaderRefreshComplete();
                }
            });
        }
    }

    /**
     * A single switch on msg.what handles all three message codes.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_GET_MEDICINE_SUCCESS:
                myMedicineList.clear();
                // Stores the received list itself, so the adapter and the tab click handler see
                // the same list.
                myMedicineList = (ArrayList<MyMedicine>) msg.obj;
                if (myMedicineList != null && myMedicineList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                    // Only swaps the visible pull view when the current tab is selected. On the
                    // history tab the adapter is still refreshed, but nothing visible changes.
                    if(isCurrent){
                        mPullToRefreshView.setVisibility(View.VISIBLE);
                        mPullToRefreshViewHistory.setVisibility(View.GONE);
                    }
                    MyMedicineDataAdapter mAdapter = new MyMedicineDataAdapter(MainMedicineManageActivity.this, myMedicineList);
                    dataListView.setAdapter(mAdapter);

                    // Stamps the pull header with the local time of this update.
                    mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());

                } else {
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.setVisibility(View.GONE);
                    // True when the current tab is selected or an add came from the history tab.
                    // In either case the empty state and the current-tab styling are shown, and
                    // the bottom bar is hidden.
                    if (!isHistory||isHisAdd) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        tvHis.setText("您尚未添加正在服用的药品");
                        findViewById(R.id.AddMyMedicineButton).setVisibility(View.VISIBLE);
                        mOutpatientServiceTV.setTextColor(getResources().getColor(
                                com.zalvilix.lib.R.color.color_white));
                        mMyOutpatientServiceTV.setTextColor(getResources().getColor(
                                com.zalvilix.lib.R.color.color_red));
                        mOutpatientLayout.setBackgroundResource(R.drawable.yuyue_frame_bg);
                        findViewById(R.id.main_bottom_layout).setVisibility(View.GONE);
                    }
                }
                // Each of the two result messages hides the dialog, so it closes as soon as either
                // one arrives.
                hideProgressDialog(false, false);
                break;
            case MSG_GET_MEDICINE_SUCCESS_HISTORY:
                myMedicineListHistory.clear();
                myMedicineListHistory = (ArrayList<MyMedicine>) msg.obj;
                    // A non-empty history list always gets a new adapter, but it is made visible
                    // only when the history tab is selected.
                    if(myMedicineListHistory != null && myMedicineListHistory.size() > 0){
                        MyMedicineDataAdapter mAdapter = new MyMedicineDataAdapter(MainMedicineManageActivity.this, myMedicineListHistory);
                        hisDataListView.setAdapter(mAdapter);
                        mPullToRefreshViewHistory.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
                        if(isHistory){
                            dataLayout.setVisibility(View.VISIBLE);
                            mPullToRefreshViewHistory.setVisibility(View.VISIBLE);
                            mPullToRefreshView.setVisibility(View.GONE);
                        }
                    }else{
                        mPullToRefreshViewHistory.onHeaderRefreshComplete();
                        mPullToRefreshViewHistory.setVisibility(View.GONE);
                        // An empty history shows its empty layout only while the history tab is
                        // selected.
                        if(isHistory){
                            noDataLayout2.setVisibility(View.VISIBLE);
                        }else{
                            noDataLayout2.setVisibility(View.GONE);
                        }
                    }
                hideProgressDialog(false, false);
                break;
            // Sent only for a failed current-list request. It ends the headers of both views,
            // because either one may have started the refresh.
            case MSG_CHECK_NETWORK:
                hideProgressDialog(false, false);
                UIHelper.showToast(MainMedicineManageActivity.this, R.string.check_network_msg, Gravity.BOTTOM);
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshViewHistory.onHeaderRefreshComplete();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Leaves with the same slide animation as the top-bar back button.
     */
    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    /**
     * Dispatches on the id of the clicked view. Ids that match none of the branches are ignored.
     */
    class MyBtnOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int rid = v.getId();
            if (rid == R.id.textview_my_add
                    || rid == R.id.AddMyMedicineButton) {
                // Only the top-bar add label on the history tab sets isHisAdd. onResume later uses
                // it to switch back to the current tab.
                if(rid == R.id.textview_my_add&&isHistory){
                    isHisAdd = true;
                }
                Intent intent = new Intent(MainMedicineManageActivity.this, MedicineOperateActivity.class);
                // Opens MedicineOperateActivity with the boolean extra "addMedicine" set to true.
                intent.putExtra("addMedicine", true);
                startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
            } else if (rid == R.id.main_bottom_remind_btn) {
                // 跳到用药提醒界面
                Intent intent = new Intent(MainMedicineManageActivity.this, MainReminderActivity.class);
                startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
            } else if (rid == R.id.outpatientTopbarLeftButton) {
                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
            } else if (rid == R.id.textview_outpatient_service) {// 当前服药
                isCurrent = true;
                isHistory = false;
                mPullToRefreshViewHistory.setVisibility(View.GONE);
                noDataLayout2.setVisibility(View.GONE);
                if(myMedicineList!= null&&myMedicineList.size()>0){
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }else{
                    dataLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    mPullToRefreshView.setVisibility(View.GONE);
                    // For example, an empty list after requests were sent (isNet false) shows "not
                    // added yet" with the add button. An empty list after the network check failed
                    // (isNet true) shows the network-failure text and hides the button.
                    if(!isNet){
                        tvHis.setText("您尚未添加正在服用的药品");
                        findViewById(R.id.AddMyMedicineButton).setVisibility(View.VISIBLE);
                    }else{
                        tvHis.setText("获取正在服用的药品失败，请您检查网络");
                        findViewById(R.id.AddMyMedicineButton).setVisibility(View.GONE);
                    }
                }
                findViewById(R.id.main_bottom_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.textview_my_add).setVisibility(View.VISIBLE);
                mOutpatientServiceTV.setTextColor(getResources().getColor(
                        com.zalvilix.lib.R.color.color_white));
                mMyOutpatientServiceTV.setTextColor(getResources().getColor(
                        com.zalvilix.lib.R.color.color_red));
                mOutpatientLayout
                        .setBackgroundResource(R.drawable.yuyue_frame_bg);
            } else if (rid == R.id.textview_my_outpatient_service) {// 历史服药
                isHistory = true;
                isCurrent = false;
                mPullToRefreshView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                if(myMedicineListHistory!= null&&myMedicineListHistory.size()>0){
                    dataLayout.setVisibility(View.VISIBLE);
                    noDataLayout2.setVisibility(View.GONE);
                    mPullToRefreshViewHistory.setVisibility(View.VISIBLE);
                    mPullToRefreshViewHistory.setVisibility(View.VISIBLE);
                }else{
                    dataLayout.setVisibility(View.GONE);
                    noDataLayout2.setVisibility(View.VISIBLE);
                    // The history empty state reuses the shared tvHis text and hides the add
                    // button.
                    tvHis.setText("暂无历史服药数据");
                    mPullToRefreshViewHistory.setVisibility(View.GONE);
                    findViewById(R.id.AddMyMedicineButton).setVisibility(View.GONE);
                }
                findViewById(R.id.main_bottom_layout).setVisibility(View.GONE);
                mOutpatientServiceTV.setTextColor(getResources().getColor(
                        com.zalvilix.lib.R.color.color_red));
                mMyOutpatientServiceTV.setTextColor(getResources().getColor(
                        com.zalvilix.lib.R.color.color_white));
                mOutpatientLayout.setBackgroundResource(R.drawable.wod_frame_bg);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Whichever view was pulled, it sets the "getMedicineDataFirst" config flag and then reloads
     * both lists.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        AppConfig.setConfig("getMedicineDataFirst", true);
        initData();
    }

    /**
     * There is no paging, so a pull at the footer just closes the footers of both views and shows
     * the no-more-data toast.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.onFooterRefreshComplete();
        UIHelper.showToast(MainMedicineManageActivity.this,
                R.string.no_more_data, Gravity.CENTER);
        mPullToRefreshViewHistory.onFooterRefreshComplete();
        UIHelper.showToast(MainMedicineManageActivity.this,
                R.string.no_more_data, Gravity.CENTER);
    }

}
