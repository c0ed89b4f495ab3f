/*
 * Shows whether today's food (entries or photos), medicine and pedometer records exist, opens the
 * screen for adding each kind, and submits them together with a free-text note. onResume relabels
 * the three rows, so returning from a child screen shows its new state. The commit button checks
 * in order: login, each record kind, then a non-empty note. It then stores the note locally, shows
 * a progress dialog and posts a request tagged UPDATE_DATA. The response comes back through
 * RequestComplete or RequestError, which post a message to the handler; the handler shows a toast,
 * hides the dialog and closes the screen only on success.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyFoodPic;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CustomTopBar;

public class CommitDataActivity extends BaseActivity implements AsyncRequest,CustomTopBar.OnTopbarLeftButtonListener{

    /**
     * Tag passed to WebApi with the commit request and compared in RequestComplete and
     * RequestError, so responses to other requests are ignored.
     */
    private final String UPDATE_DATA = "update_data";

    /**
     * Values put in Message.what by the request callbacks and read by the handler.
     */
    public final int MSG_UPDATE_SUCCESS = 10;
    public final int MSG_UPDATE_FAIL = 11;

    /**
     * Selectors for updateItemState, one per row label refreshed in onResume.
     */
    private final int DAY_FOOD = 0;
    private final int DAY_MEDICINE = 1;
    private final int DAY_PEDOMETER = 2;

    private RelativeLayout medicineLayout = null;
    private RelativeLayout dinnerLayout = null;
    private RelativeLayout sportLayout = null;


    /**
     * The request callbacks never touch the UI themselves; they post here, so the toast, dialog
     * and finish run on the thread that owns this handler.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success closes the screen with the slide animation; failure only hides the
                // dialog and leaves the screen open so the user can retry.
                case MSG_UPDATE_SUCCESS:
                    UIHelper.showToast(CommitDataActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
                    hideProgressDialog(false, false);
                    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    break;
                case MSG_UPDATE_FAIL:
                    UIHelper.showToast(CommitDataActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
                    hideProgressDialog(false, false);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commit_data_activity);
        init();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshed on every resume rather than only in onCreate, because records are added in the
        // child screens this one opens.
        updateItemState(DAY_FOOD);
        updateItemState(DAY_MEDICINE);
        updateItemState(DAY_PEDOMETER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void init(){
        CustomTopBar topbar = (CustomTopBar) findViewById(R.id.commitDataTopBar);
        topbar.setTopbarBackground(R.drawable.topbar_bk);
        topbar.setTopbarTitle(R.string.commit_title);
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setLeftButton(R.drawable.back_selector);

        dinnerLayout = (RelativeLayout) findViewById(R.id.relative_dinner);
        medicineLayout = (RelativeLayout) findViewById(R.id.relative_medicine);
        sportLayout = (RelativeLayout) findViewById(R.id.relative_sport);
        // Each view gets its own listener instance, but all of them dispatch on the clicked view's
        // id, so any instance handles any of the four views.
        dinnerLayout.setOnClickListener(new MyViewOnclicklistener());
        medicineLayout.setOnClickListener(new MyViewOnclicklistener());
        sportLayout.setOnClickListener(new MyViewOnclicklistener());
        Button commitButton = (Button) findViewById(R.id.commit_button);
        commitButton.setOnClickListener(new MyViewOnclicklistener());
    }

    class MyViewOnclicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int rid = v.getId();
            Intent intent;
            switch (rid) {
                case R.id.relative_dinner:
                    intent = new Intent(CommitDataActivity.this, MainFoodManageActivity.class);
                    startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    break;
                case  R.id.relative_medicine:
                    intent = new Intent(CommitDataActivity.this, MainMedicineManageActivity.class);
                    startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    break;
                case  R.id.relative_sport:
                    intent = new Intent(CommitDataActivity.this, AddSportActivity.class);
                    startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    break;
                case R.id.commit_button:
                    // A user who is not logged in is sent to the account screen and nothing is
                    // validated or sent.
                    boolean isLogin = LoginUtil.checkIsLogin(CommitDataActivity.this);
                    if(!isLogin){
                        intent = new Intent(CommitDataActivity.this, AccountActivity.class);
                        startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                        return;
                    }

                    // Each check returns after its own toast, so the user sees only the first
                    // missing item; food is satisfied by either written entries or photos.
                    boolean foodFlag = MyFoodManagerWrite.checkCurrentIfData(CommitDataActivity.this);
                    boolean picFlag = MyFoodPic.checkCurrentIfData(CommitDataActivity.this);
                    if(!foodFlag && !picFlag){
                        UIHelper.showToast(CommitDataActivity.this, R.string.commit_input_food, Gravity.BOTTOM);
                        return;
                    }
                    boolean medicineFlag = MyMedicine.checkCurrentIfData(CommitDataActivity.this);
                    if(!medicineFlag){
                        UIHelper.showToast(CommitDataActivity.this, R.string.commit_input_medicine, Gravity.BOTTOM);
                        return;
                    }
                    boolean pedoFlag = MyPedometer.checkCurrentIfData(CommitDataActivity.this);
                    if(!pedoFlag){
                        UIHelper.showToast(CommitDataActivity.this, R.string.commit_input_sport, Gravity.BOTTOM);
                        return;
                    }
                    EditText commitEditText = (EditText) findViewById(R.id.commit_editText);
                    // Trimmed first, so a note of only spaces counts as empty and is rejected.
                    String otherContent = commitEditText.getText().toString().trim();
                    if(StringUtilBase.stringIsEmpty(otherContent)){
                        UIHelper.showToast(CommitDataActivity.this, R.string.commit_input_extra, Gravity.BOTTOM);
                        return;
                    }
                    // The same value 0 goes both to the local note update and to the request, so
                    // the two stay in step.
                    long bloodTimeFlag = 0;
                    MyBlood.updateMyBloodOtherContentByTimeFlag(CommitDataActivity.this, bloodTimeFlag, otherContent);
                    // Shown before posting; only the handler hides it again, on either outcome.
                    showProgressDialog(false);
                    WebApi.postUpdateYujingCommitData(bloodTimeFlag, CommitDataActivity.this, UPDATE_DATA);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Other state values change nothing; for food, the row reads "already added" when either
     * entries or photos exist, while medicine and pedometer follow their single check.
     */
    private void updateItemState(int state){
        if(state == DAY_FOOD){
            TextView textView = (TextView) findViewById(R.id.text_commit_dinner);
            boolean dataFlag = MyFoodManagerWrite.checkCurrentIfData(this);
            boolean picFlag = MyFoodPic.checkCurrentIfData(this);
            if(!dataFlag && !picFlag){
                textView.setText(R.string.commit_no_add);
            }else{
                textView.setText(R.string.commit_already_add);
            }
        }else if(state == DAY_MEDICINE){
            TextView textView = (TextView) findViewById(R.id.text_commit_medicine);
            boolean dataFlag = MyMedicine.checkCurrentIfData(this);
            if(dataFlag){
                textView.setText(R.string.commit_already_add);
            }else{
                textView.setText(R.string.commit_no_add);
            }
        }else if(state == DAY_PEDOMETER){
            TextView textView = (TextView) findViewById(R.id.text_commit_sport);
            boolean dataFlag = MyPedometer.checkCurrentIfData(this);
            if(dataFlag){
                textView.setText(R.string.commit_already_add);
            }else{
                textView.setText(R.string.commit_no_add);
            }
        }
    }

    @Override
    public void RequestComplete(Object object, Object data) {
        if (object.equals(UPDATE_DATA)) {
            JsonResult result = (JsonResult) data;
            Message msg = new Message();
            if (result != null && result.code == JsonResult.CODE_SUCCESS) {
                boolean foodFlag = MyFoodManagerWrite.updateMyFoodManagerAllState(this);
                boolean medicineFlag = MyMedicine.updateMyMedicineAllState(this);
                boolean pedometerFlag = MyPedometer.updatePedometerAllUpdateState(this);
                LogUtilBase.LogD("bloodFlag", String.valueOf(foodFlag));
                LogUtilBase.LogD("medicineFlag", String.valueOf(medicineFlag));
                LogUtilBase.LogD("pedometerFlag", String.valueOf(pedometerFlag));
                msg.what = MSG_UPDATE_SUCCESS;
            } else {
                msg.what = MSG_UPDATE_FAIL;
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void RequestError(Object object, int errorId, String errorMessage) {
        Message msg;
        if (object.equals(UPDATE_DATA)) {
            msg = new Message();
            msg.what = MSG_UPDATE_FAIL;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onTopbarLeftButtonSelected(){
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

}
