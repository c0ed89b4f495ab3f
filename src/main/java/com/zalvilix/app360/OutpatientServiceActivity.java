/*
 * Shows a booking screen with two tabs: doctors open for appointments, with a spinner-and-text
 * search, and the logged-in user's own bookings. Each onResume fires both WebApi requests, and
 * each request carries a tag string. RequestComplete uses that tag to post the result to mHandler,
 * which builds a fresh adapter and click listeners for the matching SwipeMenuListView. The tab
 * buttons in onClick read the shared orderlistData and myOrderlistData fields and the noDate view
 * to decide what is visible. Because of this, a tab shows its list only after the matching
 * response has arrived and filled its field.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyOrderDoctor;
import com.zalvilix.app360.data.db.OrderDoctorDetail;
import com.zalvilix.app360.data.model.ImageUtil;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.swipemenulistview.SwipeMenu;
import com.zalvilix.app360.widget.swipemenulistview.SwipeMenuCreator;
import com.zalvilix.app360.widget.swipemenulistview.SwipeMenuItem;
import com.zalvilix.app360.widget.swipemenulistview.SwipeMenuListView;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class OutpatientServiceActivity extends BaseActivity implements
		View.OnClickListener, AsyncRequest {

	/**
	 * Request tags passed to WebApi and compared in RequestComplete, which sends each result to
	 * the matching handler case.
	 */
	public static final String REQUEST_ORDER_OPEN_DOCTOR_LIST = "request_order_open_doctor_list";
	public static final String REQUEST_MY_ORDER_OPEN_DOCTOR_LIST = "request_my_order_open_doctor_list";
	public static final int MESSAGE_ORDER_OPEN_DOCTOR_LIST_SUCCESS = 1001;
	public static final int MESSAGE_ORDER_OPEN_DOCTOR_LIST_FAIL = 1002;
	private static final int MSG_CHECK_NETWORK = 1003;
	private LinearLayout mOutpatientServiceLayout;
	private LinearLayout mMyOutpatientServiceLayout;
	private TextView mOutpatientServiceTV;
	private RelativeLayout noDate;
	private SwipeMenuListView orderListView;
	private SwipeMenuListView myOrderListView;
	private TextView mMyOutpatientServiceTV;
	private CommonObjectAdapter commonOrderAdapter;
	private CommonObjectAdapter commonMyOrderAdapter;
	/**
	 * Starts empty rather than null, so a tab click before any response sees size 0 and shows
	 * noDate.
	 */
	private ArrayList<Object> orderlistData = new ArrayList<Object>();
	private ArrayList<Object> myOrderlistData = new ArrayList<Object>();
	private LinearLayout mOutpatientLayout;
	/**
	 * Search category set by the spinner listener to 1, 2 or 3, and sent by the search button; it
	 * stays 0 until the spinner reports a selection.
	 */
	private int type;
	private int orderPage = 1;
	private int myOrderPage = 1;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private static final int MESSAGE_MY_ORDER_OPEN_DOCTOR_LIST_SUCCESS = 1004;
	/**
	 * Created during construction on the main thread, so messages posted from RequestComplete are
	 * handled there and may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_ORDER_OPEN_DOCTOR_LIST_SUCCESS:// 获取预约接口
				// A null or empty result only shows noDate, and the previous list and adapter stay
				// as they were.
				if (msg.obj != null && ((ArrayList<Object>) msg.obj).size() != 0) {
					noDate.setVisibility(View.GONE);
					// The field is replaced only where the new adapter is built. The item click
					// handler indexes this same list, so it stays the list the shown rows are built on.
					orderlistData = (ArrayList<Object>) msg.obj;

					commonOrderAdapter = new CommonObjectAdapter(
							orderlistData);
					commonOrderAdapter.notifyDataSetChanged();

					commonOrderAdapter
							.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {

								@Override
								public View getItemView(List<Object> data,
										int position, View view,
										ViewGroup viewGroup) {
									// Standard view-holder reuse: a freshly inflated row stores
									// its looked-up children in its tag, and a recycled row
									// fetches them back instead of calling findViewById again.
									ViewHolder holder = null;
									OrderDoctorDetail doctor = (OrderDoctorDetail)data.get(position);
									if (view == null) {
										view = LayoutInflater.from(
												getApplicationContext()).inflate(
												R.layout.activity_order_doctor_item,
												null);
										holder = new ViewHolder();
										holder.headImage = (ImageView) view
												.findViewById(R.id.order_doctor_imageview);
										holder.nameTV = (TextView) view.
												findViewById(R.id.order_doctor_name_textview);
										holder.titleTV = (TextView) view
												.findViewById(R.id.order_doctor_profession_textview);
										holder.statusTV = (TextView) view
												.findViewById(R.id.order_doctor_message_textview);
										holder.ordTV = (TextView) view
												.findViewById(R.id.order_plus_textview);
										holder.priTV = (TextView) view.findViewById(R.id.pri_doctor_textview);
										holder.fee = (LinearLayout) view.findViewById(R.id.add_fee);
										holder.line = (View) view.findViewById(R.id.view_line);
										view.setTag(holder);
									} else {
										holder = (ViewHolder) view.getTag();
									}
									// Without a head image path, any pending load is cancelled and
									// the image cleared, so a recycled row cannot show the
									// previous doctor's picture.
									if (doctor.getHeadImagePath() != null) {
										imageLoader.displayImage(doctor.getHeadImagePath(),
												holder.headImage);
									} else {
										imageLoader.cancelDisplayTask(holder.headImage);
										holder.headImage.setImageDrawable(null);
									}
									holder.fee.setVisibility(View.VISIBLE);
									holder.line.setVisibility(View.VISIBLE);
									holder.nameTV.setText(doctor.getName());
									holder.titleTV.setText(doctor.getTitle());
									holder.statusTV.setText(doctor.getHospitalname());
									// A cost of 20 gives "预约加号：20元/次", and a cost of 0 shows the
									// free text.
									if (doctor.getCost() != 0) {
										holder.ordTV.setText("预约加号："+doctor.getCost()+"元/次");
									}else {
										holder.ordTV.setText("预约加号：免费");
									}
									// The fees are compared as strings. Both "0.00" shows free,
									// and both "0" shows not opened. Any other pair, including a
									// mix such as "0.00" and "0", prints both fees, e.g.
									// "私人医生：30元/周  100元/月".
									if ("0.00".equals(doctor.getMonthfee()) && "0.00".equals(doctor.getWeekfee())) {
										holder.priTV.setText("私人医生：免费");
									}else if ("0".equals(doctor.getMonthfee()) && "0".equals(doctor.getWeekfee())) {
										holder.priTV.setText("私人医生：未开通");
										
									}else {
										holder.priTV.setText("私人医生："+doctor.getWeekfee()+"元/周  "+doctor.getMonthfee()+"元/月");
									}
									return view;
								}

								class ViewHolder {
									TextView  nameTV, statusTV, titleTV, ordTV, priTV, timeTV;
									ImageView headImage ;
									LinearLayout fee ;
									View line ;
								}
							});
					orderListView.setAdapter(commonOrderAdapter);
					// Reads the field rather than the adapter's data argument, and both refer to
					// the list just assigned above.
					orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {

							OrderDoctorDetail doctor =  (OrderDoctorDetail) orderlistData
									.get(position);
							Intent orderDetailInent = new Intent(
									OutpatientServiceActivity.this,
									DoctorDetailActivity.class);
							orderDetailInent.putExtra("orderDoctorDetail", doctor);
							// The extra flag sent only from this list to DoctorDetailActivity.
							orderDetailInent.putExtra("orderInput", true);
							startActivity(orderDetailInent);

						}
					});
				} else {
					noDate.setVisibility(View.VISIBLE);
				}

				break;
			case MESSAGE_MY_ORDER_OPEN_DOCTOR_LIST_SUCCESS:// 获取我的预约接口
				// Unlike the other case there is no empty check, so an empty result still replaces
				// the list and adapter.
				myOrderlistData = (ArrayList<Object>) msg.obj;
				commonMyOrderAdapter = new CommonObjectAdapter(
						myOrderlistData);
				commonMyOrderAdapter
						.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {

							@Override
							public View getItemView(List<Object> data,
									int position, View view, ViewGroup group) {
								ViewHolder holder = null;
								MyOrderDoctor doctor = (MyOrderDoctor) data.get(position);
								if (view == null) {
									view = LayoutInflater.from(
											getApplicationContext()).inflate(
											R.layout.activity_order_doctor_item,
											null);
									holder = new ViewHolder();
									holder.headImage = (ImageView) view
											.findViewById(R.id.order_doctor_imageview);
									holder.nameTV = (TextView) view.
											findViewById(R.id.order_doctor_name_textview);
									holder.statusTV = (TextView) view
											.findViewById(R.id.order_doctor_message_textview);
									holder.titleTV = (TextView) view
											.findViewById(R.id.order_doctor_profession_textview);
									holder.timeTV = (TextView) view.findViewById(R.id.order_time_textview);
									view.setTag(holder);
								} else {
									holder = (ViewHolder) view.getTag();
								}
								if (doctor.getHeadImagePath() != null) {
									imageLoader.displayImage(doctor.getHeadImagePath(),
											holder.headImage);
								} else {
									imageLoader.cancelDisplayTask(holder.headImage);
									holder.headImage.setImageDrawable(null);
								}
								holder.nameTV.setText(doctor.getName());
								holder.titleTV.setText(doctor.getTitle());
								holder.statusTV.setText(doctor.getHospitalname());
								// The booking time is turned into a String by concatenation and
								// then passed to DateUtilBase for display.
								String time = DateUtilBase.getStandardTime(doctor.getBespeaktime()+"");
								holder.timeTV.setText(time);
								// State 2 turns the status line red (failed), 1 turns it green
								// (succeeded), and 0 shows the waiting text in black. Any other
								// state keeps the hospital name set just above. The colour is set
								// in every branch because a recycled row would otherwise keep the
								// previous row's colour.
								if (doctor.getBespeakState() == 2) {
									holder.statusTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));
									holder.statusTV.setText("预约失败");
								}else if (doctor.getBespeakState() == 1) {
									holder.statusTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_green));
									holder.statusTV.setText("预约成功");
								}else if (doctor.getBespeakState() == 0) {
									holder.statusTV.setText("预约已提交，请等待医生确认！");
									holder.statusTV.setTextColor(getResources().getColor(R.color.color_textview_black));
								} else {
									holder.statusTV.setTextColor(getResources().getColor(R.color.color_textview_black));
								}
								return view;
							}

							class ViewHolder {
								TextView  nameTV, statusTV, titleTV, timeTV;
								ImageView headImage ;

							}
						});
				myOrderListView.setAdapter(commonMyOrderAdapter);
				myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Indexes myOrderlistData, the list the adapter was built from, so
						// positions match as long as rows are removed only through the swipe menu
						// below.
						MyOrderDoctor orderDoctorDetail = (MyOrderDoctor) myOrderlistData
								.get(position);
						Intent orderDetailInent = new Intent(
								OutpatientServiceActivity.this,
								OrderStatusActivity.class);
						orderDetailInent.putExtra("orderDoctorDetail", orderDoctorDetail);
						startActivity(orderDetailInent);

					}
				});
				myOrderListView
						.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(int position,
														   SwipeMenu menu, int index) {
								// Index 0 is the only swipe item, the delete button built in
								// initMyOrderListView. Deleting removes the entry from
								// myOrderlistData and refreshes the adapter; nothing here sends a
								// request.
								switch (index) {
									case 0:

										myOrderlistData
												.remove(position);
										commonMyOrderAdapter.notifyDataSetChanged();
										break;
								}
								return false;
							}
						});

				break;
			case MESSAGE_ORDER_OPEN_DOCTOR_LIST_FAIL:
				break;
			case MSG_CHECK_NETWORK:
				break;
			}
		};

	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvilix.lib.application.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outpatient);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The loader is initialised here, before any response can reach the handler's getItemView
		// calls that use it.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initView();
		initOrderListView();
		initMyOrderListView();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Both lists are requested again on every resume, so they refresh when the user returns
		// from a detail screen. Each call shows the progress dialog, and each completion hides it.
		initOrderApi();
		initMyOrderApi();

	}

	private void initView() {
		// Linear
		mOutpatientLayout = (LinearLayout)findViewById(R.id.outpatient_layout);
		mOutpatientServiceLayout = (LinearLayout) findViewById(R.id.layout_outpatient_service);
		mMyOutpatientServiceLayout = (LinearLayout) findViewById(R.id.my_doctor_layout);
		// Hidden at start, so the first visible tab is the list of doctors open for booking.
		mMyOutpatientServiceLayout.setVisibility(View.GONE);

		// TextView
		mOutpatientServiceTV = (TextView) findViewById(R.id.textview_outpatient_service);
		mMyOutpatientServiceTV = (TextView) findViewById(R.id.textview_my_outpatient_service);
		mOutpatientServiceTV.setOnClickListener(this);
		mMyOutpatientServiceTV.setOnClickListener(this);

		noDate = (RelativeLayout) findViewById(R.id.out_re_layout_no_data);

		// imageview
		findViewById(R.id.outpatientTopbarLeftButton).setOnClickListener(this);
		/* 定义确定搜索按钮并添加点击搜索事件 */
		findViewById(R.id.search_order_doctor_list)
				.setOnClickListener(this);

		Spinner docSpinner = (Spinner) findViewById(R.id.outpatientSpinner);
		final String[] mItems = getResources().getStringArray(R.array.dactorSearch);

		setSpinnerArrayAdapter(docSpinner, mItems);

	}

	private void initOrderApi() {
		showProgressDialog(false);
		// Uses the same tag as the search call, so both unfiltered and searched results go to the
		// same handler case and replace the list.
		WebApi.getOrderOpenDoctorList(0, null, 1, 10, this,  REQUEST_ORDER_OPEN_DOCTOR_LIST);
	}



	private void initOrderSearchApi(int type, String searchInfo) {
		showProgressDialog(false);
		WebApi.getOrderOpenDoctorList(type, searchInfo, 1, 10, this,  REQUEST_ORDER_OPEN_DOCTOR_LIST);
	}

	private void initMyOrderApi() {
		showProgressDialog(false);
		// The user's bookings are fetched for the uid LoginUtil returns for this context.
		WebApi.getMyOrderOpenDoctorList(LoginUtil.getLoginUid(this), this, REQUEST_MY_ORDER_OPEN_DOCTOR_LIST);
	}



	private void setSpinnerArrayAdapter(Spinner spinner, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(R.layout.private_doctor_spinner_dropdown);
		// The listener is attached before the adapter, so it is in place for the first selection
		// the spinner reports.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// The row view comes from simple_spinner_item, a TextView, so it is cast and
				// recoloured. Positions 0 and 1 map to types 1 and 2, and every later position
				// maps to 3.
				TextView textView = (TextView) view;
				textView.setTextColor(getResources().getColor(
						R.color.color_textview_black));
				if (position == 0) {
                    type = 1;
				} else if (position == 1) {
					type = 2;
				} else {
					type = 3 ;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		spinner.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back leaves with the lib push animations, while the top-bar left button in onClick calls
		// plain finish().
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	// 可预约医生列表
	private void initOrderListView() {
		orderListView = (SwipeMenuListView) findViewById(R.id.listview_order_list);
		// The creator adds no items, so rows in this list have no swipe actions.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

			}
		};

		orderListView.setMenuCreator(creator);
		orderListView.setSwipeDirection(1);

	}

	// 我的预约列表
	private void initMyOrderListView() {
		myOrderListView = (SwipeMenuListView) findViewById(R.id.listview_my_order_doctor_list);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());

				// A 90dp-wide red "删除" (delete) button, width converted to pixels by
				// ImageUtil.dip2px; as the only item it gets index 0 in the handler's menu
				// listener.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
						63, 37)));
				deleteItem.setWidth(ImageUtil.dip2px(
						getApplicationContext(), 90.0F));

				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);

				menu.addMenuItem(deleteItem);

			}
		};

		myOrderListView.setMenuCreator(creator);
		myOrderListView.setSwipeDirection(1);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.search_order_doctor_list:// 确定搜索按钮
				EditText edittext_outpatient = (EditText) findViewById(R.id.edittext_outpatient);
				// The trimmed text is URL-encoded as UTF-8 before it is sent. Java guarantees
				// UTF-8 support, so the catch branch does not run for this charset.
				String s = edittext_outpatient.getText().toString().trim();
				try {
					String nameEncode = URLEncoder.encode(s,"UTF-8");
					initOrderSearchApi(type, nameEncode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case R.id.outpatientTopbarLeftButton:// 返回
				finish();
				break;
			case R.id.textview_outpatient_service:// 全科门诊预约
				// The two tab labels swap their white and red colours and the frame background
				// changes. The list layout is shown only when orderlistData holds rows; otherwise
				// noDate is shown.
				mOutpatientServiceTV.setTextColor(getResources().getColor(
						com.zalvilix.lib.R.color.color_white));
				mMyOutpatientServiceTV.setTextColor(getResources().getColor(
						com.zalvilix.lib.R.color.color_red));
				mOutpatientLayout.setBackgroundResource(R.drawable.yuyue_frame_bg);
				mMyOutpatientServiceLayout.setVisibility(View.GONE);
				if (orderlistData != null && orderlistData.size() != 0) {
					mOutpatientServiceLayout.setVisibility(View.VISIBLE);
					noDate.setVisibility(View.GONE);
				} else {
					noDate.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.textview_my_outpatient_service:// 我的预约

				mOutpatientServiceTV.setTextColor(getResources().getColor(
						com.zalvilix.lib.R.color.color_red));
				mMyOutpatientServiceTV.setTextColor(getResources().getColor(
						com.zalvilix.lib.R.color.color_white));
				mOutpatientLayout.setBackgroundResource(R.drawable.wod_frame_bg);
				mOutpatientServiceLayout.setVisibility(View.GONE);

				// Same check as the other tab, made against the user's booking list.
				if (myOrderlistData != null && myOrderlistData.size() != 0) {
					mMyOutpatientServiceLayout.setVisibility(View.VISIBLE);
					noDate.setVisibility(View.GONE);
				} else {
					noDate.setVisibility(View.VISIBLE);
				}

				break;

		}
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// Hides the dialog on every completion, whichever tag arrived. Since the tags differ, at
		// most one of the two branches posts a message.
		hideProgressDialog(true, false);
		if (object.equals(REQUEST_ORDER_OPEN_DOCTOR_LIST)) {
			mHandler.obtainMessage(
					MESSAGE_ORDER_OPEN_DOCTOR_LIST_SUCCESS,
					data).sendToTarget();
		}
		if (object.equals(REQUEST_MY_ORDER_OPEN_DOCTOR_LIST)) {
			mHandler.obtainMessage(
					MESSAGE_MY_ORDER_OPEN_DOCTOR_LIST_SUCCESS,
					data).sendToTarget();
		}

	}

	@Override
	public void RequestError(Object object, int errorId,
							 String errorMessage) {
		// Passes true as the second flag, unlike the success path, then posts MSG_CHECK_NETWORK to
		// the handler.
		hideProgressDialog(true, true);
		mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();

	}

}
