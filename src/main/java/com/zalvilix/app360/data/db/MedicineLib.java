/*
 * Performs read-only lookups in the MedicineLib table through the app's content provider, always
 * filtered by the Usage column. Both queries feed their rows through parseFromDatabase, and both
 * return null rather than an empty list when nothing matches.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

public class MedicineLib {

	/**
	 * Content provider address for the medicine table; nothing in this class writes to it.
	 */
	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MedicineLib";

	public int id;
	public String commonName;
	public String kind;
	public String usage;
	public String indications;
	public String saleName;
	public String firm;
	public String property;
	public String formulations;
	public String frequency;
	public String units;

	public MedicineLib() {
		super();
	}

	/**
	 * Matches Usage exactly, so a value that differs in spelling or case returns null.
	 */
	public synchronized static ArrayList<MedicineLib> getMedicineLib(Context context, String mUsage) {

		ContentResolver contresolver = context.getContentResolver();
		Cursor cursor = contresolver.query(Uri.parse(AUTHORITIES_URI), null, "Usage=?", new String[] { mUsage }, null);

		ArrayList<HashMap<String, Object>> queryList = ModelUtil.query(cursor);

		ArrayList<MedicineLib> medicineList = null;
		if (queryList != null && queryList.size() != 0) {
			medicineList = new ArrayList<MedicineLib>();

			for (int arrayIndex = 0; arrayIndex < queryList.size(); arrayIndex++) {
				HashMap<String, Object> dictionary = queryList.get(arrayIndex);
				MedicineLib medicine = parseFromDatabase(dictionary);
				if (medicine != null) {
					medicineList.add(medicine);
				}
			}

		}
		return medicineList;

	}

	/**
	 * likeStr is wrapped in % on both sides, so "asp" matches any CommonName containing "asp". A %
	 * or _ inside likeStr also acts as a LIKE wildcard.
	 */
	public synchronized static ArrayList<MedicineLib> getMedicineNameLib(Context context, String likeStr, String mUsage) {

		ContentResolver contresolver = context.getContentResolver();

		// Both conditions must hold: a name match alone is not enough if Usage differs.
		Cursor cursor = contresolver.query(Uri.parse(AUTHORITIES_URI), null, "CommonName like ? and Usage=?",
				new String[] { "%" + likeStr + "%", mUsage }, null);

		ArrayList<HashMap<String, Object>> queryList = ModelUtil.query(cursor);

		ArrayList<MedicineLib> medicineList = null;
		if (queryList != null && queryList.size() != 0) {
			medicineList = new ArrayList<MedicineLib>();

			for (int arrayIndex = 0; arrayIndex < queryList.size(); arrayIndex++) {
				HashMap<String, Object> dictionary = queryList.get(arrayIndex);
				MedicineLib medicine = parseFromDatabase(dictionary);
				if (medicine != null) {
					medicineList.add(medicine);
				}
			}

		}
		return medicineList;

	}

	/**
	 * Id is read through String.valueOf, but text columns are cast straight to String, so a
	 * non-String value in one of them throws ClassCastException.
	 */
	private synchronized static MedicineLib parseFromDatabase(HashMap<String, Object> dictionary) {
		if (dictionary != null && dictionary.size() != 0) {
			MedicineLib obj = new MedicineLib();
			obj.id = UtilityBase.parseInt(String.valueOf(dictionary.get("Id")));
			obj.commonName = UtilityBase.parseString((String) dictionary.get("CommonName"));
			obj.kind = UtilityBase.parseString((String) dictionary.get("Kind"));
			obj.usage = UtilityBase.parseString((String) dictionary.get("Usage"));
			obj.indications = UtilityBase.parseString((String) dictionary.get("Indications"));
			obj.saleName = UtilityBase.parseString((String) dictionary.get("SaleName"));
			obj.firm = UtilityBase.parseString((String) dictionary.get("Firm"));
			return obj;
		}
		return null;
	}

}
