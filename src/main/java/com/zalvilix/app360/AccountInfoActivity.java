/*
 * Shows and edits a user's health profile in one scrolling form. The form is split into
 * collapsible sections for basic details, medical history, family history, lifestyle, lab values,
 * and home province and city. On start, init reads the InfoType extra: "account" fills the fields
 * from the stored LoginInfo, and "register" hides most sections and rows. Multi-choice answers are
 * kept as integer lists in myRecord and on the section views, while single choices are kept as
 * indexes on those views and shown as text. Saving reads the widgets back, checks a few dependent
 * answers and posts one JSON object. When the request completes, the handler stores the returned
 * profile, closes this screen and any live AccountActivity, and opens IndexActivity.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.ChinaProvinceData;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.data.net.MyRecord;
import com.zalvilix.app360.ui.view.BasicInfoView;
import com.zalvilix.app360.ui.view.FamilyHistoryView;
import com.zalvilix.app360.ui.view.HistoryView;
import com.zalvilix.app360.ui.view.LifeWayView;
import com.zalvilix.app360.ui.view.ReviewDataView;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler subclass in the handler field. The activity
 * also receives the upload's network callbacks through AsyncRequest and the top-bar button taps
 * through the two listener interfaces.
 */
@SuppressLint("HandlerLeak")
public class AccountInfoActivity extends BaseActivity implements AsyncRequest,
		TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener {

	/**
	 * Request code checked in onActivityResult; a result with this code and RESULT_OK carries a
	 * city name under the "city" extra.
	 */
	private final static int CITY_REQUEST_CODE = 100;
	/**
	 * Tag passed with the upload request and compared in RequestComplete and RequestError, so only
	 * this request's replies reach the handler.
	 */
	private final String APP_REGISTER_FINISH_UPLOAD = "app_register_finish_upload";

	/**
	 * Message codes the network callbacks post to handler, so the result is handled on the
	 * handler's thread rather than the callback's.
	 */
	private final int MSG_FINISH_REGISTER_UPLOAD_SUCCESS = 23;
	private final int MSG_FINISH_REGISTER_UPLOAD_FAIL = 24;

	/**
	 * Selected row of whichever single-choice dialog is open. It is shared by the province and
	 * city dialogs and survives between them; each row tap overwrites it, and the OK button reads
	 * it.
	 */
	private int mCurrentSelectOfDialog = 0;
	/**
	 * Zero-based sex index worked out in init from the stored sex code and copied into
	 * basicInfoView.currentSelectSex; it stays 0 when no sex is stored.
	 */
	private int selectIndex = 0;

	/**
	 * Points at the live activity from onCreate until onDestroy; otherwise it is null, and
	 * getInstance returns that value as is.
	 */
	public static AccountInfoActivity instance = null;

	public BasicInfoView basicInfoView = null;
	private HistoryView historyView = null;
	private FamilyHistoryView familyHistoryView = null;
	private LifeWayView lifeWayView = null;
	private ReviewDataView reviewDataView = null;

	private TextView mProvinceValueTextView = null;
	private TextView cityValueTextView = null;
	/**
	 * Names shown in the province and city dialogs. mCityArray is rebuilt by getCityArray, and it
	 * keeps its old contents when a lookup finds no cities.
	 */
	private String[] mProvinceArray;
	private String[] mCityArray;

	private RelativeLayout baseInfoRL;
	private RelativeLayout historyRL;
	private RelativeLayout fmHisRL;
	private RelativeLayout lifeRL;
	private RelativeLayout dataRL;
	private RelativeLayout cityRL;
	private LinearLayout cityLL;

	/**
	 * One visibility flag shared by every section title. Each tap on any title flips it, and the
	 * tapped section is then shown or hidden by the new value, so the outcome depends on the
	 * previous tap on any title.
	 */
	private boolean isShowing;
	/**
	 * Row indexes of the gynecological-tumor choices on this screen. Init maps the stored codes to
	 * these, and saveAccount maps them back to the SERVER_ values.
	 */
	private final static int LOCAL_MOTHER = 0;
	private final static int LOCAL_SISTER = 1;
	private final static int LOCAL_DAUGTHER = 2;

	/**
	 * Stored codes for the same three gynecological-tumor choices. A code with no entry here is
	 * dropped when loading.
	 */
	private final static int SERVER_MOTHER = 1;
	private final static int SERVER_SISTER = 3;
	private final static int SERVER_DAUGTHER = 4;

	public ArrayList<Integer> tmpIndex;

	/**
	 * Returns the same MyRecord object this activity edits, so changes made through it are the
	 * ones saveAccount sends.
	 */
	public MyRecord getMyRecord() {
		return myRecord;
	}

	/**
	 * Holds the multi-choice and yes/no answers for history and family history. In the yes/no
	 * fields, -1 means not answered.
	 */
	public MyRecord myRecord = new MyRecord();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info_activity);

		// The instance is published before init runs, so code reached from init can already find
		// this activity through getInstance.
		instance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared so getInstance returns null once the activity is gone.
		instance = null;
	}

	public static AccountInfoActivity getInstance() {
		return instance;
	}

	/**
	 * Binds the section views and click listeners, then branches on InfoType. The "account" type
	 * copies every stored field into the widgets and into myRecord. The "register" type hides most
	 * of the form. Any other value leaves the layout's defaults. When there are no extras at all,
	 * "account" is used.
	 */
	private void init() {
		Bundle extra = this.getIntent().getExtras();
		String infoType = "";
		if (extra != null) {
			infoType = extra.getString("InfoType");
		} else {
			infoType = "account";
		}
		TopBar topbar = (TopBar) findViewById(R.id.accountInfoTopBar);
		topbar.setTopbarTitle(R.string.account_info_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setRightTextView(R.string.save);
		topbar.setOnTopbarRightTextViewListener(this);

		// Without a login, the top-bar back button is removed, so leaving goes through the back
		// key handled in onKeyDown.
		if (!LoginUtil.checkIsLogin(AccountInfoActivity.this)) {
			ImageButton backBtn = (ImageButton) topbar
					.findViewById(R.id.topbarLeftButton);
			backBtn.setVisibility(View.GONE);
		}
		// 病史section
		RelativeLayout historyViewTitle = (RelativeLayout) this
				.findViewById(R.id.HistoryViewTitle);

		// 生活方式section
		RelativeLayout lifeWayViewTitle = (RelativeLayout) this
				.findViewById(R.id.LifeWayViewTitle);

		// 检查数据section
		RelativeLayout reviewDataViewTitle = (RelativeLayout) this
				.findViewById(R.id.ReviewDataViewTitle);

		// 基本信息
		basicInfoView = (BasicInfoView) this
				.findViewById(R.id.info_basicInfoView);
		// 病史
		historyView = (HistoryView) this.findViewById(R.id.info_historyView);
		// 家族病史
		familyHistoryView = (FamilyHistoryView) this
				.findViewById(R.id.info_familyHistoryView);
		// 生活方式
		lifeWayView = (LifeWayView) this.findViewById(R.id.info_lifeWayView);
		// 检查数据
		reviewDataView = (ReviewDataView) this
				.findViewById(R.id.info_reviewDataView);

		// The city line image is only made visible in the register branch.
		cityValueTextView = (TextView) findViewById(R.id.cityValueTextView);
		ImageView cityLine = (ImageView) findViewById(R.id.city_line);

		mProvinceValueTextView = (TextView) findViewById(R.id.proValueTextView);
		RelativeLayout proLayout = (RelativeLayout) findViewById(R.id.proLayout);
		// A new MyViewOnclicklistener is made per view; they keep no state of their own and all
		// act on the activity's fields.
		proLayout.setOnClickListener(new MyViewOnclicklistener());
		// 城市
		RelativeLayout cityLayout = (RelativeLayout) findViewById(R.id.cityLayout);
		cityLayout.setOnClickListener(new MyViewOnclicklistener());

		baseInfoRL = (RelativeLayout) findViewById(R.id.BasicInfoViewTitle);
		historyRL = (RelativeLayout) findViewById(R.id.HistoryViewTitle);
		fmHisRL = (RelativeLayout) findViewById(R.id.FamilyHistoryViewTitle);
		lifeRL = (RelativeLayout) findViewById(R.id.LifeWayViewTitle);
		dataRL = (RelativeLayout) findViewById(R.id.ReviewDataViewTitle);
		cityRL = (RelativeLayout) findViewById(R.id.CityLayoutTitle);
		cityLL = (LinearLayout) findViewById(R.id.CityLinearLayoutTitle);

		// Each section title gets the same listener type, which flips isShowing and then calls
		// chooseOnOff with the title's id.
		baseInfoRL.setOnClickListener(new MyViewOnclicklistener());
		historyRL.setOnClickListener(new MyViewOnclicklistener());
		fmHisRL.setOnClickListener(new MyViewOnclicklistener());
		lifeRL.setOnClickListener(new MyViewOnclicklistener());
		dataRL.setOnClickListener(new MyViewOnclicklistener());
		cityRL.setOnClickListener(new MyViewOnclicklistener());

		// The account branch fills the form from the LoginInfo saved by LoginUtil. If none is
		// saved, the form keeps its layout defaults.
		if (infoType.equals("account")) {
			LoginInfo loginInfo = LoginUtil.getLoginInfo(this);
			if (loginInfo != null) {
				// The name is set without an emptiness check, unlike most fields below.
				basicInfoView.nameValueTextView.setText(loginInfo.name);

				// sex
				if (!StringUtilBase.stringIsEmpty(loginInfo.sex)) {
					// Stored sex codes are 1-based and 0 means unset. For example, code 2 gives
					// index 1 and the text sexArray[1]. The conditional always yields sex - 1, so
					// code 1 gives index 0.
					int sex = UtilityBase.parseInt(loginInfo.sex);
					if (sex == 0) {
						basicInfoView.sexValueTextView.setText("");
					} else {
						selectIndex = (sex - 1 == 0 ? 0 : sex - 1);
						basicInfoView.sexValueTextView
								.setText(basicInfoView.sexArray[selectIndex]);

					}
				} else {
					basicInfoView.sexValueTextView.setText("");
				}

				// This runs even when no sex is stored, leaving the view's selection at index 0.
				basicInfoView.currentSelectSex = selectIndex;

				// birthday
				if (loginInfo.birthday.equals("0-00-00")) {
					// The placeholder date 0-00-00 is shown as an empty field rather than as text.
					basicInfoView.birthdayValueTextView.setText("");
				} else {
					basicInfoView.birthdayValueTextView
							.setText(loginInfo.birthday);
				}

				// 身高
				if (!StringUtilBase.stringIsEmpty(loginInfo.height)) {
					// A stored height of "0" counts as unset. Any other value gets the "cm"
					// suffix, which saveAccount later strips by two characters.
					if (loginInfo.height.equals("0")) {
						basicInfoView.heightValueTextView.setText("");
					} else {
						basicInfoView.heightValueTextView
								.setText(loginInfo.height + "cm");
					}
				}
				// 体重
				if (!StringUtilBase.stringIsEmpty(loginInfo.weight)) {
					// A weight of "0.00" counts as unset. Other values get "kg", which is also two
					// characters for saveAccount to strip.
					if (loginInfo.weight.equals("0.00")) {
						basicInfoView.weightValueTextView.setText("");
					} else {
						basicInfoView.weightValueTextView
								.setText(loginInfo.weight + "kg");
					}
				}
				// 腰围
				if (!StringUtilBase.stringIsEmpty(loginInfo.waistLine)) {
					// The waist value gets "cm" even when it is "0", unlike height and buttock.
					basicInfoView.waistLineValueTextView
							.setText(loginInfo.waistLine + "cm");
				}
				// 臀围
				if (!StringUtilBase.stringIsEmpty(loginInfo.buttock)) {
					if (loginInfo.buttock.equals("0")) {
						basicInfoView.buttockValueTextView.setText("");
					} else {
						basicInfoView.buttockValueTextView
								.setText(loginInfo.buttock + "cm");
					}
				}
				// 血型
				if (!StringUtilBase.stringIsEmpty(loginInfo.diabetesType)) {
					// The blood-type index is read from loginInfo.diabetesType; the success
					// handler fills that field from the server's "bloodType" key. An index of -1
					// means unset and gives an empty field. Other values index bloodTypeArray
					// directly.
					basicInfoView.currentSelectBloodType = UtilityBase
							.parseInt(loginInfo.diabetesType);
					if (basicInfoView.currentSelectBloodType == -1) {
						basicInfoView.bloodTypeValueTextView.setText("");
					} else {
						basicInfoView.bloodTypeValueTextView
								.setText(basicInfoView.bloodTypeArray[basicInfoView.currentSelectBloodType]);
					}
				}
				// 发病日期
				basicInfoView.hospitalDateValueTextView
						.setText(loginInfo.hospitalDate);

				// 发病方式
				if (!StringUtilBase.stringIsEmpty(loginInfo.sickWay)) {
					// Same index scheme as blood type: -1 clears the field, and any other value
					// selects sickWayArray at that index.
					basicInfoView.currentSelectSickWay = UtilityBase
							.parseInt(loginInfo.sickWay);

					if (basicInfoView.currentSelectSickWay == -1) {
						basicInfoView.sickWayValueTextView.setText("");
					} else {
						basicInfoView.sickWayValueTextView
								.setText(basicInfoView.sickWayArray[basicInfoView.currentSelectSickWay]);
					}
				}

				// 糖尿病症状
				if (!StringUtilBase.stringIsEmpty(loginInfo.sickSymptomStr)) {

					// The stored list text such as "[0,2]" becomes [0, 2]. refreshDisease then
					// builds the display text from those indexes into sickSymptomArray.
					basicInfoView.sickSymptomIndex = stringToList(loginInfo.sickSymptomStr);

					basicInfoView.sickSymptomValueTextView
							.setText(basicInfoView.refreshDisease(basicInfoView.sickSymptomArray,
									basicInfoView.sickSymptomIndex));
				}

				// 血糖值
				if (!StringUtilBase.stringIsEmpty(loginInfo.sickBloodStr)) {

					basicInfoView.sickBloodIndex = stringToList(loginInfo.sickBloodStr);
					basicInfoView.sickBloodValueTextView
							.setText(basicInfoView.refreshDisease(basicInfoView.sickBloodArray,
									basicInfoView.sickBloodIndex));
				}

				// 医保类型
				if (!StringUtilBase.stringIsEmpty(loginInfo.medicalType)) {
					basicInfoView.currentSelectMedicalType = UtilityBase
							.parseInt(loginInfo.medicalType);
					if (basicInfoView.currentSelectMedicalType == -1) {
						basicInfoView.medicalTypeValueTextView.setText("");
					} else {
						basicInfoView.medicalTypeValueTextView
								.setText(basicInfoView.medicalTypeArray[basicInfoView.currentSelectMedicalType]);

					}
				}

				// 医保卡号
				if (!StringUtilBase.stringIsEmpty(loginInfo.medicalCard)) {
					basicInfoView.medicalCardValueEditView
							.setText(loginInfo.medicalCard);
				}

				// 家庭电话
				if (!StringUtilBase.stringIsEmpty(loginInfo.familyPhone)) {
					basicInfoView.familyPhoneValueEditView
							.setText(loginInfo.familyPhone);
				}

				// 紧急联系人
				if (!StringUtilBase.stringIsEmpty(loginInfo.urgencyMan)) {
					basicInfoView.urgencyManValueEditView
							.setText(loginInfo.urgencyMan);
				}

				// 紧急联系人电话
				if (!StringUtilBase.stringIsEmpty(loginInfo.urgencyPhone)) {
					basicInfoView.urgencyPhoneValueEditView
							.setText(loginInfo.urgencyPhone);
				}
				// 城市信息
				if (!StringUtilBase.stringIsEmpty(loginInfo.city)) {
					cityValueTextView.setText(loginInfo.city);
				}

				// 省份信息
				if (!StringUtilBase.stringIsEmpty(loginInfo.province)) {
					mProvinceValueTextView.setText(loginInfo.province);
				}

				// 日常健康情况
				if (!StringUtilBase.stringIsEmpty(loginInfo.usuallyHealth)) {
					// Integer.valueOf throws on non-numeric text; only empty strings are screened
					// out first.
					myRecord.usuallyHealth = Integer
							.valueOf(loginInfo.usuallyHealth);
				}

				// 日常疾病情况
				if (!StringUtilBase.stringIsEmpty(loginInfo.isUsuallyDisease)) {
					myRecord.isUsuallyDisease = Integer
							.valueOf(loginInfo.isUsuallyDisease);
				}
				// An empty value is turned into -1, the not-answered marker. saveAccount checks
				// for -1 and then leaves the isUsuallyDisease key out of the upload.
				if (loginInfo.isUsuallyDisease.equals("")) {
					myRecord.isUsuallyDisease = -1;
				}
				// 疾病类型
				if (!StringUtilBase.stringIsEmpty(loginInfo.ususllyDiseaseType)) {
					// The stored disease-type list replaces the record's list, and the history
					// button shows text built from the whole record.
					myRecord.ususllyDiseaseType = stringToList(loginInfo.ususllyDiseaseType);
					historyView.usuallyHealthButton.setText(historyView
							.refreshDisease(myRecord));
				}
				// With no stored types, the button text is still rebuilt from the record, so it
				// reflects the record's current lists.
				if (loginInfo.ususllyDiseaseType.equals("")) {
					historyView.usuallyHealthButton.setText(historyView
							.refreshDisease(myRecord));
				}

				// 是否过敏
				if (!StringUtilBase.stringIsEmpty(loginInfo.isAllergic)) {
					// Same pattern as the disease flag: a number is parsed, and an empty string
					// becomes -1 just below.
					myRecord.isAllergic = Integer.valueOf(loginInfo.isAllergic);
				}
				if (loginInfo.isAllergic.equals("")) {
					myRecord.isAllergic = -1;
				}
				// 记录致过敏源
				if (!StringUtilBase
						.stringIsEmpty(loginInfo.recordAnaphylactogen)) {

					// The stored allergen value is a JSON object with one integer array per
					// allergen category. A parse failure of the whole object is logged, and the
					// button text is still refreshed from whatever the record holds.
					try {
						JSONObject jsonOtherObj = new JSONObject(
								loginInfo.recordAnaphylactogen);
						// 物理学过敏源
						JSONArray jsonarray;
						// Each category has its own try, so a missing key (getJSONArray throws
						// JSONException) skips only that category. Entries are appended to the
						// record's lists, and optInt turns a non-numeric entry into 0.
						try {
							jsonarray = jsonOtherObj
									.getJSONArray("physicalAllergen");
							// Logs the raw physical-allergen array under the tag "TAG" before its
							// entries are copied.
							Log.i("TAG", "jsonArray:" + jsonarray);
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.recordAnaphylactogen.physicalAllergen
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 食物过敏源
						try {
							jsonarray = jsonOtherObj.getJSONArray("foodAllergen");
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.recordAnaphylactogen.foodAllergen
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 药物过敏源
						try {
							jsonarray = jsonOtherObj.getJSONArray("drugAllergen");
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.recordAnaphylactogen.drugAllergen
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 微生物过敏源
						try {
							jsonarray = jsonOtherObj
									.getJSONArray("microbialAllergen");
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.recordAnaphylactogen.microbialAllergen
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 植物过敏源
						try {
							jsonarray = jsonOtherObj
									.getJSONArray("plantsAllergen");
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.recordAnaphylactogen.plantsAllergen
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 日常过敏源
						try {
							jsonarray = jsonOtherObj
									.getJSONArray("dailyAllergen");
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.recordAnaphylactogen.dailyAllergen
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The allergy button text is rebuilt from all six allergen lists after they
					// are filled.
					historyView.allergyButton.setText(historyView
							.refreshAllergen(myRecord));
				}
				// An empty stored value still refreshes the button text from the record.
				if (loginInfo.recordAnaphylactogen.equals("")) {
					historyView.allergyButton.setText(historyView
							.refreshAllergen(myRecord));
				}
				// 临床表现
				if (!StringUtilBase
						.stringIsEmpty(loginInfo.clinicalManifestation)) {

					// Clinical manifestations use the same layout as allergens: one object with
					// four integer arrays, each read in its own try so one missing key does not
					// stop the others.
					try {
						JSONObject jsonOtherObj = new JSONObject(
								loginInfo.clinicalManifestation);
						// 胃肠部
						JSONArray jsonarray;
						try {
							jsonarray = jsonOtherObj
									.getJSONArray("alimentaryTract");
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.clinicalManifestation.alimentaryTract
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 身体
						try {
							jsonarray = jsonOtherObj.getJSONArray("body");
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.clinicalManifestation.body
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 呼吸道
						try {
							jsonarray = jsonOtherObj
									.getJSONArray("respiratoryTract");
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.clinicalManifestation.respiratoryTract
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 皮肤
						try {
							jsonarray = jsonOtherObj.getJSONArray("skin");
							if (null != jsonarray) {
								for (int i = 0; i < jsonarray.length(); i++) {
									myRecord.clinicalManifestation.skin
											.add((Integer) jsonarray.optInt(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The button text is rebuilt once all four lists are filled.
					historyView.clinicalManifestationButton.setText(historyView
							.refreshClinicalManifestations(myRecord));
				}
				if (loginInfo.clinicalManifestation.equals("")) {
					historyView.clinicalManifestationButton.setText(historyView
							.refreshClinicalManifestations(myRecord));
				}
				// 是否有外伤史
				if (!StringUtilBase.stringIsEmpty(loginInfo.isTraumaHistory)) {
					// Trauma and operation flags follow the yes/no scheme: a parsed number, or -1
					// when the stored string is empty.
					myRecord.isTraumaHistory = Integer
							.valueOf(loginInfo.isTraumaHistory);
				}
				if (loginInfo.isTraumaHistory.equals("")) {
					myRecord.isTraumaHistory = -1;
				}
				// 有外伤史的描述
				if (!StringUtilBase
						.stringIsEmpty(loginInfo.traumaHistoryDescription)) {
					// The description is copied only when non-empty, and the check below writes
					// the empty string in the other case. A null description reaches neither
					// branch's setText.
					historyView.traumaHistoryDescriptionEditText
							.setText(loginInfo.traumaHistoryDescription);
				}
				if (loginInfo.traumaHistoryDescription.equals("")) {
					historyView.traumaHistoryDescriptionEditText
							.setText(loginInfo.traumaHistoryDescription);
				}
				// 是否有手术史
				if (!StringUtilBase.stringIsEmpty(loginInfo.isOperationHistory)) {
					myRecord.isOperationHistory = Integer
							.valueOf(loginInfo.isOperationHistory);
				}
				if (loginInfo.isOperationHistory.equals("")) {
					myRecord.isOperationHistory = -1;
				}
				// 有手术史的描述
				if (!StringUtilBase
						.stringIsEmpty(loginInfo.operationHistory)) {
					historyView.operationHistoryDescriptionEditText
					.setText(loginInfo.operationHistory);
				}
				if (loginInfo.operationHistory.equals("")) {
					historyView.operationHistoryDescriptionEditText
					.setText(loginInfo.operationHistory);
				}
				// 高血压
				if (!StringUtilBase.stringIsEmpty(loginInfo.hypertension)) {
					// Each family-history entry is a stored list of relative indexes. The list
					// replaces the record's list and its label text comes from getSelectText; an
					// empty stored value clears the label and leaves the record's list unchanged.
					myRecord.hypertension = stringToList(loginInfo.hypertension);
					familyHistoryView.hypertensionTextView
							.setText(familyHistoryView.getSelectText(myRecord.hypertension));
				} else {
					familyHistoryView.hypertensionTextView.setText("");
				}
				// 糖尿病
				if (!StringUtilBase.stringIsEmpty(loginInfo.diabetes)) {
					myRecord.diabetes = stringToList(loginInfo.diabetes);
					familyHistoryView.diabetesTextView
							.setText(familyHistoryView.getSelectText(myRecord.diabetes));
				} else {
					familyHistoryView.diabetesTextView.setText("");
				}
				// 冠心病
				if (!StringUtilBase.stringIsEmpty(loginInfo.coronaryArtery)) {
					myRecord.coronaryArtery = stringToList(loginInfo.coronaryArtery);
					familyHistoryView.coronaryArterycancerTextView
							.setText(familyHistoryView.getSelectText(myRecord.coronaryArtery));
				} else {
					familyHistoryView.coronaryArterycancerTextView
							.setText("");
				}
				// 肿瘤
				if (!StringUtilBase.stringIsEmpty(loginInfo.cancer)) {
					myRecord.cancer = stringToList(loginInfo.cancer);
					familyHistoryView.cancerTextView
							.setText(familyHistoryView.getSelectText(myRecord.cancer));
				} else {
					familyHistoryView.cancerTextView.setText("");
				}
				// 妇科肿瘤
				if (!StringUtilBase
						.stringIsEmpty(loginInfo.gynecologicalTumor)) {
					myRecord.gynecologicalTumor = stringToList(loginInfo.gynecologicalTumor);
					familyHistoryView.gynecologicalTumorTextView
							.setText(familyHistoryView.getSelectText(myRecord.gynecologicalTumor));
				} else {
					familyHistoryView.gynecologicalTumorTextView
							.setText("");
				}
				// 妇科肿瘤：服务端取值转换为本地选项下标
				if (!StringUtilBase.stringIsEmpty(loginInfo.gynecologicalTumor)) {

					// This second pass over the same stored value runs after the generic block
					// above, so its result replaces both the record's list and the label. Stored
					// codes go through the SERVER_ to LOCAL_ map; for example, "[1,4]" becomes [0,
					// 2], and a code such as 2 is dropped.
					myRecord.gynecologicalTumor = this
							.stringToList(loginInfo.gynecologicalTumor);

					List<Integer> mGynecologicalTumorList = new ArrayList<Integer>();

					int tempLength = myRecord.gynecologicalTumor.size();

					for (int i = 0; i < tempLength; i++) {
						int tempValue = myRecord.gynecologicalTumor.get(i);
						if (tempValue == SERVER_MOTHER) {
							mGynecologicalTumorList.add(LOCAL_MOTHER);
						} else if (tempValue == SERVER_SISTER) {
							mGynecologicalTumorList.add(LOCAL_SISTER);
						} else if (tempValue == SERVER_DAUGTHER) {
							mGynecologicalTumorList.add(LOCAL_DAUGTHER);
						}
					}
					// From here until saveAccount, myRecord.gynecologicalTumor holds local row
					// indexes, not stored codes.
					myRecord.gynecologicalTumor = mGynecologicalTumorList;
					// The label uses getSelectGynecologicalTumorText, which takes the three-entry
					// local index list built above.
					familyHistoryView.gynecologicalTumorTextView
							.setText(familyHistoryView.getSelectGynecologicalTumorText(myRecord.gynecologicalTumor));
				} else {
					familyHistoryView.gynecologicalTumorTextView
					.setText("");
				}
				// 卒中
				if (!StringUtilBase.stringIsEmpty(loginInfo.stroke)) {
					myRecord.stroke = stringToList(loginInfo.stroke);
					familyHistoryView.strokeTextView
							.setText(familyHistoryView.getSelectText(myRecord.stroke));
				} else {
					familyHistoryView.strokeTextView.setText("");
				}
				// 血脂异常
				if (!StringUtilBase.stringIsEmpty(loginInfo.dyslipidemia)) {
					myRecord.dyslipidemia = stringToList(loginInfo.dyslipidemia);
					familyHistoryView.dyslipidemiaTextView
							.setText(familyHistoryView.getSelectText(myRecord.dyslipidemia));
				} else {
					familyHistoryView.dyslipidemiaTextView.setText("");
				}
				// 痛风
				if (!StringUtilBase.stringIsEmpty(loginInfo.gouty)) {
					myRecord.gouty = stringToList(loginInfo.gouty);
					familyHistoryView.goutyTextView
							.setText(familyHistoryView.getSelectText(myRecord.gouty));
				} else {
					familyHistoryView.goutyTextView.setText("");
				}
				// 肝炎
				if (!StringUtilBase.stringIsEmpty(loginInfo.hepatitis)) {
					myRecord.hepatitis = stringToList(loginInfo.hepatitis);
					familyHistoryView.hepatitisTextView
							.setText(familyHistoryView.getSelectText(myRecord.hepatitis));
				} else {
					familyHistoryView.hepatitisTextView.setText("");
				}
				// 抑郁
				if (!StringUtilBase.stringIsEmpty(loginInfo.depression)) {
					myRecord.depression = stringToList(loginInfo.depression);
					familyHistoryView.depressionTextView
							.setText(familyHistoryView.getSelectText(myRecord.depression));
				} else {
					familyHistoryView.depressionTextView.setText("");
				}

				// 一日饮食
				if (!StringUtilBase.stringIsEmpty(loginInfo.foodTime)) {
					// Lifestyle single choices use the blood-type scheme: an index into the view's
					// array, with -1 meaning an empty field.
					lifeWayView.currentSelectFoodTime = UtilityBase
							.parseInt(loginInfo.foodTime);

					if (lifeWayView.currentSelectFoodTime == -1) {
						lifeWayView.foodTimeValueTextView.setText("");
					} else {
						lifeWayView.foodTimeValueTextView
								.setText(lifeWayView.foodTimeArray[lifeWayView.currentSelectFoodTime]);
					}
				}
				// 抽烟
				if (!StringUtilBase.stringIsEmpty(loginInfo.smokeRate)) {

					// The smoking rate is shown with the unit_somke text appended. saveAccount
					// removes its last three characters, so that unit text has to be three
					// characters long for the number to come back intact.
					String se_quantityUnit = this.getResources().getString(
							R.string.unit_somke);
					lifeWayView.smokeRateValueTextView
							.setText(loginInfo.smokeRate + se_quantityUnit);
				}
				// 烟龄
				if (!StringUtilBase.stringIsEmpty(loginInfo.smokeYear)) {
					// The smoking years get the unit_year suffix, which saveAccount strips by one
					// character.
					String se_quantityUnit = this.getResources().getString(
							R.string.unit_year);
					lifeWayView.smokeYearValueTextView
							.setText(loginInfo.smokeYear + se_quantityUnit);
				}
				// 喝酒
				if (!StringUtilBase.stringIsEmpty(loginInfo.drinkRate)) {
					// The drinking rate gets unit_drink, stripped by four characters in
					// saveAccount.
					String se_quantityUnit = this.getResources().getString(
							R.string.unit_drink);
					lifeWayView.drinkRateValueTextView
							.setText(loginInfo.drinkRate + se_quantityUnit);
				}
				// 喝酒类型
				if (!StringUtilBase.stringIsEmpty(loginInfo.drinkTypeStr)) {
					// Drink types are an index list, rendered through the lifestyle view's
					// refreshDisease.
					lifeWayView.drinkTypeIndex = stringToList(loginInfo.drinkTypeStr);
					lifeWayView.drinkTypeValueTextView
							.setText(lifeWayView.refreshDisease(lifeWayView.drinkTypeArray,lifeWayView.drinkTypeIndex));
				}
				// 工作类型
				if (!StringUtilBase.stringIsEmpty(loginInfo.workType)) {
					lifeWayView.currentSelectWorkType = UtilityBase
							.parseInt(loginInfo.workType);
					if (lifeWayView.currentSelectWorkType == -1) {
						lifeWayView.workTypeValueTextView.setText("");
					} else {
						lifeWayView.workTypeValueTextView
								.setText(lifeWayView.workTypeArray[lifeWayView.currentSelectWorkType]);
					}
				}
				// 运动频率
				if (!StringUtilBase.stringIsEmpty(loginInfo.sportRate)) {
					// Sport rate and sport time get unit_sportRate and unit_sportTime, which
					// saveAccount strips by three and four characters.
					String unitSportRate = this.getResources().getString(
							R.string.unit_sportRate);
					lifeWayView.sportRateValueTextView
							.setText(loginInfo.sportRate + unitSportRate);
				}
				// 运动强度
				if (!StringUtilBase.stringIsEmpty(loginInfo.sportStrength)) {
					lifeWayView.currentSelectSportStrength = UtilityBase
							.parseInt(loginInfo.sportStrength);
					if (lifeWayView.currentSelectSportStrength == -1) {
						lifeWayView.sportStrengthValueTextView.setText("");
					} else {
						lifeWayView.sportStrengthValueTextView
								.setText(lifeWayView.sportStrengthArray[lifeWayView.currentSelectSportStrength]);
					}
				}
				// 运动时间
				if (!StringUtilBase.stringIsEmpty(loginInfo.sportTime)) {
					String unitSportTime = this.getResources().getString(
							R.string.unit_sportTime);
					lifeWayView.sportTimeValueTextView
							.setText(loginInfo.sportTime + unitSportTime);
				}
				// 检查单据
				if (!StringUtilBase.stringIsEmpty(loginInfo.danguchun)) {
					// Lab values are copied as stored text. saveAccount reads them back trimmed
					// and sends them without conversion.
					reviewDataView.danguchunEditText.setText(loginInfo.danguchun);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.ganyou)) {
					reviewDataView.ganyouEditText.setText(loginInfo.ganyou);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.danbaiLow)) {
					reviewDataView.danbaiLowEditText.setText(loginInfo.danbaiLow);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.danbaiHigh)) {
					reviewDataView.danbaiHighEditText
							.setText(loginInfo.danbaiHigh);
				}
				// 高压
				if (!StringUtilBase.stringIsEmpty(loginInfo.gaoya)) {
					reviewDataView.gaoyaEditText.setText(loginInfo.gaoya);
				}
				// 低压
				if (!StringUtilBase.stringIsEmpty(loginInfo.diya)) {
					reviewDataView.diyaEditText.setText(loginInfo.diya);
				}
				// 空腹
				if (!StringUtilBase.stringIsEmpty(loginInfo.kongfu)) {
					reviewDataView.kongfuEditText.setText(loginInfo.kongfu);
				}
				// 餐后
				if (!StringUtilBase.stringIsEmpty(loginInfo.canhou)) {
					reviewDataView.canhouEditText.setText(loginInfo.canhou);
				}
				// 糖化
				if (!StringUtilBase.stringIsEmpty(loginInfo.tanghua)) {
					reviewDataView.tanghuaEditText.setText(loginInfo.tanghua);
				}
				// 葡萄糖
				if (!StringUtilBase.stringIsEmpty(loginInfo.putao0)) {
					reviewDataView.putao0EditText.setText(loginInfo.putao0);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.putao30)) {
					reviewDataView.putao30EditText.setText(loginInfo.putao30);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.putao60)) {
					reviewDataView.putao60EditText.setText(loginInfo.putao60);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.putao120)) {
					reviewDataView.putao120EditText
							.setText(loginInfo.putao120);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.putao180)) {
					reviewDataView.putao180EditText
							.setText(loginInfo.putao180);
				}
				// 胰岛素
				if (!StringUtilBase.stringIsEmpty(loginInfo.yidao0)) {
					reviewDataView.yidao0EditText.setText(loginInfo.yidao0);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.yidao60)) {
					reviewDataView.yidao60EditText.setText(loginInfo.yidao60);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.yidao120)) {
					reviewDataView.yidao120EditText
							.setText(loginInfo.yidao120);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.yidao180)) {
					reviewDataView.yidao180EditText
							.setText(loginInfo.yidao180);
				}
				// C肽
				if (!StringUtilBase.stringIsEmpty(loginInfo.tai0)) {
					reviewDataView.tai0EditText.setText(loginInfo.tai0);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.tai60)) {
					reviewDataView.tai60EditText.setText(loginInfo.tai60);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.tai120)) {
					reviewDataView.tai120EditText.setText(loginInfo.tai120);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.tai180)) {
					reviewDataView.tai180EditText.setText(loginInfo.tai180);
				}
				if (!StringUtilBase.stringIsEmpty(loginInfo.niao)) {
					reviewDataView.niaoEditText.setText(loginInfo.niao);
				}
			}
		} else if (infoType.equals("register")) {
			// The register branch shows the city divider and hides the history, lifestyle and
			// review-data titles. It also hides the optional rows of the basic, history and family
			// sections, and the whole lifestyle and review-data views.
			cityLine.setVisibility(View.VISIBLE);
			// 病史section
			historyViewTitle.setVisibility(View.GONE);

			lifeWayViewTitle.setVisibility(View.GONE);

			reviewDataViewTitle.setVisibility(View.GONE);

			// In each section, the row and its divider line are hidden separately, so both lists
			// must change together when a row is added.
			basicInfoView.buttockLayout.setVisibility(View.GONE);
			basicInfoView.medicalTypeLayout.setVisibility(View.GONE);
			basicInfoView.medicalCardLayout.setVisibility(View.GONE);
			basicInfoView.familyPhoneLayout.setVisibility(View.GONE);
			basicInfoView.urgencyManLayout.setVisibility(View.GONE);
			basicInfoView.urgencyPhoneLayout.setVisibility(View.GONE);

			basicInfoView.buttockLine.setVisibility(View.GONE);
			basicInfoView.medicalTypeLine.setVisibility(View.GONE);
			basicInfoView.medicalCardLine.setVisibility(View.GONE);
			basicInfoView.familyPhoneLine.setVisibility(View.GONE);
			basicInfoView.urgencyManLine.setVisibility(View.GONE);
			basicInfoView.urgencyPhoneLine.setVisibility(View.GONE);

			historyView.usuallyHealthLayout.setVisibility(View.GONE);
			historyView.allergyLayout.setVisibility(View.GONE);
			historyView.traumaHistoryLayout.setVisibility(View.GONE);
			historyView.operationHistoryLayout.setVisibility(View.GONE);
			
			historyView.usuallyHealthLine.setVisibility(View.GONE);
			historyView.allergyLine.setVisibility(View.GONE);
			historyView.traumaHistoryLine.setVisibility(View.GONE);

			familyHistoryView.dyslipidemiaLayout.setVisibility(View.GONE);
			familyHistoryView.goutyLayout.setVisibility(View.GONE);
			familyHistoryView.hepatitisLayout.setVisibility(View.GONE);
			familyHistoryView.depressionLayout.setVisibility(View.GONE);

			familyHistoryView.dyslipidemiaLine.setVisibility(View.GONE);
			familyHistoryView.goutyLine.setVisibility(View.GONE);
			familyHistoryView.hepatitisLine.setVisibility(View.GONE);
			familyHistoryView.depressionLine.setVisibility(View.GONE);

			// Only the lifestyle and review-data views themselves are hidden. The basic, history
			// and family views stay visible with fewer rows.
			lifeWayView.setVisibility(View.GONE);

			reviewDataView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only a RESULT_OK reply with extras updates the city text; the province field is not
		// touched here. Other request codes are ignored.
		case CITY_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String cityValue = bundle.getString("city");
					cityValueTextView.setText(cityValue);
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Not logged in: the dialog either stays or quits to IndexActivity. Logged in: the save
		// prompt is shown. Back is consumed here, so onBackPressed does not show a second dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!LoginUtil.checkIsLogin(AccountInfoActivity.this)) {
				new MyDialog(this)
						.setTitle(R.string.dialog_toast_title)
						.setMessage(
								R.string.quit_detailinfo_message)
						.setIcon(R.drawable.dialog_title_icon)
						.setNegativeButton(
								R.string.detailinfo_goon,
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
									}
								})
						.setPositiveButton(
								R.string.detailinfo_quit,
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Finishes this screen and opens IndexActivity, both with
										// the same push animations.
										finishActivityAnim(
												com.zalvilix.lib.R.anim.lib_push_left_right_in,
												com.zalvilix.lib.R.anim.lib_push_left_right_out);
										Intent intent = new Intent(
												AccountInfoActivity.this,
												IndexActivity.class);
										startActivityAnim(
												intent,
												com.zalvilix.lib.R.anim.lib_push_left_right_in,
												com.zalvilix.lib.R.anim.lib_push_left_right_out);

									}
								}).create(null).show();
			} else {
				isSaveInfo();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads every widget back into strings and checks the dependent answers in order: disease
	 * type, trauma description, operation description, allergen choice and clinical manifestation.
	 * The first failing check shows a toast and returns, leaving the screen open. Otherwise it
	 * builds the JSON body, shows the progress dialog and posts it, and the reply arrives through
	 * RequestComplete or RequestError.
	 */
	private void saveAccount() {
		String nameString = basicInfoView.nameValueTextView.getText()
				.toString().trim();
		// The sex code defaults to "0". Text equal to 男 gives "1", text equal to 女 gives "2", and
		// any other text keeps "0".
		String sexString = "0";
		// The cast requires the sex view to hold a String; any other CharSequence type would throw
		// ClassCastException.
		String sexText = (String) basicInfoView.sexValueTextView.getText();
		if (!StringUtilBase.stringIsEmpty(sexText)) {
			if (sexText.equals("男")) {
				sexString = "1";
			}
			if (sexText.equals("女")) {
				sexString = "2";
			}
		}

		String birthdayString = basicInfoView.birthdayValueTextView.getText()
				.toString().trim();
		String heightString = basicInfoView.heightValueTextView.getText()
				.toString().trim();
		String weightString = basicInfoView.weightValueTextView.getText()
				.toString().trim();
		String waistlineString = basicInfoView.waistLineValueTextView.getText()
				.toString().trim();
		String buttockString = basicInfoView.buttockValueTextView.getText()
				.toString().trim();

		// A -1 is sent unless the view shows text, so a leftover index behind an empty field is
		// not uploaded. The same rule applies to sick way, medical type, food time, work type and
		// sport strength.
		String bloodTypeString = "-1";
		String bloodTypeValue = basicInfoView.bloodTypeValueTextView.getText()
				.toString().trim();
		if (!StringUtilBase.stringIsEmpty(bloodTypeValue)) {
			bloodTypeString = String
					.valueOf(basicInfoView.currentSelectBloodType);
		}

		String hospitalDateString = basicInfoView.hospitalDateValueTextView
				.getText().toString().trim();

		String sickWayString = "-1";
		String sickWayValue = basicInfoView.sickWayValueTextView.getText()
				.toString().trim();
		if (!StringUtilBase.stringIsEmpty(sickWayValue)) {
			sickWayString = String
					.valueOf(basicInfoView.currentSelectSickWay);
		}

		String medicalTypeString = "-1";
		String medicalTypeValue = basicInfoView.medicalTypeValueTextView
				.getText().toString().trim();
		if (!StringUtilBase.stringIsEmpty(medicalTypeValue)) {
			medicalTypeString = String
					.valueOf(basicInfoView.currentSelectMedicalType);
		}

		String medicalCardString = basicInfoView.medicalCardValueEditView
				.getText().toString().trim();
		String familyPhoneString = basicInfoView.familyPhoneValueEditView
				.getText().toString().trim();
		String urgencyManString = basicInfoView.urgencyManValueEditView
				.getText().toString().trim();
		String urgencyPhoneString = basicInfoView.urgencyPhoneValueEditView
				.getText().toString().trim();
		String cityString = cityValueTextView.getText().toString().trim();
		String provinceString = mProvinceValueTextView.getText().toString()
				.trim();

		// usuallyHealth is always sent, while the three yes/no flags below keep -1 to mark a key
		// to omit.
		int usuallyHealth = myRecord.usuallyHealth;

		int isUsuallyDisease = myRecord.isUsuallyDisease;

		int isAllergic = myRecord.isAllergic;
		
		int isTraumaHistory = myRecord.isTraumaHistory;
		String traumaHistoryDescription = historyView.traumaHistoryDescriptionEditText
				.getText().toString().trim();
		
		int isOperationHistory = myRecord.isOperationHistory;
		String operationHistory = historyView.operationHistoryDescriptionEditText
				.getText().toString().trim();

		String foodTime = "-1";
		String foodTimeValue = lifeWayView.foodTimeValueTextView.getText()
				.toString().trim();
		if (!StringUtilBase.stringIsEmpty(foodTimeValue)) {
			foodTime = String.valueOf(lifeWayView.currentSelectFoodTime);
		}

		String smokeRate = lifeWayView.smokeRateValueTextView.getText()
				.toString().trim();
		if (!StringUtilBase.stringIsEmpty(smokeRate)) {
			// Drops the last three characters to remove the smoking-rate unit shown by init. An
			// empty field is skipped, because substring would get a negative end.
			smokeRate = smokeRate.substring(0, smokeRate.length() - 3);
		}
		String smokeYear = lifeWayView.smokeYearValueTextView.getText()
				.toString().trim();
		if (!StringUtilBase.stringIsEmpty(smokeYear)) {
			// Drops one character, the length of the year unit expected after the number.
			smokeYear = smokeYear.substring(0, smokeYear.length() - 1);
		}
		String drinkRate = lifeWayView.drinkRateValueTextView.getText()
				.toString().trim();
		if (!StringUtilBase.stringIsEmpty(drinkRate)) {
			// Drops four characters from the drinking rate; the same count is used for sport time
			// below.
			drinkRate = drinkRate.substring(0, drinkRate.length() - 4);
		}

		String workType = "-1";
		String workTypeValue = lifeWayView.workTypeValueTextView.getText()
				.toString().trim();
		if (!StringUtilBase.stringIsEmpty(workTypeValue)) {
			workType = String.valueOf(lifeWayView.currentSelectWorkType);
		}

		String sportRate = lifeWayView.sportRateValueTextView.getText()
				.toString().trim();
		if (!StringUtilBase.stringIsEmpty(sportRate)) {
			// Drops three characters from the sport rate.
			sportRate = sportRate.substring(0, sportRate.length() - 3);
		}
		String sportStrength = "-1";
		String sportStrengthValue = lifeWayView.sportStrengthValueTextView
				.getText().toString().trim();
		if (!StringUtilBase.stringIsEmpty(sportStrengthValue)) {
			sportStrength = String
					.valueOf(lifeWayView.currentSelectSportStrength);
		}

		String sportTime = lifeWayView.sportTimeValueTextView.getText()
				.toString().trim();
		if (!StringUtilBase.stringIsEmpty(sportTime)) {
			sportTime = sportTime.substring(0, sportTime.length() - 4);
		}
		// Lab fields are sent exactly as typed after trimming, including when empty.
		String danguchun = reviewDataView.danguchunEditText.getText()
				.toString().trim();
		String ganyou = reviewDataView.ganyouEditText.getText().toString()
				.trim();
		String danbaiLow = reviewDataView.danbaiLowEditText.getText().toString()
				.trim();
		String danbaiHigh = reviewDataView.danbaiHighEditText.getText()
				.toString().trim();
		String gaoya = reviewDataView.gaoyaEditText.getText().toString().trim();
		String diya = reviewDataView.diyaEditText.getText().toString().trim();
		String kongfu = reviewDataView.kongfuEditText.getText().toString()
				.trim();
		String canhou = reviewDataView.canhouEditText.getText().toString()
				.trim();
		String tanghua = reviewDataView.tanghuaEditText.getText().toString()
				.trim();
		String putao0 = reviewDataView.putao0EditText.getText().toString()
				.trim();
		String putao30 = reviewDataView.putao30EditText.getText().toString()
				.trim();
		String putao60 = reviewDataView.putao60EditText.getText().toString()
				.trim();
		String putao120 = reviewDataView.putao120EditText.getText().toString()
				.trim();
		String putao180 = reviewDataView.putao180EditText.getText().toString()
				.trim();
		String yidao0 = reviewDataView.yidao0EditText.getText().toString()
				.trim();
		String yidao60 = reviewDataView.yidao60EditText.getText().toString()
				.trim();
		String yidao120 = reviewDataView.yidao120EditText.getText().toString()
				.trim();
		String yidao180 = reviewDataView.yidao180EditText.getText().toString()
				.trim();
		String tai0 = reviewDataView.tai0EditText.getText().toString().trim();
		String tai60 = reviewDataView.tai60EditText.getText().toString().trim();
		String tai120 = reviewDataView.tai120EditText.getText().toString()
				.trim();
		String tai180 = reviewDataView.tai180EditText.getText().toString()
				.trim();
		String niao = reviewDataView.niaoEditText.getText().toString().trim();

		// isUsuallyDisease == 1的时候判断
		if (isUsuallyDisease == 1) {

			// With a usual disease marked yes, the save stops if no type is recorded or the button
			// still shows the placeholder 请选择.
			String ususllyDiseaseType_temp = historyView.usuallyHealthButton
					.getText().toString().trim();

			if (myRecord.ususllyDiseaseType.size() == 0
					|| ususllyDiseaseType_temp.equals("请选择")) {
				UIHelper.showToast(AccountInfoActivity.this,
						R.string.register_toast_ususlly_disease_type,
						Gravity.BOTTOM);
				return;
			}
		}

		// Units are stripped after the first check and before the others. For example, "175cm"
		// becomes "175" and "60.5kg" becomes "60.5".
		if (!StringUtilBase.stringIsEmpty(heightString)) {
			heightString = heightString.substring(0, heightString.length() - 2);
		}
		if (!StringUtilBase.stringIsEmpty(weightString)) {
			weightString = weightString.substring(0, weightString.length() - 2);
		}
		if (!StringUtilBase.stringIsEmpty(waistlineString)) {
			waistlineString = waistlineString.substring(0,
					waistlineString.length() - 2);
		}
		if (!StringUtilBase.stringIsEmpty(buttockString)) {
			buttockString = buttockString.substring(0,
					buttockString.length() - 2);
		}
		// 有外伤史但还没填写提示填写
		if (isTraumaHistory == 1) {

			// A trauma history marked yes requires a description; with an empty one, a toast is
			// shown and nothing is sent.
			String traumaHistory_temp = historyView.traumaHistoryDescriptionEditText.getText()
					.toString().trim();

			if (StringUtilBase.stringIsEmpty(traumaHistory_temp)) {
				UIHelper.showToast(AccountInfoActivity.this,
						R.string.toast_traumaHistory,
						Gravity.BOTTOM);
				return;
			}
		}
		// 有手术史但还没填写提示
		if (isOperationHistory == 1) {

			// The same rule for operation history.
			String operationHistory_temp = historyView.operationHistoryDescriptionEditText.getText()
					.toString().trim();

			if (StringUtilBase.stringIsEmpty(operationHistory_temp)) {
				UIHelper.showToast(AccountInfoActivity.this,
						R.string.toast_operationHistory,
						Gravity.BOTTOM);
				return;
			}
		}
		// "过敏源"或者“临床表现”处于选中状态时的选择类型选项
		if (isAllergic == 1) {

			// With allergy marked yes, both the allergen and clinical buttons must show something
			// other than empty text or the placeholder, checked in that order.
			String recordAnaphylactogen_temp = historyView.allergyButton
					.getText().toString().trim();
			String clinicalManifestation_temp = historyView.clinicalManifestationButton
					.getText().toString().trim();

			// 提示“病史”中“过敏源”选择类型
			if (StringUtilBase.stringIsEmpty(recordAnaphylactogen_temp)
					|| recordAnaphylactogen_temp.equals("请选择")) {
				UIHelper.showToast(AccountInfoActivity.this,
						R.string.toast_allergy,
						Gravity.BOTTOM);
				return;
			}

			// 提示“病史”中“临床表现”选择
			if (StringUtilBase.stringIsEmpty(clinicalManifestation_temp)
					|| clinicalManifestation_temp.equals("请选择")) {
				UIHelper.showToast(AccountInfoActivity.this,
						R.string.toast_clinicalManifestation,
						Gravity.BOTTOM);
				return;
			}

		}

		// Stays empty if building the JSON throws; the exception is only logged, and the post
		// below is still made.
		String content = "";
		try {
			JSONObject jsonObj = new JSONObject();
			// Collects every field. At the end it is wrapped under "uploadAccountInfo", the same
			// key the success handler reads from the reply.
			JSONObject jsonOtherObj = new JSONObject();
			// The uid comes from the stored login rather than from the form.
			jsonOtherObj.put("uid", LoginUtil.getLoginUid(this));
			jsonOtherObj.put("name", nameString);
			jsonOtherObj.put("sex", sexString);
			jsonOtherObj.put("birthday", birthdayString);
			jsonOtherObj.put("height", heightString);
			jsonOtherObj.put("weight", weightString);
			jsonOtherObj.put("waistLine", waistlineString);
			jsonOtherObj.put("buttock", buttockString);
			jsonOtherObj.put("bloodType", bloodTypeString);
			jsonOtherObj.put("hospitalDate", hospitalDateString);
			jsonOtherObj.put("sickWay", sickWayString);
			jsonOtherObj.put("medicalType", medicalTypeString);
			jsonOtherObj.put("medicalCard", medicalCardString);
			jsonOtherObj.put("familyPhone", familyPhoneString);
			jsonOtherObj.put("urgencyMan", urgencyManString);
			jsonOtherObj.put("urgencyPhone", urgencyPhoneString);
			jsonOtherObj.put("resideprovince", provinceString);
			jsonOtherObj.put("city", cityString);
			jsonOtherObj.put("usuallyHealth", usuallyHealth);
			// isFamilyHistory is always sent as 1, whatever the family lists contain.
			jsonOtherObj.put("isFamilyHistory", 1);
			// Yes/no flags still at -1 are left out of the body entirely, while 0 and 1 are sent.
			if (isUsuallyDisease != -1) {
				jsonOtherObj.put("isUsuallyDisease", isUsuallyDisease);
			}
			if (isAllergic != -1) {
				jsonOtherObj.put("isAllergic", isAllergic);
			}
			// The trauma and operation descriptions are sent only together with their answered
			// flag.
			if(isTraumaHistory != -1){
			jsonOtherObj.put("isTraumaHistory", isTraumaHistory);
			jsonOtherObj.put("traumaHistoryDescription", traumaHistoryDescription);
			}
			if(isOperationHistory != -1){
			jsonOtherObj.put("isOperationHistory", isOperationHistory);
			jsonOtherObj.put("operationHistory", operationHistory);
			}
			jsonOtherObj.put("foodTime", foodTime);
			jsonOtherObj.put("smokeRate", smokeRate);
			jsonOtherObj.put("smokeYear", smokeYear);
			jsonOtherObj.put("drinkRate", drinkRate);
			jsonOtherObj.put("workType", workType);
			jsonOtherObj.put("sportRate", sportRate);
			jsonOtherObj.put("sportStrength", sportStrength);
			jsonOtherObj.put("sportTime", sportTime);
			jsonOtherObj.put("danguchun", danguchun);
			jsonOtherObj.put("ganyou", ganyou);
			jsonOtherObj.put("danbaiLow", danbaiLow);
			jsonOtherObj.put("danbaiHigh", danbaiHigh);
			jsonOtherObj.put("gaoya", gaoya);
			jsonOtherObj.put("diya", diya);
			jsonOtherObj.put("kongfu", kongfu);
			jsonOtherObj.put("canhou", canhou);
			jsonOtherObj.put("tanghua", tanghua);
			jsonOtherObj.put("putao0", putao0);
			jsonOtherObj.put("putao30", putao30);
			jsonOtherObj.put("putao60", putao60);
			jsonOtherObj.put("putao120", putao120);
			jsonOtherObj.put("putao180", putao180);
			jsonOtherObj.put("yidao0", yidao0);
			jsonOtherObj.put("yidao60", yidao60);
			jsonOtherObj.put("yidao120", yidao120);
			jsonOtherObj.put("yidao180", yidao180);
			jsonOtherObj.put("tai0", tai0);
			jsonOtherObj.put("tai60", tai60);
			jsonOtherObj.put("tai120", tai120);
			jsonOtherObj.put("tai180", tai180);
			jsonOtherObj.put("niao", niao);

			// 糖尿病症状 sickSymptom
			JSONArray sickSymptom = new JSONArray();

			// Symptom and blood-sugar indexes are taken from the basic view's lists in their
			// stored order.
			for (int i = 0; i < basicInfoView.sickSymptomIndex.size(); i++) {
				sickSymptom.put(basicInfoView.sickSymptomIndex.get(i));
			}
			jsonOtherObj.put("sickSymptom", sickSymptom);

			// 血糖值 sickBlood
			JSONArray sickBlood = new JSONArray();

			for (int i = 0; i < basicInfoView.sickBloodIndex.size(); i++) {
				sickBlood.put(basicInfoView.sickBloodIndex.get(i));
			}
			jsonOtherObj.put("sickBlood", sickBlood);

			// 疾病类型
			JSONArray ususllyDiseaseType = new JSONArray();

			// Disease types are sent only when the flag is 1; otherwise the key carries an empty
			// array.
			if (isUsuallyDisease == 1) {
				for (int i = 0; i < myRecord.ususllyDiseaseType.size(); i++) {
					ususllyDiseaseType.put(myRecord.ususllyDiseaseType.get(i));
				}
			}
			jsonOtherObj.put("ususllyDiseaseType", ususllyDiseaseType);

			// 记录致过敏源
			if (isAllergic != -1) {
				// Both the allergen object and the clinical object exist only when the allergy
				// flag is answered. With 0, every category is an empty array; with 1, each array
				// copies the record's list.
				JSONObject recordAnaphylactogen = new JSONObject();

				// 食物过敏源
				JSONArray foodAllergen = new JSONArray();

				// The isAllergic test is repeated for each category, so a 0 answer uploads six
				// empty allergen arrays and four empty clinical arrays.
				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.recordAnaphylactogen.foodAllergen
							.size(); i++) {
						foodAllergen
								.put(myRecord.recordAnaphylactogen.foodAllergen
										.get(i));
					}
				}
				recordAnaphylactogen.put("foodAllergen", foodAllergen);

				// 药物过敏源
				JSONArray drugAllergen = new JSONArray();

				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.recordAnaphylactogen.drugAllergen
							.size(); i++) {
						drugAllergen
								.put(myRecord.recordAnaphylactogen.drugAllergen
										.get(i));
					}
				}
				recordAnaphylactogen.put("drugAllergen", drugAllergen);

				// 微生物过敏源
				JSONArray microbialAllergen = new JSONArray();

				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.recordAnaphylactogen.microbialAllergen
							.size(); i++) {
						microbialAllergen
								.put(myRecord.recordAnaphylactogen.microbialAllergen
										.get(i));
					}
				}
				recordAnaphylactogen.put("microbialAllergen", microbialAllergen);

				// 物理学过敏源
				JSONArray physicalAllergen = new JSONArray();

				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.recordAnaphylactogen.physicalAllergen
							.size(); i++) {
						physicalAllergen
								.put(myRecord.recordAnaphylactogen.physicalAllergen
										.get(i));
					}
				}
				recordAnaphylactogen.put("physicalAllergen", physicalAllergen);

				// 植物过敏源
				JSONArray plantsAllergen = new JSONArray();

				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.recordAnaphylactogen.plantsAllergen
							.size(); i++) {
						plantsAllergen
								.put(myRecord.recordAnaphylactogen.plantsAllergen
										.get(i));
					}
				}
				recordAnaphylactogen.put("plantsAllergen", plantsAllergen);

				// 日常过敏源
				JSONArray dailyAllergen = new JSONArray();

				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.recordAnaphylactogen.dailyAllergen
							.size(); i++) {
						dailyAllergen
								.put(myRecord.recordAnaphylactogen.dailyAllergen
										.get(i));
					}
				}
				recordAnaphylactogen.put("dailyAllergen", dailyAllergen);

				// The allergen object is attached before the clinical object is built; both go
				// inside the same isAllergic block.
				jsonOtherObj.put("recordAnaphylactogen", recordAnaphylactogen);
				// 临床表现
				JSONObject clinicalManifestation = new JSONObject();

				// 身体
				JSONArray body = new JSONArray();

				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.clinicalManifestation.body
							.size(); i++) {
						body.put(myRecord.clinicalManifestation.body.get(i));
					}
				}
				clinicalManifestation.put("body", body);

				// 呼吸系统
				JSONArray respiratoryTract = new JSONArray();

				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.clinicalManifestation.respiratoryTract
							.size(); i++) {
						respiratoryTract
								.put(myRecord.clinicalManifestation.respiratoryTract
										.get(i));
					}
				}
				clinicalManifestation.put("respiratoryTract", respiratoryTract);

				// 胃肠道
				JSONArray alimentaryTract = new JSONArray();

				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.clinicalManifestation.alimentaryTract
							.size(); i++) {
						alimentaryTract
								.put(myRecord.clinicalManifestation.alimentaryTract
										.get(i));
					}
				}
				clinicalManifestation.put("alimentaryTract", alimentaryTract);

				// 皮肤
				JSONArray skin = new JSONArray();

				if (isAllergic == 1) {
					for (int i = 0; i < myRecord.clinicalManifestation.skin
							.size(); i++) {
						skin.put(myRecord.clinicalManifestation.skin.get(i));
					}
				}
				clinicalManifestation.put("skin", skin);

				// Attached only inside the isAllergic check, like the allergen object.
				jsonOtherObj.put("clinicalManifestation", clinicalManifestation);

			}

			// 高血压 hypertension
			JSONArray hypertension = new JSONArray();

			// Family-history lists are sent in full with no flag check; an empty list sends an
			// empty array.
			for (int i = 0; i < myRecord.hypertension.size(); i++) {
				hypertension.put(myRecord.hypertension.get(i));
			}
			jsonOtherObj.put("hypertension", hypertension);

			// 糖尿病
			JSONArray diabetes = new JSONArray();

			for (int i = 0; i < myRecord.diabetes.size(); i++) {
				diabetes.put(myRecord.diabetes.get(i));
			}
			// Sent under the key "dabetes", the same key the success handler reads back. The two
			// must change together or the diabetes list is lost on reload.
			jsonOtherObj.put("dabetes", diabetes);

			// 冠心病
			JSONArray coronaryArtery = new JSONArray();

			for (int i = 0; i < myRecord.coronaryArtery.size(); i++) {
				coronaryArtery.put(myRecord.coronaryArtery.get(i));
			}
			jsonOtherObj.put("coronaryArtery", coronaryArtery);

			// 肿瘤
			JSONArray cancerArray = new JSONArray();

			for (int i = 0; i < myRecord.cancer.size(); i++) {
				cancerArray.put(myRecord.cancer.get(i));
			}
			jsonOtherObj.put("cancer", cancerArray);

			// 妇科肿瘤：本地选项下标转换为服务端取值
			JSONArray gynecologicalTumorArray = new JSONArray();

			// Maps local row indexes back to stored codes: 0 becomes 1, 1 becomes 3 and 2 becomes
			// 4, the reverse of the load in init. For example, [0,2] is sent as [1,4], and any
			// other index is dropped.
			for (int i = 0; i < myRecord.gynecologicalTumor.size(); i++) {
				int tempValue = myRecord.gynecologicalTumor.get(i);
				if (tempValue == LOCAL_MOTHER) {
					gynecologicalTumorArray.put(1);
				} else if (tempValue == LOCAL_SISTER) {
					gynecologicalTumorArray.put(3);
				} else if (tempValue == LOCAL_DAUGTHER) {
					gynecologicalTumorArray.put(4);
				}
			}
			jsonOtherObj.put("gynecologicalTumor", gynecologicalTumorArray);

			// 卒中
			JSONArray stroke = new JSONArray();

			for (int i = 0; i < myRecord.stroke.size(); i++) {
				stroke.put(myRecord.stroke.get(i));
			}
			jsonOtherObj.put("stroke", stroke);

			// 血脂异常
			JSONArray dyslipidemia = new JSONArray();

			for (int i = 0; i < myRecord.dyslipidemia.size(); i++) {
				dyslipidemia.put(myRecord.dyslipidemia.get(i));
			}
			jsonOtherObj.put("dyslipidemia", dyslipidemia);

			// 痛风
			JSONArray gout = new JSONArray();

			for (int i = 0; i < myRecord.gouty.size(); i++) {
				gout.put(myRecord.gouty.get(i));
			}
			jsonOtherObj.put("gouty", gout);

			// 肝炎
			JSONArray hepatitis = new JSONArray();

			for (int i = 0; i < myRecord.hepatitis.size(); i++) {
				hepatitis.put(myRecord.hepatitis.get(i));
			}
			jsonOtherObj.put("hepatitis", hepatitis);

			// 抑郁
			JSONArray depression = new JSONArray();
			for (int i = 0; i < myRecord.depression.size(); i++) {
				depression.put(myRecord.depression.get(i));
			}
			jsonOtherObj.put("depression", depression);
			
			JSONArray drinkType = new JSONArray();

			for (int i = 0; i < lifeWayView.drinkTypeIndex.size(); i++) {
				drinkType.put(lifeWayView.drinkTypeIndex.get(i));
			}
			// Drink types come from the lifestyle view's list, not from myRecord.
			jsonOtherObj.put("drinkType", drinkType);

			// 内容对象
			jsonObj.putOpt("uploadAccountInfo", jsonOtherObj);
			// The final body looks like {"uploadAccountInfo": {...}} and is logged at debug level
			// before sending.
			content = jsonObj.toString();
			LogUtilBase.LogD("update data", content);
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		// The progress dialog is shown before posting, and the handler hides it in both the
		// success and the failure case.
		showProgressDialog(false);
		// The result is reported to this activity's RequestComplete or RequestError, tagged with
		// APP_REGISTER_FINISH_UPLOAD.
		WebApi.postDataReturnJson(Setting.getUpLoadFinishRegisterUrl(),
				content, this, APP_REGISTER_FINISH_UPLOAD);
	}

	/**
	 * Sets the visibility of the section whose title id is given from the current isShowing value.
	 * The city title toggles cityLL, and an unknown id does nothing.
	 */
	private void chooseOnOff(int i) {

		switch (i) {
		case R.id.BasicInfoViewTitle:
			if (isShowing) {
				basicInfoView.setVisibility(View.VISIBLE);
			} else {
				basicInfoView.setVisibility(View.GONE);
			}
			break;
		case R.id.HistoryViewTitle:
			if (isShowing) {
				historyView.setVisibility(View.VISIBLE);
			} else {
				historyView.setVisibility(View.GONE);
			}
			break;
		case R.id.FamilyHistoryViewTitle:
			if (isShowing) {
				familyHistoryView.setVisibility(View.VISIBLE);
			} else {
				familyHistoryView.setVisibility(View.GONE);
			}
			break;
		case R.id.CityLayoutTitle:
			if (isShowing) {
				cityLL.setVisibility(View.VISIBLE);
			} else {
				cityLL.setVisibility(View.GONE);
			}
			break;
		case R.id.LifeWayViewTitle:
			if (isShowing) {
				lifeWayView.setVisibility(View.VISIBLE);
			} else {
				lifeWayView.setVisibility(View.GONE);
			}
			break;
		case R.id.ReviewDataViewTitle:
			if (isShowing) {
				reviewDataView.setVisibility(View.VISIBLE);
			} else {
				reviewDataView.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Handles taps on the section titles and on the province and city rows. Title taps flip the
	 * shared isShowing flag and then call chooseOnOff. The two rows open single-choice dialogs
	 * filled from ChinaProvinceData.
	 */
	class MyViewOnclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Dispatches on the tapped view's id; the title cases differ only in the id they pass
			// on.
			int rid = v.getId();

			switch (rid) {

			case R.id.BasicInfoViewTitle:
				if (isShowing) {
					isShowing = false;
				} else {
					isShowing = true;
				}
				chooseOnOff(R.id.BasicInfoViewTitle);
				break;
			case R.id.HistoryViewTitle:
				if (isShowing) {
					isShowing = false;
				} else {
					isShowing = true;
				}
				chooseOnOff(R.id.HistoryViewTitle);
				break;
			case R.id.FamilyHistoryViewTitle:
				if (isShowing) {
					isShowing = false;
				} else {
					isShowing = true;
				}
				chooseOnOff(R.id.FamilyHistoryViewTitle);
				break;
			case R.id.CityLayoutTitle:
				if (isShowing) {
					isShowing = false;
				} else {
					isShowing = true;
				}
				chooseOnOff(R.id.CityLayoutTitle);
				break;
			case R.id.proLayout:

				// 省份
				ArrayList<ChinaProvinceData> proList = ChinaProvinceData
						.getProvinceList(AccountInfoActivity.this);
				// Rebuilds the province name list on every tap, in the order ChinaProvinceData
				// returns it.
				mProvinceArray = new String[proList.size()];
				for (int i = 0; i < proList.size(); i++) {
					mProvinceArray[i] = proList.get(i).provinceName;
				}

				// The dialog writes the chosen name into the province view. That write fires the
				// watcher attached next, which resets the city.
				singleSelectDialog("请选择省份:", mProvinceValueTextView,
						mProvinceArray);
				// The watcher is attached on the province tap, not in init, so the stored province
				// set during init does not overwrite the stored city. Every later tap on this row
				// attaches one more watcher.
				mProvinceValueTextView.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Acts only once the province text has at least two characters. It then
						// loads that province's cities and shows the first one, replacing any city
						// chosen for the old province.
						if (s.toString().length() > 1) {
							mCityArray = getCityArray(s.toString());
							cityValueTextView.setText(mCityArray[0]);
						}
					}
				});
				break;
			case R.id.cityLayout:

				// A city can only be picked after a province: with no province text, a toast is
				// shown and no dialog opens.
				String proString = mProvinceValueTextView.getText().toString()
						.trim();
				if (StringUtilBase.stringIsEmpty(proString)) {
					UIHelper.showToast(AccountInfoActivity.this, "请先选择省份",
							Gravity.BOTTOM);
					return;
				}

				// A null result means no city list has been loaded yet, and then no dialog opens.
				mCityArray = getCityArray(proString);
				if (mCityArray != null) {
					singleSelectDialog("请选择城市:", cityValueTextView, mCityArray);
				}
				break;
			case R.id.LifeWayViewTitle:
				if (isShowing) {
					isShowing = false;
				} else {
					isShowing = true;
				}
				chooseOnOff(R.id.LifeWayViewTitle);
				break;
			case R.id.ReviewDataViewTitle:
				if (isShowing) {
					isShowing = false;
				} else {
					isShowing = true;
				}
				chooseOnOff(R.id.ReviewDataViewTitle);
				break;

			default:
				break;
			}

		}

	}

	// 根据省份动态获取城市列表
	private String[] getCityArray(String pro) {
		// Looks up the cities of the named province. On a hit, mCityArray is replaced with their
		// names in list order.
		ArrayList<ChinaProvinceData> cityList = ChinaProvinceData
				.getCityListByProname(AccountInfoActivity.this, pro);
		// On a null or empty lookup, the field is not touched, so the method returns the previous
		// province's cities, or null if none were ever loaded.
		if (cityList != null && cityList.size() > 0) {
			mCityArray = new String[cityList.size()];
			for (int i = 0; i < cityList.size(); i++) {
				mCityArray[i] = cityList.get(i).cityName;
			}
		}
		return mCityArray;
	}

	/**
	 * Opens a single-choice dialog over selectArray. OK writes the selected entry into textView,
	 * and Cancel's empty handler changes nothing.
	 */
	private void singleSelectDialog(String tittle, final TextView textView,
			final String[] selectArray) {
		MyDialog dialog = new MyDialog(this);
		dialog.setIcon(R.drawable.dialog_title_icon);

		String textValue = textView.getText().toString().trim();
		// mCurrentSelectOfDialog is shared by the province and city dialogs. If the current text
		// is empty or not in the list, the dialog opens at the index left over from the last
		// dialog, or at 0 when that index is past the end of this list.
		if (textValue != null && textValue.length() > 0) {

			// A linear search, where the first equal entry sets the starting row. No match leaves
			// the shared index as it was.
			for (int i = 0; i < selectArray.length; i++) {
				if (selectArray[i].equals(textValue)) {
					mCurrentSelectOfDialog = i;
					break;
				}
			}

		}

		if (mCurrentSelectOfDialog >= selectArray.length) {
			mCurrentSelectOfDialog = 0;
		}

		dialog.setTitle(tittle);
		// Each row tap updates the shared index right away, so the OK handler reads the last row
		// touched.
		dialog.setSingleChoiceItems(selectArray, mCurrentSelectOfDialog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentSelectOfDialog = which;
					}
				});

		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		dialog.setPositiveButton(com.selritia.device.R.string.ok,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Writes the chosen entry into the target view. For the province view,
						// this triggers the watcher that fills in the first city.
						String sexText = selectArray[mCurrentSelectOfDialog];
						textView.setText(sexText);
					}
				});

		dialog.create(null).show();
	}

	/**
	 * Parses list text such as "[3,1]" into [3, 1]. It removes the first and last characters,
	 * splits on commas and parses each part. "[]" gives an empty list. Parts with spaces, such as
	 * "[1, 2]", throw NumberFormatException, and a string shorter than two characters makes
	 * substring throw.
	 */
	public List<Integer> stringToList(String string) {
		List<Integer> intArray = new ArrayList<Integer>();
		if (!string.equals("[]")) {
			String[] strArray = string.substring(1, string.length() - 1).split(
					",");
			for (int i = 0; i < strArray.length; i++) {
				intArray.add(Integer.valueOf(strArray[i]));
			}
		}
		return intArray;
	}

	/**
	 * Runs the upload's result on the thread that created this handler. A no-argument Handler
	 * binds to the creating thread's looper, here the activity's main thread, so widgets and
	 * dialogs can be touched directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_FINISH_REGISTER_UPLOAD_SUCCESS:

				// msg.obj is the result object passed to RequestComplete. A null result skips
				// saving and navigation but still hides the progress dialog.
				JsonResult jsonResult = (JsonResult) msg.obj;
				if (jsonResult != null) {
					LoginInfo info = null;
					JSONObject jsonObjResult = null;

					// The result's data must be a JSONObject holding "uploadAccountInfo"; other
					// shapes fail the cast or lookup and land in the catch below.
					jsonObjResult = (JSONObject) jsonResult.data;
					try {
						JSONObject accountInfoObj = (JSONObject) jsonObjResult
								.getJSONObject("uploadAccountInfo");

						// info is created only after uploadAccountInfo is found. If that lookup
						// fails, info stays null and nothing is stored, but the success toast and
						// navigation below still run.
						info = new LoginInfo();
						info.uid = UtilityBase.parseJsonKeyString(accountInfoObj, "uid");
						info.name = UtilityBase.parseJsonKeyString(accountInfoObj, "name");
						info.sex = UtilityBase.parseJsonKeyString(accountInfoObj, "sex");
						info.birthday = UtilityBase.parseJsonKeyString(accountInfoObj,
								"birthday");
						info.height = UtilityBase.parseJsonKeyString(accountInfoObj,
								"height");
						info.weight = UtilityBase.parseJsonKeyString(accountInfoObj,
								"weight");
						info.waistLine = UtilityBase.parseJsonKeyString(accountInfoObj,
								"waistLine");
						info.buttock = UtilityBase.parseJsonKeyString(accountInfoObj,
								"buttock");
						// The server's "bloodType" value is kept in diabetesType, the field init
						// reads as the blood-type index.
						info.diabetesType = UtilityBase.parseJsonKeyString(accountInfoObj,
								"bloodType");
						info.hospitalDate = UtilityBase.parseJsonKeyString(accountInfoObj,
								"hospitalDate");
						info.sickWay = UtilityBase.parseJsonKeyString(accountInfoObj,
								"sickWay");
						info.sickSymptomStr = UtilityBase.parseJsonKeyString(
								accountInfoObj, "sickSymptom");
						info.sickBloodStr = UtilityBase.parseJsonKeyString(accountInfoObj,
								"sickBlood");
						info.medicalType = UtilityBase.parseJsonKeyString(accountInfoObj,
								"medicalType");
						info.medicalCard = UtilityBase.parseJsonKeyString(accountInfoObj,
								"medicalCard");
						info.familyPhone = UtilityBase.parseJsonKeyString(accountInfoObj,
								"familyPhone");
						info.urgencyMan = UtilityBase.parseJsonKeyString(accountInfoObj,
								"urgencyMan");
						info.urgencyPhone = UtilityBase.parseJsonKeyString(accountInfoObj,
								"urgencyPhone");
						info.city = UtilityBase.parseJsonKeyString(accountInfoObj, "city");
						// Province is read from "resideprovince", the same key saveAccount sends.
						info.province = UtilityBase.parseJsonKeyString(accountInfoObj,
								"resideprovince");
						info.foodTime = UtilityBase.parseJsonKeyString(accountInfoObj,
								"foodTime");
						info.smokeRate = UtilityBase.parseJsonKeyString(accountInfoObj,
								"smokeRate");
						info.smokeYear = UtilityBase.parseJsonKeyString(accountInfoObj,
								"smokeYear");
						info.drinkRate = UtilityBase.parseJsonKeyString(accountInfoObj,
								"drinkRate");
						info.drinkTypeStr = UtilityBase.parseJsonKeyString(accountInfoObj,
								"drinkType");
						info.workType = UtilityBase.parseJsonKeyString(accountInfoObj,
								"workType");
						info.sportRate = UtilityBase.parseJsonKeyString(accountInfoObj,
								"sportRate");
						info.sportStrength = UtilityBase.parseJsonKeyString(accountInfoObj,
								"sportStrength");
						info.sportTime = UtilityBase.parseJsonKeyString(accountInfoObj,
								"sportTime");
						info.danguchun = UtilityBase.parseJsonKeyString(accountInfoObj,
								"danguchun");
						info.ganyou = UtilityBase.parseJsonKeyString(accountInfoObj,
								"ganyou");
						info.danbaiLow = UtilityBase.parseJsonKeyString(accountInfoObj,
								"danbaiLow");
						info.danbaiHigh = UtilityBase.parseJsonKeyString(accountInfoObj,
								"danbaiHigh");
						info.gaoya = UtilityBase.parseJsonKeyString(accountInfoObj, "gaoya");
						info.diya = UtilityBase.parseJsonKeyString(accountInfoObj, "diya");
						info.kongfu = UtilityBase.parseJsonKeyString(accountInfoObj,
								"kongfu");
						info.canhou = UtilityBase.parseJsonKeyString(accountInfoObj,
								"canhou");
						info.tanghua = UtilityBase.parseJsonKeyString(accountInfoObj,
								"tanghua");
						info.putao0 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"putao0");
						info.putao30 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"putao30");
						info.putao60 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"putao60");
						info.putao120 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"putao120");
						info.putao180 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"putao180");
						info.yidao0 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"yidao0");
						info.yidao60 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"yidao60");
						info.yidao120 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"yidao120");
						info.yidao180 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"yidao180");
						info.tai0 = UtilityBase.parseJsonKeyString(accountInfoObj, "tai0");
						info.tai60 = UtilityBase.parseJsonKeyString(accountInfoObj, "tai60");
						info.tai120 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"tai120");
						info.tai180 = UtilityBase.parseJsonKeyString(accountInfoObj,
								"tai180");
						info.niao = UtilityBase.parseJsonKeyString(accountInfoObj, "niao");

						// The rest of the reply is copied into LoginInfo as strings. List-valued
						// keys such as "hypertension" keep their JSON text, which init later
						// parses with stringToList or JSONObject. Diabetes is read from "dabetes"
						// to match the upload key.
						info.usuallyHealth = UtilityBase.parseJsonKeyString(accountInfoObj,
								"usuallyHealth");

						// 日常疾病情况
						info.isUsuallyDisease = UtilityBase.parseJsonKeyString(
								accountInfoObj, "isUsuallyDisease");
						// 疾病类型
						info.ususllyDiseaseType = UtilityBase.parseJsonKeyString(
								accountInfoObj, "ususllyDiseaseType");

						// 是否过敏
						info.isAllergic = UtilityBase.parseJsonKeyString(accountInfoObj,
								"isAllergic");

						// 记录致过敏源
						info.recordAnaphylactogen = UtilityBase.parseJsonKeyString(accountInfoObj,
								"recordAnaphylactogen");

						// 临床表现
						info.clinicalManifestation = UtilityBase.parseJsonKeyString(accountInfoObj,
								"clinicalManifestation");
						
						// 是否有外伤史
						info.isTraumaHistory = UtilityBase.parseJsonKeyString(accountInfoObj,
								"isTraumaHistory");
						// 有外伤史的描述
						info.traumaHistoryDescription = UtilityBase.parseJsonKeyString(accountInfoObj,
								"traumaHistoryDescription");
						
						// 是否有手术史
						info.isOperationHistory = UtilityBase.parseJsonKeyString(accountInfoObj,
								"isOperationHistory");
						// 有手术史的描述
						info.operationHistory = UtilityBase.parseJsonKeyString(accountInfoObj,
								"operationHistory");
						
						// 家族病史

						// 高血压
						info.hypertension = UtilityBase.parseJsonKeyString(accountInfoObj,
								"hypertension");
						// 糖尿病
						info.diabetes = UtilityBase.parseJsonKeyString(accountInfoObj,
								"dabetes");
						// 冠心病
						info.coronaryArtery = UtilityBase.parseJsonKeyString(accountInfoObj,
								"coronaryArtery");
						// 肿瘤
						info.cancer = UtilityBase.parseJsonKeyString(accountInfoObj,
								"cancer");
						// 妇科肿瘤
						info.gynecologicalTumor = UtilityBase.parseJsonKeyString(accountInfoObj,
								"gynecologicalTumor");
						// 卒中
						info.stroke = UtilityBase.parseJsonKeyString(accountInfoObj,
								"stroke");
						// 血脂异常
						info.dyslipidemia = UtilityBase.parseJsonKeyString(accountInfoObj,
								"dyslipidemia");
						// 痛风
						info.gouty = UtilityBase.parseJsonKeyString(accountInfoObj,
								"gouty");
						// 肝炎
						info.hepatitis = UtilityBase.parseJsonKeyString(accountInfoObj,
								"hepatitis");
						// 抑郁
						info.depression = UtilityBase.parseJsonKeyString(accountInfoObj,
								"depression");

					} catch (Exception e) {
						// Any exception while reading the reply is only logged; the success path
						// continues.
						LogUtilBase.LogD("exception",
								Log.getStackTraceString(e));
					}
					if (info != null) {
						// Stores the reply as the current login profile, which init reads back the
						// next time this screen opens in account mode.
						LoginUtil.saveLoginInfo(AccountInfoActivity.this, info);
					}
					UIHelper.showToast(AccountInfoActivity.this,
							R.string.save_success, Gravity.BOTTOM);

					// Finishes this screen, finishes AccountActivity if it is live, and starts
					// IndexActivity, all with the same push animations.
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
							com.zalvilix.lib.R.anim.lib_push_left_right_out);

					// getInstance may return null when AccountActivity is not alive; that case
					// just skips its finish.
					AccountActivity instance = AccountActivity.getInstance();

					if (instance != null) {
						instance.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
								com.zalvilix.lib.R.anim.lib_push_left_right_out);
					}

					Intent intent = new Intent(AccountInfoActivity.this,
							IndexActivity.class);
					startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
							com.zalvilix.lib.R.anim.lib_push_left_right_out);
					
				}

				// Hidden for both a null and a non-null result, matching the showProgressDialog
				// call in saveAccount.
				hideProgressDialog(false, false);
				break;

			// Failure shows the save_fail toast and hides the progress dialog; the form keeps its
			// contents, so the user can try again.
			case MSG_FINISH_REGISTER_UPLOAD_FAIL:
				UIHelper.showToast(AccountInfoActivity.this,
						R.string.save_fail, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Network callback for a finished request. Requests not tagged APP_REGISTER_FINISH_UPLOAD are
	 * ignored, and a match is forwarded to handler with the result in msg.obj.
	 */
	@Override
	public void RequestComplete(Object requestObj, Object objResultDesc) {

		if (requestObj.equals(APP_REGISTER_FINISH_UPLOAD)) {
			Message msg = new Message();
			msg.what = MSG_FINISH_REGISTER_UPLOAD_SUCCESS;
			msg.obj = objResultDesc;
			// Posting instead of handling here keeps widget and dialog work on the handler's
			// thread.
			handler.sendMessage(msg);

		}

	}

	/**
	 * Error callback. The error type and description are not used, and only the upload's tag sends
	 * the failure message.
	 */
	@Override
	public void RequestError(Object requestObj, int errorType,
			String msgStrDesc) {

		if (requestObj.equals(APP_REGISTER_FINISH_UPLOAD)) {
			handler.sendEmptyMessage(MSG_FINISH_REGISTER_UPLOAD_FAIL);
		}
	}

	/**
	 * The top-bar back button asks whether to save instead of closing right away; it is hidden
	 * when not logged in.
	 */
	@Override
	public void onTopbarLeftButtonSelected() {

		isSaveInfo();

	}

	/**
	 * Reached only when onKeyDown lets the back key through, since that method consumes
	 * KEYCODE_BACK itself.
	 */
	@Override
	public void onBackPressed() {
		isSaveInfo();
	}

	/**
	 * Asks whether to save the edits. Save runs saveAccount, which may stop on a validation toast
	 * and leave the screen open. The other button finishes the screen and drops the edits.
	 */
	private void isSaveInfo() {
		new MyDialog(this)
				.setTitle(R.string.dialog_toast_title)
				.setMessage(R.string.modify_detail_info)
				.setIcon(R.drawable.dialog_title_icon)
				.setPositiveButton(R.string.save_account,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The dialog does not wait for the upload; closing and navigation
								// happen later in the handler's success case.
								saveAccount();
							}
						})
				.setNegativeButton(R.string.cancel_save,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Leaves without posting anything. The stored LoginInfo keeps its
								// previous values.
								finishActivityAnim(
										com.zalvilix.lib.R.anim.lib_push_left_right_in,
										com.zalvilix.lib.R.anim.lib_push_left_right_out);
							}
						}).create(null).show();
		
	}

	/**
	 * The top-bar save text calls saveAccount directly, with the same checks and upload as the
	 * dialog's save button but no prompt.
	 */
	@Override
	public void onTopbarRightTextViewSelected() {

		saveAccount();

	}

}
