/*
 * Builds the item lists for several screens. Each item holds a string resource id, a drawable
 * resource id and an enum ordinal as flagId. Each builder pairs parallel arrays by position, so
 * the arrays in one method must have the same length and matching order. flagId names the enum
 * constant by its place in the enum declaration, not by its place in the list.
 */
package com.zalvilix.app360.data.model;

import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;

/**
 * 列表项数据：名称、图标和类型
 *
 */
public class ModelItem {
	/**
	 * resName and resIcon hold Android resource ids, not text or images.
	 */
	public int resName;
	public int resIcon;
	public int flagId;
	
	/**
	 * 护理界面 List的数据
	 */
	public static ArrayList<ModelItem> getNurseItems(){
		ArrayList<ModelItem> nurseItems = new ArrayList<ModelItem>();
		
		int[] resNameId = new int[]{
				R.string.nurse_blood_sugar,
				R.string.nurse_sport,
				R.string.nurse_food,
				R.string.nurse_medicine,
				R.string.nurse_reminder,
		};
		int[] resIconId = new int[]{
				R.drawable.icon_nurse_blood_selector,
				R.drawable.icon_nurse_sport_selector,
				R.drawable.icon_nurse_food_selector,
				R.drawable.icon_nurse_medicine_selector,
				R.drawable.icon_nurse_reminder_selector,
		};
		
		NurseType[] flagIds = new NurseType[] {
				NurseType.NURSE_BLOOD_SUGAR,
				NurseType.NURSE_SPORT,
				NurseType.NURSE_FOOD,
				NurseType.NURSE_MEDICINE,
				NurseType.NURSE_REMINDER,
		};
		
		for (int i = 0; i < resNameId.length; i++) {
			ModelItem item = new ModelItem();
			item.resName = resNameId[i];
			item.resIcon = resIconId[i];
			// Ordinals follow NurseType's declaration, so the flagIds here are 1, 3, 4, 6 and 7,
			// not 0 to 4; reordering NurseType changes them.
			item.flagId = flagIds[i].ordinal();
			nurseItems.add(item);
		}
		return nurseItems;
	}
	/**
	 * 分享数据接口
	 */
	public static ArrayList<ModelItem> getShareItems(){
		ArrayList<ModelItem> shareItems = new ArrayList<ModelItem>();
		
		int[] resNameId = new int[]{
				R.string.share_SMS,
				R.string.share_Email,
				R.string.share_QQ,
				R.string.share_Qzone,
				R.string.share_WeChat,
				R.string.share_Moments,
		};
		
		int[] resIconId = new int[]{
				R.drawable.share_image_dx,
				R.drawable.share_image_email,
				R.drawable.share_image_qq,
				R.drawable.share_image_qq_zone,
				R.drawable.share_image_weixin,
				R.drawable.share_image_friend,
		};
		
		// These are listed in screen order, which differs from ShareType's declaration: QZONE
		// (ordinal 4) comes before WECHAT (ordinal 3), and flagId keeps the enum ordinal.
		ShareType[] flagIds = new ShareType[] {
				ShareType.SHARE_SMS,
				ShareType.SHARE_EMAIL,
				ShareType.SHARE_QQ,
				ShareType.SHARE_QZONE,
				ShareType.SHARE_WECHAT,
				ShareType.SHARE_MOMENTS,
		};
		
		for (int i = 0; i < resNameId.length; i++) {
			ModelItem item = new ModelItem();
			item.resName = resNameId[i];
			item.resIcon = resIconId[i];
			item.flagId = flagIds[i].ordinal();
			shareItems.add(item);
		}
		return shareItems;
	}
	
	public static ArrayList<ModelItem> getServiceItems(){
		ArrayList<ModelItem> serviceItems = new ArrayList<ModelItem>();
		int[] resNameId = new int[]{
				R.string.service_zhanghao,
				R.string.service_blood_ble,
				R.string.service_blood_pressure,
				R.string.service_message,
				R.string.service_store,
				R.string.service_report,
				R.string.service_sos,
				R.string.service_feedback,
				R.string.service_settings,
				R.string.service_update,
		};
		int[] resIconId = new int[]{
				R.drawable.service_icon_zhanghao_selector,
				R.drawable.service_icon_blood_ble_selector,
				R.drawable.service_icon_blood_pressure_selector,
				R.drawable.service_icon_message_selector,
				R.drawable.service_icon_store_selector,
				R.drawable.service_icon_report_selector,
				R.drawable.service_icon_sos_selector,
				R.drawable.service_icon_feedback_selector,
				R.drawable.service_icon_settings_selector,
				R.drawable.service_icon_update_selector,
		};
		// Only ten of ServiceType's constants appear, and in a different order, so the flagId
		// values are not contiguous; SERVICE_SOS, for example, yields 7.
		ServiceType[] flagIds = new ServiceType[] {
				ServiceType.SERVICE_ZHANGHAO,
				ServiceType.SERVICE_BLOOD_BLE,
				ServiceType.SERVICE_BLOOD_PRESSURE,
				ServiceType.SERVICE_MESSAGE,
				ServiceType.SERVICE_STORE,
				ServiceType.SERVICE_REPORT,
				ServiceType.SERVICE_SOS,
				ServiceType.SERVICE_FEEDBACK,
				ServiceType.SERVICE_SETTINGS,
				ServiceType.SERVICE_UPDATE,
		};
		
		for (int i = 0; i < resNameId.length; i++) {
			ModelItem item = new ModelItem();
			item.resName = resNameId[i];
			item.resIcon = resIconId[i];
			item.flagId = flagIds[i].ordinal();
			serviceItems.add(item);
		}
		
		// 插件模式下去掉列表中第7项（SOS）
		if(UtilityBase.isPlug()){
			// Removes by position: index 6 is SERVICE_SOS only while it stays seventh in the
			// arrays above, so inserting or reordering entries there changes what plug mode drops.
			serviceItems.remove(6);
		}
		
		return serviceItems;
	}
	/**
	 * 快捷键 界面的数据
	 */
	public static ArrayList<ModelItem> getShortcutItems(){
		
		int[] resIconId = new int[]{
				R.drawable.xt_ico,
				R.drawable.xy_ico,
				R.drawable.yd_ico,
				R.drawable.ys_ico,
				R.drawable.yy_ico,
				R.drawable.tx_ico,
				R.drawable.jk_ico,
				R.drawable.zydoc_ico,
		};
		ArrayList<ModelItem> shortcutItems = new ArrayList<ModelItem>();
		// Iterates the enum itself, so resIconId needs one icon per ShortCutsType constant in
		// declaration order, while the name comes from Utils.getShortcutName. A constant added
		// without an icon makes resIconId[i] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ShortCutsType.values().length; i++) {
			ModelItem item = new ModelItem();
			ShortCutsType type = ShortCutsType.values()[i];
			item.resName = Utils.getShortcutName(type);
			item.resIcon = resIconId[i];
			item.flagId = type.ordinal();
			shortcutItems.add(item);
		}
		return shortcutItems;
	}
	
	/**
	 * 咨询界面的九宫格 表情数据
	 */
	public static int[] getZixunChatFaceItems(){
		return null;
	}
	/**
	 * 咨询界面的九宫格 加号数据
	 */
	public static ArrayList<ModelItem> getZixunChatAddItems(){
		//图标
		int[] resIconId = new int[] { 
				R.drawable.zixun_chat_add_image,
				R.drawable.zixun_chat_add_position,
		};
		//名称
		int[] resNameId = new int[] { 
			R.string.chat_add_type_image, //拍照
			R.string.chat_add_type_position, //位置
		};
		
		ArrayList<ModelItem> addItems = new ArrayList<ModelItem>();
		// Same pattern driven by ChatAddType, whose two constants line up with the two icon and
		// name entries.
		for (int i = 0; i < ChatAddType.values().length; i++) {
			ModelItem item = new ModelItem();
			ChatAddType type = ChatAddType.values()[i];
			item.resName = resNameId[i];
			item.resIcon = resIconId[i];
			item.flagId = type.ordinal();
			addItems.add(item);
		}
		return addItems;
	}
}
