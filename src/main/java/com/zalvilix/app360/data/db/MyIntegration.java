/*
 * Holds one voucher entry parsed from a JSON object, plus a selection flag that the JSON never
 * sets.
 */
package com.zalvilix.app360.data.db;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegration {
	
		public int id;
		public int uid;
		public int Releasetime;
		public int ValidityPeriod;
		public int voucherPar;
		public String state;
		public String voucherCord;
		public String Range;
		public String usetime;
		public String remork;
	
		public String img;
		private boolean isSelect = false;
		
		public void setSelect(boolean isSelect){
			this.isSelect = isSelect;
		}
		
		public boolean isSelect(){
			return isSelect;
		}
		
		/**
		 * Returns null only for a null object. Keys are read in order, lower case except useTime;
		 * a missing key or unconvertible value throws JSONException, which is caught, so the
		 * object keeps the fields read so far and defaults for the rest.
		 */
		public static MyIntegration parseJsonData(JSONObject jb){
			MyIntegration myIntegration = null;
			if(jb!=null){
				myIntegration = new MyIntegration();
				try{
					myIntegration.id=jb.getInt("id");
					myIntegration.uid=jb.getInt("uid");
					myIntegration.Releasetime=jb.getInt("releasetime");
					myIntegration.ValidityPeriod=jb.getInt("validityperiod");
					myIntegration.voucherPar=jb.getInt("voucherpar");
					myIntegration.state=jb.getString("state");
					myIntegration.voucherCord=jb.getString("vouchercord");
					myIntegration.Range=jb.getString("range");
					myIntegration.usetime=jb.getString("useTime");
					myIntegration.remork=jb.getString("remork");
					myIntegration.img=jb.getString("img");
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			return myIntegration;
		}
}
