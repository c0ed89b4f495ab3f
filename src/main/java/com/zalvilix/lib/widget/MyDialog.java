/*
 * Builds a dialog on top of one inflated layout. The constructor finds every section, and each
 * setter fills a section, makes it visible and returns this, so calls can be chained. create()
 * builds the Dialog only once: it applies the static isEvaluate flag, the cancelable setting and a
 * width of 85% of the screen. Both buttons go through onButtonClick, which hands the content root
 * to the stored listeners and then closes the dialog if allowed. The wheels use the nested
 * NumericWheelAdapter, where an index is a value minus the wheel's minimum.
 */
package com.zalvilix.lib.widget;

import java.util.Calendar;
import java.util.Date;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilix.lib.R;
import com.zalvilix.lib.ui.wheel.OnWheelChangedListener;
import com.zalvilix.lib.ui.wheel.WheelAdapter;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;

/**
 * 自定义对话框（链式构造）
 * 
 * 所有内容都在R.layout.my_dialog里，set*方法只是显示并填充其中的一部分，最后用create()生成Dialog。
 * 按钮的View.OnClickListener收到的View是整个对话框内容的根View，调用方用它findViewById取得滚轮
 * (year/month/day/hour/minute/simpleSelectPicker/leftSelectPicker/rightSelectPicker)或编辑框
 * (DialogContentEditText)的值。点击按钮后对话框关闭，除非setClickDismiss(false)。
 */
public class MyDialog {

	/**
	 * 下一个对话框是评价框：加入的View自带外框，内容区不加边距和背景。create()之后复位。
	 */
	public static boolean isEvaluate = false;

	/**
	 * The year wheel starts here, so its index is the year minus 1900.
	 */
	private static final int START_YEAR = 1900;
	/**
	 * With START_YEAR this gives 201 year items: index 0 is 1900 and index 200 is 2100.
	 */
	private static final int END_YEAR = 2100;

	private final Context mContext;
	/**
	 * Root of the inflated layout, passed to every button listener so callers can find the wheels
	 * and the edit box in it.
	 */
	private final View mContentView;
	private final LinearLayout mTitleLayout;
	private final ImageView mTitleIcon;
	private final TextView mTitleText;
	private final View mDivider;
	private final LinearLayout mContentLayout;
	private final TextView mContentText;
	private final ListView mContentList;
	private final GridView mContentGrid;
	private final EditText mContentEditText;
	private final View mDateTimePicker;
	private final View mTimePicker;
	private final View mSimpleSelectPicker;
	private final View mDoubleSelectPicker;
	private final View mProgressLayout;
	private final ProgressBar mProgressBar;
	private final TextView mProgressBarTextView;
	private final View mButtonLayout;
	private final Button mPositiveButton;
	private final Button mNegativeButton;

	/**
	 * Null until create(); showMyDialog(), dismiss() and isShowing() do nothing or return false
	 * until then. List item callbacks also receive this field.
	 */
	private Dialog mDialog = null;
	private View.OnClickListener mPositiveListener = null;
	private View.OnClickListener mNegativeListener = null;
	private View.OnClickListener mExtraClickListener = null;
	private boolean mClickDismiss = true;
	/**
	 * Kept so that a setCancelable call made before create() is applied when the Dialog is built.
	 */
	private boolean mCancelable = true;

	public MyDialog(Context context) {
		mContext = context;
		mContentView = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
		mTitleLayout = (LinearLayout) mContentView.findViewById(R.id.DialogTitleLayout);
		mTitleIcon = (ImageView) mContentView.findViewById(R.id.DialogTitleIcon);
		mTitleText = (TextView) mContentView.findViewById(R.id.DialogTitleText);
		mDivider = mContentView.findViewById(R.id.DialogDivider);
		mContentLayout = (LinearLayout) mContentView.findViewById(R.id.DialogContent);
		mContentText = (TextView) mContentView.findViewById(R.id.DialogContentText);
		mContentList = (ListView) mContentView.findViewById(R.id.DialogContentList);
		mContentGrid = (GridView) mContentView.findViewById(R.id.DialogContentGrid);
		mContentEditText = (EditText) mContentView.findViewById(R.id.DialogContentEditText);
		mDateTimePicker = mContentView.findViewById(R.id.DialogDateTimePicker);
		mTimePicker = mContentView.findViewById(R.id.DialogTimePicker);
		mSimpleSelectPicker = mContentView.findViewById(R.id.DialogSimpleSelectPicker);
		mDoubleSelectPicker = mContentView.findViewById(R.id.DialogDoubleSelectPicker);
		mProgressLayout = mContentView.findViewById(R.id.DialogProgressLayout);
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.DialogProgressBar);
		mProgressBarTextView = (TextView) mContentView.findViewById(R.id.DialogProgressBarTextView);
		mButtonLayout = mContentView.findViewById(R.id.DialogButton);
		mPositiveButton = (Button) mContentView.findViewById(R.id.DialogButton1);
		mNegativeButton = (Button) mContentView.findViewById(R.id.DialogButton2);

		// The listener fields are read at click time, so buttons set up after construction still
		// reach their handlers.
		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(mPositiveListener);
			}
		});
		mNegativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(mNegativeListener);
			}
		});
	}

	/**
	 * The button's own listener and the extra one from create() both get the content root; the
	 * dialog then closes unless setClickDismiss(false) was called.
	 */
	private void onButtonClick(View.OnClickListener listener) {
		// Listeners run before dismiss, so they can still read the wheel and edit values while the
		// dialog is open.
		if (listener != null) {
			listener.onClick(mContentView);
		}
		if (mExtraClickListener != null) {
			mExtraClickListener.onClick(mContentView);
		}
		if (mClickDismiss) {
			dismiss();
		}
	}

	/**
	 * 设置标题
	 */
	public MyDialog setTitle(int resId) {
		return setTitle(mContext.getString(resId));
	}

	/**
	 * 设置标题
	 */
	public MyDialog setTitle(String title) {
		mTitleText.setText(title);
		showTitle();
		return this;
	}

	/**
	 * 设置标题图标
	 */
	public MyDialog setIcon(int resId) {
		mTitleIcon.setImageResource(resId);
		mTitleIcon.setVisibility(View.VISIBLE);
		showTitle();
		return this;
	}

	private void showTitle() {
		// Setting a title or an icon shows both the title row and the divider under it.
		mTitleLayout.setVisibility(View.VISIBLE);
		mDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置文本内容
	 */
	public MyDialog setMessage(int resId) {
		return setMessage(mContext.getString(resId));
	}

	/**
	 * 设置文本内容
	 */
	public MyDialog setMessage(String msg) {
		mContentText.setText(msg);
		mContentText.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param textRes 按钮文字
	 * @param l       点击监听，收到的View是对话框内容的根View；可为null
	 */
	public MyDialog setPositiveButton(int textRes, View.OnClickListener l) {
		mPositiveButton.setText(textRes);
		mPositiveButton.setVisibility(View.VISIBLE);
		// The first button set also shows the button row; a button that is never set is not made
		// visible here.
		mButtonLayout.setVisibility(View.VISIBLE);
		mPositiveListener = l;
		return this;
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param textRes 按钮文字
	 * @param l       点击监听，收到的View是对话框内容的根View；可为null
	 */
	public MyDialog setNegativeButton(int textRes, View.OnClickListener l) {
		mNegativeButton.setText(textRes);
		mNegativeButton.setVisibility(View.VISIBLE);
		mButtonLayout.setVisibility(View.VISIBLE);
		mNegativeListener = l;
		return this;
	}

	/**
	 * 在内容区加入自定义View
	 */
	public MyDialog addView(View v) {
		// Each call adds one more view at the bottom of the content area, full width and as tall
		// as its content.
		mContentLayout.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * 单选列表，点击某项即选中并回调（对话框不关闭）
	 * 
	 * @param items   选项
	 * @param checked 初始选中项
	 * @param l       回调，which为点击的位置
	 */
	public MyDialog setSingleChoiceItems(String[] items, int checked, final DialogInterface.OnClickListener l) {
		// The single-choice row layout shows a check mark, and CHOICE_MODE_SINGLE moves it on each
		// click; the dialog stays open.
		mContentList.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice,
				items));
		mContentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// An out-of-range value such as -1 starts with nothing checked.
		if (checked >= 0 && checked < items.length) {
			mContentList.setItemChecked(checked, true);
		}
		mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (l != null) {
					l.onClick(mDialog, position);
				}
			}
		});
		mContentList.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 简单列表，点击某项后回调并关闭对话框
	 * 
	 * @param items 选项
	 * @param l     回调，which为点击的位置
	 */
	public MyDialog setSimpleItems(String[] items, final DialogInterface.OnClickListener l) {
		// This shares mContentList with the other list setters, so the adapter and listener from
		// the last call are the ones used.
		mContentList.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items));
		mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (l != null) {
					l.onClick(mDialog, position);
				}
				// Closes after the callback, so the callback runs while the dialog is still
				// showing.
				dismiss();
			}
		});
		mContentList.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 列表内容
	 */
	public MyDialog setListView(ListAdapter adapter, AdapterView.OnItemClickListener l) {
		mContentList.setAdapter(adapter);
		// The listener may be null; the items then do nothing when clicked.
		mContentList.setOnItemClickListener(l);
		mContentList.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 表格内容
	 * 
	 * @param adapter           数据
	 * @param l                 点击监听，可为null
	 * @param numColumns        列数
	 * @param horizontalSpacing 列间距(dp)
	 * @param verticalSpacing   行间距(dp)
	 */
	public MyDialog setGridView(ListAdapter adapter, AdapterView.OnItemClickListener l, int numColumns,
			int horizontalSpacing, int verticalSpacing) {
		float density = mContext.getResources().getDisplayMetrics().density;
		mContentGrid.setNumColumns(numColumns);
		// dp are converted to px and rounded: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
		mContentGrid.setHorizontalSpacing((int) (horizontalSpacing * density + 0.5f));
		mContentGrid.setVerticalSpacing((int) (verticalSpacing * density + 0.5f));
		mContentGrid.setAdapter(adapter);
		mContentGrid.setOnItemClickListener(l);
		mContentGrid.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 编辑框内容（R.id.DialogContentEditText）
	 * 
	 * @param gravity   对齐方式，0为默认
	 * @param text      初始文字
	 * @param hint      提示文字
	 * @param inputType 输入类型
	 * @param filters   输入过滤，可为null
	 */
	public MyDialog setEditText(int gravity, String text, String hint, int inputType, InputFilter[] filters) {
		// 0 keeps the gravity from the layout.
		if (gravity != 0) {
			mContentEditText.setGravity(gravity);
		}
		mContentEditText.setInputType(inputType);
		if (filters != null) {
			mContentEditText.setFilters(filters);
		}
		mContentEditText.setHint(hint);
		mContentEditText.setText(text);
		// The cursor goes after the text; a filter may have shortened it.
		mContentEditText.setSelection(mContentEditText.getText().length());
		mContentEditText.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 日期选择滚轮（R.id.year/month/day）
	 * 
	 * 年的序号是年份减1900，月、日的序号从0开始。YEAR_MONTH不显示日（调用处不用只有年的YEAR）。
	 * 
	 * @param date 初始日期，null为当前日期
	 * @param type 显示哪些滚轮
	 */
	public MyDialog setDateTimePicker(Date date, DateType type) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		final WheelView year = (WheelView) mContentView.findViewById(R.id.year);
		final WheelView month = (WheelView) mContentView.findViewById(R.id.month);
		final WheelView day = (WheelView) mContentView.findViewById(R.id.day);

		// No format string, so years show as plain numbers.
		year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, null));
		year.setLabel("年");
		year.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);

		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setLabel("月");
		month.setCyclic(true);
		// Calendar.MONTH counts from 0, which matches the index into a 1 to 12 wheel: month index
		// 0 shows "01".
		month.setCurrentItem(calendar.get(Calendar.MONTH));

		// The first day count comes from the starting month; the index is the day minus one.
		day.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
		day.setLabel("日");
		day.setCyclic(true);
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// The day wheel follows the length of the chosen month, e.g. 29 days for February 2012.
		OnWheelChangedListener dayCountListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				// clear() plus day 1 keeps the month from rolling over (day 31 set into a 30-day
				// month would move on to the next one) and drops the time fields.
				c.clear();
				c.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
				day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			}
		};
		// Both year and month changes rebuild the day wheel; the day wheel itself is not watched.
		year.addChangingListener(dayCountListener);
		month.addChangingListener(dayCountListener);

		// Only YEAR_MONTH_DAY shows the day wheel; any other type hides it and keeps year and
		// month.
		day.setVisibility(type == DateType.YEAR_MONTH_DAY ? View.VISIBLE : View.GONE);
		mDateTimePicker.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 时间选择滚轮（R.id.hour/minute），序号就是时、分的值
	 * 
	 * @param date 初始时间，null为当前时间
	 */
	public MyDialog setTimePicker(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		WheelView hour = (WheelView) mContentView.findViewById(R.id.hour);
		WheelView minute = (WheelView) mContentView.findViewById(R.id.minute);

		// Starting at 0 makes each index equal to the hour or minute it shows.
		hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour.setLabel("时");
		hour.setCyclic(true);
		hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

		minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minute.setLabel("分");
		minute.setCyclic(true);
		minute.setCurrentItem(calendar.get(Calendar.MINUTE));

		mTimePicker.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 单个数值选择滚轮（R.id.simpleSelectPicker），序号为数值减最小值
	 * 
	 * @param currentIndex 初始序号
	 * @param minValue     最小值
	 * @param maxValue     最大值
	 * @param unit         单位
	 */
	public MyDialog setSimpleSelectPicker(int currentIndex, int minValue, int maxValue, String unit) {
		WheelView picker = (WheelView) mContentView.findViewById(R.id.simpleSelectPicker);
		picker.setAdapter(new NumericWheelAdapter(minValue, maxValue, null));
		picker.setLabel(unit);
		// currentIndex is an index, not a value: with minimum 10, the value 15 is index 5.
		picker.setCurrentItem(currentIndex);
		mSimpleSelectPicker.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 两个数值选择滚轮（R.id.leftSelectPicker/rightSelectPicker），序号为数值减各自的最小值
	 * 
	 * @param leftIndex   左边初始序号
	 * @param rightIndex  右边初始序号
	 * @param leftValues  左边{最小值, 最大值}
	 * @param rightValues 右边{最小值, 最大值}
	 * @param leftUnit    左边单位
	 * @param rightUnit   右边单位
	 */
	public MyDialog setDoubleSelectPicker(int leftIndex, int rightIndex, int[] leftValues, int[] rightValues,
			String leftUnit, String rightUnit) {
		WheelView left = (WheelView) mContentView.findViewById(R.id.leftSelectPicker);
		WheelView right = (WheelView) mContentView.findViewById(R.id.rightSelectPicker);
		// Each array is read as {min, max}, so it needs at least two entries.
		left.setAdapter(new NumericWheelAdapter(leftValues[0], leftValues[1], null));
		left.setLabel(leftUnit);
		left.setCurrentItem(leftIndex);
		right.setAdapter(new NumericWheelAdapter(rightValues[0], rightValues[1], null));
		right.setLabel(rightUnit);
		right.setCurrentItem(rightIndex);
		mDoubleSelectPicker.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 进度条内容（下载用），用getProgressBar()/getProgressBarTextView()更新
	 * 
	 * @param text 进度条下的文字，null则不设置
	 */
	public MyDialog setProgressLayout(String text) {
		// With null, whatever text the layout or a previous call set stays in place.
		if (text != null) {
			mProgressBarTextView.setText(text);
		}
		mProgressLayout.setVisibility(View.VISIBLE);
		return this;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public TextView getProgressBarTextView() {
		return mProgressBarTextView;
	}

	/**
	 * 点击按钮后是否关闭对话框，默认关闭
	 */
	public void setClickDismiss(boolean b) {
		mClickDismiss = b;
	}

	/**
	 * 生成对话框
	 * 
	 * @param extraClick 点击任一按钮时在按钮自己的监听之后调用，可为null
	 * @return 生成的Dialog，调用方调用show()显示
	 */
	public Dialog create(View.OnClickListener extraClick) {
		// The extra listener is replaced on every call, but the Dialog is built only once; later
		// calls reuse it, and an isEvaluate set after the first call has no effect on this
		// instance.
		mExtraClickListener = extraClick;
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.Theme_Lib_MyDialog);
			if (isEvaluate) {
				mContentLayout.setPadding(0, 0, 0, 0);
				mContentView.setBackgroundColor(Color.TRANSPARENT);
				// The flag is static and shared by every instance, so it is reset here to affect
				// only the next dialog built.
				isEvaluate = false;
			}
			mDialog.setContentView(mContentView);
			mDialog.setCancelable(mCancelable);
			// The dialog takes 85% of the screen width so lists and wheels have room.
			Window window = mDialog.getWindow();
			if (window != null) {
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				WindowManager.LayoutParams lp = window.getAttributes();
				// For example, a 1080 px wide screen gives a 918 px dialog.
				lp.width = (int) (dm.widthPixels * 0.85f);
				window.setAttributes(lp);
			}
		}
		return mDialog;
	}

	/**
	 * 显示create()生成的对话框
	 */
	public void showMyDialog() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * 是否可用返回键取消，create()前后调用都有效
	 */
	public void setCancelable(boolean b) {
		mCancelable = b;
		if (mDialog != null) {
			mDialog.setCancelable(b);
		}
	}

	/**
	 * 连续整数的滚轮数据，format为null时直接显示数字
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		/**
		 * Index i shows mMin + i; for example min 0 and max 59 give 60 items, "00" to "59" with
		 * "%02d".
		 */
		private final int mMin;
		private final int mMax;
		private final String mFormat;

		NumericWheelAdapter(int min, int max, String format) {
			mMin = min;
			mMax = max;
			mFormat = format;
		}

		@Override
		public int getItemsCount() {
			return mMax - mMin + 1;
		}

		@Override
		public String getItem(int index) {
			if (index < 0 || index >= getItemsCount()) {
				// An index outside the range yields null rather than a number beyond the bounds.
				return null;
			}
			int value = mMin + index;
			// String.format uses the default locale; "%02d" pads 5 to "05".
			return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
		}

		@Override
		public int getMaximumLength() {
			// Only the first and last labels are compared: for 1 to 12 with "%02d" both have 2
			// characters, so the result is 2.
			String max = getItem(getItemsCount() - 1);
			String min = getItem(0);
			return Math.max(max != null ? max.length() : 0, min != null ? min.length() : 0);
		}
	}
}
