/*
 * Lets the user pick a medicine from a local MedicineLib list split into two usage categories,
 * taken from the first two entries of add_medicine_category. Two tab views switch the category:
 * medicineFlag records it, and selected state and colours mark the active tab. Clearing the search
 * box makes the text watcher reload the list for the new category. Typing queries names within the
 * current category, while showData loads the first list after init.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.adapter.SelectDataAdapter;
import com.zalvilix.app360.data.db.MedicineLib;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

import java.util.ArrayList;

public class MedicineSelectActivity extends  BaseActivity {
	
	private LinearLayout mSelectMedicineLayout;
	private TextView mEatTV;
	private TextView mInjectionTV;
	private EditText searchET;

	private String[] medicineCategoryArray = null;
	private ListView dataListView = null;
	/**
	 * 0 selects medicineCategoryArray[0] and 1 selects medicineCategoryArray[1]; it must match
	 * which tab view is selected.
	 */
	private int medicineFlag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_medicine);
		// Keeps the soft keyboard hidden when the screen opens, even though the search field is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}
	//初始化
	private void init(){
		mSelectMedicineLayout = (LinearLayout) findViewById(R.id.select_medicine_layout);
		mEatTV = (TextView)findViewById(R.id.textview_select_medicine_eat);
		mInjectionTV =  (TextView)findViewById(R.id.textview_select_medicine_injection);
		findViewById(R.id.selectMedicineTopbarLeftButton).setOnClickListener(new MyBtnOnclickListener());
		// Starts on the first tab, matching medicineFlag 0 and the first list loaded by showData.
		mEatTV.setSelected(true);
		mEatTV.setOnClickListener(new MyBtnOnclickListener());
		mInjectionTV.setOnClickListener(new MyBtnOnclickListener());
		medicineCategoryArray = getResources().getStringArray(R.array.add_medicine_category);
		dataListView = (ListView) findViewById(R.id.select_listview);
	
		
		showData(mEatTV.getId());
		
		//对输入框的文字变化进行监听    模糊查询
		searchET = (EditText) findViewById(R.id.edittext_search_medicine);
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			//这里数据查询语句见MedicineLib
			@Override
			public void afterTextChanged(Editable s) {
				// Any flag other than 0 or 1 leaves usage null for the query.
				String usage = null;
				if(medicineFlag==0){
					usage = medicineCategoryArray[0];
				}else if(medicineFlag==1){
					usage = medicineCategoryArray[1];
				}
				
				ArrayList<MedicineLib> medicineList = MedicineLib.getMedicineNameLib(MedicineSelectActivity.this, searchET.getText().toString(), usage);
				dataListView.setAdapter(new SelectDataAdapter(MedicineSelectActivity.this,medicineList));
			}
		});
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void showData(final int rid){
		
		// 通过主线程消息队列加载列表数据
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				String usage = null;
				// rid is compared with the two tab ids, so any other id passes a null usage to
				// getMedicineLib.
				if(rid==R.id.textview_select_medicine_eat){
					usage = medicineCategoryArray[0];
				}else if(rid==R.id.textview_select_medicine_injection){
					usage = medicineCategoryArray[1];
				}
				//获取药品名称库
				ArrayList<MedicineLib> medicineList = MedicineLib.getMedicineLib(MedicineSelectActivity.this, usage);
				dataListView.setAdapter(new SelectDataAdapter(MedicineSelectActivity.this,medicineList));
			}
		});
	}
	

	class MyBtnOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.textview_select_medicine_eat:
			case R.id.textview_select_medicine_injection:
		       // Taps on the already selected tab do nothing, so its search text is kept.
		       if (!v.isSelected()) {
                if(rid==R.id.textview_select_medicine_eat){
                	// The flag is set before setText because setText fires afterTextChanged, which
                	// reads medicineFlag to choose the usage for the reloaded list. For example,
                	// switching to the second tab reloads with medicineCategoryArray[1].
                	medicineFlag=0;
                	searchET.setText("");
				   mEatTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
				   mInjectionTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));
				   mSelectMedicineLayout.setBackgroundResource(R.drawable.yuyue_frame_bg);
				   mEatTV.setSelected(true);
				   mInjectionTV.setSelected(false);
                }else if(rid==R.id.textview_select_medicine_injection){
                	medicineFlag=1;	
                	searchET.setText("");
				   mEatTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));
				   mInjectionTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
				   mSelectMedicineLayout.setBackgroundResource(R.drawable.wod_frame_bg);
				   mInjectionTV.setSelected(true);
				   mEatTV.setSelected(false);
                }
                
				}
				break;
			case R.id.selectMedicineTopbarLeftButton:
				finishActivityAnim(
						com.zalvilix.lib.R.anim.lib_push_left_right_in,
						com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			}

		}	
	}
	
	//单击返回键，结束这个Activity，跳到上一个界面
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
