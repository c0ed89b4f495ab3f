/*
 * Shows a form whose spinner offers three record types, filled from string resources when the
 * activity is created; back closes it with the slide animation pair.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

import java.util.ArrayList;

public class AddFileActivity extends BaseActivity{
	private Spinner addFileSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_file);
		init();
	}
	
	/**
	 * @Description: (初始化)
	 */
	private void init(){
		addFileSpinner = (Spinner) findViewById(R.id.add_file_type_spinner);
		// The order here fixes the spinner positions: 0 is the physical record, 1 the patient
		// record and 2 the diagnosis record.
		ArrayList<String> types = new ArrayList<String>();
		types.add(getString(R.string.physical_record));
		types.add(getString(R.string.patient_record));
		types.add(getString(R.string.diagnosis_record));
		ArrayAdapter<String> fileArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
		// The closed spinner uses simple_spinner_item, and the opened list uses
		// simple_spinner_dropdown_item.
		fileArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addFileSpinner.setAdapter(fileArrayAdapter);
	}
	
	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
