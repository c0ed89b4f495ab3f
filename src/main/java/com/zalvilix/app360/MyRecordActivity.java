/*
 * Shows and saves the user's medical history record. onCreate sets up the top bar and requests the
 * record. When handler receives it, the record and two baseline strings are stored, and init
 * builds a two-page ViewPager kept in step with a MenuBarView. The right top bar button runs save,
 * which copies the two edit texts into myRecord and posts it; handler updates the baseline only
 * when the reply carries a success code. Both back paths compare the texts with the baseline and
 * ask before leaving if they differ.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.zalvilix.app360.adapter.RecordAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.MyRecord;
import com.zalvilix.app360.ui.view.FamilyHistoryView;
import com.zalvilix.app360.ui.view.HistoryView;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.MenuBarView;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class MyRecordActivity extends BaseActivity implements MenuBarView.OnMenuBarListener, CustomTopBar.OnTopbarRightButtonListener, AsyncRequest, CustomTopBar.OnTopbarLeftButtonListener {


	private MenuBarView recordMenuBar;

	private ViewPager recordViewPager;
	private HistoryView historyView;
	private FamilyHistoryView familyHistoryView;
   
   /**
    * Public and static, so one value is shared by every instance. onCreate resets it, the back
    * checks set it when the texts differ, and only a successful save clears it.
    */
   public static boolean isModify;
   
   /**
    * Replaced by the loaded record, then overwritten field by field in save before each post.
    */
   public MyRecord myRecord = new MyRecord();
   
   /**
    * Request tags. RequestComplete and RequestError use them to route each result to the handler
    * codes below.
    */
   private final String GET_MYRECORD = "getMyRecord";
   private final String POST_MYRECORD = "updateMyRecord";
   
   private final int GET_MYRECORD_SUCCESS = 1;
   
   private final int GET_MYRECORD_FAIL= 0;
   
   private final int POST_MYRECORD_FAIL = 3;
   private final int POST_MYRECORD_SUCCESS = 4;
   
   /**
    * Baseline of the last loaded or successfully saved texts. The back checks compare the edit
    * texts against these.
    */
   private String traumTmpStr;
   private String operationTmpStr;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_record);
		
		isModify = false;
		
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.record_topbar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.record_topbar_text);
		topbar.setRightButton(R.drawable.record_right_button_selector);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarRightButtonListener(this);
		topbar.setOnTopbarLeftButtonListener(this);
	    
		// init is not called here, so the pager and its pages are built only after the record
		// loads.
		WebApi.getMyRecord(this, GET_MYRECORD, LoginUtil.getLoginUid(this));
	    showProgressDialog(false);
	}
	
	/**
	 * Page order fixes the menu mapping: index 0 is HistoryView and index 1 is FamilyHistoryView,
	 * and a menu index is passed straight to setCurrentItem.
	 */
	private void init(){

		recordViewPager = (ViewPager) findViewById(R.id.record_viewpager);
		recordMenuBar = (MenuBarView) findViewById(R.id.index_record_menubar);
		historyView = new HistoryView(this);
		familyHistoryView = new FamilyHistoryView(this);
		List<View> views = new ArrayList<View>();
		views.add(historyView);
		views.add(familyHistoryView);
		recordViewPager.setAdapter(new RecordAdapter(views));
		// Swipes move the menu selection through MyPageChangeListener, and menu taps move the page
		// through onMenuBarItemSelected, which keeps the two in step.
		recordViewPager.setOnPageChangeListener(new MyPageChangeListener());
		recordMenuBar.setOnMenuBarListener(this);
		recordMenuBar.setSelectedIndex(0);
	}

	
	class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			recordMenuBar.setSelectedIndex(position);
		}
	}


	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		recordViewPager.setCurrentItem(menuIndex);
	}


	@Override
	public void onTopbarRightButtonSelected() {
		save();
	}
	
	private void save(){
		// Copies the edit texts into myRecord before posting. The back checks compare the edit
		// texts themselves against the baseline.
		myRecord.traumaHistoryDescription = ((EditText)findViewById(R.id.trauma_history_description_edit_text)).getText().toString();
		myRecord.operationHistory = ((EditText)findViewById(R.id.operation_history_description_edit_text)).getText().toString();
		// The uid is set again on every save.
		myRecord.uid = LoginUtil.getLoginUid(this);
		WebApi.postUpdateSimpleData(myRecord, this, POST_MYRECORD);
		showProgressDialog(false);
	}


	@Override
	public void RequestComplete(Object object, Object data) {
		// The two tags differ, so at most one branch runs per callback.
		if(object.equals(GET_MYRECORD)){
			Message msg = new Message();
			msg.what = GET_MYRECORD_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}
		if(object.equals(POST_MYRECORD)){
			Message msg = new Message();
			msg.what = POST_MYRECORD_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}


	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if(object.equals(GET_MYRECORD)){
			Message msg = new Message();
			msg.what = GET_MYRECORD_FAIL;
			handler.sendMessage(msg);
		}
		if(object.equals(POST_MYRECORD)){
			handler.sendEmptyMessage(POST_MYRECORD_FAIL);
		}
	}
	
	@SuppressLint("HandlerLeak") 
    private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == GET_MYRECORD_SUCCESS){
				// The baseline is taken from the loaded record before init builds the pages.
				myRecord = (MyRecord) msg.obj;
				traumTmpStr = myRecord.traumaHistoryDescription;
				operationTmpStr = myRecord.operationHistory;
				hideProgressDialog(false, false);
				init();
			}
			if(msg.what == GET_MYRECORD_FAIL){
				hideProgressDialog(false, false);
				// On load failure the dialog offers two choices. Retry resends the same request,
				// whose result lands in these same branches, and cancel closes the activity.
				final MyDialog dialog = new MyDialog(MyRecordActivity.this);
				dialog.setTitle(R.string.dialog_toast_title)
				.setMessage(R.string.record_get_record_fial_tips)
				.setNegativeButton(R.string.record_repeat, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WebApi.getMyRecord(MyRecordActivity.this, GET_MYRECORD, LoginUtil.getLoginUid(MyRecordActivity.this));
					    showProgressDialog(false);
					}
				});
				dialog.setPositiveButton(R.string.cancel, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
					}
				});
				dialog.create(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				})
				.show();
			}
			if(msg.what == POST_MYRECORD_SUCCESS){
				hideProgressDialog(false, false);
				JsonResult jsonResult = (JsonResult) msg.obj;
				// A reply that arrives but carries a code other than CODE_SUCCESS is reported as a
				// failed save and leaves the baseline unchanged.
				int code = jsonResult.code;
				if(code == JsonResult.CODE_SUCCESS){
					UIHelper.showToast(MyRecordActivity.this, R.string.save_success, Gravity.BOTTOM);
					// save copied the edit texts into myRecord, so the saved texts become the new
					// baseline. Example: saving "a" sets traumTmpStr to "a", and a back press with
					// the field still "a" closes without the dialog.
					traumTmpStr = myRecord.traumaHistoryDescription;
					operationTmpStr = myRecord.operationHistory;
					isModify = false;
				}else{
					UIHelper.showToast(MyRecordActivity.this, R.string.save_fail, Gravity.BOTTOM);
				}
			}
			if(msg.what == POST_MYRECORD_FAIL){
				// The baseline stays unchanged, so the next back press still treats the edits as
				// unsaved.
				hideProgressDialog(false, false);
				UIHelper.showToast(MyRecordActivity.this, R.string.save_fail, Gravity.BOTTOM);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Edit texts that differ from the baseline, including after a failed post, mark the
		// screen modified and show the dialog.
		if(isTextChanged()){
			isModify = true;
		}
		// Once a back press sets isModify, it stays set until a successful save, even if the texts
		// are later edited back to the baseline.
		if(isModify){
			shouBackPressDialog();
		}else{
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		if(isTextChanged()){
			isModify = true;
		}
		if(isModify){
			shouBackPressDialog();
		}else{
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}
	
	/**
	 * Returns true when either text differs from its baseline. If either edit text is not found,
	 * the fields of myRecord are compared instead; after a load these equal the baseline until
	 * save copies new texts in.
	 */
	private boolean isTextChanged(){
		EditText traumaEdit = (EditText)findViewById(R.id.trauma_history_description_edit_text);
		EditText operationEdit = (EditText)findViewById(R.id.operation_history_description_edit_text);
		if(traumaEdit == null || operationEdit == null){
			return !myRecord.traumaHistoryDescription.equals(traumTmpStr) || !myRecord.operationHistory.equals(operationTmpStr);
		}
		return !traumaEdit.getText().toString().equals(traumTmpStr) || !operationEdit.getText().toString().equals(operationTmpStr);
	}
	
	/**
	 * Choosing not to save finishes the activity at once. Choosing save posts the record and keeps
	 * the screen open; after a successful save, the next back press finds no changes and closes.
	 */
	private void shouBackPressDialog(){
		final MyDialog dialog = new MyDialog(MyRecordActivity.this);
		dialog.setTitle(R.string.record_back_press_tips)
		.setMessage(R.string.record_back_press_message)
		.setIcon(R.drawable.dialog_title_icon)
		.setNegativeButton(R.string.record_back_press_not_save, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
			}
		});
		dialog.setPositiveButton(R.string._save, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		dialog.create(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

}
