/*
 * A header bar whose centre button shows a date as yyyy-MM-dd or yyyy-MM. The left button steps
 * the date back one day or month and the right button steps it forward. The button text is the
 * only store of the date, so every step parses it back with the current pattern; the text must be
 * set, normally by initCenterTitle, before a step is taken. The right button is hidden while the
 * shown date equals today. Tapping the centre opens a wheel picker whose choice replaces the text
 * unless it is later than now. Each accepted change then notifies an optional listener.
 */
package com.zalvilix.app360.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * 带日期选择的去右布局<br/>
 * 左侧显示按钮<br/>
 * 中间显示日期选择按钮<br/>
 * 右侧显示按钮<br/>
 */
public class CustomTopDateView extends LinearLayout {
	private Activity mActivity = null;
	/**
	 * Chooses the day or the month pattern everywhere; any value other than YEAR_MONTH_DAY is
	 * treated as year-month.
	 */
	private DateType currentCenterButtonType = DateType.YEAR_MONTH_DAY;
	private ImageButton   leftButton   = null;
	private ImageButton   rightButton  = null;
	private Button        centerButton = null;
	
	private OnLeftButtonListener leftButtonListener = null;
	private OnRightButtonListener rightButtonListener = null;
	private OnCenterButtonListener centerButtonListener = null;
	
	public CustomTopDateView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.custom_top_dateview, this, true);
		// The context must be an Activity, or this cast throws; the Activity hosts the picker
		// dialog and the toast.
		mActivity = (Activity) context;
	}
	
	
	
	public CustomTopDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_top_dateview, this, true);
		mActivity = (Activity) context;
	}
	
	/**
	 * 此处初使化组件的事件监听
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// LayoutInflater calls this when this view is inflated from XML, after its children exist.
		// It is only then that init can find and wire the three buttons.
		init();
	}
	
	private void init(){
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
					setClick(view);
			}
		};
		leftButton = (ImageButton) findViewById(R.id.topdateviewLeftButton);
		rightButton = (ImageButton) findViewById(R.id.topdateviewRightButton);
		centerButton = (Button) findViewById(R.id.topdateviewCenterButton);
		leftButton.setOnClickListener(onClickListener);
		rightButton.setOnClickListener(onClickListener);
		centerButton.setOnClickListener(onClickListener);
		// Starts hidden, because initCenterTitle shows today and there is nothing later to step
		// to.
		rightButton.setVisibility(GONE);
	}
	
	/**
	 * 初使化居中的表头的显示类型<br/>
	 * @param centerType
	 */
	public void initCenterTitle(DateType centerType){
		this.currentCenterButtonType = centerType;
		// Today's date is formatted with the pattern for the chosen type: a four-digit year, then
		// a two-digit month, then a two-digit day only in day mode.
		Date curDate = new Date(System.currentTimeMillis());
		String currentDate = "";
		if(this.currentCenterButtonType == DateType.YEAR_MONTH_DAY){
			currentDate = DateUtilBase.stringFromDate(curDate,"yyyy-MM-dd");
		}else{
			currentDate = DateUtilBase.stringFromDate(curDate,"yyyy-MM");
		}
		centerButton.setText(currentDate);
	}
	
	/**
	 * 获取居中的表头显示的文字<br/>
	 * @return
	 */
	public String getCenterTitle(){
		String centerText = "";
		if(centerButton != null){
			centerText = centerButton.getText().toString().trim();
		}
		return centerText;
	}
	
	/**
	 * 增加或减少中间文字显示值<br/>
	 * @param addValue
	 * @return
	 */
	public String opeCenterTitle(int addValue){
		// Parses the shown text with the active pattern and adds addValue days or months. The new
		// text is returned, not shown, so the caller must set it.
		String centerText = centerButton.getText().toString().trim();
		String currentDate = "";
		if(this.currentCenterButtonType == DateType.YEAR_MONTH_DAY){
			Date date = DateUtilBase.dateFromString(centerText, "yyyy-MM-dd");
			Date addDate = DateUtilBase.addDateOfDay(date, addValue);
			currentDate = DateUtilBase.stringFromDate(addDate, "yyyy-MM-dd");
		}else{
			Date date = DateUtilBase.dateFromString(centerText, "yyyy-MM");
			Date addDate = DateUtilBase.addDateOfMonth(date, addValue);
			currentDate = DateUtilBase.stringFromDate(addDate, "yyyy-MM");
		}
		return currentDate;
	}
	
	/**
	 * 按钮点击时的处理方法<br/>
	 * @param view
	 */
	private void setClick(View view){
		int viewId = view.getId();
		switch (viewId) {
		  case R.id.topdateviewLeftButton:
			  // Always shows the right button, because the new date is one step earlier than a
			  // date that was not after today.
			  centerButton.setText(opeCenterTitle(-1));
			  rightButton.setVisibility(View.VISIBLE);
			  if(leftButtonListener != null){
				  // Listeners run after the text is updated, so getCenterTitle already returns the
				  // new date.
				  leftButtonListener.onLeftButtonSelected();
			  }
			  break;
		  case R.id.topdateviewCenterButton:
			  showDateTimePicker();
			  break;
		  case R.id.topdateviewRightButton:
			  centerButton.setText(opeCenterTitle(1));
			  // Hides the right button again if this forward step reached today.
			  rightButtonShowHide();
			  if(rightButtonListener != null){
				  rightButtonListener.onRightButtonSelected();
			  }
			  break;
		
		}
	}
	
	/**
	 * 到今日则隐藏右侧 按钮显示<br/>
	 * 不到今日则显示右侧的按钮显示<br/>
	 */
	public void rightButtonShowHide(){
		// Compares at the precision of the pattern. Today is formatted and then parsed back with
		// the same pattern, so both Dates keep only those fields. In month mode, any day of the
		// current month counts as equal to the shown month.
		String centerText = centerButton.getText().toString().trim();
		String currentDate = "";
		Date tmpDate = new Date(System.currentTimeMillis());
		Date dateToDay ;
		if(this.currentCenterButtonType == DateType.YEAR_MONTH_DAY){
			Date date = DateUtilBase.dateFromString(centerText, "yyyy-MM-dd");
			currentDate = DateUtilBase.stringFromDate(tmpDate, "yyyy-MM-dd");
			dateToDay = DateUtilBase.dateFromString(currentDate, "yyyy-MM-dd");
			if(date.equals(dateToDay)){
				rightButton.setVisibility(GONE);
			}else{
				rightButton.setVisibility(VISIBLE);
			}
		}else{
			Date date = DateUtilBase.dateFromString(centerText, "yyyy-MM");
			currentDate = DateUtilBase.stringFromDate(tmpDate, "yyyy-MM");
			dateToDay = DateUtilBase.dateFromString(currentDate, "yyyy-MM");
			if(date.equals(dateToDay)){
				rightButton.setVisibility(GONE);
			}else{
				rightButton.setVisibility(VISIBLE);
			}
		}
	}
	
	/**
	 * 左侧按钮事件监听 
	 * @param listener
	 */
	public void setOnLeftButtonListener(OnLeftButtonListener listener) {
		leftButtonListener = listener;
	}
	
	/**
	 * 右侧按钮事件监听 
	 * @param listener
	 */
	public void setOnRightButtonListener(OnRightButtonListener listener) {
		rightButtonListener = listener;
	}
	
	/**
	 * 居中部分按钮事件监听 
	 * @param listener
	 */
	public void setOnCenterButtonListener(OnCenterButtonListener listener) {
		centerButtonListener = listener;
	}
	
	/*
	 * 左侧按钮事件回调定义 
	 * 点击左侧按钮后调用，在外层监听类中实现此接口用于实现自己的业务
	 */
	public interface OnLeftButtonListener {
		public void onLeftButtonSelected();
	}
	
	/*
	 * 右侧按钮事件回调定义 
	 * 点击右侧按钮后调用，在外层监听类中实现此接口用于实现自己的业务
	 */
	public interface OnRightButtonListener {
		public void onRightButtonSelected();
	}
	
	/*
	 * 中间部分按钮事件回调定义 
	 * 选择日期确定后调用，在外层监听类中实现此接口用于实现自己的业务
	 */
	public interface OnCenterButtonListener {
		/**
		 * Called only when a picked date is accepted, not on cancel and not when a future date is
		 * refused.
		 */
		public void onCenterButtonSelected();
	}

	/*
	 * 时间选择事件定义<br/>
	 */
	private void showDateTimePicker() {
		
		
		// The picker opens at the date currently shown, parsed with the active pattern.
		String birthDate = getCenterTitle();
		String types = currentCenterButtonType == DateType.YEAR_MONTH_DAY ? "yyyy-MM-dd" : "yyyy-MM";
		Date showDate  = DateUtilBase.dateFromString(birthDate, types);
		
		new MyDialog(mActivity).setIcon(R.drawable.dialog_title_icon).setTitle(R.string.select_date_title)
				.setDateTimePicker(showDate,currentCenterButtonType).setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消
					}
				}).setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 确定
						WheelView wv_year = (WheelView) v.findViewById(R.id.year);
						WheelView wv_month = (WheelView) v.findViewById(R.id.month);
						WheelView wv_day = (WheelView) v.findViewById(R.id.day);
						// Pads the month and day to two digits so the text parses with the
						// pattern; for example, month index 8 becomes "09".
						String parten = "00";
						DecimalFormat decimal = new DecimalFormat(parten);
						String selectDate = "";
						Date date =null;
						if(currentCenterButtonType == DateType.YEAR_MONTH_DAY){
							// Wheel positions are offsets: year index 0 is 1900, and month and day
							// index 0 are 01. The day is only used in day mode.
							selectDate = (wv_year.getCurrentItem() + 1900) + "-" // 年
									+ decimal.format((wv_month.getCurrentItem() + 1)) + "-"
									+ decimal.format((wv_day.getCurrentItem() + 1));
							date = DateUtilBase.dateFromString(selectDate, "yyyy-MM-dd");
						}else{
							selectDate = (wv_year.getCurrentItem() + 1900) + "-" // 年
									+decimal.format((wv_month.getCurrentItem() + 1));
							date = DateUtilBase.dateFromString(selectDate, "yyyy-MM");
						}
						Date curDate = new Date(System.currentTimeMillis());
						// A choice later than the current moment is refused with a toast and
						// leaves the view unchanged. Today parses to midnight, so today itself is
						// accepted.
						if(date.after(curDate)){
							UIHelper.showToast(mActivity, R.string.select_after_date, Gravity.BOTTOM);
						}else{
							centerButton.setText(selectDate);
							// Rechecks the right button, because the picked date may be today or
							// earlier.
							rightButtonShowHide();
							if(centerButtonListener != null){
								centerButtonListener.onCenterButtonSelected();
							}
						}
					}
				}).create(null).show();
	}
}
