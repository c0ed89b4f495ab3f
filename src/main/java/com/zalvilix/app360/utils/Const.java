/*
 * Holds shared constants: key strings for stored settings and first-fetch flags, Bluetooth name
 * strings, activity class names and package names as plain strings, source and test type codes,
 * and download addresses. Only three members are non-final: CURRENT_TYPE_DATA, APK_DOWNLOAD_URL
 * and SCAN_CODE_DOWNLOAD_URL, so any class can change them and every reader sees the change.
 * APK_DOWNLOAD_URL is chosen once, when the class is initialised, from UtilityBase.isPlug().
 * CLEAN_INTERVAL is computed in int arithmetic as 3,600,000 × 24 × 7 = 604,800,000 ms, which fits
 * in an int before widening to long.
 */
package com.zalvilix.app360.utils;

import com.zalvilix.lib.utils.UtilityBase;

public class Const {
	/**
	 * Keys are matched by their string values, so code that reads an entry and code that writes it
	 * must use the same string, and editing a value changes which entry is found.
	 */
	public static final String BLUE_DEVICE_LAST_NAME = "blueDeviceLastName";
	public static final String BLUE_DEVICE_SOCKET_IN_SECURE = "blueDeviceInSecure";
    /**
     * This value is PACKEAGE_NAME_APP360 followed by ".commonsettings".
     */
    public static final String CONFIG_COMMON_SETTINGS_NAME = "com.zalvilix.app360_2.commonsettings";
    public static final String CONFIG_APP_FIRST_USE = "appFirstUse";
    public static final String CONFIG_APP_FIRSTTIME = "appFirstTime";
    public static final String CONFIG_APP_UPDATE_STATE = "appUpdateState";
    public static final String CONFIG_APP_LOGIN_NAME = "appLoginName";
    public static final String CONFIG_APP_LOGIN_PASSWORD_STATE = "appLoginPasswordState";
    public static final String CONFIG_APP_TEST_IS_PLUG = "appTestIsPlug";
    public static final String CONFIG_APP_BLOOD_TEST_CODE_POS = "appBloodTestCode";
    public static final String CONFIG_APP_REMINDER_FIRST_TIME = "appReminderFirstTime";
    public static final String CONFIG_APP_REMINDER_SOUND_TYPE = "appReminderSoundType";
    public static final String CONFIG_APP_SOS_SOUDN_TYPE = "appSosSoundType";
    public static final String CONFIG_APP_SOS_SOUDN_FREQUENCY = "appSosSoundFrequency";
    public static final String CONFIG_APP_SOS_SEND_MESSAGE = "appSosSendMessage";
    public static final String CONFIG_APP_VIEW_INFO_ZIXUN_CHAT = "appViewInfoZixunChat";
    public static final String CONFIG_APP_ZIXUN_PAY_FAIL_ORDER_ID = "appZixunFailOrderId";
    public static final String CONFIG_APP_ZIXUN_PAY_FAIL_ORDER_SERVICE_TIMES = "appZixunFailOrderServiceTimes";
    public static final String CONFIG_APP_MEDICINE_ADD_FIRST_USE = "appMedicineAddFirstUse";
    public static final String CONFIG_APP_MEDICINE_SELECT_FIRST_USE = "appMedicineSelectFirstUse";
    public static final String CONFIG_CLEANTIME = "appCleanTime";
    public static final String CONFIG_APP_MESSAGE_LASTGETTIME = "getMessageLastGetTime";
    public static final String CONFIG_LOGIN_EMCHAT = "configLoginEMchat";
    public static final String CONFIG_ONLY_ONE_PRIVATE_DOCTOR = "onlyOnePrivateDoctor"; 
    public static final String CONFIG_LOGIN_PASSWORD = "loginPassword"; 
    
    /**
     * The pedometer keys use a "pedometer_" prefix, unlike the "app" prefix above; both forms are
     * plain strings and matter only for matching.
     */
    public static final String CONFIG_APP_PEDOMETER_ISSERVICE = "pedometer_isService"; 
    public static final String CONFIG_APP_PEDOMETER_STARTTIME = "pedometer_startTime"; 
    public static final String CONFIG_APP_PEDOMETER_ENDTIME = "pedometer_endTime"; 
    public static final String CONFIG_APP_PEDOMETER_SAVED_STEP = "pedometer_savedStep"; 
    public static final String CONFIG_APP_PEDOMETER_TODAYPLAN = "pedometer_todayPlan"; 
    public static final String CONFIG_APP_PEDOMETER_DEBUG_MODE = "pedometer_debugMode"; 
    public static final String CONFIG_APP_PEDOMETER_YEAR = "pedometer_year"; 
    public static final String CONFIG_APP_PEDOMETER_SEX = "pedometer_sex"; 
    public static final String CONFIG_APP_PEDOMETER_AUTO_START_UP = "pedometer_autoStartUp"; 
    public static final String CONFIG_APP_PEDOMETER_NORMAL_END = "pedometer_endNormal"; 
    public static final String CONFIG_APP_PEDOMETER_SPORTTYPE = "pedometer_sportType"; 
    public static final String CONFIG_APP_PEDOMETER_WORK = "pedometer_work"; 
    
    /**
     * 测试数据类型
     */
    public static final String DEVICE_DATA_TYPE = "";
    /**
     * 一周的毫秒数
     */
    public static final long CLEAN_INTERVAL = 60 * 60 * 1000 * 24 * 7;
    
    /**
     * 蓝牙模块默认名称
     */
    public static final String AIKE_XUETANG_NAME = "BLE-";
    /**
     * These are literal name strings, so any comparison against a device name depends on exact
     * text, including case.
     */
    public static final String AIKE_XUETANG_NAME_H = "Glucose";
    public static final String AIKE_XUEZHI_NAME = "iGate";

    /**
     * 包名 com.zalvilix.app360_2
     */
    public static final String PACKEAGE_NAME_APP360 = "com.zalvilix.app360_2";
    /** 
     * sos包名 com.bkc.sos.demo
     */
    public static final String PACKEAGE_NAME_SOS = "com.bkc.sos.demo";
    /** 
     * app360类名 com.zalvilix.app360.MainActivity
     */
    public static final String CLASS_NAME_APP360 ="com.zalvilix.app360.MainActivity";
    
    /**
     * Class names held as strings are not checked by the compiler, so renaming or moving the named
     * activity leaves these values stale without a build error.
     */
    public static final String CLASS_NAME_APP360_ACCOUNT_ACTIVITY ="com.zalvilix.app360.AccountActivity";

    //血糖数值详情类名
    public static final String CLASS_NAME_BLOOD_DETAIL = "com.zalvilix.app360.BloodDataDetailActivity";
    public static final String CLASS_NAME_BLOOD_PRESSURE_DETAIL = "com.zalvilix.app360.BloodPressureDataDetailActivity";

    //运动首页类名
    public static final String CLASS_NAME_MAIN_SPORT = "com.zalvilix.app360.MainPedoMeterActivity";
    
    //饮食首页类名
    public static final String CLASS_NAME_MAIN_FOOD = "com.zalvilix.app360.DietActivity";
    
    //吃药管理首页类名
    public static final String CLASS_NAME_MAIN_MEDICINE = "com.zalvilix.app360.MainMedicineManageActivity";
    
    //血糖通首页类名
    public static final String CLASS_NAME_MAIN_BLOOD = "com.zalvilix.app360.BloodCodeInputActivity";
    
    //sos首页类名
    public static final String CLASS_NAME_SOS_MAIN = "com.bkc.sos.demo.SOSActivity";

    //是否第一次获取血糖数据
    public static final String KEY_GET_BLOOD_FIRST = "getBloodDataFirst";
    //是否第一次获取血压数据
    public static final String KEY_GET_BLOOD_PRESSURE_FIRST = "getBloodPressureDataFirst";

    //是否第一次获取饮食数据
    public static final String KEY_GET_FOOD_FIRST = "getFoodDataFirst";

    //是否第一次获取用药数据
    public static final String KEY_GET_MEDICINE_FIRST = "getMedicineDataFirst";

    //是否第一次获取运动数据
    public static final String KEY_GET_PEDOMETER_FIRST = "getPedometerDataFirst";
    /**
     * 蓝牙血压连接状态
     */
    public static final String PRESSURE_BLUETOOTH_STATE = "pressure_bluetooth_state";



    /*
     * qq
     */
    public static final int QQ_DEFAULT_TYPE = 1;
    public static final String QQ_APPID = "YOUR_QQ_APPID";
    /**
     * Package names of other apps; they must equal those apps' application IDs exactly to match.
     */
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final int QQ_IMAGE_TYPE = 5;

    /*
     * wx
     */
    public static final String WX_PACKAGE_NAME = "com.tencent.mm";
    /*
     * 来源
     */
    public static final int ENUO = 0;
    /**
     * ENUO and PLUG are 0 and 1, the same values as TYPE_DATA_ENUO and TYPE_DATA_PLUG; the mutable
     * CURRENT_TYPE_DATA below starts at 0, the ENUO value, and any class may change it.
     */
    public static final int PLUG = 1;
    // 是否为插头
    public static int CURRENT_TYPE_DATA = 0;
    
    //手动记录/设备测试
    public static final int TEST_TYPE_DEVICE = 0;
    /**
     * Device tests are 0 and manual records are 1, so a default-initialised int reads as a device
     * test.
     */
    public static final int TEST_TYPE_MANUAL = 1;
    
    /**
     * Further key strings, matched by value like the ones above.
     */
    public static final String ENUO_COUNT_EXIT = "enuoCountExit";
    public static final String ENUO_COUNT_BEGIN = "enuoCountBegin";
    
    //app客服电话
    public static final String CUSTOMER_PHONE = "4000000000";
    //客服姓名
    public static final String CUSTOMER_NAME = "客服热线";
    
    //app新版本下载地址
    public static String APK_DOWNLOAD_URL = UtilityBase.isPlug()?"http://downloads.example/app/nurse_plug.apk":"http://downloads.example/app/nurse_standard.apk";
    //二维码扫码下载页面
    public static String SCAN_CODE_DOWNLOAD_URL = "downloads.example/download/xiaohushi.html";
    
    /**
     * These repeat the values of ENUO and PLUG, so a value set through one pair compares equal to
     * the matching member of the other.
     */
    public static final int TYPE_DATA_ENUO = 0;
    public static final int TYPE_DATA_PLUG = 1;
}
