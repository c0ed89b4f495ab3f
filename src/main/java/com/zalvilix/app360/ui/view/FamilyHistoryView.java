/*
 * Custom LinearLayout that shows the family-history form with rows for ten conditions. Tapping a
 * row opens a grid dialog of options, and the chosen indices are written back into the MyRecord
 * obtained from AccountInfoActivity. A click resets the shared static HistoryView.tmpIndex,
 * fetches the record and calls showDialog with a numeric type code. The dialog's OK button copies
 * tmpIndex into the matching record field, then calls refreshFamilyView with the same code, which
 * renders the stored indices as a comma-joined label. The codes 2 to 11 must stay consistent
 * across onClick, the OK handler and refreshFamilyView. Code 6 alone uses the gynecological tumor
 * option array instead of the general family-history array.
 */
package com.zalvilix.app360.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.AccountInfoActivity;
import com.zalvilix.app360.adapter.RecordGridAdapter;
import com.zalvilix.app360.data.net.MyRecord;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every condition row wired up in init, so onClick dispatches on
 * the clicked view's id.
 */
public class FamilyHistoryView  extends LinearLayout implements View.OnClickListener{
	/**
	 * Held as an Activity because both constructors cast the given Context; inflating this view
	 * with a non-Activity context throws ClassCastException.
	 */
	private Activity context;
	/**
	 * Option labels loaded in init; the entries of every condition's index list except the
	 * gynecological one are positions into this array.
	 */
	public String []fmailyStr;//家族史选项
	private String []gynecologicaltumorStr;
	
	/**患高血压 */
	public LinearLayout hypertensionLayout;
	/**患2型糖尿病*/
	public LinearLayout diabetesLayout;
	/**患冠心病  */
	public LinearLayout coronaryArteryLayout;
	/**患肿瘤  */
	public LinearLayout cancerLayout;
	/**妇科肿瘤（仅限女性）  */
	public LinearLayout gynecologicalTumorLayout;
	/**中风  */
	public LinearLayout strokeLayout;
	/**血脂异常（高血脂）  */
	public LinearLayout dyslipidemiaLayout;
	/**痛风 */
	public LinearLayout goutyLayout;
	/**肝炎 */
	public LinearLayout hepatitisLayout;
	/**抑郁症 */
	public LinearLayout depressionLayout;
	
	/**分割线*/
	public View dyslipidemiaLine,goutyLine,hepatitisLine,depressionLine;
	
	/** 患高血压 */
	public  TextView hypertensionTextView;
	/**患2型糖尿病*/
	public TextView diabetesTextView;
	/**患冠心病  */
	public TextView coronaryArterycancerTextView;
	/**患肿瘤  */
	public TextView cancerTextView;
	/**妇科肿瘤（仅限女性）  */
	public TextView gynecologicalTumorTextView;
	/**中风  */
	public TextView strokeTextView;
	/**血脂异常（高血脂）  */
	public TextView dyslipidemiaTextView;
	/**痛风 */
	public TextView goutyTextView;
	/**肝炎 */
	public TextView hepatitisTextView;
	/**抑郁症 */
	public  TextView depressionTextView;

	/**
	 * Record being edited, reassigned from AccountInfoActivity on every row click and read by the
	 * dialog's OK handler and by refreshFamilyView.
	 */
	private MyRecord myRecord;

	/**
	 * Both constructors inflate the layout into this view and then call init; the one taking an
	 * AttributeSet is the one used when the view is declared in XML.
	 */
	public FamilyHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity) context;
		LayoutInflater.from(context).inflate(R.layout.family_history_view, this, true);
		init();
	}
	
	public FamilyHistoryView(Context context) {
		super(context);
		this.context = (Activity) context;
		LayoutInflater.from(context).inflate(R.layout.family_history_view, this, true);
		init();
	}

	/**
	 * Must run after the layout is inflated, because every findViewById here looks up views that
	 * come from family_history_view.
	 */
	private void init() {
		fmailyStr=getResources().getStringArray(R.array.record_family);
		gynecologicaltumorStr=getResources().getStringArray(R.array.record_gynecologicaltumor);
		
		hypertensionLayout=(LinearLayout)findViewById(R.id.family_history_hypertension);/**患高血压 */
		diabetesLayout=(LinearLayout)findViewById(R.id.family_history_diabetes);/**患2型糖尿病*/
		coronaryArteryLayout=(LinearLayout)findViewById(R.id.family_history_coronaryArtery);/**患冠心病 */
		cancerLayout=(LinearLayout)findViewById(R.id.family_history_cancer);/**患肿瘤  */
		gynecologicalTumorLayout=(LinearLayout)findViewById(R.id.family_history_gynecologicalTumor);/**妇科肿瘤（仅限女性）  */
		strokeLayout=(LinearLayout)findViewById(R.id.family_history_stroke);/**中风  */
		dyslipidemiaLayout=(LinearLayout)findViewById(R.id.family_history_dyslipidemia);/**血脂异常（高血脂）  */
		goutyLayout=(LinearLayout)findViewById(R.id.family_history_gouty);/**痛风 */
		hepatitisLayout=(LinearLayout)findViewById(R.id.family_history_hepatitis);/**肝炎 */
		depressionLayout=(LinearLayout)findViewById(R.id.family_history_depression);/**抑郁症 */
		
		dyslipidemiaLine=findViewById(R.id.family_history_dyslipidemia_line);/**分割线*/
		goutyLine=findViewById(R.id.family_history_gouty_line);/**分割线*/
		hepatitisLine=findViewById(R.id.family_history_hepatitis_line);/**分割线*/
		depressionLine=findViewById(R.id.family_history_depression_line);
		
		hypertensionTextView=(TextView)findViewById(R.id.family_history_hypertension_choose_textview);/** 患高血压 */
		diabetesTextView=(TextView)findViewById(R.id.family_history_diabetes_choose_textview);/**患2型糖尿病*/
		coronaryArterycancerTextView=(TextView)findViewById(R.id.family_history_coronaryArtery_textview);/**患冠心病  */
		cancerTextView=(TextView)findViewById(R.id.family_history_cancer_choose_textview);/**患肿瘤  */
		gynecologicalTumorTextView=(TextView)findViewById(R.id.family_history_gynecologicalTumor_choose_textview);/**妇科肿瘤（仅限女性）  */
		strokeTextView=(TextView)findViewById(R.id.family_history_stroke_choose_textview);/**中风  */
		dyslipidemiaTextView=(TextView)findViewById(R.id.family_history_dyslipidemia_choose_textview);/**血脂异常（高血脂）  */
		goutyTextView=(TextView)findViewById(R.id.family_history_gouty_choose_textview);/**痛风 */
		hepatitisTextView=(TextView)findViewById(R.id.family_history_hepatitis_choose_textview);/**肝炎 */
		depressionTextView=(TextView)findViewById(R.id.family_history_depression_choose_textview);/**抑郁症 */
		
		hypertensionLayout.setOnClickListener(this);
		diabetesLayout.setOnClickListener(this);
		coronaryArteryLayout.setOnClickListener(this);
		cancerLayout.setOnClickListener(this);
		gynecologicalTumorLayout.setOnClickListener(this);
		strokeLayout.setOnClickListener(this);
		dyslipidemiaLayout.setOnClickListener(this);
		goutyLayout.setOnClickListener(this);
		hepatitisLayout.setOnClickListener(this);
		depressionLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh list is made on each click, so the record field that received the previous
		// selection is not the list the next dialog works on.
		HistoryView.tmpIndex=new ArrayList<Integer>();
		// Fetched on each click rather than cached, so edits land on whatever record the activity
		// holds at that moment.
		myRecord=AccountInfoActivity.getInstance().getMyRecord();
		switch (v.getId()) {
		case R.id.family_history_hypertension:/**患高血压 */
			showDialog(2,myRecord.hypertension);
			break;
		case R.id.family_history_diabetes:/**患2型糖尿病*/
			showDialog(3,myRecord.diabetes);
			break;
		case R.id.family_history_coronaryArtery:/**患冠心病  */
			showDialog(4,myRecord.coronaryArtery);
			break;
		case R.id.family_history_cancer:/**患肿瘤  */
			showDialog(5,myRecord.cancer);
			break;
		case R.id.family_history_gynecologicalTumor:/**妇科肿瘤（仅限女性）  */
			showDialog(6,myRecord.gynecologicalTumor);
			break;
		case R.id.family_history_stroke:/**中风  */
			showDialog(7,myRecord.stroke);
			break;
		case R.id.family_history_dyslipidemia:/**血脂异常（高血脂）  */
			showDialog(8,myRecord.dyslipidemia);
			break;
		case R.id.family_history_gouty:/**痛风 */
			showDialog(9,myRecord.gouty);
			break;
		case R.id.family_history_hepatitis:/**肝炎 */
			showDialog(10,myRecord.hepatitis);
			break;
		case R.id.family_history_depression:/**抑郁症 */
			showDialog(11,myRecord.depression);
			break;
		}
	}
	
	/**
	 * type is the condition code carried through to the OK handler; indexList is the record's
	 * current selection, handed to the adapter.
	 */
	private void showDialog(final int type,List<Integer> indexList){
		 RecordGridAdapter adapter = new RecordGridAdapter(context, fmailyStr,indexList);
		// Code 6 swaps in the gynecological tumor labels, and the adapter built on the line above
		// is discarded.
		if(type == 6){
			adapter = new RecordGridAdapter(context, gynecologicaltumorStr,indexList);
		}
		 MyDialog dialog = new MyDialog(context)
		.setTitle(R.string.family_history_toast_tips)
		.setIcon(R.drawable.dialog_title_icon)  
		.setGridView(adapter,null,3,4,7).setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View arg0) {}
		}).setPositiveButton(com.selritia.device.R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Assigns the tmpIndex list object itself to the record field, so the record keeps
				// what that static list holds when OK is pressed; Cancel leaves the record
				// unchanged.
				if(type==2){
					myRecord.hypertension=HistoryView.tmpIndex;
				}
				if(type==3){
					myRecord.diabetes=HistoryView.tmpIndex;
				}
				if(type==4){
					myRecord.coronaryArtery=HistoryView.tmpIndex;
				}
				if(type==5){
					myRecord.cancer=HistoryView.tmpIndex;
				}
				if(type==6){
					myRecord.gynecologicalTumor=HistoryView.tmpIndex;
				}
				if(type==7){
					myRecord.stroke=HistoryView.tmpIndex;
				}
				if(type==8){
					myRecord.dyslipidemia=HistoryView.tmpIndex;
				}
				if(type==9){
					myRecord.gouty=HistoryView.tmpIndex;
				}
				if(type==10){
					myRecord.hepatitis=HistoryView.tmpIndex;
				}
				if(type==11){
					myRecord.depression=HistoryView.tmpIndex;
				}
				// Only the label for this one condition is redrawn.
				refreshFamilyView(type);
			}
		});
		dialog.create(null).show();
	}
	
	
	/**
	 * 从新加载家族史
	 * @param popViewType
	 */
	public void refreshFamilyView(int popViewType){
		// Labels come from myRecord, which is assigned in onClick, so this method relies on a row
		// click having happened first; a code outside 2 to 11 changes nothing.
		if(popViewType==2){
			hypertensionTextView.setText(getSelectText(myRecord.hypertension));
		}
		if(popViewType==3){
			diabetesTextView.setText(getSelectText(myRecord.diabetes));
		}
		if(popViewType==4){
			coronaryArterycancerTextView.setText(getSelectText(myRecord.coronaryArtery));
		}
		if(popViewType==5){
			cancerTextView.setText(getSelectText(myRecord.cancer));
		}
		if(popViewType==6){
			gynecologicalTumorTextView.setText(getSelectGynecologicalTumorText(myRecord.gynecologicalTumor));
		}
		if(popViewType==7){
			strokeTextView.setText(getSelectText(myRecord.stroke));
		}
		if(popViewType==8){
			dyslipidemiaTextView.setText(getSelectText(myRecord.dyslipidemia));
		}
		if(popViewType==9){
			goutyTextView.setText(getSelectText(myRecord.gouty));
		}
		if(popViewType==10){
			hepatitisTextView.setText(getSelectText(myRecord.hepatitis));
		}
		if(popViewType==11){
			depressionTextView.setText(getSelectText(myRecord.depression));
		}
	}
	
	/**
	 * Joins the labels for the given indices with commas in list order, e.g. [0, 2] gives
	 * fmailyStr[0] + "," + fmailyStr[2]; each index must lie within fmailyStr, and a null or empty
	 * list yields the record_choose prompt.
	 */
	public String getSelectText(List<Integer>list){
		String text = "";
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				// The last element gets no trailing comma.
				if((i+1)==list.size()){
					text+=fmailyStr[list.get(i)];
				}else{
					text+=fmailyStr[list.get(i)]+",";
				}
			}
			// Covers lists whose labels are all empty strings, so the row still shows the prompt.
			if(StringUtilBase.stringIsEmpty(text)){
				text=context.getString(R.string.record_choose);
			}
		}else{
			text=context.getString(R.string.record_choose);
		}
		return text;
	}
	
	/**
	 * Same joining and fallback as getSelectText, but the indices refer to the gynecological tumor
	 * array.
	 */
	public String getSelectGynecologicalTumorText(List<Integer>list){
		String text = "";
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				if((i+1)==list.size()){
					text+=gynecologicaltumorStr[list.get(i)];
				}else{
					text+=gynecologicaltumorStr[list.get(i)]+",";
				}
			}
			if(StringUtilBase.stringIsEmpty(text)){
				text=context.getString(R.string.record_choose);
			}
		}else{
			text=context.getString(R.string.record_choose);
		}
		return text;
	}

}
