/*
 * Records one meal: a description, a date, a meal period and up to six pictures, which are then
 * posted to the server. Pictures come from the camera or the gallery and pass through
 * ImageCropActivity. On return, the id in ShareConfig.PID goes into pid and the path fills a slot
 * in showPicGridViewListData, whose last entry is kept as an empty RecordMind acting as the add
 * button; the grid is rebuilt after each addition. Deleting a picture sends a delete request,
 * shifts pid left and removes the list entry. Network results reach RequestComplete and are
 * forwarded to mHandler, which adjusts the shared ShareConfig.PIC_NUM count, shows toasts and
 * closes the screen after a successful save.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.adapter.CommonObjectAdapter.CommonAdapterCallBack;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyFoodManagerWrite;
import com.zalvilix.app360.data.model.RecordMind;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.AudioManager;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360.widget.TopBar.OnTopbarLeftButtonListener;
import com.zalvilix.app360.widget.TopBar.OnTopbarRightTextViewListener;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 饮食记录
 */
public class DietActivity extends BaseActivity implements AsyncRequest,
		OnTopbarLeftButtonListener, OnTopbarRightTextViewListener {

	private EditText desEdit;// 描述
	private PopupWindow mPopAboutWindow;
	private TextView chooseDate;// 选择日期
	private TextView chooseTime;// 选择时间段
	private String imageFilePath; // 照片的存储路径
	/**
	 * Set each time the camera option is chosen and never cleared, so once the camera has been
	 * used, a BACK_CAMERA result always builds its path from this cache file name rather than from
	 * the returned URI.
	 */
	private String imageFileName; // 用户拍照后保存的照片名称

	private GridView showPicGridView;// 展示图片
	private CommonObjectAdapter showPicGridViewAdapter;
	/**
	 * Picture entries followed by one trailing add-button entry, so size 1 means no pictures and
	 * size 7 means the full six.
	 */
	private LinkedList<Object> showPicGridViewListData = new LinkedList<Object>();
	private ImageView mImageView;
	private LinearLayout defaultPictruelayout;

	/**
	 * Slot used for the next picture, both in pid and in showPicGridViewListData; a delete acts on
	 * the tapped slot and moves this back by one.
	 */
	private int curAvatarIndex = 0;// 当前图片位置

	private static final int IMAGE_MAX_SIZE = 6;// 最大图片数量

	public static final int BACK_CAMERA = 1000;
	public static final int BACK_PHOTO = 1001;
	/**
	 * Tag values read back in the foodGridImage case to choose between opening the add popup and
	 * previewing a picture.
	 */
	private static final int IMAGE_ADD = 100;
	private static final int IMAGE_OTHER = 101;
	private static final int MSG_FOOD_IMAGE_DELETE_SUCCESS = 1001;
	private static final int MSG_FOOD_IMAGE_DELETE_FAIL = 1002;
	private static final int MSG_CHECK_NETWORK = 1003;
	private static final String REQUEST_FOOD_IMAGE_DELETE = "request_food_image_delete";
	private static final int MSG_FOOD_DES_SUCCESS = 1004;
	private static final String REQUEST_FOOD_DESCRIPTION = "request_food_description";
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	/**
	 * Server picture ids in the same order as the picture entries of showPicGridViewListData, with
	 * 0 marking an empty slot; all six slots are sent on save.
	 */
	private int[] pid = new int[IMAGE_MAX_SIZE];

	/**
	 * 2 × 1024 × 1024 = 2097152 bytes, passed to ImageCropActivity as "maxSize".
	 */
	public static final long IMAGE_MAX_SIZE_2MB = 2097152;// 最大图片大小

	/**
	 * Meal period code sent on save: 1 breakfast, 2 lunch, 3 dinner, 0 other; set by defaultText
	 * and by the showState dialog.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diet);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 图片缓存文件夹路径
		imageFilePath = ShareConfig.CACHE_PATH;

		imageLoader = ImageLoader.getInstance();
		// In-memory caching for grid thumbnails; the loader must be initialised here before
		// initGridView calls displayImage.
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Seeds the list with the add-button entry, so the first picture lands at index 0 while
		// curAvatarIndex is still 0.
		RecordMind addImage = new RecordMind();
		showPicGridViewListData.add(addImage);// 初始化List数据

		initView();

		// Stops any voice prompt that the AudioManager singleton is still playing when this screen
		// opens.
		AudioManager.getInstance(this).stopVoicePrompt();

	}

	private void initView() {
		TopBar top = (TopBar) this.findViewById(R.id.dietTopBar);
		top.setTopbarTitle(R.string.main_food_title2);
		top.setOnTopbarLeftButtonListener(this);
		top.setLeftButton(R.drawable.back_selector);
		top.setRightTextView("保存");
		top.setOnTopbarRightTextViewListener(this);

		mImageView = (ImageView) this
				.findViewById(R.id.diet_create_grid_pictrue_act);
		// The large default picture opens the same camera/gallery popup as the grid's add button.
		mImageView.setOnClickListener(new MyViewOnclicklistener());

		defaultPictruelayout = (LinearLayout) this
				.findViewById(R.id.diet_create_grid_pictrue_layout);

		chooseDate = (TextView) findViewById(R.id.diet_choose_date);
		chooseTime = (TextView) findViewById(R.id.diet_choose_date_duan);
		chooseDate.setOnClickListener(new MyViewOnclicklistener());
		chooseTime.setOnClickListener(new MyViewOnclicklistener());
		// Keeps only the "yyyy-MM-dd" part of the "yyyy-MM-dd HH:mm" system time.
		chooseDate.setText(getSystemTime().split(" ")[0]);
		// defaultText also sets type, so the label and the saved code start out matching.
		chooseTime.setText(defaultText());

		desEdit = (EditText) findViewById(R.id.diet_description);

	}

	/**
	 * @description 获取默认名称
	 */
	private String defaultText() {
		String time = getSystemTime();
		// Takes the hour from "yyyy-MM-dd HH:mm"; for a time of 08:30 this gives "08", which
		// Integer.valueOf reads as 8, i.e. breakfast, type 1.
		String timeDate = time.split(" ")[1].split(":")[0];
		String timeType = "";
		// Hours 16, 23 and 0 to 5 fall outside every range and end up as "other", type 0.
		if (Integer.valueOf(timeDate) >= 6 && Integer.valueOf(timeDate) <= 10) {
			timeType = "早餐";
			type=1;
		} else if (Integer.valueOf(timeDate) >= 11
				&& Integer.valueOf(timeDate) <= 15) {
			timeType = "午餐";
			type=2;
		} else if (Integer.valueOf(timeDate) >= 17
				&& Integer.valueOf(timeDate) <= 22) {
			timeType = "晚餐";
			type=3;
		} else {
			timeType = "其他";
			type=0;
		}
		return timeType;
	}

	/**
	 * @description 获取系统时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getSystemTime() {
		Date now = new Date();
		// A new formatter on each call, using the device's default time zone.
		DateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return d1.format(now);
	}

	@SuppressLint("SimpleDateFormat")
	private void initGridView() {
		showPicGridView = (GridView) findViewById(R.id.diet_create_pictrue_gv);
		showPicGridView.setSelector(new ColorDrawable(0));// 设置默认点击缓存背景色
		showPicGridView.setStretchMode(GridView.NO_STRETCH);
		// One column per entry lays the grid out as a single row; three pictures plus the add
		// entry give four columns.
		showPicGridView.setNumColumns(showPicGridViewListData.size()); // 设置列数量=list数量

		// A fresh adapter over the same list is created each time a picture is added.
		showPicGridViewAdapter = new CommonObjectAdapter(
				showPicGridViewListData);
		showPicGridViewAdapter
				.setCommonAdapterCallBack(new CommonAdapterCallBack() {

					@Override
					public View getItemView(List<Object> data, final int pos,
							View convertView, ViewGroup parent) {
						final ViewHolder holder;
						final RecordMind rm = (RecordMind) data.get(pos);
						if (convertView == null) {
							convertView = LayoutInflater.from(
									DietActivity.this).inflate(
									R.layout.item_horizontal_scrollview, null);
							holder = new ViewHolder();
							holder.mImageView=(ImageView) convertView
									.findViewById(R.id.diet_create_grid_pictrue_item);
							holder.picText=(TextView) convertView.findViewById(R.id.delet_pic);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						// 最后一项为添加图片按钮，图片已满时隐藏
						if (showPicGridViewListData.size() != IMAGE_MAX_SIZE + 2
								&& pos == showPicGridViewListData.size() - 1) {
							holder.picText.setVisibility(View.GONE);
							if (showPicGridViewListData.size() < IMAGE_MAX_SIZE + 1) {
								// 添加图片
								holder.mImageView
										.setImageResource(R.drawable.pic_ico);
							} else {
								holder.mImageView.setVisibility(View.GONE);
							}
							//添加图片
							holder.mImageView
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// Points at the add-button entry; with two pictures,
											// size is 3 and the index is 2, which the BACK_PHOTO
											// result then fills before appending a new add entry.
											curAvatarIndex = showPicGridViewListData.size() - 1;
											// 获取PopupWindow布局对象
											View view = LayoutInflater.from(
													DietActivity.this)
													.inflate(
															R.layout.menu_food_manager_add_pop,
															null);
											// 事件监听
											if (view != null) {
												MyViewOnclicklistener clickListener = new MyViewOnclicklistener();
												// 根据ID 获取每个选项的布局对象
												RelativeLayout cameraLayout = (RelativeLayout) view
														.findViewById(R.id.cameraRelativeLayout);
												cameraLayout
														.setOnClickListener(clickListener);

												RelativeLayout photoLayout = (RelativeLayout) view
														.findViewById(R.id.photoRelativeLayout);
												photoLayout
														.setOnClickListener(clickListener);

												RelativeLayout cancelLayout = (RelativeLayout) view
														.findViewById(R.id.cancelRelaiveLayout);
												cancelLayout
														.setOnClickListener(clickListener);
												LinearLayout popLayout = (LinearLayout) view
														.findViewById(R.id.popLayout);
												popLayout
														.setOnClickListener(clickListener);
												showPopAboutWindow(view);
											}
										}
									});
						} else {

							holder.picText
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// 删除点中的这张：图片id与列表项都按pos取，后面的图片id前移一位
											int index = pid[pos];
											// Shifts the later ids left by one. Deleting pos 1
											// from {11,22,33,0,0,0} sends 22 and copies 4 entries,
											// leaving {11,33,0,0,0,0} after the last slot is
											// zeroed.
											System.arraycopy(pid, pos + 1, pid, pos, IMAGE_MAX_SIZE - pos - 1);
											pid[IMAGE_MAX_SIZE - 1] = 0;
											showProgressDialog(false);
											// Detaches this button so a second tap before the grid
											// redraws cannot start another delete.
											holder.picText
													.setOnClickListener(null);
											// The reply arrives in RequestComplete under this tag
											// and is turned into MSG_FOOD_IMAGE_DELETE_SUCCESS
											// whatever its outcome.
											WebApi.getDeleteDietImage(index,
													DietActivity.this,
													REQUEST_FOOD_IMAGE_DELETE);
											// With an int argument, LinkedList.remove removes by
											// index, matching the pid slot removed above.
											showPicGridViewListData
													.remove(pos);
											// Keeps the next-slot index in step with the shorter
											// list.
											curAvatarIndex--;
											showPicGridViewAdapter
													.notifyDataSetChanged();
										}
									});
							// 不是最后一个，按点击显示图片
							holder.mImageView.setTag(IMAGE_OTHER);
							holder.mImageView
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													DietActivity.this,
													FoodManagetImageClickActivity.class);
											intent.putExtra("myFoodPic",
													"file://"+rm.getImagePath());
											startActivityAnim(
													intent,
													com.zalvilix.lib.R.anim.lib_push_left_right_in,
													com.zalvilix.lib.R.anim.lib_push_left_right_out);
										}
									});
							// An entry without a path gets no image load.
							if (rm.getImagePath() != null) {
								imageLoader.displayImage(
										"file://"+rm.getImagePath(),
										holder.mImageView);
							}
						}
						return convertView;
					}

					@SuppressLint("NewApi")
					class ViewHolder {
						ImageView mImageView;
						TextView picText;
					}
				});
		showPicGridView.setAdapter(showPicGridViewAdapter);
	}

	public void showPopAboutWindow(View view) {
		// The true focus flag keeps touches from reaching the activity beneath while the popup is
		// open.
		mPopAboutWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true); // 设置焦点，防止事件穿透
		mPopAboutWindow.setFocusable(true);
		mPopAboutWindow.setOutsideTouchable(true); // 点击PopupWindow外部关闭PopupWindow
		mPopAboutWindow.setBackgroundDrawable(new BitmapDrawable()); // 不设置背景颜色的话大到全屏后点击PopupWindow外部无法关闭
		mPopAboutWindow.setAnimationStyle(R.style.Theme_Lib_Push_Down_Up);
		mPopAboutWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Does nothing when no popup is showing; the reference is cleared so a later call also does
	 * nothing.
	 */
	public void dismissAboutPopWindow() {
		if (mPopAboutWindow != null && mPopAboutWindow.isShowing()) {
			mPopAboutWindow.dismiss();
			mPopAboutWindow = null;
		}
	}

	/**
	 * 显示日期选择控件
	 */
	@SuppressLint("NewApi")
	private void showBloodPressureDatePicker() {
		// The picker opens on the date currently shown in chooseDate.
		final String date = chooseDate.getText().toString().trim();
		final Date d = DateUtilBase.dateFromString(date, "yyyy-MM-dd");
		MyDialog dialog = new MyDialog(this)
				.setTitle(R.string.mood_record_check_date)
				.setIcon(R.drawable.dialog_title_icon)
				.setDateTimePicker(d, DateType.YEAR_MONTH_DAY)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.selritia.device.R.string.ok,
						datePickerOnPositiveListener);
		dialog.create(null).show();
	}

	private void showState() {
		ArrayList<String> mList = new ArrayList<String>();
		mList.add("早餐");
		mList.add("午餐");
		mList.add("晚餐");
		mList.add("其他");
		ListView listView = new ListView(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item, R.id.list_item_tv, mList);
		listView.setAdapter(adapter);

		final MyDialog dialog = new MyDialog(this).addView(listView);
		dialog.create(null).show();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String state = mList.get(position);
				// Positions 0 to 2 map to types 1 to 3 and "other" maps to 0, the same codes
				// defaultText uses.
				if (position != 3) {
					type = position + 1;
				} else {
					type = 0;
				}
				chooseTime.setText(state);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 日期选择确定事件
	 */
	private OnClickListener datePickerOnPositiveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			WheelView wv_year = (WheelView) v.findViewById(R.id.year);
			WheelView wv_month = (WheelView) v.findViewById(R.id.month);
			WheelView wv_day = (WheelView) v.findViewById(R.id.day);
			DecimalFormat decimal = new DecimalFormat("00");
			// The wheels hold offsets: year item + 1900, month and day items + 1, zero-padded;
			// month item 2 and day item 8 give "-03-09".
			String time = (wv_year.getCurrentItem() + 1900) + "-"
					+ decimal.format(wv_month.getCurrentItem() + 1) + "-"
					+ decimal.format(wv_day.getCurrentItem() + 1);

			Date date = DateUtilBase.dateFromString(time, "yyyy-MM-dd");
			Date currentDate = new Date(System.currentTimeMillis());
			// The chosen date parses to midnight, which is not after the current time, so today is
			// accepted and only later days are refused.
			if (date.after(currentDate)) {// 如果时间超过当前时间，不让修改
				UIHelper.showToast(DietActivity.this,
						R.string.moon_record_after_date, Gravity.BOTTOM);
			} else {
				chooseDate.setText(time);

			}
		}
	};

	private void showBloodPressureTimePicker() {
		final String time = chooseTime.getText().toString().trim();
		final Date date = DateUtilBase.dateFromString(time, "HH:mm");
		MyDialog dialog = new MyDialog(this)
				.setTitle(R.string.blood_pressure_check_time)
				.setIcon(R.drawable.dialog_title_icon)
				.setTimePicker(date)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.selritia.device.R.string.ok,
						timePickerOnPositiveListener);
		dialog.create(null).show();

	}

	private OnClickListener timePickerOnPositiveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
			WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);
			DecimalFormat decimal = new DecimalFormat("00");
			// Hour and minute wheel items are used as-is; items 7 and 5 give "07:05".
			String time = decimal.format(wv_hour.getCurrentItem()) + ":"
					+ decimal.format(wv_minute.getCurrentItem());
			chooseTime.setText(time);
		}
	};

	/**
	 * Created on the thread that builds the activity, so messages posted from RequestComplete are
	 * handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JsonResult result;
			switch (msg.what) {
			case MSG_FOOD_IMAGE_DELETE_SUCCESS:
				// 图片删除结果
				result = (JsonResult) msg.obj;
				if (result != null && result.code == JsonResult.CODE_SUCCESS) {
					// The shared picture count drops only when the server confirms the delete; the
					// grid entry and pid slot were already removed at tap time.
					ShareConfig.PIC_NUM--;
					UIHelper.showToast(DietActivity.this, "删除成功！",
							Gravity.BOTTOM);
				} else {
					UIHelper.showToast(DietActivity.this, "删除失败！",
							Gravity.BOTTOM);
				}
				break;
			case MSG_CHECK_NETWORK:
				break;
			case MSG_FOOD_DES_SUCCESS:
				result = (JsonResult) msg.obj;
				if (result != null && result.code == JsonResult.CODE_SUCCESS) {
					// The count is reset after a successful save so the next record starts with no
					// counted pictures.
					ShareConfig.PIC_NUM = 0;
					UIHelper.showToast(DietActivity.this, "保存成功！",
							Gravity.BOTTOM);
					DietActivity.this.finish();
				} else {
					UIHelper.showToast(DietActivity.this, "保存失败！",
							Gravity.BOTTOM);
					// The progress dialog is hidden only on failure; on success the activity is
					// finished instead.
					hideProgressDialog(true, false);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == BACK_CAMERA) {

				String path = null;
				// 检测是否拍摄了照片
				if (imageFileName != null) {
					// 拍照保存在本地的图片路径
					path = ShareConfig.CACHE_PATH + File.separator
							+ imageFileName;
				} else {
					// 检测是否选择了图片
					if (data != null && data.getData() != null) {
						Uri originalUri = data.getData(); // 获得图片的uri
						// 查询图片文件路径
						String[] proj = { MediaStore.Images.Media.DATA };
						// Resolves the returned content URI to a file path through the MediaStore
						// DATA column.
						Cursor cursor = getContentResolver().query(originalUri, proj, null,
								null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						try {
							path = new String(cursor.getString(column_index)
									.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						cursor.close();
					}

				}

				// The camera or gallery image goes to ImageCropActivity, whose result comes back
				// as BACK_PHOTO.
				Intent intent = new Intent(this, ImageCropActivity.class);
				intent.putExtra("scale", 0); // 等比例缩放
				intent.putExtra("tempfilename", path);
				intent.putExtra("maxSize", IMAGE_MAX_SIZE_2MB);
				startActivityForResult(intent, BACK_PHOTO);

			} else if (requestCode == BACK_PHOTO) {

				// 照片拍摄/选择完成处理,设置到上传的照片集中
				pid[curAvatarIndex] = ShareConfig.PID;

				// The large default picture is hidden once any picture exists.
				defaultPictruelayout.setVisibility(View.GONE);

				// 取出保存的文件路径
				String imgpath = data.getStringExtra("imgpath");
				// The id was stored in pid[curAvatarIndex]. A new add entry is appended before the
				// current slot is filled: [add] with index 0 becomes [add, new], then slot 0 gets
				// the path, giving [picture, add].
				showPicGridViewListData.add(new RecordMind());
				RecordMind curAvatar = (RecordMind) showPicGridViewListData
						.get(curAvatarIndex);
				curAvatar.setImagePath(imgpath);

				// The grid is rebuilt so the column count matches the new list size.
				initGridView();

			}
		}

	}

	@Override
	public void onTopbarLeftButtonSelected() {
		this.finish();
	}

	// 点击返回
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		DietActivity.this.finish();
	}

	@Override
	public void RequestComplete(Object tag, Object result) {
		// Both tags hide the progress dialog and pass the raw result to mHandler, which checks its
		// code.
		if (tag.equals(REQUEST_FOOD_IMAGE_DELETE)) {
			hideProgressDialog(true, false);
			mHandler.obtainMessage(MSG_FOOD_IMAGE_DELETE_SUCCESS, result)
					.sendToTarget();
		} else if (tag.equals(REQUEST_FOOD_DESCRIPTION)) {
			hideProgressDialog(true, false);
			mHandler.obtainMessage(MSG_FOOD_DES_SUCCESS, result).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object tag, int errorType, String error) {
		// A failed request only hides the progress dialog; the pid shift and list removal made at
		// delete time stay as they are.
		if (tag.equals(REQUEST_FOOD_IMAGE_DELETE)) {
			hideProgressDialog(true, true);
		} else if (tag.equals(REQUEST_FOOD_DESCRIPTION)) {
			hideProgressDialog(true, true);
		}
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		// All six pid slots are joined, empty ones included.
		saveInfo(arryToString(pid));
	}

	/**
	 * 数组转换成字符串，并用“,”分割
	 */
	private String arryToString(int[] array) {
		// Joins with commas and no trailing separator: {12,34,0,0,0,0} becomes "12,34,0,0,0,0"; an
		// empty array yields null.
		if (array.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < array.length; i++) {
				if (i == array.length - 1) {
					sb.append(array[i]);
				} else {
					sb.append(array[i]);
					sb.append(",");
				}
			}
			return sb.toString();
		}
		return null;
	}

	class MyViewOnclicklistener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Shared by the default picture, the date and period labels, and the popup rows; each
			// case is chosen by view id.
			int rid = v.getId();

			switch (rid) {

			case R.id.diet_create_grid_pictrue_act:
				// 获取PopupWindow布局对象
				View view = LayoutInflater.from(DietActivity.this).inflate(
						R.layout.menu_food_manager_add_pop, null);
				// 事件监听
				if (view != null) {
					MyViewOnclicklistener clickListener = new MyViewOnclicklistener();
					// 根据ID 获取每个选项的布局对象
					RelativeLayout cameraLayout = (RelativeLayout) view
							.findViewById(R.id.cameraRelativeLayout);
					cameraLayout.setOnClickListener(clickListener);

					RelativeLayout photoLayout = (RelativeLayout) view
							.findViewById(R.id.photoRelativeLayout);
					photoLayout.setOnClickListener(clickListener);

					RelativeLayout cancelLayout = (RelativeLayout) view
							.findViewById(R.id.cancelRelaiveLayout);
					cancelLayout.setOnClickListener(clickListener);
					LinearLayout popLayout = (LinearLayout) view
							.findViewById(R.id.popLayout);
					popLayout.setOnClickListener(clickListener);
					showPopAboutWindow(view);
				}
				break;

			case R.id.diet_choose_date:// 日期选择
				showBloodPressureDatePicker();

				break;

			case R.id.diet_choose_date_duan:// 时间段选择
				showState();
				break;

			case R.id.cameraRelativeLayout:
				// 拍照
				dismissAboutPopWindow();
				// A size above 6 means six pictures plus the add entry, so size 7 shows the limit
				// toast and opens nothing.
				if (showPicGridViewListData.size() > IMAGE_MAX_SIZE) {
					UIHelper.showToast(DietActivity.this,
							R.string.food_image_more, Gravity.BOTTOM);
					return;
				}
				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The MD5 of the current time in milliseconds names the file. The camera writes it
				// to the cache folder through EXTRA_OUTPUT, and onActivityResult rebuilds the same
				// path from imageFileName.
				String md5Url = MD5UtilBase.getMd5(String.valueOf(System
						.currentTimeMillis()));
				imageFileName = md5Url + ".jpg";
				Uri uri = Uri.fromFile(new File(imageFilePath
						+ File.separator + imageFileName));
				camera.putExtra("orientation", 0);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(camera, BACK_CAMERA);
				break;

			case R.id.photoRelativeLayout:
				// 从相册选择
				dismissAboutPopWindow();
				if (showPicGridViewListData.size() > IMAGE_MAX_SIZE) {
					UIHelper.showToast(DietActivity.this,
							R.string.food_image_more, Gravity.BOTTOM);
					return;
				}
				// The gallery option starts ImageCropActivity directly without a "tempfilename",
				// going straight to the BACK_PHOTO handling.
				Intent photo = new Intent(DietActivity.this, ImageCropActivity.class);
				photo.putExtra("scale", 0); // 等比例缩放
				photo.putExtra("maxSize", IMAGE_MAX_SIZE_2MB);
				startActivityForResult(photo, BACK_PHOTO);

				break;

			case R.id.cancelRelaiveLayout:// 取消
				dismissAboutPopWindow();
				break;

			case R.id.popLayout:
				dismissAboutPopWindow();
				break;

			case R.id.foodGridImage:
				// The tag must be an Integer set with setTag; it is unboxed here.
				int tag = (Integer) v.getTag();

				if (tag == IMAGE_ADD) {
					//添加图片
					// 获取PopupWindow布局对象
					view = LayoutInflater.from(DietActivity.this).inflate(
							R.layout.menu_food_manager_add_pop, null);
					// 事件监听
					if (view != null) {
						MyViewOnclicklistener clickListener = new MyViewOnclicklistener();
						// 根据ID 获取每个选项的布局对象
						RelativeLayout cameraLayout = (RelativeLayout) view
								.findViewById(R.id.cameraRelativeLayout);
						cameraLayout.setOnClickListener(clickListener);

						RelativeLayout photoLayout = (RelativeLayout) view
								.findViewById(R.id.photoRelativeLayout);
						photoLayout.setOnClickListener(clickListener);

						RelativeLayout cancelLayout = (RelativeLayout) view
								.findViewById(R.id.cancelRelaiveLayout);
						cancelLayout.setOnClickListener(clickListener);
						LinearLayout popLayout = (LinearLayout) view
								.findViewById(R.id.popLayout);
						popLayout.setOnClickListener(clickListener);
						showPopAboutWindow(view);
					}
				} else if (tag == IMAGE_OTHER) {// 不是最后一个，按点击显示图片
					Intent intent;
					intent = new Intent(DietActivity.this,
							FoodManagetImageClickActivity.class);
					// The previewed entry is the one at curAvatarIndex, not the tapped view.
					intent.putExtra(
							"myFoodPic",
							((RecordMind) showPicGridViewListData.get(curAvatarIndex))
									.getImagePath());

					startActivityAnim(intent,
							com.zalvilix.lib.R.anim.lib_push_left_right_in,
							com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}

				break;
			}
		}
	}

	/**
	 * 保存信息
	 */
	private void saveInfo(String strpid) {
		String des = desEdit.getText().toString().trim();

		// Saving needs a description or at least one counted picture; otherwise only a toast is
		// shown.
		if (TextUtils.isEmpty(des) && ShareConfig.PIC_NUM == 0) {
			UIHelper.showToast(DietActivity.this, R.string.save_diet_des,
					Gravity.BOTTOM);
		} else {
			String text = chooseDate.getText().toString().trim();
			MyFoodManagerWrite myFood = new MyFoodManagerWrite();
			myFood.uid = LoginUtil.getLoginUid(this);
			myFood.info = des;
			myFood.dateStr = text;
			myFood.type = type;
			myFood.picCount = ShareConfig.PIC_NUM;
			// With no counted pictures the id list is sent as an empty string instead of six
			// zeros.
			myFood.strpid = (ShareConfig.PIC_NUM == 0) ? "" : strpid;
			boolean isLogin = LoginUtil.checkIsLogin(this);
			// A logged-out user is sent to AccountActivity and nothing is posted; the typed data
			// stays on this screen.
			if (isLogin) {
				showProgressDialog(false);
				WebApi.postUpdateSimpleData(myFood, this,
						REQUEST_FOOD_DESCRIPTION);
			} else {
				Intent intent = new Intent(this, AccountActivity.class);
				startActivity(intent);
			}
		}

	}

}
