/*
 * A form view that inflates the basic_info_view layout, binds its rows and value widgets in init,
 * and lets the user edit most values through MyDialog pop-ups opened by a shared click listener.
 * Each tap is routed by the row's view id to one of five flows: free-text name entry, single
 * choice from a resource string array, a year-month-day wheel, a numeric wheel with a unit suffix,
 * or a multi-select grid. Every flow seeds its dialog from the text currently shown and writes
 * back to the same TextView only when the positive button is pressed. The indices behind the
 * choice and grid rows live in public fields that the listener updates as the user picks.
 */
package com.zalvilix.app360.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.adapter.RecordGridAdapter;
import com.zalvilix.app360.utils.NameLengthFilter;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 基本信息自定义控件
 *
 */
public class BasicInfoView extends LinearLayout {


	/**
	 * Owner of every dialog and toast. Both constructors cast the passed Context to Activity, so
	 * the view must be created with an Activity context or construction throws ClassCastException.
	 */
	private Activity mActivity;
	
	// 各项布局控件
	public RelativeLayout nameLayout, sexLayout, birthdayLayout,
			heightLayout, weightLayout, bloodTypeLayout, hospitalDateLayout,
			waistlineLayout, buttockLayout, sickWayLayout, sickSymptomLayout,
			sickBloodLayout, medicalTypeLayout, medicalCardLayout,
			familyPhoneLayout, urgencyManLayout, urgencyPhoneLayout;
	
	//分隔线
	public ImageView buttockLine,medicalTypeLine,medicalCardLine,familyPhoneLine,urgencyManLine,urgencyPhoneLine;

	public TextView nameValueTextView = null;
	public TextView sexValueTextView = null;
	public TextView birthdayValueTextView = null;
	public TextView heightValueTextView = null;
	public TextView weightValueTextView = null;
	public TextView bloodTypeValueTextView = null;
	public TextView hospitalDateValueTextView = null;
	public TextView buttockValueTextView = null;
	public TextView waistLineValueTextView = null;
	public TextView sickWayValueTextView = null;
	public TextView sickSymptomValueTextView = null;
	public TextView sickBloodValueTextView = null;
	public TextView medicalTypeValueTextView = null;
	public EditText medicalCardValueEditView = null;
	public EditText familyPhoneValueEditView = null;
	public EditText urgencyManValueEditView = null;
	public EditText urgencyPhoneValueEditView = null;

	

	/**
	 * Index into sexArray of the option last matched or picked. Each time the dialog opens, the
	 * listener re-syncs it from sexValueTextView, and the OK handler reads sexArray at this index.
	 */
	public int currentSelectSex = 0;
	public String[] sexArray = null;

	/**
	 * Same role as currentSelectSex, but for sickWayArray and sickWayValueTextView.
	 */
	public int currentSelectSickWay = 0;
	public String[] sickWayArray = null;

	/**
	 * Same role as currentSelectSex, but for bloodTypeArray and bloodTypeValueTextView.
	 */
	public int currentSelectBloodType = 0;
	public String[] bloodTypeArray = null;

	/**
	 * Same role as currentSelectSex, but for medicalTypeArray. The listener also replaces a -1
	 * here with 0 before showing the choices.
	 */
	public int currentSelectMedicalType = 0;
	public String[] medicalTypeArray = null;

	/**
	 * Labels for the two multi-select grids, loaded from resources in init. The positions in
	 * sickSymptomIndex and sickBloodIndex refer into these arrays.
	 */
	public String[] sickSymptomArray = null;
	public String[] sickBloodArray = null;

	/**
	 * Positions chosen in the symptom and blood grids. Each list is passed to the grid adapter
	 * when its dialog opens and is replaced by the list HistoryView.tmpIndex holds when OK is
	 * pressed.
	 */
	public List<Integer> sickSymptomIndex = new ArrayList<Integer>();
	public List<Integer> sickBloodIndex = new ArrayList<Integer>();

	/**
	 * Static, so one list is shared by all instances of this view. The listener below works with
	 * HistoryView.tmpIndex instead.
	 */
	public static ArrayList<Integer> tmpIndex;

	/**
	 * Inflating with attachToRoot true makes this LinearLayout the parent of the layout's
	 * contents, which is why init can only run after inflation.
	 */
	public BasicInfoView(Context context) {
		super(context);
		mActivity = (Activity) context;
		LayoutInflater.from(context).inflate(R.layout.basic_info_view, this,
				true);
		init();
	}

	public BasicInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (Activity) context;
		LayoutInflater.from(context).inflate(R.layout.basic_info_view, this,
				true);
		init();
	}

	/**
	 * Binds every row, divider and value widget by id, registers a click listener on each tappable
	 * row, and loads the option arrays from resources. The medical card, family phone, urgency man
	 * and urgency phone rows get no listener; their values are edited in place through EditTexts.
	 * Calling init again rebinds the same views and reloads the arrays but leaves the selection
	 * indices untouched.
	 */
	public void init() {
		nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);
		sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
		birthdayLayout = (RelativeLayout) findViewById(R.id.birthdayLayout);
		heightLayout = (RelativeLayout) findViewById(R.id.heightLayout);
		weightLayout = (RelativeLayout) findViewById(R.id.weightLayout);
		bloodTypeLayout = (RelativeLayout) findViewById(R.id.bloodTypeLayout);
		hospitalDateLayout = (RelativeLayout) findViewById(R.id.hospitalDateLayout);
		waistlineLayout = (RelativeLayout) findViewById(R.id.waistlineLayout);
		buttockLayout = (RelativeLayout) findViewById(R.id.buttockLayout);
		sickWayLayout = (RelativeLayout) findViewById(R.id.sickWayLayout);
		sickSymptomLayout = (RelativeLayout) findViewById(R.id.sickSymptomLayout);
		sickBloodLayout = (RelativeLayout) findViewById(R.id.sickBloodLayout);
		medicalTypeLayout = (RelativeLayout) findViewById(R.id.medicalTypeLayout);
		medicalCardLayout = (RelativeLayout) findViewById(R.id.medicalCardLayout);
		familyPhoneLayout = (RelativeLayout) findViewById(R.id.familyPhoneLayout);
		urgencyManLayout = (RelativeLayout) findViewById(R.id.urgencyManLayout);
		urgencyPhoneLayout = (RelativeLayout) findViewById(R.id.urgencyPhoneLayout);
		
		buttockLine=(ImageView) findViewById(R.id.buttockLine);
		medicalTypeLine=(ImageView) findViewById(R.id.medicalTypeLine);
		medicalCardLine=(ImageView) findViewById(R.id.medicalCardLine);
		familyPhoneLine=(ImageView) findViewById(R.id.familyPhoneLine);
		urgencyManLine=(ImageView) findViewById(R.id.urgencyManLine);
		urgencyPhoneLine=(ImageView) findViewById(R.id.urgencyPhoneLine);

		// Each row gets its own listener instance, but the listener holds no state and dispatches
		// on v.getId(). A row whose id matches no case in MyViewOnclicklistener does nothing when
		// tapped.
		nameLayout.setOnClickListener(new MyViewOnclicklistener());
		sexLayout.setOnClickListener(new MyViewOnclicklistener());
		birthdayLayout.setOnClickListener(new MyViewOnclicklistener());
		heightLayout.setOnClickListener(new MyViewOnclicklistener());
		weightLayout.setOnClickListener(new MyViewOnclicklistener());
		bloodTypeLayout.setOnClickListener(new MyViewOnclicklistener());
		hospitalDateLayout.setOnClickListener(new MyViewOnclicklistener());
		waistlineLayout.setOnClickListener(new MyViewOnclicklistener());
		buttockLayout.setOnClickListener(new MyViewOnclicklistener());
		sickWayLayout.setOnClickListener(new MyViewOnclicklistener());
		sickSymptomLayout.setOnClickListener(new MyViewOnclicklistener());
		sickBloodLayout.setOnClickListener(new MyViewOnclicklistener());
		medicalTypeLayout.setOnClickListener(new MyViewOnclicklistener());

		// These labels both fill the choice dialogs and are written into the value TextViews. That
		// is why the listener can turn displayed text back into an index by matching against these
		// same arrays.
		sexArray = getResources().getStringArray(
				R.array.register_sex_select);
		bloodTypeArray = getResources().getStringArray(
				R.array.blood_type_select);
		sickWayArray = getResources().getStringArray(
				R.array.register_sickway_select);
		medicalTypeArray = getResources().getStringArray(
				R.array.register_medicaltype_select);
		sickSymptomArray = getResources().getStringArray(
				R.array.record_sick_symptom);
		sickBloodArray = getResources().getStringArray(
				R.array.record_sick_blood);

		nameValueTextView = (TextView) findViewById(R.id.nameValueTextView);
		sexValueTextView = (TextView) findViewById(R.id.sexValueTextView);
		birthdayValueTextView = (TextView) findViewById(R.id.birthdayValueTextView);
		heightValueTextView = (TextView) findViewById(R.id.heightValueTextView);
		weightValueTextView = (TextView) findViewById(R.id.weightValueTextView);
		bloodTypeValueTextView = (TextView) findViewById(R.id.bloodTypeValueTextView);
		hospitalDateValueTextView = (TextView) findViewById(R.id.hospitalDateValueTextView);
		waistLineValueTextView = (TextView) findViewById(R.id.waistlineValueTextView);
		buttockValueTextView = (TextView) findViewById(R.id.buttockValueTextView);
		sickWayValueTextView = (TextView) findViewById(R.id.sickWayValueTextView);
		sickSymptomValueTextView = (TextView) findViewById(R.id.sickSymptomValueTextView);
		sickBloodValueTextView = (TextView) findViewById(R.id.sickBloodValueTextView);
		medicalTypeValueTextView = (TextView) findViewById(R.id.medicalTypeValueTextView);
		medicalCardValueEditView = (EditText) findViewById(R.id.medicalCard_editText);
		familyPhoneValueEditView = (EditText) findViewById(R.id.familyPhone_editText);
		urgencyManValueEditView = (EditText) findViewById(R.id.urgencyMan_editText);
		urgencyPhoneValueEditView = (EditText) findViewById(R.id.urgencyPhone_editText);

	}

	/**
	 * Builds the summary text for a multi-select row from the first index in the list that is a
	 * valid position in sickArray. One entry yields that label alone; more entries yield the label
	 * followed by "...". For example, index [99, 2] with a five-item array skips 99 and returns
	 * sickArray[2] + "...". An empty list, or one with no valid index, yields an empty string.
	 */
	public String refreshDisease(String[] sickArray, List<Integer> index) {
		String returnStr = "";
		for (int i = 0; i < index.size(); i++) {
			for (int j = 0; j < sickArray.length; j++) {
				// index.get(i) is unboxed to int here, so entries are compared by value.
				if (index.get(i) == j) {
					if (index.size() > 1) {
						returnStr += sickArray[j] + "...";
					} else {
						returnStr += sickArray[j];
					}
					// Returns on the first match, so only one label is ever shown, however many
					// indices are selected.
					return returnStr;
				}
			}
		}
		if (StringUtilBase.stringIsEmpty(returnStr)) {
			returnStr = "";
		}
		return returnStr;
	}

	/**
	 * Opens a year-month-day wheel dialog for the birthday or hospital-date row, seeded from that
	 * row's text parsed as yyyy-MM-dd. The rid argument picks which TextView is read, which toast
	 * is shown on error and which TextView receives the result.
	 */
	private void showDateTimePicker(final int rid) {
		String birthday = "";
		if (rid == R.id.birthdayLayout) {
			birthday = birthdayValueTextView.getText().toString().trim();
			// An empty birthday starts the wheel at 1960-01-01. The hospital date has no such
			// default and passes its current text, possibly empty, straight to the parser.
			if (birthday.equals("")) {
				birthday = "1960-01-01";
			}
		} else if (rid == R.id.hospitalDateLayout) {
			birthday = hospitalDateValueTextView.getText().toString().trim();
		}

		Date date = DateUtilBase.dateFromString(birthday,
				"yyyy-MM-dd");

		new MyDialog(mActivity)
				.setTitle(R.string.select_date_title)
				.setIcon(R.drawable.dialog_title_icon)
				.setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
				.setNegativeButton(R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				})
				.setPositiveButton(com.selritia.device.R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView wv_year = (WheelView) v
								.findViewById(R.id.year);
						WheelView wv_month = (WheelView) v
								.findViewById(R.id.month);
						WheelView wv_day = (WheelView) v.findViewById(R.id.day);

						String parten = "00";
						DecimalFormat decimal = new DecimalFormat(parten);

						// The wheels are zero-based: year item 0 is 1900, and month and day item 0
						// are 1. For example, items 90, 0 and 14 give 1990, 1 and 15, which the
						// two-digit pattern formats as "1990-01-15".
						int year = wv_year.getCurrentItem() + 1900;
						int month = wv_month.getCurrentItem() + 1;
						int day = wv_day.getCurrentItem() + 1;

						String text = year + "-" + decimal.format(month) + "-"
								+ decimal.format(day);

						// The chosen text is parsed again so it can be compared with the current
						// time. A date later than now is rejected with a row-specific toast, and
						// the TextView keeps its old value.
						Date date = DateUtilBase.dateFromString(text,
								"yyyy-MM-dd");
						Date currentDate = new Date(System.currentTimeMillis());
						if (date.after(currentDate)) {
							if (rid == R.id.birthdayLayout) {
								UIHelper.showToast(mActivity,
										R.string.register_birthday_after_date,
										Gravity.BOTTOM);
							} else if (rid == R.id.hospitalDateLayout) {
								UIHelper.showToast(mActivity,
										R.string.register_hospital_date_after_date,
										Gravity.BOTTOM);
							}
						} else {
							if (rid == R.id.birthdayLayout) {
								birthdayValueTextView.setText(text);
							} else if (rid == R.id.hospitalDateLayout) {
								hospitalDateValueTextView.setText(text);
							}
						}
					}
				}).create(null).show();
	}
	
	/**
	 * Sets only the displayed name, without the letter checks the name dialog applies.
	 */
	public void setText(String test){
		nameValueTextView.setText(test);
	}

	/**
	 * Routes a tap on a registered row to the matching dialog flow by the row's view id. In every
	 * flow the cancel handler is empty, so cancelling leaves the displayed text unchanged.
	 */
	class MyViewOnclicklistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			final int rid = v.getId();
			MyDialog dialog = null;
			switch (rid) {
			case R.id.nameLayout:
				dialog = new MyDialog(mActivity);
				dialog.setIcon(R.drawable.dialog_title_icon);
				dialog.setTitle(R.string.register_input_name);
				// Pre-fills the edit box with the current name and attaches NameLengthFilter as
				// its input filter.
				dialog.setEditText(0,
						nameValueTextView.getText().toString(), "", 1,
						new InputFilter[] { new NameLengthFilter() });
				dialog.setNegativeButton(R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				dialog.setPositiveButton(com.selritia.device.R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText valueText = (EditText) v
								.findViewById(R.id.DialogContentEditText);
						String text = valueText.getText().toString().trim();
						// The trimmed name is kept only if StringUtilBase.isEnglish or isChinese
						// accepts it. Empty input and input that both checks reject each show
						// their own toast and keep the old name.
						if (text.length() == 0) {
							UIHelper.showToast(mActivity,
									R.string.register_input_nocontent_toast,
									Gravity.BOTTOM);
						} else if (StringUtilBase.isEnglish(text)
								|| StringUtilBase.isChinese(text)) {
							nameValueTextView.setText(text);
						} else {
							UIHelper.showToast(mActivity,
									R.string.register_toast_check_name,
									Gravity.BOTTOM);
						}
					}
				});
				dialog.create(null).show();
				break;
			case R.id.sexLayout:
			case R.id.bloodTypeLayout:
			case R.id.sickWayLayout:
			case R.id.medicalTypeLayout:
				dialog = new MyDialog(mActivity);
				dialog.setIcon(R.drawable.dialog_title_icon);
				// Before the dialog opens, the row's index is re-derived from the displayed text
				// by exact label match. Empty text resets the index to 0, while non-empty text
				// that matches no label leaves the index at its previous value.
				int titleResId = 0;
				if (rid == R.id.sexLayout) {
					titleResId = R.string.register_select_sex_title;
					String sexValue = sexValueTextView.getText().toString()
							.trim();
					if (!StringUtilBase.stringIsEmpty(sexValue)) {
						for (int i = 0; i < sexArray.length; i++) {
							if (sexArray[i].equals(sexValue)) {
								currentSelectSex = i;
								break;
							}
						}
					} else {
						currentSelectSex = 0;
					}
				} else if (rid == R.id.bloodTypeLayout) {
					titleResId = R.string.register_select_bloodtype_title;
					String bloodTypeValue = bloodTypeValueTextView.getText()
							.toString().trim();
					if (!StringUtilBase.stringIsEmpty(bloodTypeValue)) {
						for (int i = 0; i < bloodTypeArray.length; i++) {
							if (bloodTypeArray[i].equals(bloodTypeValue)) {
								currentSelectBloodType = i;
								break;
							}
						}
					} else {
						currentSelectBloodType = 0;
					}
				} else if (rid == R.id.sickWayLayout) {
					titleResId = R.string.register_select_sickWay_title;
					String sickWayValue = sickWayValueTextView.getText()
							.toString().trim();
					if (!StringUtilBase.stringIsEmpty(sickWayValue)) {
						for (int i = 0; i < sickWayArray.length; i++) {
							if (sickWayArray[i].equals(sickWayValue)) {
								currentSelectSickWay = i;
								break;
							}
						}
					} else {
						currentSelectSickWay = 0;
					}
				} else if (rid == R.id.medicalTypeLayout) {
					titleResId = R.string.register_select_medicalType_title;
					String medicalTypeValue = medicalTypeValueTextView
							.getText().toString().trim();
					if (!StringUtilBase.stringIsEmpty(medicalTypeValue)) {
						for (int i = 0; i < medicalTypeArray.length; i++) {
							if (medicalTypeArray[i].equals(medicalTypeValue)) {
								currentSelectMedicalType = i;
								break;
							}
						}
					} else {
						currentSelectMedicalType = 0;
					}
				}
				dialog.setTitle(titleResId);
				// A radio click stores the picked position in the shared index field at once. The
				// TextView changes only in the OK handler, which reads the label at that index.
				// Cancelling after moving the radio leaves the field changed, and the next opening
				// re-syncs it from the text as above.
				if (rid == R.id.sexLayout) {
					dialog.setSingleChoiceItems(sexArray, currentSelectSex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									currentSelectSex = which;
								}
							});
				} else if (rid == R.id.bloodTypeLayout) {
					dialog.setSingleChoiceItems(bloodTypeArray,
							currentSelectBloodType, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									currentSelectBloodType = which;
								}
							});
				} else if (rid == R.id.sickWayLayout) {
					dialog.setSingleChoiceItems(sickWayArray,
							currentSelectSickWay, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									currentSelectSickWay = which;
								}
							});
				} else if (rid == R.id.medicalTypeLayout) {
					// A -1 in this public field is replaced by 0, so the first medical type starts
					// checked.
					if (currentSelectMedicalType == -1) {
						currentSelectMedicalType = 0;
					}
					dialog.setSingleChoiceItems(medicalTypeArray,
							currentSelectMedicalType, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									currentSelectMedicalType = which;
								}
							});
				}
				dialog.setNegativeButton(R.string.cancel, new OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						});
				// Each row has its own OK handler so that it reads its own array with its own
				// index. The index stays in range because it comes either from the label-matching
				// loop or from a radio click.
				if (rid == R.id.sexLayout) {
					dialog.setPositiveButton(com.selritia.device.R.string.ok,new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											String sex = sexArray[currentSelectSex];
											sexValueTextView.setText(sex);
										}
									});
				} else if (rid == R.id.bloodTypeLayout) {
					dialog.setPositiveButton(com.selritia.device.R.string.ok,new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											String bloodType = bloodTypeArray[currentSelectBloodType];
											bloodTypeValueTextView
													.setText(bloodType);
										}
									});
				} else if (rid == R.id.sickWayLayout) {
					dialog.setPositiveButton(com.selritia.device.R.string.ok,new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											String sickWay = sickWayArray[currentSelectSickWay];
											sickWayValueTextView
													.setText(sickWay);
										}
									});
				} else if (rid == R.id.medicalTypeLayout) {
					dialog.setPositiveButton(com.selritia.device.R.string.ok,new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											String medicalType = medicalTypeArray[currentSelectMedicalType];
											medicalTypeValueTextView
													.setText(medicalType);
										}
									});
				}
				// One create-and-show call serves all four choice rows once title, items and
				// buttons are set for the clicked one.
				dialog.create(null).show();
				break;
			case R.id.birthdayLayout:
			case R.id.hospitalDateLayout:
				showDateTimePicker(rid);
				break;
			// The numeric rows use one wheel whose item 0 is the minimum passed to
			// setSimpleSelectPicker. The starting item is the parsed value minus that minimum, and
			// the OK handler adds the minimum back.
			case R.id.heightLayout:
			case R.id.weightLayout:
			case R.id.waistlineLayout:
			case R.id.buttockLayout:
				dialog=new MyDialog(mActivity);
				dialog.setIcon(R.drawable.dialog_title_icon);
				int resTitle = 0;
				if (rid == R.id.heightLayout) {
					resTitle = R.string.register_input_height;
					int heightValue = 10;
					String height = heightValueTextView.getText().toString()
							.trim();
					// Empty text defaults to 170cm. The last two characters are treated as the
					// unit and stripped before parsing. For example, "170cm" parses to 170, so the
					// wheel opens at item 160 within the range 10 to 250, and OK on that item
					// writes "170cm" again.
					if (height.equals("")) {
						height = "170cm";
					}
					if (height.length() > 0) {
						heightValue = UtilityBase.parseInt(height.substring(0,
								height.length() - 2));
					}
					dialog.setSimpleSelectPicker(heightValue - 10, 10, 250, "");

				} else if (rid == R.id.weightLayout) {
					resTitle = R.string.register_input_weight;
					double weightValue = 1;
					String weight = weightValueTextView.getText().toString()
							.trim();
					// Weight follows the same scheme with a "kg" suffix and a minimum of 1, but it
					// parses a double and the cast truncates toward zero. "70kg" opens at item 69,
					// while "65.5kg" opens at item 64, which OK writes back as "65kg".
					if (weight.equals("")) {
						weight = "70kg";
					}
					if (weight.length() > 0) {
						weightValue = UtilityBase.parseDouble(weight.substring(
								0, weight.length() - 2));
					}
					dialog.setSimpleSelectPicker((int) (weightValue - 1), 1,
							200, "");
				} else if (rid == R.id.waistlineLayout) {
					resTitle = R.string.register_input_waistline;
					int waistLineValue = 10;
					String waistLine = waistLineValueTextView.getText()
							.toString().trim();
					// Waistline and buttock both default to 90cm and share the range 10 to 200
					// with a cm suffix.
					if (waistLine.equals("")) {
						waistLine = "90cm";
					}
					if (waistLine.length() > 0) {
						waistLineValue = UtilityBase.parseInt(waistLine
								.substring(0, waistLine.length() - 2));
					}
					dialog.setSimpleSelectPicker(waistLineValue - 10, 10, 200,
							"");
				} else if (rid == R.id.buttockLayout) {
					resTitle = R.string.register_input_buttock;
					int buttockValue = 10;
					String buttock = buttockValueTextView.getText().toString()
							.trim();
					if (buttock.equals("")) {
						buttock = "90cm";
					}
					if (buttock.length() > 0) {
						buttockValue = UtilityBase.parseInt(buttock.substring(0,
								buttock.length() - 2));
					}
					dialog.setSimpleSelectPicker(buttockValue - 10, 10, 200, "");
				}
				dialog.setTitle(resTitle);
				dialog.setNegativeButton(R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				dialog.setPositiveButton(com.selritia.device.R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The wheel item is turned back into a value by adding the same minimum
						// used when the picker was built. The two must stay in step, or every
						// saved value shifts by the difference.
						WheelView wv_content = (WheelView) v
								.findViewById(R.id.simpleSelectPicker);
						if (rid == R.id.heightLayout) {
							heightValueTextView.setText(wv_content
									.getCurrentItem() + 10 + "cm");
						} else if (rid == R.id.weightLayout) {
							weightValueTextView.setText(wv_content
									.getCurrentItem() + 1 + "kg");
						} else if (rid == R.id.waistlineLayout) {
							waistLineValueTextView.setText(wv_content
									.getCurrentItem() + 10 + "cm");
						} else if (rid == R.id.buttockLayout) {
							buttockValueTextView.setText(wv_content
									.getCurrentItem() + 10 + "cm");
						}
					}
				});
				dialog.create(null).show();
				break;
			// Multi-select rows show a grid of labels from RecordGridAdapter, built with the row's
			// current index list. HistoryView.tmpIndex is set to a new empty list before the
			// dialog opens. On OK, the row's index list is replaced by whatever that static list
			// then holds, and refreshDisease rebuilds the summary text.
			case R.id.sickSymptomLayout:
			case R.id.sickBloodLayout:
				HistoryView.tmpIndex = new ArrayList<Integer>();
				dialog = new MyDialog(mActivity);
				dialog.setIcon(R.drawable.dialog_title_icon);
				if (rid == R.id.sickSymptomLayout) {
					RecordGridAdapter adaptet = new RecordGridAdapter(
							mActivity, sickSymptomArray, sickSymptomIndex);
					dialog.setTitle(R.string.register_select_sickSymptom_title)
							.setGridView(adaptet, null, 3, 4, 7)
							.setNegativeButton(R.string.cancel,
									new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									})
							.setPositiveButton(com.selritia.device.R.string.ok, new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											// The field now refers to the same list object as
											// HistoryView.tmpIndex. The next opening assigns
											// tmpIndex a fresh list rather than clearing this one,
											// so the stored selection survives that reset.
											sickSymptomIndex = HistoryView.tmpIndex;
											sickSymptomValueTextView.setText(refreshDisease(
													sickSymptomArray,
													HistoryView.tmpIndex));
										}
									});
				} else if (rid == R.id.sickBloodLayout) {
					RecordGridAdapter adaptet = new RecordGridAdapter(
							mActivity, sickBloodArray, sickBloodIndex);
					dialog.setTitle(R.string.register_select_sickBlood_title)
							.setGridView(adaptet, null, 3, 4, 7)
							.setNegativeButton(R.string.cancel,
									new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									})
							.setPositiveButton(com.selritia.device.R.string.ok, new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											// Same hand-over as for symptoms: the blood index list
											// takes the shared list object, and its summary comes
											// from sickBloodArray.
											sickBloodIndex = HistoryView.tmpIndex;
											sickBloodValueTextView.setText(refreshDisease(
													sickBloodArray,
													HistoryView.tmpIndex));
										}
									});
				}
				dialog.create(null).show();
				break;
			}
		}
	}

}
