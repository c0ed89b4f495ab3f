/*
 * Shows the "mine" tab: the logged-in user's name, phone number and avatar, and rows that each
 * open an activity. init runs from onActivityCreated and creates the image loader only for a
 * logged-in user. onResume then shows the avatar from a local file if one exists for the login
 * uid, else from the login info's icon URL, and skips both when no loader was created. The
 * feedback row opens a rating dialog whose three buttons share one listener class.
 */
package com.zalvilix.app360.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilix.app360.AboutActivity;
import com.zalvilix.app360.BaodianFavoriteActivity;
import com.zalvilix.app360.MainFeedbackActivity;
import com.zalvilix.app360.MainSettingsActivity;
import com.zalvilix.app360.MainUpdateActivity;
import com.zalvilix.app360.MineinfoActivity;
import com.zalvilix.app360.MyIntegrationActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class IndexFragmentMine extends Fragment implements AsyncRequest, View.OnClickListener {
	
	private LayoutInflater inflater;
	private CircularImageView circularImageView;
	/**
	 * Recomputed on every resume from the current login uid.
	 */
	private String headSavePath;
	String TAG = "INDEX_FRAGMENT_MINE";
	/**
	 * Stays null when init ran without a login, which turns the avatar step in onResume into a
	 * no-op.
	 */
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index_fragment_mine, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		circularImageView =(CircularImageView) getActivity().findViewById(R.id.userHeadImageView);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The file check runs on each resume, so an avatar saved while another screen was open
		// appears on return.
		headSavePath = SdLocal.getUserHeadIconPath(LoginUtil.getLoginUid(getActivity()));
		if (new File(headSavePath).exists()) {
			if (imageLoader!=null) {
				imageLoader.displayImage("file://"+headSavePath, circularImageView);
			}
		}else {
			if (imageLoader!=null) {
				// Any exception from reading the login info or loading its URL is logged and
				// leaves the current image in place.
				try {
					imageLoader.displayImage(LoginUtil.getLoginInfo(getActivity()).userIconImageUrl, circularImageView);
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
				
			}
		}
		
	}

	private void init() {
		
		TextView loginName = (TextView) getActivity().findViewById(R.id.accountUserName);
		TextView userId = (TextView) getActivity().findViewById(R.id.accountLoginNameTextView);

		// 设置登陆名字
		if (LoginUtil.checkIsLogin(getActivity())) {
			
			// The loader is the library's shared instance and is initialised with the default
			// configuration each time init runs for a logged-in user.
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.build();
			ImageLoaderConfiguration build = ImageLoaderConfiguration.createDefault(getActivity());
			imageLoader.init(build);
			
			userId.setText(LoginUtil.getLoginInfo(getActivity()).loginPhoneNumber);
			loginName.setText(LoginUtil.getLoginInfo(getActivity()).name);
		}
		
		// The row listeners are attached whether or not the user is logged in.
		getActivity().findViewById(R.id.mine_info_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.collection_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.integration_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.data_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.setting_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.feedback_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.about_layout).setOnClickListener(this);
		
	}

	/**
	 * Both AsyncRequest callbacks do nothing, so any result delivered here is discarded.
	 */
	@Override
	public void RequestComplete(Object object, Object data) {
		
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		
		case R.id.mine_info_layout:
			intent = new Intent(getActivity(), MineinfoActivity.class);
			startActivity(intent);
			break;

		case R.id.collection_layout:
			intent = new Intent(getActivity(), BaodianFavoriteActivity.class);
			startActivity(intent);
			break;
			
		case R.id.integration_layout:
			intent = new Intent(getActivity(), MyIntegrationActivity.class);
			startActivity(intent);
			break;
			
		case R.id.data_layout:
			intent = new Intent(getActivity(), MainUpdateActivity.class);
			startActivity(intent);
			break;
			
		case R.id.setting_layout:
			intent = new Intent(getActivity(), MainSettingsActivity.class);
			startActivity(intent);
			break;
			
		case R.id.feedback_layout:
			MyDialog.isEvaluate = true;
			View evaluateView = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_dialog, null);
			Button btnEvaluateGood = (Button) evaluateView.findViewById(R.id.btn_evalute_good);
			Button btnEvaluateBad = (Button) evaluateView.findViewById(R.id.btn_evalute_bad);
			Button btnEvaluateNo = (Button) evaluateView.findViewById(R.id.btn_evalute_no);

			final MyDialog evaluateDialog = new MyDialog(getActivity())
					.addView(evaluateView);

			// The buttons are wired after the dialog is shown; each gets its own listener holding
			// the same dialog so any choice can dismiss it.
			evaluateDialog.create(null);
			evaluateDialog.showMyDialog();
			

			btnEvaluateGood.setOnClickListener(new EvaluateViewOnClickListener(evaluateDialog));
			btnEvaluateBad.setOnClickListener(new EvaluateViewOnClickListener(evaluateDialog));
			btnEvaluateNo.setOnClickListener(new EvaluateViewOnClickListener(evaluateDialog));
			break;
			
		case R.id.about_layout:
			intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}


	/**
	 * A non-static inner class, so getActivity and startActivity act on the enclosing fragment.
	 */
	private class EvaluateViewOnClickListener implements View.OnClickListener {

		private MyDialog dialog;

		public EvaluateViewOnClickListener(MyDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_evalute_good:
				dialog.dismiss();
				// The market URI names this app's own package; when nothing can handle it,
				// startActivity throws and the exception is ignored after the dialog has closed.
				Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {

					startActivity(intent);
				} catch (Exception e) { // 市场未安装

				}
				break;

			case R.id.btn_evalute_bad:
				// The dialog is dismissed before the feedback screen opens, so it is gone when the
				// user returns.
				dialog.dismiss();
				startActivity(new Intent(getActivity(), MainFeedbackActivity.class));
				break;

			case R.id.btn_evalute_no:
				dialog.dismiss();
				break;
			}
		}
	}
}
