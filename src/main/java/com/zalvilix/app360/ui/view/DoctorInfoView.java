/*
 * Builds a doctor profile panel in one of three modes chosen at construction, showing or hiding
 * sections of one inflated layout and filling them from a DoctorInfo. The constructor inflates the
 * layout and calls init to set visibility and click handlers. initData must be called afterwards
 * to fill the text and, in order mode, compute the order total. The caller sets the public
 * doctorId before any click, because the handlers pass it on. The selected pay-times index is
 * shared by initData, the duration dialog and the handlers, and every click goes through one
 * listener class that switches on the view id.
 */
package com.zalvilix.app360.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.ZiXunDoctorOrderActivity;
import com.zalvilix.app360.ZixunPayListActivity;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.DoctorInfo;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

/**
 * The only constructor takes an Activity, a DoctorInfo and a mode rather than (Context,
 * AttributeSet), so this view can only be built in code, not inflated from XML; the lint warning
 * about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class DoctorInfoView extends LinearLayout {
	/**
	 * Mode values passed to the constructor; init and initData compare against them, and any other
	 * value leaves the layout as inflated and fills only the shared fields.
	 */
	public final static int INFO_VIEW         = 100;
	public final static int INFO_ORDER_VIEW      = 101;
	public final static int INFO_INFO_VIEW         = 102;
	
	/**
	 * Requested thumbnail size handed to BitmapManager in showThumbnail.
	 */
	private static final int ReqWidth            = 50;
	private static final int ReqHeight           = 50;
	
	/**
	 * Held as an Activity and later cast to BaseActivity for animated navigation and to
	 * AsyncRequest for web callbacks, so the hosting Activity must be both.
	 */
	private Activity currentContext              = null;
	private int currentInfoType                  = INFO_VIEW;
	private int currentSelectPayTimes            = 0;//下标
	private String totalServiceFeesString;                           //总服务费
	private int serviceTimes;                    //总服务次数
	private DoctorInfo mdDoctorInfo              = null;
	
	/**
	 * Not set here; it must be assigned before a pay, consult or order click, or null is sent in
	 * the intent or request.
	 */
	public String doctorId;

	public DoctorInfoView(Activity context,DoctorInfo doctorInfo,int type) {
		super(context);
		currentContext = context;
		currentInfoType = type;
		mdDoctorInfo = doctorInfo;
		// Passing this with attachToRoot true makes the inflated views children of this view,
		// which is why init can use findViewById directly.
		LayoutInflater.from(context).inflate(R.layout.zixun_doctor_info_view,this,true);
		init();
	}
	
	/**
	 * Only stores the index; already-shown text and the computed total are not refreshed until
	 * initData runs again.
	 */
	public void setCurrentSelectPayTimes(int index){
		currentSelectPayTimes = index;
	}
	
	@SuppressWarnings("deprecation")
	private void init(){
		LinearLayout infoBottomLayout = (LinearLayout) findViewById(R.id.doctorInfoBottomInfoLayout);
		Button orderButton = (Button) findViewById(R.id.infoViewPayBtn);
		LinearLayout infoOrderLayout = (LinearLayout) findViewById(R.id.infoOrderLayout);
		LinearLayout  infoInfoLayout = (LinearLayout) findViewById(R.id.infoInfoLayout);
		RelativeLayout doctorInfoProcotlLayout = (RelativeLayout) findViewById(R.id.doctorInfoProcotlLayout);
		RelativeLayout doctorInfoPayTimeLayout = (RelativeLayout) findViewById(R.id.doctorInfoPayTimeLayout);
		
		// Browse mode: the three booking buttons at the bottom are shown and the single pay button
		// is hidden.
		if(currentInfoType == INFO_VIEW){
			infoBottomLayout.setVisibility(View.VISIBLE);
			orderButton.setVisibility(View.GONE);
			infoOrderLayout.setVisibility(View.GONE);
			infoInfoLayout.setVisibility(View.VISIBLE);
			doctorInfoProcotlLayout.setVisibility(View.GONE);
			doctorInfoPayTimeLayout.setVisibility(View.GONE);
			
			Button telOrderButton = (Button) findViewById(R.id.infoViewTelOrderBtn);
			Button onlineOrderButton = (Button) findViewById(R.id.infoViewOnlineOrderBtn); 
			Button onlineZixunBtn = (Button) findViewById(R.id.infoViewOnlineZixunBtn); 
			telOrderButton.setOnClickListener(new MyViewOnClickListener());
			onlineOrderButton.setOnClickListener(new MyViewOnClickListener());
			onlineZixunBtn.setOnClickListener(new MyViewOnClickListener());
			// serviceFees must be non-null here. A fee of exactly "0" offers only the online
			// consult button; any other string, even "0.0", offers phone and online ordering.
			if(mdDoctorInfo.serviceFees.equals("0")){
				onlineZixunBtn.setVisibility(View.VISIBLE);
				telOrderButton.setVisibility(View.GONE);
				onlineOrderButton.setVisibility(View.GONE);
			}else{
				onlineZixunBtn.setVisibility(View.GONE);
				telOrderButton.setVisibility(View.VISIBLE);
				onlineOrderButton.setVisibility(View.VISIBLE);
			}
			
			RelativeLayout infoSelectPayTimesLayout = (RelativeLayout) findViewById(R.id.infoSelectPayTimesLayout);
			infoSelectPayTimesLayout.setOnClickListener(new MyViewOnClickListener());
		}else if(currentInfoType == INFO_ORDER_VIEW){
			infoBottomLayout.setVisibility(View.GONE);
			orderButton.setVisibility(View.VISIBLE);
			infoOrderLayout.setVisibility(View.VISIBLE);
			infoInfoLayout.setVisibility(View.GONE);
			doctorInfoProcotlLayout.setVisibility(View.VISIBLE);
			doctorInfoPayTimeLayout.setVisibility(View.GONE);
			
			orderButton.setOnClickListener(new MyViewOnClickListener());
			orderButton.setSelected(false);
			orderButton.setEnabled(true);
			
			ImageButton infoProcotlButton = (ImageButton) findViewById(R.id.infoProcotlImageButton);
			infoProcotlButton.setSelected(true);
			infoProcotlButton.setOnClickListener(new MyViewOnClickListener());
		}else if(currentInfoType == INFO_INFO_VIEW){
			LinearLayout doctorInfoBottomLayout = (LinearLayout) findViewById(R.id.doctorInfoBottomLayout);
			doctorInfoBottomLayout.setVisibility(View.GONE);
			infoOrderLayout.setVisibility(View.GONE);
			doctorInfoProcotlLayout.setVisibility(View.GONE);
			doctorInfoPayTimeLayout.setVisibility(View.VISIBLE);
			
			RelativeLayout infoSelectPayTimesLayout = (RelativeLayout) findViewById(R.id.infoSelectPayTimesLayout);
			infoSelectPayTimesLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills views for the current mode and must follow the constructor; in order mode it also sets
	 * totalServiceFeesString and serviceTimes, which the pay click reads.
	 */
	public void initData(){
		ImageView iconImageView = (ImageView) findViewById(R.id.infoIconImageView);
		showThumbnail(mdDoctorInfo.head,iconImageView);
		
		if(currentInfoType == INFO_VIEW){
			TextView infoGoodValueTextView = (TextView) findViewById(R.id.infoGoodValueTextView);
			infoGoodValueTextView.setText(mdDoctorInfo.goodAt);
			int value = UtilityBase.parseInt(mdDoctorInfo.serviceFees);
			TextView infoPayValueTextView = (TextView) findViewById(R.id.infoPayValueTextView);
			// The parsed int is formatted with %s, so a fee of "50" shows as ￥50元/月.
			String  strValue = String.format("￥%s元/月", value);
			infoPayValueTextView.setText(strValue);
		}else if(currentInfoType == INFO_ORDER_VIEW){
			TextView infoServiceValueTextView = (TextView) findViewById(R.id.infoServiceValueTextView);
			infoServiceValueTextView.setText(mdDoctorInfo.serviceIntro);
			
			// The index is turned into a month count. For example, if the count is 3 and
			// serviceFees is "30", totalPay is 90 and "90" is put into the doctor_info_pay_result
			// format.
			serviceTimes = Utils.getPayTimesMonths(currentSelectPayTimes);
			int simpleIntValue = UtilityBase.parseInt(mdDoctorInfo.serviceFees);
			int totalPay = serviceTimes * simpleIntValue;
			totalServiceFeesString = String.valueOf(totalPay);
			String format = getResources().getString(R.string.doctor_info_pay_result);
			String  strValue = String.format(format,totalServiceFeesString);
			TextView payValueTextView = (TextView) findViewById(R.id.infoServiceTotalValueTextView);
			payValueTextView.setText(strValue);
		}else if(currentInfoType == INFO_INFO_VIEW){
			int value = UtilityBase.parseInt(mdDoctorInfo.serviceFees);
			TextView infoPayValueTextView = (TextView) findViewById(R.id.infoPayValueTextView);
			String  strValue = String.format("￥%s元/月", value);
			infoPayValueTextView.setText(strValue);
			
			TextView infoGoodValueTextView = (TextView) findViewById(R.id.infoGoodValueTextView);
			infoGoodValueTextView.setText(mdDoctorInfo.goodAt);
			
			TextView infoPayTimeValueTextView = (TextView) findViewById(R.id.infoPayTimeValueTextView);
			// Shows the paid period as start, then 至, then end, using the two strings exactly as
			// stored.
			infoPayTimeValueTextView.setText(mdDoctorInfo.payTime + "至" + mdDoctorInfo.payFinishTime); 
		}
		
		TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
		TextView infoPostValueTextView = (TextView)findViewById(R.id.infoPostValueTextView);
		TextView infoDepartmentValueTextView = (TextView)findViewById(R.id.infoDepartmentValueTextView);
		TextView infoHospitalValueTextView = (TextView)findViewById(R.id.infoHospitalValueTextView);
		
		// The intro text is placed into the doctor_info_jianjie format string.
		String jianjie = String.format(currentContext.getString(R.string.doctor_info_jianjie), mdDoctorInfo.intro);
		infoTextView.setText(jianjie);
		infoPostValueTextView.setText(mdDoctorInfo.title);
		infoDepartmentValueTextView.setText(mdDoctorInfo.department);
		infoHospitalValueTextView.setText(mdDoctorInfo.hospitalName);
	}
	
	/**
	 * The MD5 of the URL names the local cache file, so each URL maps to one path. The default
	 * doctor image is passed along with the 50x50 request size to BitmapManager.
	 */
	public void showThumbnail(String thumbnailUrl ,ImageView iconImageView)
    {
        String md5Url                 = MD5UtilBase.getMd5(thumbnailUrl);
        String iconPath         = SdLocal.getIconPath(md5Url);
        Bitmap defaultBitmap = ImageUtilBase.getBitmapByResId(currentContext,R.drawable.chat_doctor_image_default);
        BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath, iconImageView, defaultBitmap, ReqWidth, ReqHeight, true);
    }
	
    class MyViewOnClickListener implements OnClickListener
    {
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			// The total comes from the string stored by initData, and the month count comes from
			// the current index. Both reflect the index in effect at that moment.
			case R.id.infoViewPayBtn:
				int months = Utils.getPayTimesMonths(currentSelectPayTimes);
				
				Intent intent = new Intent(currentContext, ZixunPayListActivity.class);
				// totalServiceFeesString is set only by initData in order mode, so initData must
				// run before this click.
				intent.putExtra("totalServiceFees", UtilityBase.parseInt(totalServiceFeesString));
				intent.putExtra("doctorId", doctorId);
				intent.putExtra("months", months);
				intent.putExtra("serviceTimes",serviceTimes);
				((BaseActivity) currentContext).startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			// The tap flips the agreement's selected state. The pay button is enabled only while
			// the agreement is ticked, and its selected flag is the inverse, so an unticked
			// agreement gives a disabled, selected pay button.
			case R.id.infoProcotlImageButton:
				boolean selectState = false;
				if(!v.isSelected()){
					selectState = true;
				}
				v.setSelected(selectState);
				
				Button orderButton = (Button) findViewById(R.id.infoViewPayBtn);
				orderButton.setEnabled(selectState);
				orderButton.setSelected(!selectState);
				break;
			case R.id.infoSelectPayTimesLayout:
				MyDialog selectDialog = new MyDialog(currentContext);
				selectDialog.setIcon(R.drawable.dialog_title_icon);
				selectDialog.setTitle(R.string.doctor_info_pay_times);
				String[] contentArray = getResources().getStringArray(R.array.select_pay_times);
				// The tapped item is held until OK is pressed, so cancel keeps the old value. The
				// order total is not recomputed.
				final int[] pendingSelectPayTimes = {currentSelectPayTimes};
				// The current index is passed so the dialog opens with the present choice checked.
				selectDialog.setSingleChoiceItems(contentArray, currentSelectPayTimes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pendingSelectPayTimes[0] = which;
					}
	            });
				selectDialog.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						currentSelectPayTimes = pendingSelectPayTimes[0];
						TextView valueTextView = (TextView)findViewById(R.id.infoPayTimesValueTextView);
						// The stored index and the label are updated together when OK is pressed.
						valueTextView.setText(Utils.getPayTimeStringByIndex(currentSelectPayTimes));
					}
				});
				selectDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				selectDialog.create(null).show();
				break;
			case R.id.infoViewTelOrderBtn:
				// The same number string is used both in the prompt and for the call made when OK
				// is pressed.
				String format = getResources().getString(R.string.call_phone_msg);
				String value = getResources().getString(R.string.about_telephone_number);
				String msg = String.format(format, value);
				MyDialog telDialog = new MyDialog(currentContext);
				telDialog.setTitle(R.string.dialog_toast_title)
				.setMessage(msg).setIcon(R.drawable.dialog_title_icon)
				.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String phone = getResources().getString(
								R.string.about_telephone_number);
						Utils.callYNTelephone(currentContext, phone);
					}
				})
				.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				telDialog.create(null).show();
				break;
			case R.id.infoViewOnlineZixunBtn:
				// When the stored "onlyOnePrivateDoctor" flag is true, only an informational
				// dialog with a close button appears and no request is sent.
				boolean isOK = ShareConfig.getConfigBoolean(currentContext, "onlyOnePrivateDoctor", false);
				if(isOK){
					final MyDialog myDialog = new MyDialog(currentContext);
					myDialog.setTitle(R.string.doctor_order_dialog_title).setMessage(R.string.doctor_order_dialog_info)
					.setPositiveButton(R.string.doctor_order_dialog_close, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							myDialog.dismiss();
						}
					});
					myDialog.create(null).show();
				}else{
					String uid = LoginUtil.getLoginUid(currentContext);
					// Reuses the months variable declared in the infoViewPayBtn case, since all
					// cases share the switch block's scope.
					months = Utils.getPayTimesMonths(currentSelectPayTimes);
					// The reply goes to the hosting Activity as an AsyncRequest, tagged
					// "request_doctor" so it can tell which request answered.
					WebApi.getZixunDoctorOrder(doctorId, uid, months, (AsyncRequest) currentContext, "request_doctor");
				}
				break;
			case R.id.infoViewOnlineOrderBtn:
				// Reuses isOK from the consult case through the shared switch scope and applies
				// the same one-doctor check before ordering.
				isOK = ShareConfig.getConfigBoolean(currentContext, "onlyOnePrivateDoctor", false);
				if(isOK){
					final MyDialog myDialog = new MyDialog(currentContext);
					myDialog.setTitle(R.string.doctor_order_dialog_title).setMessage(R.string.doctor_order_dialog_info)
					.setPositiveButton(R.string.doctor_order_dialog_close, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							myDialog.dismiss();
						}
					});
					myDialog.create(null).show();
				}else{
					Intent zixunDoctorOrderIntent = new Intent(currentContext, ZiXunDoctorOrderActivity.class);
					// The whole DoctorInfo travels in the intent, so it must be a type putExtra
					// accepts, such as Serializable or Parcelable.
					zixunDoctorOrderIntent.putExtra("doctor_info", mdDoctorInfo);
					// The raw index is sent rather than a month count, so the order screen must do
					// its own conversion.
					zixunDoctorOrderIntent.putExtra("currentSelectPayTimes", currentSelectPayTimes);
					zixunDoctorOrderIntent.putExtra("doctor_id",doctorId);
					((BaseActivity) currentContext).startActivityAnim(zixunDoctorOrderIntent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
				break;
			}
		}
    }
}
