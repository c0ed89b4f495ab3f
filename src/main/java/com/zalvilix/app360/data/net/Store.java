/*
 * Holds one drug item for sale and builds it from a server JSON object, mapping goods_id,
 * goods_name, shop_price, goods_desc and goods_thumb onto its fields.
 */
package com.zalvilix.app360.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购药宝
 * 
 */
public class Store {
	/** 购药id */
	public int goodId;
	/** 药物名称 */
	public String goodName;
	/** 药物价格 */
	public int goodPrice;
	/** 药物介绍 */
	public String goodInfo;
	/** 药物图片 */
	public String goodImageUrl;
	
	/**
	 * 解析json数据成Store
	 * 
	 * @param jsonObj
	 */
	public static Store parseStore(JSONObject jsonObj) {

		Store store = null;
		if (jsonObj != null) {
			try {
				// The object exists before any key is read, so a missing or mistyped key leaves
				// the earlier fields set and the rest at defaults, and that partial object is
				// still returned; only null input yields null.
				store = new Store();
				store.goodId = jsonObj.getInt("goods_id");
				store.goodName = jsonObj.getString("goods_name");
				store.goodPrice = jsonObj.getInt("shop_price");
				store.goodInfo = jsonObj.getString("goods_desc");
				store.goodImageUrl = jsonObj.getString("goods_thumb");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}

		return store;
	}
}
