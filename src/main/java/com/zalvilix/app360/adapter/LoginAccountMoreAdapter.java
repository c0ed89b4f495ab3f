/*
 * Supplies the drop-down list of saved login accounts shown in AccountActivity's popup, one row
 * per LoginAccounts record read from the database when the adapter is built. Tapping a row's name
 * copies that account and its decrypted password into the activity's edit fields and into
 * AppConfig. Tapping the row's delete button asks for confirmation, then removes the account
 * record and every table of data stored under its uid. After a delete the list is reloaded from
 * the database, the activity's adapter is notified, and the popup is resized or closed depending
 * on how many accounts remain.
 */
package com.zalvilix.app360.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.AccountActivity;
import com.zalvilix.app360.data.db.CustomMessage;
import com.zalvilix.app360.data.db.LoginAccounts;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.db.MyFoodPic;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.db.MyPedometerSum;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用账户的更多的适配器类
 */
public class LoginAccountMoreAdapter extends BaseAdapter {
	/** 本类的自定义控件类 */
	class Holder {
		/**
		 * Views of one row, kept in the row's tag so a recycled row skips the findViewById
		 * lookups.
		 */
		RelativeLayout layout;
		TextView view;
		ImageButton button;
	}

	/** 点击事件监听器 */
	class MyOnClickListener implements View.OnClickListener {
		/** 指示当前用户的位置 */
		private int mPosition;

		/**
		 * The position is fixed when the row is bound and is used to index mLoginAccounts only
		 * when the click happens.
		 */
		public MyOnClickListener(int i) {
			this.mPosition = i;
		}

		@Override
		public void onClick(View v) {
			// The name layout and the delete button of a row share this listener type, so the view
			// id chooses the action.
			switch (v.getId()) {
			// 点击用户名，设置给主页
			case R.id.login_name_more_layout:
				setLoginName();
				break;
			// 删除指定用户名
			case R.id.login_name_more_delete_imgbtn:
				deleteLoginName();
				break;
			default:
				break;
			}
		}

		private void setLoginName() {
			if (AccountActivity.getInstance() != null) {
				AccountActivity.getInstance().dismissPopWindow();
				// 一定要勾选记密码框
				AccountActivity.getInstance().savePwdCheckBox.setChecked(true);
				// When the activity instance exists, this stored true is what the check further
				// down reads, so the password is then written back to config.
				AppConfig.setConfig("appLoginPasswordState", true);
			}
			LoginAccounts loginAccount = mLoginAccounts.get(mPosition);
			AccountActivity.getInstance().mAccountsEditText
					.setText(loginAccount.account);

			// An empty stored password leaves this as "", which clears the password field instead
			// of decrypting nothing.
			String accountPwd = "";
			// 解码
			if (!StringUtilBase.stringIsEmpty(loginAccount.password)) {
				accountPwd = StringEncode.decrypt(loginAccount.password);
			}

			AccountActivity.getInstance().mPassEditText.setText(accountPwd);
			AppConfig.setConfig("appLoginName", loginAccount.account);
			if (AppConfig.getConfigBoolean("appLoginPasswordState", true)) {
				// The config keeps the encrypted form, re-encoded from the plain text just shown
				// in the field.
				String pwdEncode = StringEncode.encrypt(accountPwd);
				AppConfig.setConfig("loginPassword", pwdEncode);
			}
		}

		private void deleteLoginName() {
			// Cancel only closes the dialog; only the positive button goes on to delete.
			new MyDialog(mActivity)
					.setTitle(R.string.dialog_toast_title)
					.setMessage(R.string.health_account_delete_account_toast)
					.setIcon(R.drawable.dialog_title_icon)
					.setNegativeButton(R.string.cancel,
							new View.OnClickListener() {
								public void onClick(View v) {
								}
							})
					.setPositiveButton(R.string.delete,
							new View.OnClickListener() {
								public void onClick(View v) {
									confirmDeleteLoginName();
								}
							}).create(null).show();
		}
		
		private void confirmDeleteLoginName(){
			// The current field text is read before deleting so the fields are cleared only when
			// they show the removed account.
			String accountsText = AccountActivity.getInstance().mAccountsEditText
					.getText().toString();
			LoginAccounts account = mLoginAccounts.get(mPosition);
			// 从数据库中删除
			LoginAccounts.deleteAccount(mActivity, account.id);
			// The account row is removed by its id, but its health data is removed by uid.
			deleteAccountDatas(mActivity,account.uid);
			if (account.account.equals(accountsText)) {
				AccountActivity.getInstance().mAccountsEditText.setText("");
				AccountActivity.getInstance().mPassEditText.setText("");
			}
//					设置回上方下拉键为不可用
			mLoginAccounts = LoginAccounts.getLoginAccountsList(mActivity);
			// The list is reloaded rather than edited in place; a null result becomes an empty
			// list so getCount keeps working, and the more button is hidden whenever nothing is
			// left.
			if (mLoginAccounts != null) {
				if (mLoginAccounts.isEmpty())
					AccountActivity.getInstance().mNameMoreImgBtn.setVisibility(View.INVISIBLE);
			}else{
				mLoginAccounts = new ArrayList<LoginAccounts>();
				AccountActivity.getInstance().mNameMoreImgBtn.setVisibility(View.INVISIBLE);
			}
			// The saved login name and password are cleared only when the deleted account is the
			// saved name.
			String lastName = AppConfig.getConfigString("appLoginName", "");
			if (lastName.equals(account.account)) {
				AppConfig.setConfig("appLoginName", "");
				AppConfig.setConfig("loginPassword", "");
			}
//					刷新本适配器
			AccountActivity.getInstance().mAccountAdapter
					.notifyDataSetChanged();
			// With no accounts left the popup is closed; otherwise it is updated so it fits the
			// shorter list.
			int size = mLoginAccounts.size();
			if (size == 0) {
				AccountActivity.getInstance().dismissPopWindow();
			} else if (size > 0) {
				AccountActivity.getInstance().mPop.update();
			}
		}
	}

	private Activity mActivity;
	/** 用户适配器需要的数据 */
	private List<LoginAccounts> mLoginAccounts;
	/** 布局加载器对象 */
	private LayoutInflater mInflater;

	/**
	 * The account list is loaded once here; a null result is replaced by an empty list so getCount
	 * and getItem never see null.
	 */
	public LoginAccountMoreAdapter(Activity activity) {
		super();
		this.mInflater = LayoutInflater.from(activity);
		mLoginAccounts = LoginAccounts.getLoginAccountsList(activity);
		if (mLoginAccounts == null)
			this.mLoginAccounts = new ArrayList<LoginAccounts>();
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mLoginAccounts.size();
	}

	@Override
	public LoginAccounts getItem(int position) {
		return mLoginAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they change when an earlier account is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.health_account_name_more,
					null);

			holder = new Holder();
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.login_name_more_layout);
			holder.view = (TextView) convertView
					.findViewById(R.id.login_name_more_tv);
			holder.button = (ImageButton) convertView
					.findViewById(R.id.login_name_more_delete_imgbtn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		LoginAccounts account = mLoginAccounts.get(position);
		holder.view.setText(account.account);
		// New listeners are set on every bind because a recycled row may now stand for a different
		// position.
		holder.layout.setOnClickListener(new MyOnClickListener(position));
		holder.button.setOnClickListener(new MyOnClickListener(position));
		return convertView;
	}
	
	/**
	 * Clears the pedometer, pedometer sum, food record, food picture, blood, medicine and message
	 * data belonging to one uid.
	 */
	private void deleteAccountDatas(Context context,String uid){
		MyPedometer.deleteAllMyPedometer(context,uid);
		MyPedometerSum.deleteAllMyPedometerSum(context,uid);
		MyFoodManagerWrite.deleteAllMyFoodManagerWrite(context,uid);
		MyFoodPic.deleteAllMyFoodPic(context,uid);
		MyBlood.deleteAllMyBlood(context,uid);
		MyMedicine.deleteAllMyMedicine(context,uid);
		CustomMessage.deleteAllMyMessage(context,uid);
	}
}
