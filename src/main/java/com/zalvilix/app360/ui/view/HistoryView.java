/*
 * Builds the medical-history section of a record screen: yes/no radio pairs for usual disease,
 * allergy, trauma and operation history, a usual-health spinner, three choice buttons and two
 * description fields. init fills the widgets from the stored LoginInfo and then registers this
 * view as the listener for the radios, buttons and spinner. Each callback fetches the current
 * MyRecord from AccountInfoActivity.getInstance() and writes the user's choice into it. The choice
 * buttons open MyDialog pickers whose OK handlers copy the class-wide static index lists into the
 * record. The refresh methods then turn the stored indexes into a short comma-joined label.
 */
package com.zalvilix.app360.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zalvilix.app360.AccountInfoActivity;
import com.zalvilix.app360.MyRecordActivity;
import com.zalvilix.app360.adapter.AnaphylactogenAdapter;
import com.zalvilix.app360.adapter.RecordGridAdapter;
import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.data.net.MyRecord;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户档案视图
 */
public class HistoryView extends LinearLayout
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{
  /**
   * These two values are passed as the last argument when an AnaphylactogenAdapter is built in
   * onClick: 2 for the allergen picker and 1 for the clinical-manifestation picker.
   */
  public static final int ANAPHYLACTOGEN_CLICK_TYPE = 2;
  public static final int CLINICAL_MANIFESTATION_CLICK_TYPE = 1;
  public static final int POP_VIEW_CANCER = 5;
  public static final int POP_VIEW_CORONARYARTERY = 4;
  public static final int POP_VIEW_DEPRESSION = 11;
  public static final int POP_VIEW_DIABETES = 3;
  public static final int POP_VIEW_DISEASE = 1;
  public static final int POP_VIEW_DYSLIPIDEMIA = 8;
  public static final int POP_VIEW_GOUTY = 9;
  public static final int POP_VIEW_GYNECOLOGICALTUMOR = 6;
  public static final int POP_VIEW_HEPATITIS = 10;
  public static final int POP_VIEW_HYPERTENSION = 2;
  public static final int POP_VIEW_STROKE = 7;
  /**
   * The name arrays are static and are reloaded from string-array resources by every init call, so
   * all instances share the arrays loaded last. The refresh methods map a stored index n to the
   * entry at position n of the matching array.
   */
  public static String[] alimentaryTract;
  public static String[] anaphylactogenType;
  public static String[] body;
  public static String[] clinicalManifestation;
  public static String[] dailyAllergen;
  public static String[] diseaseStr;
  public static String[] drugAllergen;
  public static String[] foodAllergen;
  public static String[] microbialAllergen;
  public static int popViewType;
  public static String[] physicalAllergen;
  public static String[] plantsAllergen;
  public static String[] respiratoryTract;
  public static String[] skin;
  /**
   * Class-wide selection buffers. onClick replaces them with empty lists before a picker opens,
   * and the OK handlers copy them into the record in a fixed order: tmpIndex, then tmpOneIndex,
   * tmpTwoIndex and onward. Nothing in this class adds entries to them.
   */
  public static ArrayList<Integer> tmpFiveIndex;
  public static ArrayList<Integer> tmpFourIndex;
  public static ArrayList<Integer> tmpIndex;
  public static ArrayList<Integer> tmpOneIndex;
  public static ArrayList<Integer> tmpThereIndex;
  public static ArrayList<Integer> tmpTwoIndex;
  /**
   * The context cast to Activity. It is used for resources, dialogs, adapters and LoginUtil.
   */
  private Activity mActivity;
  public Button allergyButton;
  public RelativeLayout allergyLayout;
  public View allergyLine;
  private RadioButton allergyNoRadionButton;
  private RadioButton allergyYesRadionButton;
  public Button clinicalManifestationButton;
  /**
   * A snapshot of the stored login data taken once in init. The yes handlers for trauma and
   * operation history restore their description text from it, not from the record.
   */
  LoginInfo loginInfo;
  /**
   * Refetched from AccountInfoActivity.getInstance() at the start of every callback, so each
   * change lands in the record that activity holds at that moment.
   */
  MyRecord myRecord;
  public EditText operationHistoryDescriptionEditText;
  public RelativeLayout operationHistoryLayout;
  private RadioButton operationHistoryNoRadionButton;
  private RadioButton operationHistoryYesRadionButton;
  public EditText traumaHistoryDescriptionEditText;
  public RelativeLayout traumaHistoryLayout;
  public View traumaHistoryLine;
  private RadioButton traumaHistoryNoRadionButton;
  private RadioButton traumaHistoryYesRadionButton;
  private RadioButton usuallyDiseaseNoRadionButton;
  private RadioButton usuallyDiseaseYesRadionButton;
  public Button usuallyHealthButton;
  public RelativeLayout usuallyHealthLayout;
  public View usuallyHealthLine;
  private Spinner usuallyHealthSpinner;

  /**
   * The context must be an Activity, because the cast in the next lines throws ClassCastException
   * for any other Context.
   */
  public HistoryView(Context context)
  {
    super(context);
    this.mActivity = ((Activity)context);
    // Inflating with attachToRoot set to true makes the layout's views children of this
    // LinearLayout. That is why init can find them with findViewById, so init must run after this
    // call.
    LayoutInflater.from(context).inflate(R.layout.history_view, this, true);
    init();
  }

  /**
   * Used when the view is declared in XML. It does the same work as the single-argument
   * constructor, with the attributes passed to LinearLayout.
   */
  public HistoryView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.mActivity = ((Activity)context);
    LayoutInflater.from(context).inflate(R.layout.history_view, this, true);
    init();
  }

  /**
   * Loads the name arrays, finds every child view and sets the initial state from LoginInfo, and
   * only then attaches the change listeners. The yes/no fields of LoginInfo must not be null,
   * since equals is called on each of them.
   */
  private void init()
  {
    this.loginInfo = LoginUtil.getLoginInfo(this.mActivity);
    diseaseStr = getResources().getStringArray(R.array.record_usually_diseare);
    anaphylactogenType = getResources().getStringArray(R.array.anaphylactogen_type);
    foodAllergen = getResources().getStringArray(R.array.food_allergen);
    drugAllergen = getResources().getStringArray(R.array.drug_allergen);
    microbialAllergen = getResources().getStringArray(R.array.microbial_allergen);
    physicalAllergen = getResources().getStringArray(R.array.physical_allergen);
    plantsAllergen = getResources().getStringArray(R.array.plants_allergen);
    dailyAllergen = getResources().getStringArray(R.array.daily_allergen);
    clinicalManifestation = getResources().getStringArray(R.array.clinical_manifestation);
    body = getResources().getStringArray(R.array.body);
    respiratoryTract = getResources().getStringArray(R.array.respiratory_tract);
    alimentaryTract = getResources().getStringArray(R.array.alimentary_tract);
    skin = getResources().getStringArray(R.array.skin);
    this.usuallyHealthSpinner = ((Spinner)findViewById(R.id.usually_health_spinner));
    // The spinner entries come from a string-array resource and use a custom drop-down row layout.
    // The position chosen later is stored in the record as an int.
    ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this.mActivity, R.array.usually_health_spinner_content, android.R.layout.simple_spinner_item);
    spinnerAdapter.setDropDownViewResource(R.layout.medicine_spinner_dropdown);
    this.usuallyHealthSpinner.setAdapter(spinnerAdapter);
    // A non-empty usuallyHealth must be a decimal integer within the spinner's range.
    // Integer.valueOf throws NumberFormatException on other text, and the number is used directly
    // as the spinner position.
    if (!StringUtilBase.stringIsEmpty(this.loginInfo.usuallyHealth))
      this.usuallyHealthSpinner.setSelection(Integer.valueOf(this.loginInfo.usuallyHealth).intValue());
    this.usuallyHealthSpinner.setOnItemSelectedListener(this);
    this.usuallyHealthButton = ((Button)findViewById(R.id.usually_disease_button));
    this.usuallyHealthButton.setOnClickListener(this);
    this.allergyButton = ((Button)findViewById(R.id.allergy_button));
    this.allergyButton.setOnClickListener(this);
    this.clinicalManifestationButton = ((Button)findViewById(R.id.clinical_manifestation_button));
    this.clinicalManifestationButton.setOnClickListener(this);
    this.usuallyDiseaseYesRadionButton = ((RadioButton)findViewById(R.id.usually_disease_yes_radio_button));
    this.usuallyDiseaseNoRadionButton = ((RadioButton)findViewById(R.id.usually_disease_no_radio_button));
    this.allergyYesRadionButton = ((RadioButton)findViewById(R.id.allergy_yes_radio_button));
    this.allergyNoRadionButton = ((RadioButton)findViewById(R.id.allergy_no_radio_button));
    this.traumaHistoryYesRadionButton = ((RadioButton)findViewById(R.id.trauma_history_yes_radio_button));
    this.traumaHistoryNoRadionButton = ((RadioButton)findViewById(R.id.trauma_history_no_radio_button));
    this.operationHistoryYesRadionButton = ((RadioButton)findViewById(R.id.operation_history_yes_radio_button));
    this.operationHistoryNoRadionButton = ((RadioButton)findViewById(R.id.operation_history_no_radio_button));
    this.traumaHistoryDescriptionEditText = ((EditText)findViewById(R.id.trauma_history_description_edit_text));
    this.operationHistoryDescriptionEditText = ((EditText)findViewById(R.id.operation_history_description_edit_text));
    this.usuallyHealthLayout = ((RelativeLayout)findViewById(R.id.usually_health_layout));
    this.allergyLayout = ((RelativeLayout)findViewById(R.id.allergy_layout));
    this.traumaHistoryLayout = ((RelativeLayout)findViewById(R.id.trauma_history_layout));
    this.operationHistoryLayout = ((RelativeLayout)findViewById(R.id.operation_history_layout));
    this.usuallyHealthLine = findViewById(R.id.usually_health_line);
    this.allergyLine = findViewById(R.id.allergy_line);
    this.traumaHistoryLine = findViewById(R.id.trauma_history_line);
    // "1" checks yes and enables the disease button, and "0" checks no. Any other value leaves
    // both radios unchecked. In both of those cases the button is made unclickable and gets the
    // white background.
    if (this.loginInfo.isUsuallyDisease.equals("1"))
    {
      this.usuallyDiseaseYesRadionButton.setChecked(true);
      this.usuallyHealthButton.setClickable(true);
    }
    else if (this.loginInfo.isUsuallyDisease.equals("0"))
    {
      this.usuallyDiseaseNoRadionButton.setChecked(true);
      this.usuallyHealthButton.setClickable(false);
      this.usuallyHealthButton.setBackgroundResource(R.drawable.btn_white_down);
    }
    else
    {
      this.usuallyHealthButton.setClickable(false);
      this.usuallyHealthButton.setBackgroundResource(R.drawable.btn_white_down);
    }
    // The allergy answer controls two buttons at once: the allergen picker and the
    // clinical-manifestation picker. They are enabled or greyed out together.
    if (this.loginInfo.isAllergic.equals("1"))
    {
      this.allergyYesRadionButton.setChecked(true);
      this.allergyButton.setClickable(true);
      this.clinicalManifestationButton.setClickable(true);
    }
    else if (this.loginInfo.isAllergic.equals("0"))
    {
      this.allergyNoRadionButton.setChecked(true);
      this.allergyButton.setClickable(false);
      this.clinicalManifestationButton.setClickable(false);
      this.allergyButton.setBackgroundResource(R.drawable.btn_white_down);
      this.clinicalManifestationButton.setBackgroundResource(R.drawable.btn_white_down);
    }
    else
    {
      this.allergyButton.setClickable(false);
      this.clinicalManifestationButton.setClickable(false);
      this.allergyButton.setBackgroundResource(R.drawable.btn_white_down);
      this.clinicalManifestationButton.setBackgroundResource(R.drawable.btn_white_down);
    }
    // For trauma and operation history the answer enables or disables the description field. Only
    // "1" makes the field editable.
    if (this.loginInfo.isTraumaHistory.equals("1"))
    {
      this.traumaHistoryYesRadionButton.setChecked(true);
      this.traumaHistoryDescriptionEditText.setEnabled(true);
    }
    else if (this.loginInfo.isTraumaHistory.equals("0"))
    {
      this.traumaHistoryNoRadionButton.setChecked(true);
      this.traumaHistoryDescriptionEditText.setEnabled(false);
    }
    else
    {
      this.traumaHistoryDescriptionEditText.setEnabled(false);
    }
    if (this.loginInfo.isOperationHistory.equals("1"))
    {
      this.operationHistoryYesRadionButton.setChecked(true);
      this.operationHistoryDescriptionEditText.setEnabled(true);
    }
    else if (this.loginInfo.isOperationHistory.equals("0"))
    {
      this.operationHistoryNoRadionButton.setChecked(true);
      this.operationHistoryDescriptionEditText.setEnabled(false);
    }
    else
    {
      this.operationHistoryDescriptionEditText.setEnabled(false);
    }
    // A field whose whole text is the placeholder "null" is shown as empty; other text is kept.
    this.traumaHistoryDescriptionEditText.setText(stripNullPlaceholder(this.loginInfo.traumaHistoryDescription));
    this.operationHistoryDescriptionEditText.setText(stripNullPlaceholder(this.loginInfo.operationHistory));
    // The listeners are attached after the radios have been set from LoginInfo. The setChecked
    // calls above therefore do not reach onCheckedChanged, which would set
    // MyRecordActivity.isModify and update the record.
    this.usuallyDiseaseNoRadionButton.setOnCheckedChangeListener(this);
    this.usuallyDiseaseYesRadionButton.setOnCheckedChangeListener(this);
    this.allergyYesRadionButton.setOnCheckedChangeListener(this);
    this.allergyNoRadionButton.setOnCheckedChangeListener(this);
    this.traumaHistoryYesRadionButton.setOnCheckedChangeListener(this);
    this.traumaHistoryNoRadionButton.setOnCheckedChangeListener(this);
    this.operationHistoryYesRadionButton.setOnCheckedChangeListener(this);
    this.operationHistoryNoRadionButton.setOnCheckedChangeListener(this);
  }

  /**
   * Only text exactly equal to "null" becomes empty. A null argument is returned unchanged,
   * because "null".equals(null) is false.
   */
  private static String stripNullPlaceholder(String text)
  {
    return "null".equals(text) ? "" : text;
  }

  /**
   * Joins the names of the selected diseases, stopping after four entries.
   */
  public String refreshDisease(MyRecord record)
  {
    String result = "";
    int count = 0;
    // The inner loop matches the stored value against every array position. A value v inside the
    // array's range appends diseaseStr[v] once, and a negative or too-large value adds nothing.
    for (int i = 0; i < record.ususllyDiseaseType.size(); i++)
    {
      for (int j = 0; j < diseaseStr.length; j++)
      {
        if (record.ususllyDiseaseType.get(i).intValue() == j)
        {
          result = result + diseaseStr[j] + ",";
          count++;
          // The check comes right after each append, so the fourth name returns the label at once,
          // still ending with its comma.
          if (count > 3)
            return result;
        }
      }
    }
    // With exactly one name, replace removes every comma, which drops the trailing separator. For
    // example, types [3] give diseaseStr[3]. With two or three names the trailing comma stays.
    if (count == 1)
      result = result.replace(",", "");
    // With no matching index the label becomes the record_choose string.
    if (StringUtilBase.stringIsEmpty(result))
      result = this.mActivity.getString(R.string.record_choose);
    return result;
  }

  /**
   * Any check change marks the record as modified, unchecking included. Only the newly checked
   * button of a pair (isChecked true) updates widgets and record fields.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    MyRecordActivity.isModify = true;
    this.myRecord = AccountInfoActivity.getInstance().getMyRecord();
    if (isChecked)
      switch (buttonView.getId())
      {
      case R.id.usually_disease_yes_radio_button:
        this.usuallyHealthButton.setClickable(true);
        this.usuallyHealthButton.setBackgroundResource(R.drawable.btn_blue_selector);
        // Choosing yes re-enables the button and rebuilds its label from the record's stored
        // disease indexes, so earlier picks show again.
        this.usuallyHealthButton.setText(refreshDisease(this.myRecord));
        // parseInt of "1" and "0" gives the ints 1 and 0. These are the same values the trauma and
        // operation branches assign directly.
        this.myRecord.isUsuallyDisease = Integer.parseInt("1");
        break;
      case R.id.usually_disease_no_radio_button:
        this.usuallyHealthButton.setClickable(false);
        this.usuallyHealthButton.setBackgroundResource(R.drawable.btn_white_down);
        this.usuallyHealthButton.setText(R.string.record_choose);
        this.myRecord.isUsuallyDisease = Integer.parseInt("0");
        break;
      case R.id.allergy_yes_radio_button:
        this.allergyButton.setClickable(true);
        this.allergyButton.setBackgroundResource(R.drawable.btn_blue_selector);
        // Yes on allergy re-enables both pickers and rebuilds both labels from the lists already
        // stored in the record.
        this.allergyButton.setText(refreshAllergen(this.myRecord));
        this.clinicalManifestationButton.setClickable(true);
        this.clinicalManifestationButton.setBackgroundResource(R.drawable.btn_blue_selector);
        this.clinicalManifestationButton.setText(refreshClinicalManifestations(this.myRecord));
        this.myRecord.isAllergic = Integer.parseInt("1");
        break;
      // No resets the button labels to record_choose and sets isAllergic to 0. The allergen and
      // manifestation index lists stored in the record are not cleared.
      case R.id.allergy_no_radio_button:
        this.allergyButton.setClickable(false);
        this.allergyButton.setBackgroundResource(R.drawable.btn_white_down);
        this.allergyButton.setText(R.string.record_choose);
        this.clinicalManifestationButton.setClickable(false);
        this.clinicalManifestationButton.setBackgroundResource(R.drawable.btn_white_down);
        this.clinicalManifestationButton.setText(R.string.record_choose);
        this.myRecord.isAllergic = Integer.parseInt("0");
        break;
      case R.id.trauma_history_yes_radio_button:
        this.traumaHistoryDescriptionEditText.setEnabled(true);
        // The text restored here comes from the LoginInfo snapshot. Text typed before choosing no
        // was cleared and is not brought back.
        this.traumaHistoryDescriptionEditText.setText(stripNullPlaceholder(this.loginInfo.traumaHistoryDescription));
        this.myRecord.isTraumaHistory = 1;
        break;
      case R.id.trauma_history_no_radio_button:
        this.traumaHistoryDescriptionEditText.setEnabled(false);
        // Choosing no empties the field and sets a hint string, and the field stays disabled until
        // yes is chosen.
        this.traumaHistoryDescriptionEditText.setText("");
        this.traumaHistoryDescriptionEditText.setHint("请输入描述情况");
        this.myRecord.isTraumaHistory = 0;
        break;
      case R.id.operation_history_yes_radio_button:
        this.operationHistoryDescriptionEditText.setEnabled(true);
        this.operationHistoryDescriptionEditText.setText(stripNullPlaceholder(this.loginInfo.operationHistory));
        this.myRecord.isOperationHistory = 1;
        break;
      case R.id.operation_history_no_radio_button:
        this.operationHistoryDescriptionEditText.setEnabled(false);
        this.operationHistoryDescriptionEditText.setText("");
        this.operationHistoryDescriptionEditText.setHint("请输入描述情况");
        this.myRecord.isOperationHistory = 0;
        break;
      default:
        break;
      }
  }

  @Override
  public void onClick(View view)
  {
    // tmpIndex is replaced on every click, even for an unknown view id. A dialog still open from
    // an earlier click would then copy into its record from the new list.
    tmpIndex = new ArrayList<>();
    this.myRecord = AccountInfoActivity.getInstance().getMyRecord();
    switch (view.getId())
    {
    // Clicks from any other view only reset tmpIndex.
    default:
      return;
    case R.id.usually_disease_button:
      // The grid adapter gets the disease names and the record's current index list, so existing
      // picks are available to the dialog. The remaining setGridView arguments are passed as they
      // stand.
      RecordGridAdapter gridAdapter = new RecordGridAdapter(this.mActivity, diseaseStr, this.myRecord.ususllyDiseaseType);
      // Cancel has an empty handler, so dismissing leaves the record's disease list unchanged.
      new MyDialog(this.mActivity).setTitle(R.string.usually_toast_tips).setIcon(R.drawable.dialog_title_icon).setGridView(gridAdapter, null, 3, 4, 7).setNegativeButton(R.string.cancel, new View.OnClickListener()
      {
        @Override
        public void onClick(View arg0)
        {
        }
      }).setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener()
      {
        @Override
        public void onClick(View arg0)
        {
          // The record takes the tmpIndex list object itself, not a copy. Each new click points
          // tmpIndex at a fresh list, so later clicks do not change the stored one.
          HistoryView.this.myRecord.ususllyDiseaseType = HistoryView.tmpIndex;
          HistoryView.this.usuallyHealthButton.setText(HistoryView.this.refreshDisease(HistoryView.this.myRecord));
        }
      }).create(null).show();
      return;
    case R.id.allergy_button:
      // tmpIndex was reset above. These five cover the remaining allergen categories, so all six
      // buffers start empty.
      tmpOneIndex = new ArrayList<>();
      tmpTwoIndex = new ArrayList<>();
      tmpThereIndex = new ArrayList<>();
      tmpFourIndex = new ArrayList<>();
      tmpFiveIndex = new ArrayList<>();
      // The index lists and the name arrays are added in the same category order: food, drug,
      // microbial, physical, plants, daily. The OK handler relies on that order when it maps
      // tmpIndex through tmpFiveIndex back onto the categories.
      List<List<Integer>> allergyIndexList = new ArrayList<>();
      allergyIndexList.add(this.myRecord.recordAnaphylactogen.foodAllergen);
      allergyIndexList.add(this.myRecord.recordAnaphylactogen.drugAllergen);
      allergyIndexList.add(this.myRecord.recordAnaphylactogen.microbialAllergen);
      allergyIndexList.add(this.myRecord.recordAnaphylactogen.physicalAllergen);
      allergyIndexList.add(this.myRecord.recordAnaphylactogen.plantsAllergen);
      allergyIndexList.add(this.myRecord.recordAnaphylactogen.dailyAllergen);
      List<String[]> allergyContentList = new ArrayList<>();
      allergyContentList.add(foodAllergen);
      allergyContentList.add(drugAllergen);
      allergyContentList.add(microbialAllergen);
      allergyContentList.add(physicalAllergen);
      allergyContentList.add(plantsAllergen);
      allergyContentList.add(dailyAllergen);
      // The constant 2 matches ANAPHYLACTOGEN_CLICK_TYPE. The category titles come from the
      // anaphylactogenType array.
      AnaphylactogenAdapter allergyAdapter = new AnaphylactogenAdapter(this.mActivity, anaphylactogenType, allergyIndexList, allergyContentList, 2);
      MyDialog allergyDialog = new MyDialog(this.mActivity).setTitle(R.string.allergy_toast_tips).setIcon(R.drawable.dialog_title_icon).setListView(allergyAdapter, null).setNegativeButton(R.string.cancel, new View.OnClickListener()
      {
        @Override
        public void onClick(View arg0)
        {
        }
      }).setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener()
      {
        @Override
        public void onClick(View arg0)
        {
          // Each category gets a new ArrayList copied from its buffer, so the record holds lists
          // separate from the static buffers.
          HistoryView.this.myRecord.recordAnaphylactogen.foodAllergen = new ArrayList<>(HistoryView.tmpIndex);
          HistoryView.this.myRecord.recordAnaphylactogen.drugAllergen = new ArrayList<>(HistoryView.tmpOneIndex);
          HistoryView.this.myRecord.recordAnaphylactogen.microbialAllergen = new ArrayList<>(HistoryView.tmpTwoIndex);
          HistoryView.this.myRecord.recordAnaphylactogen.physicalAllergen = new ArrayList<>(HistoryView.tmpThereIndex);
          HistoryView.this.myRecord.recordAnaphylactogen.plantsAllergen = new ArrayList<>(HistoryView.tmpFourIndex);
          HistoryView.this.myRecord.recordAnaphylactogen.dailyAllergen = new ArrayList<>(HistoryView.tmpFiveIndex);
          HistoryView.this.allergyButton.setText(HistoryView.this.refreshAllergen(HistoryView.this.myRecord));
        }
      });
      // This dialog is created and then shown through showMyDialog, unlike the disease picker,
      // which chains create(null).show().
      allergyDialog.create(null);
      allergyDialog.showMyDialog();
      return;
    case R.id.clinical_manifestation_button:
      // Only four buffers are used here. tmpFourIndex and tmpFiveIndex keep whatever the last
      // allergen picker left in them.
      tmpOneIndex = new ArrayList<>();
      tmpTwoIndex = new ArrayList<>();
      tmpThereIndex = new ArrayList<>();
      // The name arrays and index lists are both in the order body, respiratory tract, alimentary
      // tract, skin. The OK handler maps tmpIndex through tmpThereIndex onto those four.
      List<String[]> manifestationContentList = new ArrayList<>();
      manifestationContentList.add(body);
      manifestationContentList.add(respiratoryTract);
      manifestationContentList.add(alimentaryTract);
      manifestationContentList.add(skin);
      List<List<Integer>> manifestationIndexList = new ArrayList<>();
      manifestationIndexList.add(this.myRecord.clinicalManifestation.body);
      manifestationIndexList.add(this.myRecord.clinicalManifestation.respiratoryTract);
      manifestationIndexList.add(this.myRecord.clinicalManifestation.alimentaryTract);
      manifestationIndexList.add(this.myRecord.clinicalManifestation.skin);
      // The constant 1 matches CLINICAL_MANIFESTATION_CLICK_TYPE. The section titles come from the
      // clinicalManifestation array.
      AnaphylactogenAdapter manifestationAdapter = new AnaphylactogenAdapter(this.mActivity, clinicalManifestation, manifestationIndexList, manifestationContentList, 1);
      MyDialog manifestationDialog = new MyDialog(this.mActivity).setTitle(R.string.clinical_manifestation_toast_tips).setIcon(R.drawable.dialog_title_icon).setListView(manifestationAdapter, null).setNegativeButton(R.string.cancel, new View.OnClickListener()
      {
        @Override
        public void onClick(View arg0)
        {
        }
      }).setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener()
      {
        @Override
        public void onClick(View arg0)
        {
          // Copies the four buffers into new lists on the record, then rebuilds the button label
          // from them.
          HistoryView.this.myRecord.clinicalManifestation.body = new ArrayList<>(HistoryView.tmpIndex);
          HistoryView.this.myRecord.clinicalManifestation.respiratoryTract = new ArrayList<>(HistoryView.tmpOneIndex);
          HistoryView.this.myRecord.clinicalManifestation.alimentaryTract = new ArrayList<>(HistoryView.tmpTwoIndex);
          HistoryView.this.myRecord.clinicalManifestation.skin = new ArrayList<>(HistoryView.tmpThereIndex);
          HistoryView.this.clinicalManifestationButton.setText(HistoryView.this.refreshClinicalManifestations(HistoryView.this.myRecord));
        }
      });
      manifestationDialog.create(null);
      manifestationDialog.showMyDialog();
      return;
    }
  }

  /**
   * Stores the chosen spinner position as the record's usuallyHealth. Unlike the radio handler,
   * this does not set MyRecordActivity.isModify.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    this.myRecord = AccountInfoActivity.getInstance().getMyRecord();
    // The position is written only when it differs from the stored value. Reselecting the same
    // entry leaves the record as it is.
    if (position != this.myRecord.usuallyHealth)
      this.myRecord.usuallyHealth = position;
  }

  /**
   * Clearing the selection is ignored, so the record keeps its last position.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }

  /**
   * Joins the names of the selected allergens of all categories, stopping after four entries.
   */
  public String refreshAllergen(MyRecord record)
  {
    String result = "";
    int count = 0;
    // One count is shared by all six category loops, so the four-name limit applies to the whole
    // label. For example, three food picks and two drug picks give the three food names and the
    // first drug name, returned as soon as count reaches 4.
    for (int i = 0; i < record.recordAnaphylactogen.foodAllergen.size(); i++)
    {
      for (int j = 0; j < foodAllergen.length; j++)
      {
        if (record.recordAnaphylactogen.foodAllergen.get(i).intValue() == j)
        {
          result = result + foodAllergen[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    // Each later category appends only while the count is still below four. A category whose
    // indexes fall outside its array adds nothing.
    for (int i = 0; i < record.recordAnaphylactogen.drugAllergen.size(); i++)
    {
      for (int j = 0; j < drugAllergen.length; j++)
      {
        if (record.recordAnaphylactogen.drugAllergen.get(i).intValue() == j)
        {
          result = result + drugAllergen[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    for (int i = 0; i < record.recordAnaphylactogen.microbialAllergen.size(); i++)
    {
      for (int j = 0; j < microbialAllergen.length; j++)
      {
        if (record.recordAnaphylactogen.microbialAllergen.get(i).intValue() == j)
        {
          result = result + microbialAllergen[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    for (int i = 0; i < record.recordAnaphylactogen.physicalAllergen.size(); i++)
    {
      for (int j = 0; j < physicalAllergen.length; j++)
      {
        if (record.recordAnaphylactogen.physicalAllergen.get(i).intValue() == j)
        {
          result = result + physicalAllergen[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    for (int i = 0; i < record.recordAnaphylactogen.plantsAllergen.size(); i++)
    {
      for (int j = 0; j < plantsAllergen.length; j++)
      {
        if (record.recordAnaphylactogen.plantsAllergen.get(i).intValue() == j)
        {
          result = result + plantsAllergen[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    for (int i = 0; i < record.recordAnaphylactogen.dailyAllergen.size(); i++)
    {
      for (int j = 0; j < dailyAllergen.length; j++)
      {
        if (record.recordAnaphylactogen.dailyAllergen.get(i).intValue() == j)
        {
          result = result + dailyAllergen[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    // The count==1 comma removal and the record_choose fallback work as in refreshDisease, but
    // over the total of all categories.
    if (count == 1)
      result = result.replace(",", "");
    if (StringUtilBase.stringIsEmpty(result))
      result = this.mActivity.getString(R.string.record_choose);
    return result;
  }

  /**
   * Joins the names of the selected clinical manifestations, stopping after four entries.
   */
  public String refreshClinicalManifestations(MyRecord record)
  {
    String result = "";
    int count = 0;
    // Walks body, respiratory tract, alimentary tract and skin in that order, with one shared
    // count. Earlier sections therefore take precedence when more than four manifestations are
    // stored.
    for (int i = 0; i < record.clinicalManifestation.body.size(); i++)
    {
      for (int j = 0; j < body.length; j++)
      {
        if (record.clinicalManifestation.body.get(i).intValue() == j)
        {
          result = result + body[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    for (int i = 0; i < record.clinicalManifestation.respiratoryTract.size(); i++)
    {
      for (int j = 0; j < respiratoryTract.length; j++)
      {
        if (record.clinicalManifestation.respiratoryTract.get(i).intValue() == j)
        {
          result = result + respiratoryTract[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    for (int i = 0; i < record.clinicalManifestation.alimentaryTract.size(); i++)
    {
      for (int j = 0; j < alimentaryTract.length; j++)
      {
        if (record.clinicalManifestation.alimentaryTract.get(i).intValue() == j)
        {
          result = result + alimentaryTract[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    for (int i = 0; i < record.clinicalManifestation.skin.size(); i++)
    {
      for (int j = 0; j < skin.length; j++)
      {
        if (record.clinicalManifestation.skin.get(i).intValue() == j)
        {
          result = result + skin[j] + ",";
          count++;
          if (count > 3)
            return result;
        }
      }
    }
    // A single name loses its trailing comma, and an empty result becomes the record_choose text.
    if (count == 1)
      result = result.replace(",", "");
    if (StringUtilBase.stringIsEmpty(result))
      result = this.mActivity.getString(R.string.record_choose);
    return result;
  }

}
