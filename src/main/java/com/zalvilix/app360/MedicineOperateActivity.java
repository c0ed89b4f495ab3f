/*
 * Runs the screen for adding, editing, stopping, restarting and deleting one medication record.
 * onCreate reads intent extras to pick a mode (new entry, current medicine, or history entry), and
 * init() shows or hides views and pre-fills the form from the passed MyMedicine. Each save-style
 * action checks the form, writes the record to the local store through MyMedicine, then posts it
 * with WebApi under one of three string tags if the user is logged in, or just closes the screen
 * if not. RequestComplete and RequestError route server replies by tag and post messages to
 * handler, which hides the progress dialog, shows a toast and closes the screen on success.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.LocalListData;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360.data.model.ListViewItem;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.ui.view.CommonPopWindowBottom;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AsyncRequest so WebApi can report back through RequestComplete and RequestError, and
 * both TopBar listener interfaces so the top bar's back button and right-hand text call
 * onTopbarLeftButtonSelected and onTopbarRightTextViewSelected.
 */
public class MedicineOperateActivity extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener,
        TopBar.OnTopbarRightTextViewListener {

    /**
     * Public and static, unlike the two status codes below, so code holding the handler can send
     * it without an instance. Its value, 100, differs from both, so the switch in handleMessage
     * cannot confuse them. The handler expects msg.obj to be a String[] holding name, usage and a
     * numeric id.
     */
    public static final int MSG_MODIFY_CONTENT = 100;
    private ListViewItem item;

    /**
     * Compared with JsonResult.code in RequestComplete. Any other code, zero included, is treated
     * as a failure.
     */
    private final int CODE_UPDATE_SUCCESS = 1;
    /**
     * These tags are passed as the request object to WebApi and come back as the first argument of
     * RequestComplete and RequestError. The equals checks there decide which branch handles the
     * reply, so each string must stay unique.
     */
    private final String UPDATE_DATA_ADD = "update_data_add";
    private final String UPDATE_DATA_UPDATE = "update_data_update";
    private final String UPDATE_DATA_DELETE = "update_data_delete";
    /**
     * Static pointer to the live screen. It is set in onCreate and cleared in onDestroy, so
     * getCurrentInstance returns null before creation and after destruction.
     */
    private static MedicineOperateActivity instance;

    private CommonObjectAdapter adapterMedicateCategory;
    private CommonPopWindowBottom medicateCategoryPop;
    private TextView medicateCategoryTV;

    private CommonObjectAdapter adapterOperatingFrequency;
    private CommonPopWindowBottom operatingFrequencyPop;
    private TextView operatingFrequencyTV;

    private TextView selectButton;
    private TextView addSelectTimeBtn;
    private TextView addStopTimeBtn;
    private EditText input_medicine_name;
    private EditText amountTimeEdittext;

    /**
     * Lets other code reach this screen, and through it the public handler. Callers must check for
     * null, because the reference is cleared in onDestroy.
     */
    public static MedicineOperateActivity getCurrentInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operate_medicine);

        instance = MedicineOperateActivity.this;
        // With "addMedicine" true, the stop-date row is hidden, and drugid, isHistory and
        // currentModifyMedicine keep their defaults (null, false, null).
        isAdd = getIntent().getBooleanExtra("addMedicine", false);
        if (isAdd) {
            findViewById(R.id.stop_table_row).setVisibility(View.GONE);
        } else {
            drugid = getIntent().getStringExtra("drugid");
            // The stop-date row stays visible only for history entries, because only upStop reads
            // addStopTimeBtn as a user-chosen stop date.
            isHistory = getIntent().getBooleanExtra("isHistory", false);
            if (!isHistory) {
                findViewById(R.id.stop_table_row).setVisibility(View.GONE);
            }

            // getExtras is non-null as soon as any extra is present, so in this branch modify mode
            // starts once drugid or isHistory was passed. The record is then whatever was stored
            // under "myMedicine".
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                currentModifyState = true;
                currentModifyMedicine = (MyMedicine) bundle.get("myMedicine");
            }
        }

        // Must run after isAdd, isHistory, currentModifyState and currentModifyMedicine are set,
        // because init() branches on them and pre-fills views from the record.
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard for both text fields, using the window tokens of the name and
        // amount fields, so it does not stay up over the next screen.
        closeInputMethod();
        closeInputMethod2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference first, so getCurrentInstance stops returning a screen that
        // is being torn down.
        instance = null;
        closeInputMethod();
        closeInputMethod2();
    }

    @SuppressLint("SimpleDateFormat")
    private void init() {
        selectButton = (TextView) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new MyBtnOnclickListener());

        input_medicine_name = (EditText) findViewById(R.id.input_medicine_name);

        medicateCategoryTV = (TextView) findViewById(R.id.medicate_Category_tv);
        medicateCategoryTV.setOnClickListener(new MyBtnOnclickListener());

        operatingFrequencyTV = (TextView) findViewById(R.id.operating_frequency_tv);
        operatingFrequencyTV.setOnClickListener(new MyBtnOnclickListener());

        amountTimeEdittext = (EditText) findViewById(R.id.amountTimeEdittext);
        // 下拉框 选择用药剂量
        final Spinner dosageUnitsSpinner = (Spinner) findViewById(R.id.dosageUnitsSpinner);
        String[] unitsArray = getResources().getStringArray(R.array.add_medicine_units);
        // The units array here is the same one used below to pre-select a unit and later read back
        // through getSelectedItem, so its order decides which position each unit maps to.
        setSpinnerArrayAdapter(dosageUnitsSpinner, unitsArray);
        // The arrow next to the spinner only forwards its tap, so the drop-down opens from either
        // view.
        findViewById(R.id.arrows_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dosageUnitsSpinner.performClick();
            }
        });

        addSelectTimeBtn = (TextView) findViewById(R.id.add_selecttime_btn);
        addSelectTimeBtn.setOnClickListener(new MyBtnOnclickListener());

        addStopTimeBtn = (TextView) findViewById(R.id.add_stoptime_btn);
        addStopTimeBtn.setOnClickListener(new MyBtnOnclickListener());

        TopBar topbar = (TopBar) findViewById(R.id.operateTopBar);
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setLeftButton(R.drawable.back_selector);
        topbar.setOnTopbarRightTextViewListener(this);
        // "保存" (Save). In modify mode it is replaced by "修改" (Modify) further down.
        topbar.setRightTextView("保存");

        // The name is capped at 50 characters while typing, and changeMedicien also rejects names
        // longer than 30 after trimming. The amount is capped at 5 characters, so the typed value
        // cannot go beyond 99999 before the 1000 upper bound is checked.
        input_medicine_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        amountTimeEdittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        // Modify mode: the usage field is disabled and loses its arrow icon, the name cannot take
        // focus, and the search button is hidden. Only the bottom buttons get click handlers, and
        // for a history entry the stop button is relabelled "开始服药" (start taking).
        if (currentModifyState) {
            medicateCategoryTV.setEnabled(false);
            medicateCategoryTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            Button bottomSaveButton = (Button) findViewById(R.id.bottom_save_btn);
            bottomSaveButton.setOnClickListener(new MyBtnOnclickListener());
            Button bottomDeleteButton = (Button) findViewById(R.id.bottom_delete_btn);
            bottomDeleteButton.setOnClickListener(new MyBtnOnclickListener());
            Button bottomStopEatButton = (Button) findViewById(R.id.bottom_stopeat_btn);
            if (isHistory) {
                bottomStopEatButton.setText("开始服药");
            }
            bottomStopEatButton.setOnClickListener(new MyBtnOnclickListener());

            topbar.setTopbarTitle(R.string.modify_topbar_title);
            topbar.setRightTextView("修改");

            selectButton.setVisibility(View.GONE);
            input_medicine_name.setFocusable(false);
            input_medicine_name.setText(currentModifyMedicine.name);
            amountTimeEdittext.setText(currentModifyMedicine.amount);
            medicateCategoryTV.setText(currentModifyMedicine.usage);
            operatingFrequencyTV.setText(currentModifyMedicine.frequency);
            // Selects the first units entry equal to the stored unit. If none matches, the spinner
            // keeps its default first position. For example, a stored unit equal to unitsArray[2]
            // selects position 2.
            for (int k = 0; k < unitsArray.length; k++) {
                if (currentModifyMedicine.units.equals(unitsArray[k])) {
                    dosageUnitsSpinner.setSelection(k);
                    break;
                }
            }
            addSelectTimeBtn.setText(currentModifyMedicine.beginEatDate);
            addStopTimeBtn.setText(currentModifyMedicine.stopEatDate);
        } else {
            topbar.setTopbarTitle(R.string.add_topbar_title);
            findViewById(R.id.bottom_delete_btn).setVisibility(View.GONE);
            findViewById(R.id.bottom_stopeat_btn).setVisibility(View.GONE);
            // New entries start today, formatted "yyyy-MM-dd". showDateTimePicker parses that same
            // pattern to open the picker on this date.
            Date curDate = new Date(System.currentTimeMillis());
            addSelectTimeBtn.setText(DateUtilBase.stringFromDate(curDate, "yyyy-MM-dd"));
        }
    }

    /**
     * Uses the platform's simple item layout for the closed spinner and a custom layout for the
     * drop-down rows. The listener is attached before the adapter, so the first selection event,
     * fired after the adapter is set, already recolours the shown text.
     */
    private void setSpinnerArrayAdapter(Spinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.medicine_spinner_dropdown);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Casts the selected row view to TextView and paints it black, so the chosen unit
                // reads like the other filled-in fields.
                TextView textView = (TextView) view;
                textView.setTextColor(getResources().getColor(R.color.color_textview_black));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setAdapter(adapter);
    }

    /**
     * One class handles every button on the form and dispatches on the view id. A new instance is
     * attached to each view, but it holds no state, so all of them behave the same.
     */
    class MyBtnOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int rid = v.getId();
            // The two pop-up checks are separate ifs, not part of the else-if chain below. Each
            // tap rebuilds the pop-up from scratch before showing it, then hides the keyboard so
            // it does not cover the list.
            if (rid == R.id.medicate_Category_tv) {
                initMedicateCategoryPop();
                medicateCategoryPop.showPopWindow();
                closeInputMethod();
                closeInputMethod2();
            }
            if (rid == R.id.operating_frequency_tv) {
                initOperatingFrequencyPop();
                operatingFrequencyPop.showPopWindow();
                closeInputMethod();
                closeInputMethod2();
            }
            if (rid == R.id.selectButton) {
                // 进人药品搜索界面
                Intent intent = new Intent(MedicineOperateActivity.this, MedicineSelectActivity.class);
                startActivity(intent);
            } else if (rid == R.id.add_selecttime_btn) {
                showDateTimePicker(rid, addSelectTimeBtn);
            } else if (rid == R.id.add_stoptime_btn) {
                showDateTimePicker(rid, addStopTimeBtn);
            } else if (rid == R.id.bottom_save_btn) {
                // Bottom save button, which is wired only in modify mode, so it always works on
                // the record passed in the intent. Checks run in this order: usage, frequency,
                // non-empty amount, numeric amount, amount range. The first failure shows its
                // toast and stops.
                Spinner dosageUnitsSpinner = (Spinner) findViewById(R.id.dosageUnitsSpinner);
                String amountTimeText = amountTimeEdittext.getText().toString().trim();
                String usedMethed = medicateCategoryTV.getText().toString().trim();
                String usedTimes = operatingFrequencyTV.getText().toString().trim();

                if (TextUtils.isEmpty(usedMethed)) {
                    UIHelper.showToast(MedicineOperateActivity.this, R.string.add_used_methed, Gravity.BOTTOM);
                } else if (TextUtils.isEmpty(usedTimes)) {
                    UIHelper.showToast(MedicineOperateActivity.this, R.string.add_used_times, Gravity.BOTTOM);
                } else if (amountTimeText.length() == 0) {
                    UIHelper.showToast(MedicineOperateActivity.this, R.string.add_input_units, Gravity.BOTTOM);
                } else {
                    double amount;
                    try {
                        amount = Double.parseDouble(amountTimeText);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.showToast(MedicineOperateActivity.this, R.string.add_check_amount_correct,
                                Gravity.BOTTOM);
                        return;
                    }
                    // Only zero and values above 1000 are rejected. For example, "0.5" and "1000"
                    // pass, "1000.1" fails, and "abc" already failed parsing above.
                    if (amount == 0 || amount > 1000) {
                        UIHelper.showToast(MedicineOperateActivity.this, R.string.add_check_amount,
                                Gravity.BOTTOM);
                        return;
                    }
                    // Every editable field is copied back into the shared record. The name and
                    // usage views could not be edited in this mode, so they keep their loaded
                    // text. editLocalDate, updateState and dateStr stamp when the edit was made.
                    currentModifyMedicine.usage = medicateCategoryTV.getText().toString();
                    currentModifyMedicine.frequency = operatingFrequencyTV.getText().toString();
                    currentModifyMedicine.amount = amountTimeText;
                    currentModifyMedicine.units = dosageUnitsSpinner.getSelectedItem().toString();
                    currentModifyMedicine.beginEatDate = addSelectTimeBtn.getText().toString();
                    currentModifyMedicine.stopEatDate = addStopTimeBtn.getText().toString();
                    currentModifyMedicine.editLocalDate = System.currentTimeMillis();
                    currentModifyMedicine.updateState = 10;

                    String dateStr = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
                    currentModifyMedicine.dateStr = dateStr;

                    // The local store is written before any network call, so the edit is kept even
                    // when the user is logged out or the upload fails. A successful reply then
                    // updates the stored sync state in RequestComplete.
                    MyMedicine.updateMyMedicine(MedicineOperateActivity.this, currentModifyMedicine);
                    if (LoginUtil.checkIsLogin(MedicineOperateActivity.this)) {
                        showProgressDialog(false);
                        WebApi.postUpdateSimpleData(currentModifyMedicine, MedicineOperateActivity.this,
                                UPDATE_DATA_UPDATE);
                    } else {
                        MedicineOperateActivity.this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                                com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    }
                }
            } else if ((rid == R.id.bottom_delete_btn) || (rid == R.id.bottom_stopeat_btn)) {
                // For a history entry, the stop button reads "start taking" and re-saves the form
                // as a current medicine through changeMedicien without asking first. Delete, and
                // stop on a current entry, need confirmation first.
                if (isHistory && rid == R.id.bottom_stopeat_btn) {
                    // 历史药物开始服药
                    changeMedicien();
                } else {
                    // 提示 确定是否删除还是停止用药
                    showCheckDialog(rid);
                }
            }
        }
    }

    /**
     * Opens the date dialog on the date currently shown in tv, parsed as "yyyy-MM-dd". rid tells
     * the OK handler which rule to apply: a start date may not be later than now, and a stop date
     * may not be earlier than the start date shown on screen.
     */
    private void showDateTimePicker(final int rid, final TextView tv) {
        Date date = DateUtilBase.dateFromString(tv.getText().toString().trim(), "yyyy-MM-dd");

        new MyDialog(this).setTitle(R.string.select_date_title).setIcon(R.drawable.dialog_title_icon)
                .setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                }).setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
                    @Override
                    @SuppressLint("SimpleDateFormat")
                    public void onClick(View v) {
                        WheelView wv_year = (WheelView) v.findViewById(R.id.year);
                        WheelView wv_month = (WheelView) v.findViewById(R.id.month);
                        WheelView wv_day = (WheelView) v.findViewById(R.id.day);

                        String parten = "00";
                        DecimalFormat decimal = new DecimalFormat(parten);
                        // The wheels hold zero-based offsets: year from 1900, month and day from
                        // 1, padded to two digits. For example, offsets 124, 2 and 8 give
                        // "2024-03-09".
                        String text = (wv_year.getCurrentItem() + 1900) + "-"
                                + decimal.format(wv_month.getCurrentItem() + 1) + "-"
                                + decimal.format(wv_day.getCurrentItem() + 1);
                        Date date = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
                        if (rid == R.id.add_selecttime_btn) {
                            // 开始服药日期不能晚于今天
                            Date curDate = new Date(System.currentTimeMillis());
                            // The picked date is midnight of that day and is compared with the
                            // current moment, so today passes and only dates from tomorrow on are
                            // refused.
                            if (date.after(curDate)) {
                                UIHelper.showToast(MedicineOperateActivity.this, R.string.select_begin_date_after_msg,
                                        Gravity.BOTTOM);
                                return;
                            }
                        } else {
                            // The stop date is checked against the start date as currently shown
                            // on screen, not the stored record, so a start date changed in this
                            // session is taken into account.
                            String strDate = addSelectTimeBtn.getText().toString();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date curDate = null;
                            try {
                                curDate = sdf.parse(strDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // before() is strict, so a stop date on the same day as the start date
                            // is allowed.
                            if (date.before(curDate)) {
                                UIHelper.showToast(MedicineOperateActivity.this, R.string.select_stop_date_after_eat,
                                        Gravity.BOTTOM);
                                return;
                            }
                        }
                        // The text view is updated only when the checks pass. Its text is what the
                        // save paths later read back as the date.
                        tv.setText(text);
                    }
                }).create(null).show();
    }

    /**
     * Builds a new adapter and bottom pop-up each time the usage field is tapped, so the field
     * always shows the current LocalListData.medicateCategory() list. Rows are recycled through a
     * ViewHolder kept in the view's tag.
     */
    private void initMedicateCategoryPop() {
        adapterMedicateCategory = new CommonObjectAdapter(LocalListData.medicateCategory());
        adapterMedicateCategory.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
            @Override
            public View getItemView(List<Object> data, int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                ListViewItem item = (ListViewItem) data.get(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_listview_popup_window_textview, null);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView
                            .findViewById(R.id.item_listview_popup_window_textview_name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Row 0 is drawn grey and row 3 red. In the click handler below, 0 is not handled
                // and 3 closes the pop-up without choosing.
                if (position == 0) {
                    holder.textView.setTextColor(getResources().getColor(R.color.color_gray_me));
                }
                if (position == 3) {
                    holder.textView.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));
                }
                holder.textView.setText(item.getTitle());
                return convertView;
            }

            class ViewHolder {
                TextView textView;
            }
        });

        medicateCategoryPop = new CommonPopWindowBottom(MedicineOperateActivity.this);
        medicateCategoryPop.setCommonObjectAdapter(adapterMedicateCategory);
        medicateCategoryPop.setCommonPopWindowCallBack(new CommonPopWindowBottom.ICommonPopWindowCallBack() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onCommonPopWindowItemClick(int index) {
                // Index 1 sets "口服" (oral) and index 2 sets "皮下注射" (subcutaneous injection). Index
                // 3 closes the pop-up without changing the field, and any other index, 0 included,
                // leaves it open.
                switch (index) {
                case 1:// 口服
                    medicateCategoryTV.setText("口服");
                    medicateCategoryPop.close();
                    break;
                case 2:// 皮下注射
                    medicateCategoryTV.setText("皮下注射");
                    medicateCategoryPop.close();
                    break;
                case 3:// 取消
                    medicateCategoryPop.close();
                    break;
                }
            }
        });
    }

    /**
     * Same pattern as the usage pop-up, but for the LocalListData.operatingFrequency() list. Row 0
     * is grey and row 4 is the red close entry.
     */
    private void initOperatingFrequencyPop() {
        adapterOperatingFrequency = new CommonObjectAdapter(LocalListData.operatingFrequency());
        adapterOperatingFrequency.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
            @Override
            public View getItemView(List<Object> data, int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                ListViewItem item = (ListViewItem) data.get(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_listview_popup_window_textview, null);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView
                            .findViewById(R.id.item_listview_popup_window_textview_name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (position == 0) {
                    holder.textView.setTextColor(getResources().getColor(R.color.color_gray_me));
                }
                if (position == 4) {
                    holder.textView.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_red));
                }
                holder.textView.setText(item.getTitle());
                return convertView;
            }

            class ViewHolder {
                TextView textView;
            }
        });

        operatingFrequencyPop = new CommonPopWindowBottom(MedicineOperateActivity.this);
        operatingFrequencyPop.setCommonObjectAdapter(adapterOperatingFrequency);
        operatingFrequencyPop.setCommonPopWindowCallBack(new CommonPopWindowBottom.ICommonPopWindowCallBack() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onCommonPopWindowItemClick(int index) {
                // Indices 1 to 3 set once, twice and three times daily. Index 4 only closes the
                // pop-up, and index 0 does nothing.
                switch (index) {
                case 1:
                    operatingFrequencyTV.setText("每日一次");
                    operatingFrequencyPop.close();
                    break;
                case 2:
                    operatingFrequencyTV.setText("每日二次");
                    operatingFrequencyPop.close();
                    break;
                case 3:
                    operatingFrequencyTV.setText("每日三次");
                    operatingFrequencyPop.close();
                    break;
                case 4:
                    operatingFrequencyPop.close();
                    break;
                }
            }
        });
    }

    /**
     * Asks for confirmation before deleting or stopping. The message is chosen by rid, and the
     * same rid goes to OnPositiveClickListener, which runs the matching action. Cancel has no
     * listener, so declining only dismisses the dialog.
     */
    private void showCheckDialog(final int rid) {
        MyDialog dialog = new MyDialog(this).setTitle(R.string.app_toast_title).setIcon(R.drawable.dialog_title_icon);
        if (rid == R.id.bottom_delete_btn) {
            dialog.setMessage(R.string.delete_medicine_msg);
        } else if (rid == R.id.bottom_stopeat_btn) {
            dialog.setMessage(R.string.stop_eat_msg);
        }
        dialog.setPositiveButton(com.selritia.device.R.string.ok, new OnPositiveClickListener(rid));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.create(null).show();
    }

    /**
     * Holds the id of the button that opened the confirmation, so one listener class can serve
     * both the delete and the stop dialogs.
     */
    private class OnPositiveClickListener implements View.OnClickListener {
        private int rid;

        public OnPositiveClickListener(int rid) {
            this.rid = rid;
        }

        @Override
        public void onClick(View v) {
            if (rid == R.id.bottom_delete_btn) {
                // 删除单独的药物
                deleteMedicine();
            } else if (rid == R.id.bottom_stopeat_btn) {
                // 开始停药
                stopMedicine(v);
            }
        }

        /**
         * Marks the loaded medicine as stopped. The stop date becomes today rather than a date
         * chosen here, and the record is saved locally, then uploaded to the stop endpoint if the
         * user is logged in.
         */
        private void stopMedicine(View v) {
            WheelView wv_year = (WheelView) v.findViewById(R.id.year);
            WheelView wv_month = (WheelView) v.findViewById(R.id.month);
            WheelView wv_day = (WheelView) v.findViewById(R.id.day);

            String parten = "00";
            DecimalFormat decimal = new DecimalFormat(parten);
            String text = (wv_year.getCurrentItem() + 1900) + "-" + decimal.format(wv_month.getCurrentItem() + 1) + "-"
                    + decimal.format(wv_day.getCurrentItem() + 1);
            Date stopDate = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
            Date beginDate = DateUtilBase.dateFromString(currentModifyMedicine.beginEatDate, "yyyy-MM-dd");
            if (isHistory && stopDate.before(beginDate)) {
                UIHelper.showToast(MedicineOperateActivity.this, R.string.select_stop_date_after_eat, Gravity.BOTTOM);
                return;
            }

            // A new SimpleDateFormat is built on each call. Its "yyyy-MM-dd" output matches the
            // pattern used everywhere else for stopEatDate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf.format(new Date());

            currentModifyMedicine.editLocalDate = System.currentTimeMillis();
            currentModifyMedicine.eatState = 13;
            currentModifyMedicine.updateState = 10;
            currentModifyMedicine.stopEatDate = dateStr;

            MyMedicine.updateMyMedicine(MedicineOperateActivity.this, currentModifyMedicine);
            if (LoginUtil.checkIsLogin(MedicineOperateActivity.this)) {
                // The body wraps one record in a "myMedicines" array. Both "id" and "mid" carry
                // timeFlag, and numbers are turned into strings with + "". If building the JSON
                // throws, content keeps its empty value, and that value is what gets posted.
                String content = "";
                try {
                    JSONObject jo = new JSONObject();
                    JSONArray ja = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("id", currentModifyMedicine.timeFlag + "");
                    jsonObj.put("drugid", drugid);
                    jsonObj.put("uid", currentModifyMedicine.uid);
                    jsonObj.put("mid", currentModifyMedicine.timeFlag + "");
                    jsonObj.put("name", currentModifyMedicine.name);
                    jsonObj.put("usage", currentModifyMedicine.usage);
                    jsonObj.put("frequency", currentModifyMedicine.frequency);
                    jsonObj.put("amount", currentModifyMedicine.amount);
                    jsonObj.put("units", currentModifyMedicine.units);
                    jsonObj.put("beginEatDate", currentModifyMedicine.beginEatDate);
                    jsonObj.put("eatState", currentModifyMedicine.eatState + "");
                    jsonObj.put("editLocalDate", currentModifyMedicine.editLocalDate + "");
                    jsonObj.put("timeFlag", currentModifyMedicine.timeFlag + "");
                    jsonObj.put("stopEatDate", currentModifyMedicine.stopEatDate);
                    jsonObj.put("dateStr", currentModifyMedicine.dateStr);
                    jsonObj.put("updateState", currentModifyMedicine.updateState + "");
                    ja.put(0, jsonObj);
                    jo.put("myMedicines", ja);
                    content = jo.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The UPDATE tag sends the stop endpoint's reply through the add/update branch of
                // RequestComplete, which reads "timeFlag" from the returned JSON object.
                showProgressDialog(false);
                WebApi.postDataReturnJson(Setting.getMedicineStop(), content, MedicineOperateActivity.this,
                        UPDATE_DATA_UPDATE);
            } else {
                MedicineOperateActivity.this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
            }
        }

        /**
         * Deletion is done by the server. The local row is removed only in RequestComplete, once
         * the reply code is 1, using the timeFlag the server returns. A logged-out user is sent to
         * AccountActivity instead, and this screen stays open.
         */
        private void deleteMedicine() {
            MyMedicine.checkMedicineByName(MedicineOperateActivity.this, currentModifyMedicine.name);
            if (LoginUtil.checkIsLogin(MedicineOperateActivity.this)) {
                String content = "";
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("uid", currentModifyMedicine.uid);
                    jsonObj.put("id", drugid);
                    jsonObj.put("timeFlag", "" + currentModifyMedicine.timeFlag);
                    // Unlike the stop payload, this one is a single flat object whose "id" is the
                    // drugid extra, with timeFlag sent separately.
                    jsonObj.put("deleteState", "10");
                    jsonObj.put("stopEatDate", currentModifyMedicine.stopEatDate);
                    content = jsonObj.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showProgressDialog(false);
                WebApi.postDataReturnJson(Setting.getMedicineDelete(), content, MedicineOperateActivity.this,
                        UPDATE_DATA_DELETE);
            } else {
                Intent intent = new Intent(MedicineOperateActivity.this, AccountActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * InputMethodManager.isActive() without arguments is true while any view is the input method's
     * target. The name field's window token is used only to find the window to hide the keyboard
     * from.
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        input_medicine_name = (EditText) findViewById(R.id.input_medicine_name);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(input_medicine_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Same as closeInputMethod but uses the amount field's token. Both are called together, and
     * since the fields share one window, either token would normally do.
     */
    private void closeInputMethod2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(amountTimeEdittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void RequestComplete(Object object, Object data) {
        if (object.equals(UPDATE_DATA_ADD) || object.equals(UPDATE_DATA_UPDATE)) {
            JsonResult result = (JsonResult) data;
            // A null result posts no message, so nothing in this method hides the progress dialog
            // in that case.
            if (result != null) {
                int code = result.code;
                Message msg = new Message();
                if (code == CODE_UPDATE_SUCCESS) {
                    try {
                        // After a successful add or update, the server echoes the record's
                        // timeFlag. It is used to mark the local row as synced, and the row count
                        // is only logged. A missing or malformed value is logged and still treated
                        // as success.
                        long timeFlag = ((JSONObject) result.data).getLong("timeFlag");
                        LogUtilBase.LogD("medicineFlag", String.valueOf(MyMedicine.updateMyMedicineSimpleState(this,
                                timeFlag)));
                    } catch (Exception e) {
                        LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
                    }
                    msg.what = MSG_UPDATE_SUCCESS;
                } else {
                    msg.what = MSG_UPDATE_FAIL;
                }
                msg.arg1 = code;
                handler.sendMessage(msg);
            }
        } else if (object.equals(UPDATE_DATA_DELETE)) {
            JsonResult result = (JsonResult) data;
            int code = result.code;
            Message msg = new Message();
            if (code == CODE_UPDATE_SUCCESS) {
                // For deletes, result.data is turned into a long timeFlag through its string form,
                // and the matching local row is removed. The count removed is only logged.
                long timeFlag = UtilityBase.parseLong(String.valueOf(result.data));
                LogUtilBase.LogD("delete medicine", String.valueOf(MyMedicine.deleteMyMedicine(this, timeFlag)));
                msg.what = MSG_UPDATE_SUCCESS;
            } else {
                msg.what = MSG_UPDATE_FAIL;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Instance constants read by handler's switch. 10 and 11 differ from MSG_MODIFY_CONTENT (100),
     * so the three cases cannot collide.
     */
    public final int MSG_UPDATE_SUCCESS = 10;
    public final int MSG_UPDATE_FAIL = 11;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_SUCCESS:
                hideProgressDialog(false, false);
                UIHelper.showToast(MedicineOperateActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
                break;
            case MSG_UPDATE_FAIL:
                hideProgressDialog(false, false);
                UIHelper.showToast(MedicineOperateActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
                break;
            // Fills the form from a picked medicine: name from obj[0], and id from obj[2] as an
            // integer into currentMedicineId, which changeMedicien later copies into mid. obj[1],
            // the usage, only picks a default unit.
            case MSG_MODIFY_CONTENT:
                String[] obj = (String[]) msg.obj;
                if (obj != null && obj.length > 0) {
                    String name = obj[0];
                    String usage = obj[1];
                    currentMedicineId = Integer.valueOf(obj[2]);
                    input_medicine_name.setText(name);

                    String[] categorysArray = getResources().getStringArray(R.array.add_medicine_category);
                    Spinner dosageUnitsSpinner = (Spinner) findViewById(R.id.dosageUnitsSpinner);
                    // Matches the usage against the first two category strings. The first selects
                    // unit position 0 and the second unit position 3. Any other usage leaves the
                    // unit unchanged.
                    if (usage.equals(categorysArray[0])) {
                        // 口服
                        dosageUnitsSpinner.setSelection(0);
                    } else if (usage.equals(categorysArray[1])) {
                        // 皮下注射
                        dosageUnitsSpinner.setSelection(3);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void RequestError(Object object, int errorId, String errorMessage) {
        if (object.equals(UPDATE_DATA_ADD) || object.equals(UPDATE_DATA_UPDATE) || object.equals(UPDATE_DATA_DELETE)) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_FAIL;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onTopbarLeftButtonSelected() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    private MyMedicine currentModifyMedicine = null;
    private boolean isHistory;
    private boolean isAdd;
    private String drugid;
    private boolean currentModifyState = false;// false 表示为增加，true 表示为修改
    /**
     * Stays -1 unless a MSG_MODIFY_CONTENT message supplied an id, and changeMedicien stores it as
     * mid.
     */
    private int currentMedicineId = -1;

    /**
     * Saves the form as a current (not stopped) medicine. It is used by the top bar outside
     * history mode, and by the stop button on a history entry to restart it. After checking the
     * fields, it updates the local row with the same name or inserts a new one, then uploads under
     * the ADD tag if the user is logged in.
     */
    private void changeMedicien() {
        EditText amountTimeEdittext = (EditText) findViewById(R.id.amountTimeEdittext);
        Spinner dosageUnitsSpinner = (Spinner) findViewById(R.id.dosageUnitsSpinner);
        String medicineText = input_medicine_name.getText().toString().trim();
        String amountTimeText = amountTimeEdittext.getText().toString().trim();
        String usedMethed = medicateCategoryTV.getText().toString().trim();
        String usedTimes = operatingFrequencyTV.getText().toString().trim();

        if (medicineText.length() == 0) {
            UIHelper.showToast(MedicineOperateActivity.this, R.string.add_search_hint, Gravity.BOTTOM);
        } else if (medicineText.length() > 30) {
            UIHelper.showToast(MedicineOperateActivity.this, R.string.add_search_check_msg, Gravity.BOTTOM);
        } else if (TextUtils.isEmpty(usedMethed)) {
            UIHelper.showToast(MedicineOperateActivity.this, R.string.add_used_methed, Gravity.BOTTOM);
        } else if (TextUtils.isEmpty(usedTimes)) {
            UIHelper.showToast(MedicineOperateActivity.this, R.string.add_used_times, Gravity.BOTTOM);
        } else if (amountTimeText.length() == 0) {
            UIHelper.showToast(MedicineOperateActivity.this, R.string.add_input_units, Gravity.BOTTOM);
        } else {
            double amount = 0;
            try {
                amount = Double.parseDouble(amountTimeText);
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.showToast(MedicineOperateActivity.this, R.string.add_check_amount_correct, Gravity.BOTTOM);
                return;
            }
            if (amount == 0 || amount > 1000) {
                UIHelper.showToast(MedicineOperateActivity.this, R.string.add_check_amount, Gravity.BOTTOM);
                return;
            }
            boolean needUpdate = false;
            // Looks up an existing local record by exact name. If one is found, its timeFlag is
            // reused, so the save overwrites that row instead of creating a duplicate.
            MyMedicine myMedicine = MyMedicine.checkMedicineByName(MedicineOperateActivity.this, medicineText);
            if (myMedicine != null) {
                needUpdate = true;
            }

            // A new MyMedicine is built from the form rather than editing currentModifyMedicine.
            // uid comes from the login state, and drugid from the intent, which is null when
            // adding.
            MyMedicine medicine = new MyMedicine();
            medicine.uid = LoginUtil.getLoginUid(MedicineOperateActivity.this);
            medicine.mid = currentMedicineId;
            medicine.name = medicineText;
            medicine.usage = medicateCategoryTV.getText().toString();
            medicine.frequency = operatingFrequencyTV.getText().toString();
            medicine.amount = amountTimeText;
            medicine.units = dosageUnitsSpinner.getSelectedItem().toString();
            medicine.beginEatDate = addSelectTimeBtn.getText().toString().trim();
            medicine.editLocalDate = System.currentTimeMillis();
            medicine.eatState = 12;
            medicine.updateState = 11;
            medicine.drugid = drugid;

            medicine.stopEatDate = addStopTimeBtn.getText().toString().trim();
            Date date = new Date(System.currentTimeMillis());
            String dateStr = DateUtilBase.stringFromDate(date, "yyyy-MM-dd");
            medicine.dateStr = dateStr;

            // timeFlag identifies the record locally and on the server. A new entry gets the
            // current time in milliseconds, so two entries saved in the same millisecond would
            // share it.
            if (needUpdate) {
                medicine.timeFlag = myMedicine.timeFlag;
                MyMedicine.updateMyMedicine(MedicineOperateActivity.this, medicine);
            } else {
                medicine.timeFlag = System.currentTimeMillis();
                MyMedicine.insertMyMedicine(MedicineOperateActivity.this, medicine);
            }
            closeInputMethod();
            closeInputMethod2();
            // The keyboard is already hidden above, so the progress dialog or the closing screen
            // is not covered. Logged-out users only get the local save.
            if (LoginUtil.checkIsLogin(MedicineOperateActivity.this)) {
                MedicineOperateActivity.this.showProgressDialog(false);
                WebApi.postUpdateSimpleData(medicine, MedicineOperateActivity.this, UPDATE_DATA_ADD);
            } else {
                MedicineOperateActivity.this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
            }
        }
    }

    @Override
    public void onTopbarRightTextViewSelected() {
        if (isHistory) {
            upStop();
        } else {
            changeMedicien();
        }
    }

    /**
     * Saves a history entry as stopped, using the stop date from the form instead of today. The
     * stop date is checked against the stored start date first, then the form is checked, the
     * record is updated and saved locally, and it is uploaded to the stop endpoint with the same
     * JSON shape as stopMedicine.
     */
    private void upStop() {
        String text = addStopTimeBtn.getText().toString().trim();
        Date stopDate = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
        Date beginDate = DateUtilBase.dateFromString(currentModifyMedicine.beginEatDate, "yyyy-MM-dd");
        // before() is strict, so a stop date on the start day passes. For example, start
        // "2024-03-09" with stop "2024-03-08" is refused.
        if (isHistory && stopDate.before(beginDate)) {
            UIHelper.showToast(MedicineOperateActivity.this, R.string.select_stop_date_after_eat, Gravity.BOTTOM);
            return;
        }

        String dateStr = text;
        String amountTimeText = amountTimeEdittext.getText().toString().trim();
        String usedMethed = medicateCategoryTV.getText().toString().trim();
        String usedTimes = operatingFrequencyTV.getText().toString().trim();
        String startTime = addSelectTimeBtn.getText().toString().trim();

        if (TextUtils.isEmpty(usedMethed)) {
            UIHelper.showToast(MedicineOperateActivity.this, R.string.add_used_methed, Gravity.BOTTOM);
        } else if (TextUtils.isEmpty(usedTimes)) {
            UIHelper.showToast(MedicineOperateActivity.this, R.string.add_used_times, Gravity.BOTTOM);
        } else if (amountTimeText.length() == 0) {
            UIHelper.showToast(MedicineOperateActivity.this, R.string.add_input_units, Gravity.BOTTOM);
        } else {
            double amount = 0;
            try {
                amount = Double.parseDouble(amountTimeText);
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.showToast(MedicineOperateActivity.this, R.string.add_check_amount_correct, Gravity.BOTTOM);
                return;
            }
            if (amount == 0 || amount > 1000) {
                UIHelper.showToast(MedicineOperateActivity.this, R.string.add_check_amount, Gravity.BOTTOM);
                return;
            }
            // Copies the edited dates, usage, frequency and amount into the shared record. units
            // and dateStr are not taken from the form here, so they keep their loaded values.
            currentModifyMedicine.beginEatDate = startTime;
            currentModifyMedicine.stopEatDate = text;
            currentModifyMedicine.usage = usedMethed;
            currentModifyMedicine.frequency = usedTimes;
            currentModifyMedicine.amount = amountTimeText;

            currentModifyMedicine.editLocalDate = System.currentTimeMillis();
            currentModifyMedicine.eatState = 13;
            currentModifyMedicine.updateState = 11;
            currentModifyMedicine.stopEatDate = dateStr;

            MyMedicine.updateMyMedicine(MedicineOperateActivity.this, currentModifyMedicine);

            // The request uses the UPDATE tag like stopMedicine, so a success reply marks the row
            // synced by the returned timeFlag and closes the screen through handler.
            if (LoginUtil.checkIsLogin(MedicineOperateActivity.this)) {
                String content = "";
                try {
                    JSONObject jo = new JSONObject();
                    JSONArray ja = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("id", currentModifyMedicine.timeFlag + "");
                    jsonObj.put("drugid", drugid);
                    jsonObj.put("uid", currentModifyMedicine.uid);
                    jsonObj.put("mid", currentModifyMedicine.timeFlag + "");
                    jsonObj.put("name", currentModifyMedicine.name);
                    jsonObj.put("usage", currentModifyMedicine.usage);
                    jsonObj.put("frequency", currentModifyMedicine.frequency);
                    jsonObj.put("amount", currentModifyMedicine.amount);
                    jsonObj.put("units", currentModifyMedicine.units);
                    jsonObj.put("beginEatDate", currentModifyMedicine.beginEatDate);
                    jsonObj.put("eatState", currentModifyMedicine.eatState + "");
                    jsonObj.put("editLocalDate", currentModifyMedicine.editLocalDate + "");
                    jsonObj.put("timeFlag", currentModifyMedicine.timeFlag + "");
                    jsonObj.put("stopEatDate", currentModifyMedicine.stopEatDate);
                    jsonObj.put("dateStr", currentModifyMedicine.dateStr);
                    jsonObj.put("updateState", currentModifyMedicine.updateState + "");
                    ja.put(0, jsonObj);
                    jo.put("myMedicines", ja);

                    content = jo.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MedicineOperateActivity.this.showProgressDialog(false);
                WebApi.postDataReturnJson(Setting.getMedicineStop(), content, MedicineOperateActivity.this,
                        UPDATE_DATA_UPDATE);
            } else {
                MedicineOperateActivity.this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
            }
        }
    }
}
