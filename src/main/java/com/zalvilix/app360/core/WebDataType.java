/*
 * Holds integer codes, one for each kind of network request or app action, grouped loosely by
 * hundreds, such as 10 to 16, 400 to 410 and 1300 to 1320. The class has only public static final
 * int fields and no methods, so other code refers to these values by name. Every value here is
 * distinct and 102 is unused, so a new code must use a number not already taken in this class.
 */
package com.zalvilix.app360.core;

public class WebDataType
{
	/**
	 * 访问Url,代理是其中一个,postData是Json字符串,返回原始JSON字符串;
	 */
	public static final int POSTDATA_COMMONJSON = 100;
	/**
	 * 访问Url,代理是其中一个,postData是Json字符串,返回JSON Object;
	 */
	public static final int POSTDATA_RETURN_OBJ = 101;
	
	/**
	 * 检测Version
	 */
	public static final int GET_CHECK_VERSION = 103;
	/**
	 * 投诉建议
	 */
	public static final int APP_REPORT = 104;
	/**
	 * 关于我们 
	 */
	public static final int GET_CHECK_US = 105;
	
	/**
	 * 注册账户之前检测账号是否已注册
	 */
	public static final int APP_CHECK_REGISTER_CODE = 12;
	
	/**
	 * 登陆
	 */
	public static final int APP_LOGIN = 10;

	/**
	 * 注册
	 */
	public static final int APP_REGISTER = 13;

	/**
	 * 获取验证码
	 */
	public static final int APP_REGISTER_CODE = 11;
	
	/**
	 * 忘记密码
	 */
	public static final int APP_LOST_PASSWORD =16;

	/**
	 * 忘记密码获取验证码
	 */
	public static final int APP_LOST_PWD_CODE = 14;
	
	/**
	 * 忘记密码检测验证码
	 */
	public static final int APP_LOST_PWD_CHECK_CODE = 15;
	
	/**
	 * This is declared before APP_GET_SOSNUMBER but is one above it, and the two together make up
	 * the 500 group.
	 */
	public static final int APP_SOS_UPLOAD_MESSAGE = 501;
	
	
	public static final int APP_GET_SOSNUMBER = 500;


	/**
	 * This is the only code in the 600 range.
	 */
	public static final int APP_FEEDBACK = 600;
	/**
	 * 第一次获取缓存数据
	 */
	public static final int GET_ALL_CACHEDATA = 200;
	
	/**
	 * 300 and 301 form their own group, separate from the 400 range that follows.
	 */
	public static final int GET_ALL_ZIXUN = 300;
	
	public static final int GET_ZIXUN_NEW_NUM = 301;

	/**
	 * This is the lowest of the 400 to 410 run, and the members between it and 404 are declared
	 * out of numeric order (403, 402, 401).
	 */
	public static final int APP_MYBLOOD_DETAIL = 400;
	
	/**
	 * 血压计获取用户测量的血压值
	 */
	public static final int APP_BLOOD_REPORT = 403;
	/**
	 * 获取商城列表
	 */
	public static final int APP_STORE = 402;
	/**
	 * 获取评论列表
	 */
	public static final int APP_ZIXUN_COMMENT_LIST=401;
	
	public static final int APP_ZIXUN_DOCTOR_LIST=404;
	
	/**
	 * 获取城市列表
	 */
	public static final int APP_ZIXUN_SELECT_DOCTOR_CITYS=405;
	

	/**
	 * 406 through 410 continue the 400 run one by one with no gaps.
	 */
	public static final int APP_ZIXUN_CITY_DOCTOR_LIST=406;
	
	/*
	 * 获取专家详细信息
	 */
	public static final int APP_ZIXUN_DOCTOR_INFO=407;
	
	public static final int APP_ZIXUN_DOCTOR_ORDER = 408;

	public static final int APP_ZIXUN_DOCTOR_ORDER_NOTIFY = 409;

	public static final int APP_ZIXUN_DOCTOR_ATTENT_INFO = 410;
	/**
	 * 获得缓存的咨询列表
	 */
	public static final int APP_BAODIAN_GETNEWSLIST_CACHE = 700;

	/**
	 * 获得详细报道
	 */
	public static final int APP_BAODIAN_GETNEWSDETAIL = 701;

	/**
	 * This closes the 700 to 702 run started by the cached list code above.
	 */
	public static final int APP_BAODIAN_GETNEWSGALLERY = 702;
	
	/**
	 * This is the only code in the 800 range.
	 */
	public static final int APP_RECORD_GETRECORD = 800;
	
	/**
	 * 商城购买订单
	 * */
	public static final int APP_STORE_ORDER = 1200;	
	/**
	 * This is one above APP_STORE_ORDER, the code declared just before it.
	 */
	public static final int APP_STORE_ORDER_NOTIFY = 1201;
	
	/**
	 * 
	 * 饮食记录_删除图片
	 */
	public static final int DIET_DELETE_PHOTO = 1202;	
	/**
	 * 
	 * 饮食记录_添加文字描述
	 */
	public static final int DIET_FOOD_DES = 1203;
		
	/**
	 * 
	 * 修改姓名身高腰围
	 */
	public static final int ChANGE_NAME_AREA = 1204;
	/**
	 * 
	 * 修改手机号码
	 */
	public static final int ChANGE_PHONE_NUMBER = 1205;
	/**
	 * 
	 * 修改手机号码中获取验证码
	 */
	public static final int ChANGE_PHONE_NUMBER_AND_CODE = 1206;
	/**
	 * 
	 * 修改密码
	 */
	public static final int ChANGE_PSW = 1207;
	
	/**
	 * 专家服务预定
	 */
	public static final int PRIVATE_DOCTOR_LIST = 1300;
	
	/**
	 * 专家服务预定我的优惠券
	 */
	public static final int MY_COUPON_LIST = 1301;
	
	/**
	 * 专家服务预定症状描述
	 */
	public static final int MY_HEART_DES = 1302;
	
	/**
	 * 专家详情
	 */
	public static final int DOCTOR_DETAIL = 1303;
	
	/**
	 * 专家我的医生
	 */
	public static final int MY_DOCTOR_LIST = 1304;
	
	/**
	 * 预约开通服务
	 */
	public static final int ORDER_OPEN_DOCTOR_LIST = 1305;
	
	/**
	 * 立即开通服务
	 */
	public static final int MY_ORDER_OPEN_DOCTOR_LIST = 1306;
	
	/**
	 *评价
	 */
	public static final int EVALUATE_DOCTOR = 1307;
	
	/**
	 *开通服务 时间
	 */
	public static final int ORDER_OPEN_DOCTOR_TIME = 1308;
		
	/**
	 *预约下单
	 */
	public static final int YUYUE_ORDER_DOCTOR = 1309;
	
	/**
	 *预约确认下单
	 */
	public static final int YUYUE_ORDER_DOCTOR_NOTIFY = 1310;
	
	/**
	 *解冻咨询医生
	 */
	public static final int FREEZIXUN_DOCTOR = 1311;
	
	/**
	 *历史咨询医生
	 */
	public static final int HISTORYZIXUN_DOCTOR = 1312;
	
	/**
	 * 关闭随访服务
	 */
	public static final int CLOSE_DOCTOR_SERVICE = 1313;
	/**
	 * 1314 to 1316 continue the 1300 run that CLOSE_DOCTOR_SERVICE reached at 1313.
	 */
	public static final int GET_DOCTOR_INFO = 1314;
	public static final int GET_DOCTOR_ORDER_WXPAY = 1315;
	public static final int APP_ZIXUN_DOCTOR_WX_ORDER_NOTIFY=1316;
	
	//FreeZixunNum
	public static final int FREEZIXUN_NUM = 1317;
	/**
	 * 1318 to 1320 finish the run after FREEZIXUN_NUM at 1317, so 1300 through 1320 has no gaps.
	 */
	public static final int FREEZIXUN_FIVE_TIMES = 1318;
	public static final int CHAT_FIVE_TIMES_UPDATA = 1319;
	public static final int CHAT_FIVE_TIMES = 1320;
	/**
	 * This stands alone between the 1000 group below and the 1200 group above.
	 */
	public static final int APP_GET_CUSTOM_MESSAGE = 1100;
	/**
	 * 999 sits just under 1000, so it and the five codes after it form the consecutive range 999
	 * to 1004.
	 */
	public static final int APP_GET_MEDICINE_HIS_LIST = 999;
	public static final int APP_GET_MEDICINE_LIST = 1000;
	public static final int APP_GET_FOOD_MANAGE_DATA = 1001;
	public static final int APP_GET_BLOOD_DATA = 1002;
	public static final int APP_GET_PEDOMETER_DATA_LIST = 1003;
	public static final int APP_GET_BLOOD_PRESSURE_DATA = 1004;
}
