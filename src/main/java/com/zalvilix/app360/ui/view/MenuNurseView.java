/*
 * Builds the nurse menu screen: it inflates its layout, titles the top bar and sends taps on five
 * feature buttons and two entry rows to activities. Each activity opens with a left-right push
 * animation. One inner listener class handles every tap and picks the target by view id. The blood
 * button first checks that audio recording is possible and shows a dialog when it is not, and the
 * consult row sends users who are not logged in to the account screen. A second inner class maps a
 * pie-menu type number to a label string and a target activity. The context given to either
 * constructor must be an Activity, and a BaseActivity for navigation, because both casts are
 * unchecked.
 */
package com.zalvilix.app360.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.AccountActivity;
import com.zalvilix.app360.BloodCodeInputActivity;
import com.zalvilix.app360.MainBaoDianActivity;
import com.zalvilix.app360.MainFoodManageActivity;
import com.zalvilix.app360.MainMedicineManageActivity;
import com.zalvilix.app360.MainPedoMeterActivity;
import com.zalvilix.app360.MainReminderActivity;
import com.zalvilix.app360.MainZixunListActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.MyDialog;
import com.zalvilix.lib.widget.RadialMenuWidget;

import java.util.List;

public class MenuNurseView extends LinearLayout {
	 //饼菜单类型
    public final int PIE_MENU_SPORT = 0;
    public final int PIE_MENU_FOOD = 1;
    public final int PIE_MENU_MEDICINE = 2;
    public final int PIE_MENU_BAODIAN = 3;
    public final int PIE_MENU_BLOOD = 4;
    public static final int MENU_DATA = 0;
    public static final int MENU_NURSE = 1;
    public static final int MENU_SERVICE = 2;
    /**
     * Host activity; every navigation casts it to BaseActivity to call startActivityAnim.
     */
    private Activity mActivity = null;
    /**
     * Consult badge view, looked up once in init; nothing in this class changes it afterwards.
     */
    public TextView zixunBgNum;

	public MenuNurseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Throws ClassCastException if the view is created with a context that is not an Activity.
		mActivity = (Activity) context;
        // Attaching to this view makes the inflated layout its children, so init can find them
        // with findViewById.
        LayoutInflater.from(context).inflate(R.layout.menu_nurse_view, this, true);
        init();
	}
	
	public MenuNurseView(Context context) {
		super(context);
		mActivity = (Activity) context;
		LayoutInflater.from(getContext()).inflate(R.layout.menu_nurse_view, this, true);
        init();
	}
	
	/**
	 * Needs the inflated layout: no findViewById result is checked for null, so a layout missing
	 * any of these ids makes init throw.
	 */
	private void init(){
		final CustomTopBar topbar = (CustomTopBar) findViewById(R.id.nurseViewTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.menu_nurse_title);
        this.zixunBgNum = (TextView) findViewById(R.id.zixunBgNum);
		Button sportBtn = (Button)findViewById(R.id.sportBtn);
        Button foodBtn = (Button)findViewById(R.id.foodBtn);
        Button baodianBtn = (Button)findViewById(R.id.baodianBtn);
        Button medicineBtn = (Button)findViewById(R.id.medicineBtn);
        Button bloodBtn = (Button)findViewById(R.id.bloodBtn);
        // Each view gets its own listener instance, but all share the same id-based dispatch in
        // MyViewOnClickListener.
        sportBtn.setOnClickListener(new MyViewOnClickListener());
        foodBtn.setOnClickListener(new MyViewOnClickListener());
        baodianBtn.setOnClickListener(new MyViewOnClickListener());
        medicineBtn.setOnClickListener(new MyViewOnClickListener());
        bloodBtn.setOnClickListener(new MyViewOnClickListener());
        LinearLayout reminderLayout = (LinearLayout) findViewById(R.id.reminderLayout);
        FrameLayout zixunLayout = (FrameLayout) findViewById(R.id.zixunLayout);
        reminderLayout.setOnClickListener(new MyViewOnClickListener());
        zixunLayout.setOnClickListener(new MyViewOnClickListener());
        LinearLayout menuNurseBottomLayout = (LinearLayout)findViewById(R.id.menuNurseBottomLayout);
        // The sport button's selector and the bottom layout's visibility are set in code after
        // inflation, so they override whatever the layout file gives them.
        sportBtn.setBackgroundResource(R.drawable.icon_nurse_sport_selector);
        menuNurseBottomLayout.setVisibility(android.view.View.VISIBLE);
	}
	
	/**
	 * @describe view 点击事件监听器类
	 */
	class MyViewOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Dispatch is by view id, so a view with this listener whose id has no case falls to
			// the default branch and does nothing.
			final int rid = v.getId();
			switch (rid) {
			case R.id.sportBtn:
			case R.id.foodBtn:
			case R.id.baodianBtn:
			case R.id.medicineBtn:
			case R.id.bloodBtn:
				Intent intent2 = new Intent();
				if(rid == R.id.sportBtn){
					intent2.setClass(mActivity, MainPedoMeterActivity.class);
				}else if(rid == R.id.foodBtn){
					intent2.setClass(mActivity, MainFoodManageActivity.class);
				}else if(rid == R.id.baodianBtn){
					intent2.setClass(mActivity, MainBaoDianActivity.class);
				}else if(rid == R.id.medicineBtn){
					intent2.setClass(mActivity, MainMedicineManageActivity.class);
				}else if(rid == R.id.bloodBtn){
					// When audio recording is not possible, a dialog is shown and the method
					// returns before any activity starts; the OK button's listener has an empty
					// body.
					if(!Utils.isCanAudioRecord()){
						MyDialog dialog = new MyDialog(mActivity).setTitle(R.string.blood_test_dialog_title).setIcon(R.drawable.dialog_title_icon).setMessage(R.string.blood_test_dialog_msg).setPositiveButton(com.selritia.device.R.string.ok, new OnClickListener() {
							@Override
							public void onClick(View v) {}
						});
						dialog.create(null);
						dialog.showMyDialog();
						return;
					}else{
						intent2.setClass(mActivity, BloodCodeInputActivity.class);
					}
				}
				if(intent2 != null){
					((BaseActivity)mActivity).startActivityAnim(intent2,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
				break;
			case R.id.reminderLayout:
			case R.id.zixunLayout:
				Intent intent = new Intent();
				if(rid == R.id.reminderLayout){
					intent.setClass(mActivity, MainReminderActivity.class);
				}else if(rid == R.id.zixunLayout){
					// Users not logged in are sent to AccountActivity instead of the consult list;
					// either way the same push animation is used.
					if(LoginUtil.checkIsLogin(mActivity)){
						intent.setClass(mActivity, MainZixunListActivity.class);
					}else
						intent.setClass(mActivity, AccountActivity.class);
				}
				((BaseActivity)mActivity).startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * @describe  饼菜单菜单项监听类
	 * 
	 */
	class PieMenuText implements RadialMenuWidget.RadialMenuEntry{
		/**
		 * Set once by the constructor; it selects both the label and the target in the methods
		 * below.
		 */
		private int pieMenuType = 0;
		PieMenuText(int menuType){
			pieMenuType = menuType;
		}
		@Override
		public String getName() {
			return "Menu1 - No Children";
		}

		@Override
		public String getLabel() {
			// Starts empty, so an unmatched type returns an empty string rather than null.
			String label = "";
			if(pieMenuType == PIE_MENU_SPORT){
				label = UtilityBase.getStringByResId(mActivity, R.string.pie_menu_sport);
			}else if(pieMenuType == PIE_MENU_FOOD){
				label = UtilityBase.getStringByResId(mActivity, R.string.pie_menu_food);
			}else if(pieMenuType == PIE_MENU_MEDICINE){
				label = UtilityBase.getStringByResId(mActivity, R.string.pie_menu_medicine);
			}else if(pieMenuType == PIE_MENU_BAODIAN){
				label = UtilityBase.getStringByResId(mActivity, R.string.pie_menu_baodian);
			}else if(pieMenuType == PIE_MENU_BLOOD){
				label = UtilityBase.getStringByResId(mActivity, R.string.pie_menu_blood);
			}
			
			return label;
		}

		@Override
		public int getIcon() {
			// The entry reports no icon resource here and no child entries below.
			return 0;
		}

		@Override
		public List<RadialMenuWidget.RadialMenuEntry> getChildren() {
			return null;
		}

		@Override
		public void menuActiviated() {
			// Picks the target by the same type codes as getLabel; for PIE_MENU_BLOOD the intent
			// goes straight to BloodCodeInputActivity.
			Intent intent = new Intent();
			if(pieMenuType == PIE_MENU_SPORT){
				intent.setClass(mActivity, MainPedoMeterActivity.class);
			}else if(pieMenuType == PIE_MENU_FOOD){
				intent.setClass(mActivity, MainFoodManageActivity.class);
			}else if(pieMenuType == PIE_MENU_MEDICINE){
				intent.setClass(mActivity, MainMedicineManageActivity.class);
			}else if(pieMenuType == PIE_MENU_BAODIAN){
				intent.setClass(mActivity, MainBaoDianActivity.class);
			}else if(pieMenuType == PIE_MENU_BLOOD){
				intent.setClass(mActivity, BloodCodeInputActivity.class);
			}
			((BaseActivity)mActivity).startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
		
	}
	
}
