/*
 * Shows one doctor's profile, follow state, fees, introduction and reviews, and lets the user
 * follow or unfollow the doctor, open the appointment screen, buy private-doctor service or open a
 * chat. init() reads the doctor id from the intent and starts the detail request; every network
 * result comes back through RequestComplete, which posts it to mHandler so that all view updates
 * run on the main thread. The detail result sets mAttent, mPriDoc and mDocHeadPath, and the click
 * handlers later depend on them. Opening a chat may first need a chat-server login, guarded by
 * doubleClick and bounded by a five-tick timer.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.OrderDoctorDetail;
import com.zalvilix.app360.data.net.Doctor;
import com.zalvilix.app360.data.net.DoctorEvaluate;
import com.zalvilix.app360.data.net.DoctorInfo;
import com.zalvilix.app360.data.net.DoctorPlus;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.hx.hy.ChatActivity;
import com.zalvilix.app360.hx.hy.ChatFragment;
import com.zalvilix.app360.hx.hy.DemoHelper;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.MyListView;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生详情界面
 */
public class DoctorDetailActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest, View.OnClickListener {
	/**
	 * Tags passed with each WebApi call and compared in RequestComplete to tell which request
	 * finished, so each call must use its own tag.
	 */
	private static final String REQUEST_DOCTOR_DETAIL = "request_doctor_detail";
	private static final String REQUEST_DOCTOR_ATTENT = "request_doctor_attent";
	public static final String REQUEST_ORDER = "request_order";
	/**
	 * Handler message codes; they only need to differ from one another, since handleMessage
	 * switches on them.
	 */
	private static final int MSG_GET_ATTENT_SUCCESS = 0xc8;
	public static final int MSG_GET_ATTENT_FAIL = 0xc9;// 获取关注信息失败
	private static final int MSG_DOCTOR_DETAIL_SUCCESS = 0x64;// 获取医生详情信息列表成功
	private static final int MSG_DOCTOR_DETAIL_FAIL = 0x65;// 获取医生详情信息列表失败
	private static final int MSG_ORDER_SUCCESS = 0x12c;// 获取医生私人订单成功
	private static final int MSG_TIMER_NETWORK = 0x1f4;

	private TopBar mTopBar;
	private LinearLayout mLayout;
	private TextView mDocName;// 名字
	private TextView mDocProfession;// 职业
	private TextView mDocHospital;// 医院
	private TextView mDocFans;// 粉丝
	private TextView mDocAttent;// 关注
	private TextView mYuyueFees;// 预约价格
	private TextView mDocYuyue;// 预约成功人数
	private TextView mDocBuy;// 购买人数
	private TextView mDocSeviceFees;// 服务价格
	private ImageView docYuyueHead;
	private CircularImageView docHead;// 头像
	private ImageView docSirenHead;
	private MyListView mListView;
	private TextView introTV;// 简介内容TextView
	private int countLine;// 简介测量高度，用作展开时的最大行数
	private ImageView ivMore;

	/**
	 * One timer for the whole activity; it drives the chat-login timeout ticks and is cancelled in
	 * onDestroy.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Number of one-second ticks since the current chat login started; reset to 0 on success, on
	 * an early error and on timeout.
	 */
	private int timeLine;
	/**
	 * True when no chat login is in progress; it is cleared before loginEMChat so repeated taps
	 * cannot start a second login, and set back once that login ends.
	 */
	private boolean doubleClick = true;
	
	private boolean isClick = true;// 简介内容是否处于收起状态

	private LinearLayout introLayout;// TextView所在布局

	private String mDocId;// 医生ID
	private String mDocNam;// 医生姓名
	private String mDocHeadPath;
	private DoctorInfo doctorInfo;
	private RelativeLayout sirenLayout;
	private RelativeLayout yuyueLayout;
	private OrderDoctorDetail orderDoctorDetail;
	/**
	 * When true, the doctor id and name come from the serialized order detail instead of the plain
	 * "docid"/"docname" extras.
	 */
	private boolean isOrderInput;
	private Bitmap mDefaultBitmap;// 默认头像
	/**
	 * Target size passed to BitmapManager when loading the doctor's head image.
	 */
	private static final int ReqWidth = 50;
	private static final int ReqHeight = 50;
	/**
	 * Set by the caller to show the service as already bought, together with a non-"0"
	 * isUserSource; see the check in the detail handler.
	 */
	private boolean gotoPri;
	/**
	 * Holds the follow value to send on the next tap, which is always the opposite of the current
	 * state: after following, it holds ATTENT_NO.
	 */
	private int mAttent;// 关注属性
	/**
	 * Private-doctor block from the detail response; it stays null until the detail arrives, so
	 * the private-doctor click sees it as not bought.
	 */
	private Doctor mPriDoc;
	private String isUserSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		// All extras are read before init(), because init() picks the doctor id source from
		// isOrderInput.
		orderDoctorDetail = (OrderDoctorDetail) getIntent().getSerializableExtra("orderDoctorDetail");
		isOrderInput = getIntent().getBooleanExtra("orderInput", false);
		gotoPri = getIntent().getBooleanExtra("gotoPri", false);
		isUserSource = getIntent().getStringExtra("isUserSource");
		init();
		LogUtilBase.LogE("gnn", "onCreate");
	}

	/**
	 * 初始化控件，并为控件设值
	 */
	@SuppressLint("NewApi")
	private void init() {
		mDefaultBitmap = ImageUtilBase.getBitmapByResId(DoctorDetailActivity.this, R.drawable.doc_pic);
		introTV = (TextView) findViewById(R.id.doctor_introduction);
		ivMore = (ImageView) findViewById(R.id.iv_more);
		mDocName = (TextView) findViewById(R.id.doctor_detail_name_textview);
		mDocProfession = (TextView) findViewById(R.id.doctor_detail_profession_textview);
		mDocHospital = (TextView) findViewById(R.id.doctor_detail_hospital_textview);
		mDocFans = (TextView) findViewById(R.id.textview_fans);
		mDocAttent = (TextView) findViewById(R.id.textview_attent);
		mYuyueFees = (TextView) findViewById(R.id.doctor_detail_yuyue_price_textview);
		mDocYuyue = (TextView) findViewById(R.id.doctor_detail_yuyue_success_textview);
		mDocBuy = (TextView) findViewById(R.id.doctor_detail_buy_textview);
		mDocSeviceFees = (TextView) findViewById(R.id.doctor_detail_service_fees_textview);
		docHead = (CircularImageView) findViewById(R.id.doctor_detail_imageview);
		docYuyueHead = (ImageView) findViewById(R.id.doctor_detail_yuyue_imageview);
		docSirenHead = (ImageView) findViewById(R.id.doctor_detail_private_imageview);
		yuyueLayout = (RelativeLayout) findViewById(R.id.layout_yuyue_doctor);
		sirenLayout = (RelativeLayout) findViewById(R.id.layout_private_doctor);
		mDocAttent.setOnClickListener(this);
		sirenLayout.setOnClickListener(this);
		yuyueLayout.setOnClickListener(this);
		mListView = (MyListView) findViewById(R.id.listview_pingjia);
		// The "" concatenation turns the order's id and name into strings, so a null name becomes
		// the text "null" rather than null.
		if (isOrderInput) {
			mDocId = orderDoctorDetail.getDoctid() + "";
			mDocNam = orderDoctorDetail.getName() + "";
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				mDocNam = bundle.getString("docname");
				mDocId = bundle.getString("docid");
			}
		}
		mTopBar = (TopBar) this.findViewById(R.id.doctorDetailTopBar);
		mTopBar.setTopbarTitle(mDocNam);
		mTopBar.setLeftButton(R.drawable.back_selector);
		mTopBar.setOnTopbarLeftButtonListener(this);
		mLayout = (LinearLayout) findViewById(R.id.all_ll);
		// The content stays hidden and a progress dialog shows until the detail request returns
		// and the handler makes mLayout visible.
		mLayout.setVisibility(View.GONE);
		showProgressDialog(false);
		WebApi.getDoctorDetailList(LoginUtil.getLoginUid(DoctorDetailActivity.this), DoctorDetailActivity.this, REQUEST_DOCTOR_DETAIL, mDocId);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOCTOR_DETAIL_SUCCESS:// 请求成功
				doctorInfo = (DoctorInfo) msg.obj;
				if (doctorInfo != null) {
					LogUtilBase.LogE("gnn", "isbuy---" + doctorInfo.privateDoctor.isBuy);
					// A bought service turns off clicks on the private-doctor row and shows the
					// bought label in black with the off icon.
					if (doctorInfo.privateDoctor.isBuy == 1) {
						sirenLayout.setOnClickListener(null);
						mDocSeviceFees.setText(getResources().getString(R.string.yet_buy_service));
						mDocSeviceFees.setTextColor(getResources().getColor(R.color.color_textview_black));
						docSirenHead.setBackground(getResources().getDrawable(R.drawable.srdoc_ico_off));
					}
					mLayout.setVisibility(View.VISIBLE);
					mTopBar.setTopbarTitle(doctorInfo.doctName + doctorInfo.title);
					showThumbnail(doctorInfo.head, docHead);
					mDocName.setText(doctorInfo.doctName);
					mDocProfession.setText(doctorInfo.title);
					mDocHospital.setText(doctorInfo.hospitalName + " " + doctorInfo.department);
					mDocFans.setText("粉丝 " + doctorInfo.fans);
					// The button shows the action opposite to the current state, and mAttent is
					// set to the value the next tap will send.
					if (doctorInfo.attent == DoctorInfo.ATTENT_YES) {// 已经关注该医生
						mDocAttent.setText("取消关注");
						mAttent = DoctorInfo.ATTENT_NO;// 下次点击为取消关注
					} else if (doctorInfo.attent == DoctorInfo.ATTENT_NO) {// 没有关注该医生
						mDocAttent.setText("关注");
						mAttent = DoctorInfo.ATTENT_YES;// 下次点击为关注
						// 如果是扫二维码进去，默认直接关注
						boolean isQRcode = getIntent().getBooleanExtra("isQRCode", false);
						// Opening from a QR scan follows a not-yet-followed doctor at once,
						// sending ATTENT_YES just set in mAttent; the reply updates the label via
						// MSG_GET_ATTENT_SUCCESS.
						if (isQRcode) {
							WebApi.getZixunDoctorAttentInfo(mDocId, LoginUtil.getLoginUid(DoctorDetailActivity.this), mAttent, DoctorDetailActivity.this, REQUEST_DOCTOR_ATTENT);
						}
					}
					// 如果是扫二维码进去，并且是免费的，那么直接生成订单
					boolean isQRcode = getIntent().getBooleanExtra("isQRCode", false);
					// A QR scan of a doctor whose service is not bought and whose weekFee is
					// exactly "0" places the free order at once; "0.00" does not match here.
					if (isQRcode && 0 == doctorInfo.privateDoctor.isBuy && doctorInfo.privateDoctor.weekFee.equals("0")) {
						makePayOrder();
					}
					if (TextUtils.isEmpty(doctorInfo.intro)) {
						introTV.setText("简介：该医生暂无简介.");
						ivMore.setVisibility(View.GONE);
					} else {
						introTV.setText("简介：" + doctorInfo.intro);
						// Lines needed at full window width = measured height / line height, e.g.
						// 180 px tall with 45 px lines gives 4.
						countLine = measureTextViewHeight(introTV.getText().toString(), (int) introTV.getTextSize(), UtilityBase.getWidowWidth(DoctorDetailActivity.this)) / introTV.getLineHeight();
						// Only text longer than two lines gets the more arrow and a click listener
						// on the intro layout; shorter text stays without either.
						if (countLine > 2) {
							ivMore.setVisibility(View.VISIBLE);
							introLayout = (LinearLayout) findViewById(R.id.intro_layout);
							introLayout.setOnClickListener(DoctorDetailActivity.this);
						} else {
							ivMore.setVisibility(View.GONE);
						}
					}
					DoctorPlus doctorPlus = doctorInfo.doctorPlus;
					// The appointment row always shows the not-yet-open label and off icon;
					// doctorPlus is read but only passed on when the row is tapped.
					mYuyueFees.setText("即将开通");
					docYuyueHead.setBackgroundResource(R.drawable.yuyue_ico_off);
					mPriDoc = doctorInfo.privateDoctor;
					mDocHeadPath = doctorInfo.head;
					// isService 1 shows the buyer count and fee label, 0 hides both, turns the row
					// icon off and makes the row unclickable.
					if (mPriDoc != null) {
						if (mPriDoc.isService == 1) {
							mDocBuy.setText(mPriDoc.buyNum + "人购买");
							// A week fee that is empty, "0.00" or "0" shows as free; otherwise the
							// month fee is added only when it is non-zero, e.g. "30元/周   100元/月".
							if (StringUtilBase.stringIsEmpty(mPriDoc.weekFee) || mPriDoc.weekFee.equals("0.00") || mPriDoc.weekFee.equals("0")) {
								mDocSeviceFees.setText("免费");
							} else {
								if (StringUtilBase.stringIsEmpty(mPriDoc.monthFee) || mPriDoc.monthFee.equals("0.00") || mPriDoc.monthFee.equals("0")) {
									mDocSeviceFees.setText(mPriDoc.weekFee + "元/周");
								} else {
									mDocSeviceFees.setText(mPriDoc.weekFee + "元/周" + "   " + mPriDoc.monthFee + "元/月");
								}
							}
							docSirenHead.setBackgroundResource(R.drawable.srdoc_ico);
						} else if (mPriDoc.isService == 0) {
							mDocBuy.setVisibility(View.GONE);
							mDocSeviceFees.setVisibility(View.GONE);
							docSirenHead.setBackgroundResource(R.drawable.srdoc_ico_off);
							sirenLayout.setClickable(false);
						}
						// Run after the fee text is set, so the bought label overrides any fee or
						// free label.
						if (mPriDoc.isBuy == 1) {//已经在购买私人医生的情况下
							sirenLayout.setOnClickListener(null);
							mDocSeviceFees.setText(getResources().getString(R.string.yet_buy_service));
							mDocSeviceFees.setTextColor(getResources().getColor(R.color.color_textview_black));
							docSirenHead.setBackground(getResources().getDrawable(R.drawable.srdoc_ico_off));
						}
					}
					// 查看我的医生里面是否购买私人医生
					if (gotoPri && isUserSource != null && !isUserSource.equals("0")) {
						mDocSeviceFees.setText(R.string.yet_buy_service);
						mDocSeviceFees.setTextColor(getResources().getColor(R.color.color_textview_black));
						docSirenHead.setBackground(getResources().getDrawable(R.drawable.srdoc_ico_off));
					}
					// The review list is read from a static field of DoctorInfo, not from this
					// doctorInfo instance; its title shows only when the list is non-empty.
					if (DoctorInfo.evaluateList.size() > 0) {
						findViewById(R.id.evalute_tv_title).setVisibility(View.VISIBLE);
					}
					CommonObjectAdapter adapter = new CommonObjectAdapter(DoctorInfo.evaluateList);
					adapter.setCommonAdapterCallBack(new MyAdapter());
					mListView.setAdapter(adapter);
				}
				break;
			case MSG_GET_ATTENT_SUCCESS:// 关注请求成功
				// On success the new fan count is shown and the button and mAttent flip, so the
				// next tap sends the opposite value; on failure nothing changes.
				JsonResult jr = (JsonResult) msg.obj;
				if (jr != null && jr.code == JsonResult.CODE_SUCCESS) {
					JSONObject obj = (JSONObject) jr.data;
					try {
						mDocFans.setText("粉丝 " + obj.getString("fans"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mAttent == DoctorInfo.ATTENT_YES) {// 已关注成功
						mDocAttent.setText("取消关注");
						mAttent = DoctorInfo.ATTENT_NO;// 下次点击为取消关注
					} else if (mAttent == DoctorInfo.ATTENT_NO) {// 已取消关注
						mDocAttent.setText("关注");
						mAttent = DoctorInfo.ATTENT_YES;// 下次点击为关注
					}
				}
				break;
			case MSG_ORDER_SUCCESS:
				// 清空聊天对方账号黑名单
				DemoHelper.clearBlackList(mDocId + "_doct");
				JsonResult jrOrder = (JsonResult) msg.obj;
				if (jrOrder != null && jrOrder.code == JsonResult.CODE_SUCCESS) {
					JSONObject obj = (JSONObject) jrOrder.data;
					try {
						String orderId = obj.getString("orderid");
						// After a successful order the user is sent to IndexActivity, straight
						// away if already logged in to chat, otherwise once loginEMChat succeeds
						// with this orderId.
						if (EMClient.getInstance().isLoggedInBefore()) {
							LogUtilBase.LogE("gnn", "orderId--" + orderId);
							startActivity(new Intent(DoctorDetailActivity.this, IndexActivity.class));
							finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
							finish();
						} else {
							if (doubleClick) {
								doubleClick = false;
								loginEMChat(orderId);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					UIHelper.showToast(DoctorDetailActivity.this, "购买私人医生失败！", Gravity.BOTTOM);
				}
				break;
			case MSG_TIMER_NETWORK:
				// Each tick comes from the login timer; the fifth, about five seconds after login
				// started, ends the wait and frees doubleClick for another try.
				timeLine++;
				if (timeLine == 5) {
					task.cancel();
					timeLine = 0;
					doubleClick = true;
					hideProgressDialog(false, false);
					// The failure toast shows only if the login has not completed by then.
					if (!EMClient.getInstance().isLoggedInBefore()) {
						UIHelper.showToast(DoctorDetailActivity.this, R.string.em_chat_login_fail, Gravity.BOTTOM);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示图片方法
	 * 
	 * @param headPath
	 *            头像网络地址或者本地地址
	 * @param headImage
	 *            头像ImageView
	 */
	private void showThumbnail(String headPath, ImageView headImage) {
		// The local cache path is built from the MD5 of the image address, so the same address
		// always maps to the same file.
		String md5Url = MD5UtilBase.getMd5(headPath);// 转换为MD5
		String iconPath = SdLocal.getIconPath(md5Url);// 获取本地全路径
		BitmapManager.getInstance().loadBitmap(headPath, iconPath, headImage, mDefaultBitmap, ReqWidth, ReqHeight, true);// 加载图像方法
	}

	/**
	 * 拓展Textview显示方法
	 */
	private void showCompanyDesc() {
		// Switches between showing all countLine lines with the arrow hidden and folding back to
		// two lines with the arrow shown; isClick true means folded.
		if (isClick) {
			isClick = false;
			introTV.setMaxLines(countLine);
			ivMore.setVisibility(View.GONE);
		} else {
			isClick = true;
			introTV.setMaxLines(2);
			ivMore.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_attent:
			showProgressDialog(false);
			// Sends the stored mAttent; the label and mAttent change only when the reply arrives
			// in MSG_GET_ATTENT_SUCCESS.
			WebApi.getZixunDoctorAttentInfo(mDocId, LoginUtil.getLoginUid(DoctorDetailActivity.this), mAttent, DoctorDetailActivity.this, REQUEST_DOCTOR_ATTENT);
			break;
		case R.id.intro_layout:
			showCompanyDesc();
			break;
		case R.id.layout_yuyue_doctor:
			// Reads doctorInfo, so this tap works only after the detail response has been handled.
			Intent intentDet = new Intent(DoctorDetailActivity.this, OrderDetailActivity.class);
			intentDet.putExtra("docid", mDocId);
			intentDet.putExtra("doctorplus", doctorInfo.doctorPlus);
			intentDet.putExtra("doctortitle", doctorInfo.title);
			startActivity(intentDet);
			break;
		case R.id.layout_private_doctor:
			// A bought service opens chat, logging in first when needed; loginEMChat(null) makes
			// its success path open the chat screen.
			if (mPriDoc != null && mPriDoc.isBuy == 1) {
				if (EMClient.getInstance().isLoggedInBefore() == true) {// 如果已经登录
					goIntent();
				} else {
					if (doubleClick) {
						doubleClick = false;
						loginEMChat(null);
					}
				}
			} else {// 如果未购买，那么跳转到购买界面
				// Whether to order directly is decided by the label text, so only a row showing
				// "免费" creates the free order without the buy screen.
				if (mDocSeviceFees.getText().toString().equals("免费")) {
					makePayOrder();
				} else {
					Intent intent = new Intent(DoctorDetailActivity.this, BuyPrivateDoctorActivity.class);
					intent.putExtra("docid", mDocId);
					intent.putExtra("mDocHeadPath", doctorInfo.head);
					intent.putExtra("docname", doctorInfo.doctName);
					intent.putExtra("serviceFee", doctorInfo.privateDoctor.weekFee);
					intent.putExtra("serviceMonthFee", doctorInfo.privateDoctor.monthFee);
					intent.putExtra("docbuynum", doctorInfo.privateDoctor.buyNum);
					if (doctorInfo.doctorScore != null && doctorInfo.doctorScore.isEvalueate == 1) {
						intent.putExtra("docscore", doctorInfo.doctorScore.score);
					}
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * 登陆环信聊天服务器
	 */
	private void loginEMChat(final String obj) {
		// The progress dialog stays until login succeeds, errors within the timeout, or the fifth
		// timer tick.
		showProgressDialog(false);
		// Posts one MSG_TIMER_NETWORK per second to mHandler, so timeLine is changed only on the
		// main thread.
		task = new TimerTask() {
			@Override
			public void run() {
				Message mTime = new Message();
				mTime.what = MSG_TIMER_NETWORK;
				mHandler.sendMessage(mTime);
			}
		};
		timeLine = 0;
		// First tick after one second, then every second, until success, error or the fifth tick
		// cancels the task.
		timer.schedule(task, 1000, 1000);
		// 调用sdk登陆方法登陆聊天服务器
		EMClient.getInstance().login(LoginUtil.getLoginUid(DoctorDetailActivity.this) + "_user", "CHAT_PASSWORD", new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Stops the timeout and frees doubleClick before loading groups and
						// conversations and leaving the screen.
						task.cancel();
						timeLine = 0;
						doubleClick = true;
						// 更新群组
						EMClient.getInstance().groupManager().loadAllGroups();
						// 更新会话
						EMClient.getInstance().chatManager().loadAllConversations();
						LogUtilBase.LogD("main", "登陆聊天服务器成功！");
						hideProgressDialog(false, false);
						// A null obj means the login came from the private-doctor row and opens
						// chat; an order id means it came after an order and goes to
						// IndexActivity.
						if (obj == null) {
							goIntent();
						} else {
							startActivity(new Intent(DoctorDetailActivity.this, IndexActivity.class));
							finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
							finish();
						}
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				LogUtilBase.LogD("main", "登陆聊天服务器失败！");
				runOnUiThread(new Runnable() {
					public void run() {
						// Acts only between the first and fifth tick; an error before the first
						// tick or after the timeout leaves cleanup to the timer or its reset.
						if (timeLine > 0 && timeLine < 5) {
							hideProgressDialog(false, false);
							task.cancel();
							timeLine = 0;
							doubleClick = true;
							UIHelper.showToast(DoctorDetailActivity.this, R.string.em_chat_login_fail, Gravity.BOTTOM);
						}
					}
				});
			}
		});
	}

	/**
	 * EMChat登陆后跳转方法
	 */
	private void goIntent() {
		// Chat account ids for doctors are the doctor id plus "_doct", matching the id cleared
		// from the blacklist after an order.
		Intent intent = new Intent(DoctorDetailActivity.this, ChatActivity.class);
		intent.putExtra("mDocHeadPath", mDocHeadPath);
		intent.putExtra("mUserHeadPath", LoginUtil.getLoginInfo(DoctorDetailActivity.this).userIconImageUrl);
		intent.putExtra("userName", mDocNam);
		intent.putExtra("userId", mDocId + "_doct");
		// Needs mPriDoc, which is set only after the detail response arrives.
		intent.putExtra("soid", mPriDoc.soid);
		ShareConfig.setConfig(this, "myDoct", true);// 说明从我的医生页面跳转
		ShareConfig.setConfig(this, "isPri", true);// 说明从我的私人医生点击进入
		intent.putExtra("status", 1);// 装载status状态
		startActivity(intent);
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		finish();
	}

	/**
	 * EMChat登陆后跳转方法
	 */
	private void goIntent(String orderid) {
		// Same as goIntent() but takes the order id as soid and also sets the soid and status on
		// ChatFragment.
		Intent intent = new Intent(DoctorDetailActivity.this, ChatActivity.class);
		intent.putExtra("userName", mDocNam);
		intent.putExtra("userId", mDocId + "_doct");
		intent.putExtra("mDocHeadPath", mDocHeadPath);
		intent.putExtra("mUserHeadPath", LoginUtil.getLoginInfo(DoctorDetailActivity.this).userIconImageUrl);
		ShareConfig.setConfig(this, "myDoct", true);// 说明从我的医生页面跳转
		ShareConfig.setConfig(this, "isPri", true);// 说明从我的私人医生点击进入
		intent.putExtra("soid", orderid);
		ChatFragment.setSoid(orderid);
		LogUtilBase.LogE("gnn", "goIntent--orderid--" + orderid);
		intent.putExtra("status", 1);// 装载status状态
		ChatFragment.setStatus(1);
		startActivity(intent);
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		finish();
	}

	/**
	 * 生成订单
	 */
	private void makePayOrder() {
		// Service type 2 is passed to the order request; the reply arrives as MSG_ORDER_SUCCESS.
		showProgressDialog(false);
		WebApi.getZixunDoctorOrder(mDocId, LoginUtil.getLoginUid(DoctorDetailActivity.this), 2, DoctorDetailActivity.this, REQUEST_ORDER);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops any pending login ticks from reaching the handler after the
		// activity is gone.
		timer.cancel();
		LogUtilBase.LogE("gnn", "onDestroy");
	}

	@Override
	public void onBackPressed() {
		finish();
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		hideProgressDialog(false, false);
		// Each reply goes to mHandler with its data, so even failed replies reach the handler,
		// which checks the result code itself.
		if (object.equals(REQUEST_DOCTOR_DETAIL)) {
			mHandler.obtainMessage(MSG_DOCTOR_DETAIL_SUCCESS, data).sendToTarget();
		} else if (object.equals(REQUEST_DOCTOR_ATTENT)) {
			mHandler.obtainMessage(MSG_GET_ATTENT_SUCCESS, data).sendToTarget();
		} else if (object.equals(REQUEST_ORDER)) {
			mHandler.obtainMessage(MSG_ORDER_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Errors only close the progress dialog, with nothing posted to the handler.
		hideProgressDialog(false, true);
	}

	/**
	 * 测量文本在给定宽度下的高度
	 */
	private int measureTextViewHeight(String str, int len, int deviceWidth) {
		// A throwaway TextView set to the same text and pixel size is measured off-screen, so the
		// real introTV keeps its line limit.
		TextView textView = new TextView(this);
		textView.setText(str);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, len);
		// AT_MOST limits lines to the given width, and UNSPECIFIED lets the height grow to fit all
		// the text.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}

	/**
	 * Builds one review row, reusing convertView and its ViewHolder tag when the list passes one
	 * in.
	 */
	private class MyAdapter implements CommonObjectAdapter.CommonAdapterCallBack {

		@Override
		public View getItemView(List<Object> data, int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DoctorDetailActivity.this).inflate(R.layout.item_doctor_evaluate, null);
				holder = new ViewHolder();
				holder.mobileTV = (TextView) convertView.findViewById(R.id.item_doc_evaluate_mobile_tv);
				holder.infoTV = (TextView) convertView.findViewById(R.id.item_doc_evaluate_info_tv);
				holder.starImg1 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img1);
				holder.starImg2 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img2);
				holder.starImg3 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img3);
				holder.starImg4 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img4);
				holder.starImg5 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DoctorEvaluate item = (DoctorEvaluate) data.get(position);
			if (!TextUtils.isEmpty(item.mobile)) {
				// Shows the mobile from index 7 on, e.g. an 11-digit number shows only its last
				// four digits.
				holder.mobileTV.setText(item.mobile.substring(7));
			} else {
				holder.mobileTV.setText("匿名用户");
			}
			holder.infoTV.setText(item.info);
			// The level "1" to "5" lights that many stars from the left; any other level leaves
			// the star images as they were.
			if (item.leval.equals("1")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_default);
			} else if (item.leval.equals("2")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_default);
			} else if (item.leval.equals("3")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_default);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_default);
			} else if (item.leval.equals("4")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_default);
			} else if (item.leval.equals("5")) {
				holder.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg3.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg4.setBackgroundResource(R.drawable.small_star_selected);
				holder.starImg5.setBackgroundResource(R.drawable.small_star_selected);
			}
			return convertView;
		}

		/**
		 * Caches the row's views so a recycled row skips the findViewById calls.
		 */
		class ViewHolder {
			TextView mobileTV;
			TextView infoTV;
			ImageView starImg1;
			ImageView starImg2;
			ImageView starImg3;
			ImageView starImg4;
			ImageView starImg5;

		}
	}

}
