/*
 * Shows one grid cell per ModelItem, with its name and icon, and turns a tap into navigation to
 * the screen for that service. Each cell's layout carries model.flagId as its tag, and the click
 * listener reads it back as an ordinal into ServiceType.values(), so flagId must follow the enum's
 * order. The listener builds an Intent per service, sending the user to AccountActivity first for
 * services that need a login; some services instead launch another application or show a toast and
 * leave the Intent null. Any non-null Intent is started through BaseActivity.startActivityAnim, so
 * the adapter's context must be a BaseActivity.
 */
package com.zalvilix.app360.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360.AccountActivity;
import com.zalvilix.app360.BloodReportActivity;
import com.zalvilix.app360.BloodTestBleFirstActivity;
import com.zalvilix.app360.MainBaoDianActivity;
import com.zalvilix.app360.MainBloodPressureActivity;
import com.zalvilix.app360.MainFeedbackActivity;
import com.zalvilix.app360.MainMessageActivity;
import com.zalvilix.app360.MainSettingsActivity;
import com.zalvilix.app360.MainStoreActivity;
import com.zalvilix.app360.MainSurveyActivity;
import com.zalvilix.app360.MainUpdateActivity;
import com.zalvilix.app360.MainZixunListActivity;
import com.zalvilix.app360.data.model.ModelItem;
import com.zalvilix.app360.data.model.ServiceType;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;

/**
 * 功能服务Grid
 * 
 */
@SuppressLint("DefaultLocale")
public class ServiceGridAdapter extends EnuoBaseAdapter {
	/**
	 * Prefix of the tag set on each cell's number view; the flagId is appended, so each service
	 * gets its own tag string.
	 */
	public static final String GRID_NUM_TAG = "grid_num_tag";
	/**
	 * 布局填充器
	 */
	private LayoutInflater layoutInflater = null;
	/**
	 * 上下文对象
	 */
	private Context context = null;
	/**
	 * 数据源
	 */
	private ArrayList<ModelItem> arrayList = null;

	public ServiceGridAdapter(Context context, ArrayList<ModelItem> arrayList) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.arrayList = arrayList;
	}

	@Override
	public void recycle() {

	}

	@Override
	public int getCount() {
		int count = 0;
		if (arrayList != null && arrayList.size() > 0) {
			count = arrayList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View calendarRecordsView = null;
		if (arrayList != null && arrayList.size() != 0) {
			ViewHolder cacheView = null;
			if (convertView == null) {
				// Only a newly inflated cell looks up its child views; recycled cells reuse the
				// ViewHolder stored in the tag.
				convertView = layoutInflater.inflate(
						R.layout.service_grid_item, null);
				cacheView = new ViewHolder();
				FrameLayout mainItemLayout = (FrameLayout) convertView
						.findViewById(R.id.mainItemLayout);
				TextView textView = (TextView) convertView
						.findViewById(R.id.service_grid_text);
				TextView gridNum = (TextView) convertView
						.findViewById(R.id.service_grid_num);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.service_grid_imageview);
				cacheView.mainItemLayout = mainItemLayout;
				cacheView.name = textView;
				cacheView.gridNum = gridNum;
				cacheView.imageView = imageView;
				convertView.setTag(cacheView);
			} else {
				cacheView = (ViewHolder) convertView.getTag();
			}

			ModelItem model = arrayList.get(position);
			cacheView.name.setText(model.resName);
			cacheView.imageView.setBackgroundResource(model.resIcon);
			// The click listener reads this tag back as a ServiceType ordinal; it is autoboxed to
			// Integer, which the cast in onClick relies on.
			cacheView.mainItemLayout.setTag(model.flagId);
			// The listener holds no row state, since the tapped row is identified by the layout's
			// tag alone.
			cacheView.mainItemLayout
					.setOnClickListener(new MyViewOnclicklistener());

			// For example flagId 3 gives "grid_num_tag3"; the %d format requires flagId to be an
			// integer type.
			String sb = String.format("%s%d", GRID_NUM_TAG, model.flagId);
			cacheView.gridNum.setTag(sb);

			calendarRecordsView = convertView;
		}

		return calendarRecordsView;
	}

	static class ViewHolder {
		FrameLayout mainItemLayout;
		TextView name;
		TextView gridNum;
		ImageView imageView;
	}

	/**
	 * 单击事件监听器
	 * 
	 */
	class MyViewOnclicklistener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// getView sets this listener only on the cell layout, so the mainItemLayout case is
			// the one taken.
			int id = view.getId();
			switch (id) {
			case R.id.mainItemLayout:
				// A flagId outside the enum's range throws ArrayIndexOutOfBoundsException here.
				int serviceId = (Integer) view.getTag();
				ServiceType server = ServiceType.values()[serviceId];

				Class<? extends Activity> nextActivity = null;
				Intent intent = null;
				// Each branch either fills intent or handles the tap itself; a service matched by
				// no branch leaves intent null and nothing opens.
				if (server == ServiceType.SERVICE_ZHANGHAO) {
					nextActivity = AccountActivity.class;
					intent = new Intent(context, nextActivity);
				} else if (server == ServiceType.SERVICE_YUJING) {
					// Without a login the user is sent to the account screen instead of the
					// requested list.
					boolean isLogin = LoginUtil.checkIsLogin(context);
					if (!isLogin) {
						intent = new Intent(context, AccountActivity.class);
					} else {
						intent = new Intent(context, MainZixunListActivity.class);
					}
				} else if (server == ServiceType.SERVICE_MESSAGE) {
					nextActivity = MainMessageActivity.class;
					intent = new Intent(context, nextActivity);
				} else if (server == ServiceType.SERVICE_BAODIAN) {
					nextActivity = MainBaoDianActivity.class;
					intent = new Intent(context, nextActivity);
				} else if (server == ServiceType.SERVICE_STORE) {
					nextActivity = MainStoreActivity.class;
					intent = new Intent(context, nextActivity);
				} else if (server == ServiceType.SERVICE_SETTINGS) {
					nextActivity = MainSettingsActivity.class;
					intent = new Intent(context, nextActivity);
				} else if (server == ServiceType.SERVICE_SURVEY) {
					nextActivity = MainSurveyActivity.class;
					intent = new Intent(context, nextActivity);
				} else if (server == ServiceType.SERVICE_UPDATE) {
					nextActivity = MainUpdateActivity.class;
					intent = new Intent(context, nextActivity);
				} else if (server == ServiceType.SERVICE_FEEDBACK) {
					nextActivity = MainFeedbackActivity.class;
					intent = new Intent(context, nextActivity);
				} else if (server == ServiceType.SERVICE_REPORT) {
					nextActivity = BloodReportActivity.class;
					// nextActivity is chosen before the login check but is used only when the user
					// is logged in.
					boolean isLogin = LoginUtil.checkIsLogin(context);
					if (!isLogin) {
						intent = new Intent(context, AccountActivity.class);
					} else {
						intent = new Intent(context, nextActivity);
					}
				} else if (server == ServiceType.SERVICE_SOS) {
					// 检查手机中有没有SOS程序
					boolean checkIfInstall = AppManager
							.checkIfInstallApplication(context,
									"com.bkc.sos.demo",
									"com.bkc.sos.demo.SOSActivity");
					// This branch starts the other application directly with a "back" flag in its
					// extras; intent stays null, so no screen of this app starts.
					if (checkIfInstall) {
						Bundle extras = new Bundle();
						extras.putBoolean("back", true);
						AppManager.jumpApplication(context, extras,
								"com.bkc.sos.demo", "com.bkc.sos.demo.SOSActivity");
					} else {// 没有安装SOS程序，提示用户安装
						UIHelper.showToast(context, R.string.check_install_sos,
								Gravity.BOTTOM);
					}

				} 
				else if (server == ServiceType.SERVICE_BLOOD_PRESSURE)
				{
					nextActivity = MainBloodPressureActivity.class;
					intent = new Intent(context, nextActivity);
				}
				else if (server == ServiceType.SERVICE_BLOOD_BLE)
				{
					// When BLE is not available only a toast is shown and intent stays null.
					boolean canBle = UtilityBase.canBle(context);
					if (canBle) {	
						nextActivity = BloodTestBleFirstActivity.class;
						intent = new Intent(context, nextActivity);
					}
					else {
						UIHelper.showToast(context, R.string.ble_not_supported,
								Gravity.BOTTOM);
					}
					
				} 
					
					// Shared exit for all branches: the cast assumes context is a BaseActivity,
					// and the two animations slide the new screen in and the old one out.
					if (intent != null) {
						((BaseActivity)context).startActivityAnim(intent,
								com.zalvilix.lib.R.anim.lib_push_left_right_in,
								com.zalvilix.lib.R.anim.lib_push_left_right_out);
					}				
				break;
			default:
				break;
			}
		}

	}
}
