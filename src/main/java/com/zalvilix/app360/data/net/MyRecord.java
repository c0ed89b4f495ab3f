/*
 * Converts a health record to and from org.json objects; the record is made of integer codes,
 * yes/no flags, two free-text histories and lists of integer choices. getMyRecordJosn writes each
 * field at the top level of a new object, nesting the allergen lists and the symptom lists in
 * their own sub-objects. parse reads the same keys back, but only from inside a "myRecord" object,
 * and it does not read uid. Both methods share the key names, including the spelling "dabetes" for
 * the diabetes list, so a key changed in one must be changed in the other. Both catch
 * JSONException, print it and return what they have built so far.
 */
package com.zalvilix.app360.data.net;

import com.zalvilix.lib.utils.StringUtilBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecord {

	public String uid;
	/** 整体健康状况 */
	public int usuallyHealth;
	/**
	 * -1 survives only when parse returns before reading the myRecord object (empty input, bad
	 * JSON or no myRecord key), because parse puts 1 in place of a missing or non-numeric value.
	 * For example, {"myRecord":{}} yields 1, while an empty string keeps -1. The same holds for
	 * isAllergic, isTraumaHistory and isOperationHistory.
	 */
	public int isUsuallyDisease = -1;

	/**
	 * Lists start empty and parse only appends to them, so a freshly parsed record holds exactly
	 * the array's elements in order, duplicates included; the serializer writes them back in that
	 * order.
	 */
	public List<Integer> ususllyDiseaseType = new ArrayList<Integer>();
	public int isAllergic = -1;
	/**
	 * Both nested holders are created here, so getMyRecordJosn can read their lists without a null
	 * check; a null holder would make it throw NullPointerException, which its JSONException catch
	 * does not handle.
	 */
	public RecordAnaphylactogen recordAnaphylactogen = new RecordAnaphylactogen();
	public ClinicalManifestation clinicalManifestation = new ClinicalManifestation();
	public int isTraumaHistory = -1;
	public String traumaHistoryDescription = "";
	public int isOperationHistory = -1;
	public String operationHistory = "";
	public List<Integer> hypertension = new ArrayList<Integer>();
	public List<Integer> diabetes = new ArrayList<Integer>();
	public List<Integer> coronaryArtery = new ArrayList<Integer>();
	public List<Integer> cancer = new ArrayList<Integer>();
	public List<Integer> gynecologicalTumor = new ArrayList<Integer>();
	public List<Integer> stroke = new ArrayList<Integer>();
	public List<Integer> dyslipidemia = new ArrayList<Integer>();
	public List<Integer> gouty = new ArrayList<Integer>();
	public List<Integer> hepatitis = new ArrayList<Integer>();
	public List<Integer> depression = new ArrayList<Integer>();

	/**
	 * Builds a new object per call. Scalar fields are put directly, and each integer list is
	 * copied element by element into a fresh JSONArray. The allergen and symptom lists go into the
	 * sub-objects "recordAnaphylactogen" and "clinicalManifestation". The result has no "myRecord"
	 * wrapper, so it must be wrapped under that key before parse can read it back. mc and every
	 * list it holds must be non-null.
	 */
	public static JSONObject getMyRecordJosn(MyRecord mc){
		JSONObject RecordJson = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a record produced by parse, whose uid
			// stays null, is written without "uid".
			RecordJson.put("uid", mc.uid);
			RecordJson.put("usuallyHealth", mc.usuallyHealth);
			RecordJson.put("isUsuallyDisease", mc.isUsuallyDisease);
			// An empty list yields an empty array, so the key is present even when nothing was
			// chosen.
			JSONArray ususllyDiseaseType = new JSONArray();
			for(int i=0;i<mc.ususllyDiseaseType.size();i++){
				ususllyDiseaseType.put(mc.ususllyDiseaseType.get(i));
			}
			RecordJson.put("ususllyDiseaseType", ususllyDiseaseType);
			RecordJson.put("isAllergic", mc.isAllergic);
			{
			JSONObject recordAnaphylactogen = new JSONObject();
			
			JSONArray foodAllergen = new JSONArray();
			for(int i=0;i<mc.recordAnaphylactogen.foodAllergen.size();i++){
				foodAllergen.put(mc.recordAnaphylactogen.foodAllergen.get(i));
			}
			recordAnaphylactogen.put("foodAllergen", foodAllergen);
			JSONArray drugAllergen = new JSONArray();
			for(int i=0;i<mc.recordAnaphylactogen.drugAllergen.size();i++){
				drugAllergen.put(mc.recordAnaphylactogen.drugAllergen.get(i));
			}
			recordAnaphylactogen.put("drugAllergen", drugAllergen);
			JSONArray microbialAllergen = new JSONArray();
			for(int i=0;i<mc.recordAnaphylactogen.microbialAllergen.size();i++){
				microbialAllergen.put(mc.recordAnaphylactogen.microbialAllergen.get(i));
			}
			recordAnaphylactogen.put("microbialAllergen", microbialAllergen);
			JSONArray physicalAllergen = new JSONArray();
			for(int i=0;i<mc.recordAnaphylactogen.physicalAllergen.size();i++){
				physicalAllergen.put(mc.recordAnaphylactogen.physicalAllergen.get(i));
			}
			recordAnaphylactogen.put("physicalAllergen", physicalAllergen);
			JSONArray plantsAllergen = new JSONArray();
			for(int i=0;i<mc.recordAnaphylactogen.plantsAllergen.size();i++){
				plantsAllergen.put(mc.recordAnaphylactogen.plantsAllergen.get(i));
			}
			recordAnaphylactogen.put("plantsAllergen", plantsAllergen);
			JSONArray dailyAllergen = new JSONArray();
			for(int i=0;i<mc.recordAnaphylactogen.dailyAllergen.size();i++){
				dailyAllergen.put(mc.recordAnaphylactogen.dailyAllergen.get(i));
			}
			recordAnaphylactogen.put("dailyAllergen", dailyAllergen);
			
			RecordJson.put("recordAnaphylactogen", recordAnaphylactogen);
			}
			{
			// Same copy pattern for the four symptom lists body, respiratoryTract, alimentaryTract
			// and skin.
			JSONObject clinicalManifestation = new JSONObject();
			
			JSONArray body = new JSONArray();
			for(int i=0;i<mc.clinicalManifestation.body.size();i++){
				body.put(mc.clinicalManifestation.body.get(i));
			}
			clinicalManifestation.put("body", body);
			JSONArray respiratoryTract = new JSONArray();
			for(int i=0;i<mc.clinicalManifestation.respiratoryTract.size();i++){
				respiratoryTract.put(mc.clinicalManifestation.respiratoryTract.get(i));
			}
			clinicalManifestation.put("respiratoryTract", respiratoryTract);
			JSONArray alimentaryTract = new JSONArray();
			for(int i=0;i<mc.clinicalManifestation.alimentaryTract.size();i++){
				alimentaryTract.put(mc.clinicalManifestation.alimentaryTract.get(i));
			}
			clinicalManifestation.put("alimentaryTract", alimentaryTract);
			JSONArray skin = new JSONArray();
			for(int i=0;i<mc.clinicalManifestation.skin.size();i++){
				skin.put(mc.clinicalManifestation.skin.get(i));
			}
			clinicalManifestation.put("skin", skin);
			
			RecordJson.put("clinicalManifestation", clinicalManifestation);
			}
			// The text fields default to "" rather than null, so their keys appear even when never
			// edited.
			RecordJson.put("isTraumaHistory", mc.isTraumaHistory);
			RecordJson.put("traumaHistoryDescription", mc.traumaHistoryDescription);
			RecordJson.put("isOperationHistory", mc.isOperationHistory);
			RecordJson.put("operationHistory", mc.operationHistory);
			JSONArray hypertension = new JSONArray();
			for(int i=0;i<mc.hypertension.size();i++){
				hypertension.put(mc.hypertension.get(i));
			}
			RecordJson.put("hypertension", hypertension);
			JSONArray diabetes = new JSONArray();
			for(int i=0;i<mc.diabetes.size();i++){
				diabetes.put(mc.diabetes.get(i));
			}
			// The diabetes list goes out under "dabetes"; parse reads that same key, so renaming
			// it here alone would lose the list on a round trip.
			RecordJson.put("dabetes", diabetes);
			JSONArray coronaryArtery = new JSONArray();
			for(int i=0;i<mc.coronaryArtery.size();i++){
				coronaryArtery.put(mc.coronaryArtery.get(i));
			}
			RecordJson.put("coronaryArtery", coronaryArtery);
			JSONArray cancer = new JSONArray();
			for(int i=0;i<mc.cancer.size();i++){
				cancer.put(mc.cancer.get(i));
			}
			RecordJson.put("cancer", cancer);
			JSONArray gynecologicalTumor = new JSONArray();
			for(int i=0;i<mc.gynecologicalTumor.size();i++){
				gynecologicalTumor.put(mc.gynecologicalTumor.get(i));
			}
			RecordJson.put("gynecologicalTumor", gynecologicalTumor);
			JSONArray stroke = new JSONArray();
			for(int i=0;i<mc.stroke.size();i++){
				stroke.put(mc.stroke.get(i));
			}
			RecordJson.put("stroke", stroke);
			JSONArray dyslipidemia = new JSONArray();
			for(int i=0;i<mc.dyslipidemia.size();i++){
				dyslipidemia.put(mc.dyslipidemia.get(i));
			}
			RecordJson.put("dyslipidemia", dyslipidemia);
			JSONArray gouty = new JSONArray();
			for(int i=0;i<mc.gouty.size();i++){
				gouty.put(mc.gouty.get(i));
			}
			RecordJson.put("gouty", gouty);
			JSONArray hepatitis = new JSONArray();
			for(int i=0;i<mc.hepatitis.size();i++){
				hepatitis.put(mc.hepatitis.get(i));
			}
			RecordJson.put("hepatitis", hepatitis);
			JSONArray depression = new JSONArray();
			for(int i=0;i<mc.depression.size();i++){
				depression.put(mc.depression.get(i));
			}
			RecordJson.put("depression", depression);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return RecordJson;
	}
	
	/**
	 * Returns a new record on each call and expects text shaped like {"myRecord":{...}}. Empty
	 * input, unparsable text or a missing "myRecord" object give the record with its field
	 * defaults. A missing or malformed key inside "myRecord" only falls back for that one field or
	 * list.
	 */
	public static MyRecord parse(String jsonString) {
		MyRecord mRecord = new MyRecord();
		// Input that StringUtilBase reports as empty skips parsing, so the -1 flags, 0 health
		// value, null uid and empty lists stay as declared.
		if (StringUtilBase.stringIsEmpty(jsonString)) {
			return mRecord;
		}
			
		try {
			JSONObject jObject = new JSONObject(jsonString);
			// getJSONObject throws JSONException when "myRecord" is absent or not an object, which
			// jumps to the outer catch before any field is set.
			JSONObject jsonObj = jObject.getJSONObject("myRecord");
			if (jsonObj != null) {
				// optInt returns the given default for a missing key or a value it cannot read as
				// a number, so these scalar reads do not throw.
				mRecord.usuallyHealth = jsonObj.optInt("usuallyHealth",0);
				mRecord.isUsuallyDisease = jsonObj.optInt("isUsuallyDisease",1);
				// optJSONArray returns null instead of throwing, hence the null check; the later
				// arrays use getJSONArray inside their own try blocks instead.
				JSONArray ususllyDiseaseType = jsonObj.optJSONArray("ususllyDiseaseType");
				if (ususllyDiseaseType != null) {
					for(int i=0;i<ususllyDiseaseType.length();i++){
						// optInt(i) turns an element that is not a number into 0; for example
						// [2,"x",5] is stored as 2, 0, 5.
						mRecord.ususllyDiseaseType.add(ususllyDiseaseType.optInt(i));
					}
				}
				mRecord.isAllergic = jsonObj.optInt("isAllergic",1);

				// Starts null so that, when the lookup of "recordAnaphylactogen" throws, every
				// allergen block below is skipped by its null check and those lists stay empty.
				JSONObject JsonOtherObj = null;
				try {
					JsonOtherObj = jsonObj.getJSONObject("recordAnaphylactogen");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (JsonOtherObj != null) {
					try {
						// From here ususllyDiseaseType is only a scratch variable for whichever
						// array is being read. Each key has its own try, so a missing or non-array
						// key leaves just that list empty and reading continues with the next key.
						ususllyDiseaseType = JsonOtherObj.getJSONArray("physicalAllergen");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.recordAnaphylactogen.physicalAllergen.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				if (JsonOtherObj != null) {
					try {
						ususllyDiseaseType = JsonOtherObj.getJSONArray("foodAllergen");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.recordAnaphylactogen.foodAllergen.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					
				if (JsonOtherObj != null) {
					try {
						ususllyDiseaseType = JsonOtherObj.getJSONArray("drugAllergen");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.recordAnaphylactogen.drugAllergen.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (JsonOtherObj != null) {
					try {
						ususllyDiseaseType = JsonOtherObj.getJSONArray("microbialAllergen");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.recordAnaphylactogen.microbialAllergen.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (JsonOtherObj != null) {
					try {
						ususllyDiseaseType = JsonOtherObj.getJSONArray("plantsAllergen");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.recordAnaphylactogen.plantsAllergen.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (JsonOtherObj != null) {
					try {
						ususllyDiseaseType = JsonOtherObj.getJSONArray("dailyAllergen");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.recordAnaphylactogen.dailyAllergen.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Reset before the next lookup so that a failed "clinicalManifestation" lookup
				// cannot leave the allergen object in place and read symptom keys from it.
				JsonOtherObj = null;
				try {
					JsonOtherObj = jsonObj.getJSONObject("clinicalManifestation");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (JsonOtherObj != null) {
					try {
						ususllyDiseaseType = JsonOtherObj.getJSONArray("alimentaryTract");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.clinicalManifestation.alimentaryTract.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (JsonOtherObj != null) {
					try {
						ususllyDiseaseType = JsonOtherObj.getJSONArray("body");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.clinicalManifestation.body.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (JsonOtherObj != null) {
					try {
						ususllyDiseaseType = JsonOtherObj.getJSONArray("respiratoryTract");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.clinicalManifestation.respiratoryTract.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (JsonOtherObj != null) {
					try {
						ususllyDiseaseType = JsonOtherObj.getJSONArray("skin");
						if (ususllyDiseaseType != null) {
							for(int i=0;i<ususllyDiseaseType.length();i++){
								mRecord.clinicalManifestation.skin.add(ususllyDiseaseType.optInt(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Flags again default to 1 when missing, and the texts default to "", matching
				// their field initialisers.
				mRecord.isTraumaHistory = jsonObj.optInt("isTraumaHistory",1);
				mRecord.traumaHistoryDescription = jsonObj.optString("traumaHistoryDescription","");
				mRecord.isOperationHistory = jsonObj.optInt("isOperationHistory",1);
				mRecord.operationHistory = jsonObj.optString("operationHistory","");
				
				try {
					// Each condition list follows the same pattern at the top level of "myRecord":
					// a missing key prints a stack trace and leaves that list empty.
					ususllyDiseaseType = jsonObj.getJSONArray("hypertension");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.hypertension.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Read from "dabetes", the key getMyRecordJosn writes.
					ususllyDiseaseType = jsonObj.getJSONArray("dabetes");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.diabetes.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					ususllyDiseaseType = jsonObj.getJSONArray("coronaryArtery");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.coronaryArtery.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					ususllyDiseaseType = jsonObj.getJSONArray("cancer");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.cancer.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					ususllyDiseaseType = jsonObj.getJSONArray("gynecologicalTumor");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.gynecologicalTumor.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ususllyDiseaseType = jsonObj.getJSONArray("stroke");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.stroke.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ususllyDiseaseType = jsonObj.getJSONArray("dyslipidemia");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.dyslipidemia.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ususllyDiseaseType = jsonObj.getJSONArray("gouty");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.gouty.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ususllyDiseaseType = jsonObj.getJSONArray("hepatitis");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.hepatitis.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ususllyDiseaseType = jsonObj.getJSONArray("depression");
					if (ususllyDiseaseType != null) {
						for(int i=0;i<ususllyDiseaseType.length();i++){
							mRecord.depression.add(ususllyDiseaseType.optInt(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every path that reaches this line returns a non-null record, even after a caught
		// failure.
		return mRecord;
	}
}
