/*
 * Builds request URLs for a remote server and returns them as strings without sending anything.
 * Each static method formats its arguments into a fixed query string. Most join that string to
 * ENUO_BASE_URL, and a few use a separate host address written into the method itself. The
 * builders share only the static base URL, the two app ids and the page size, and no shown code
 * writes to any of them, so the order of calls does not matter. Arguments are inserted as given,
 * with no URL encoding in this class, and String.format prints a null passed to %s as "null".
 */
package com.zalvilix.app360.core;

import com.zalvilix.lib.utils.UtilityBase;

import java.util.Locale;

/**
 * Has only static members, so callers use the builders directly and never need an instance.
 */
public class Setting {

    /**
     * Many builders join this value into the format pattern itself, so any '%' in it would be read
     * as a format specifier there. Builders that pass it as a "%s" argument, such as
     * getZixunDoctorListUrl, insert it literally.
     */
    private static String ENUO_BASE_URL = "http://api.health-service.example/";

    /**
     * Only getUpdateAppVersion reads this id and APPID_ENUO.
     */
    private static int APPID_PLUG = 19;
    private static int APPID_ENUO = 21;
    /**
     * Sent as perPage by getBloodDataUrl, getBloodPressureDataUrl and getPrivateDoctorUrl.
     * getZixunDoctorCommentUrl and getNewsList write 20 into their strings and getStoreUrl passes
     * 10, so changing this value does not change those builders.
     */
    public final static int PAGE_MAX_LENGTH = 20;

    public static String getEnuoNurseCount() {
        // The pattern has no specifiers, so format returns the joined string unchanged.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=tongjiapk&method=tongjiStartAndEnd"
                + "&checkcode=abc&from=1");
    }

    // ------------------------更新接口-----------------------
    public static String getUpdateAppVersion() {
        // Starts from 21 and becomes 19 when UtilityBase.isPlug() is true, so a plug build gets
        // "?id=19&app=query..." and any other build gets "?id=21...".
        int appId = APPID_ENUO;
        if (UtilityBase.isPlug())
            appId = APPID_PLUG;
        // Uses app=query with category=7, and getUploadSosRecordUrl uses the same app with
        // category=8.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?id=%d&app=query&api=0&category=7&"
                + "method=query&from=1&checkcode=abc", appId);
    }

    // ------------------------更新用户来源处-----------------------
    public static String getUpdateUserSource(String uid) {
        // Only uid varies, and version=three is fixed in this query.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&version=three&app=patclinic" + "&method=getClinicStatus&"
                + "checkcode=abc&from=1&uid=%s", uid);
    }

    // ------------------------注册/登陆处-----------------------
    public static String getAppLoginUrl(String userName, String pwd) {
        // Name and password both go into the query string exactly as passed.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=nursetf&method=login&checkcode=abc"
                + "&from=1&name=%s&password=%s", userName, pwd);
    }

    /**
     * Calls method getFoundMobileCode under app=login, with type=2 and source=1 fixed and the
     * phone number appended as mobile.
     */
    public static String getAppRegisterCodeUrl(String phoneNumber) {
        return String
                .format(Locale.CHINA, ENUO_BASE_URL
                        + "?api=0&app=login&method=getFoundMobileCode&"
                        + "checkcode=abc&from=1&type=2&source=1&mobile=%s", phoneNumber);
    }

    /**
     * Same app and method as getAppRegisterUrl, but sends step=1 and the code as verify.
     */
    public static String getAppCheckRegisterCodeUrl(String phoneNumber,
                                                    String checkCode) {
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=register&method=register&"
                + "checkcode=abc&from=1&step=1&mobile=%s&verify=%s", phoneNumber,
                checkCode);
    }

    /**
     * Uses the register method with no step parameter, sending username, password and mobile in
     * that order.
     */
    public static String getAppRegisterUrl(String userName, String pwd,
                                           String phoneNumber) {
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=register&method=register&"
                + "checkcode=abc&from=1&username=%s&password=%s&mobile=%s", userName,
                pwd, phoneNumber);
    }

    /**
     * The lostpassword builders share method foundPass and differ only in step. This one sends
     * step=2 with mobile, the check builder sends step=1 with mobile and verify, and the reset
     * builder sends step=3 with uid and password.
     */
    public static String getAppForgetCodeUrl(String phoneNumber) {
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=lostpassword&method=foundPass&"
                + "checkcode=abc&from=1&step=2&mobile=%s", phoneNumber);
    }

    public static String getAppCheckForgetCodeUrl(String phoneNumber,
                                                  String checkCode) {
        // The checkCode argument fills the verify parameter.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                        + "?api=0&app=lostpassword&method=foundPass&"
                        + "checkcode=abc&from=1&step=1&mobile=%s&"
                        + "verify=%s", phoneNumber, checkCode
        );
    }

    public static String getAppLostPasswordUrl(String uid, String pwd) {
        // Identifies the account by uid rather than by mobile.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=lostpassword&method=foundPass&"
                + "checkcode=abc&from=1&step=3&uid=%s&password=%s", uid, pwd);
    }

    // ------------------------获取紧急联系人-----------------------
    public static String getSosNumberUrl(String uid) {
        // Only uid varies.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=nursetf&method=getFriendsMobileNum&"
                + "checkcode=abc&from=1&uid=%s", uid
        );
    }

    // ------------------------紧急联系上传-----------------------
    public static String getUploadSosRecordUrl(String uid, String message) {
        // message is placed verbatim into content.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=query&method=query&"
                + "checkcode=abc&category=8&uid=%s&from=1&content=%s", uid, message
        );
    }

    public static String getBloodDataDetail(String uid, long timeFlag, long testTime, int state) {
        // The argument order differs from the method signature. testTime fills testtime, state
        // fills subtype and timeFlag comes last. For example, ("u", 5, 100, 2) gives
        // uid=u&testtime=100&subtype=2&timeFlag=5.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=bloodsugar&method=doctor&uid=%s&testtime=%d&"
                + "subtype=%d&timeFlag=%d&checkcode=abc&from=1", uid, testTime, state, timeFlag);
    }

    public static String getFeedBack(String uid, long feedTime, String feed) {
        // appid=1 is fixed, the long feedTime is printed with %d, and feed becomes opinion.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=bloodsugar&appid=1&method=feedbook&uid=%s&time=%d&"
                + "opinion=%s&checkcode=abc&from=1", uid, feedTime, feed);
    }

    public static String getCacheDataUrl(int page) {
        // Ignores ENUO_BASE_URL and targets a host written into the string, with page printed by
        // %d.
        return String.format(Locale.CHINA, "http://mv.video.sina.com.cn/api/music/or_play_times/?page=%d", page);
    }

    public static String getZiXunUrl(int page) {
        // Produces exactly the same URL as getCacheDataUrl for the same page.
        return String.format(Locale.CHINA, "http://mv.video.sina.com.cn/api/music/or_play_times/?page=%d", page);
    }

    public static String getMyBloodReport(String uid, int type, long fromTime, long endTime) {
        return "";
    }

    public static String getZixunDoctorCommentUrl(String uid, int serviceType, String doctorId, int page,
                                                  String hospitalId) {
        // perpage=20 and apptype=1 are fixed, and only uid, service type, doctor id, page and
        // hospital id vary.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=doctor&method=getMessage&checkcode=abc&from=1&uid=%s&perpage=20&"
                + "servicetype=%d&doctid=%s&page=%d&hospitalid=%s&apptype=1", uid, serviceType, doctorId, page,
                hospitalId);
    }

    public static String getSubmitLiuYanUrl() {
        // Takes no arguments, so the query holds only fixed routing parameters.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=newnurse&method=leaveMessageSubmit&" + "checkcode=abc&from=1");
    }

    public static String getUpdateDataUrl() {
        // getMedicineStop calls the same dataSubmit method but sends from=2 instead of from=1.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=newnurse&method=dataSubmit&" + "checkcode=abc&from=1");
    }

    public static String getUpdateRecordUrl() {
        // Fixed query with no arguments.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=newnurse&method=addMedical&" + "checkcode=abc&from=1");
    }

    // ------------------------上传图片数据--------------------------------------------
    public static String getUploadImageUrl() {
        // Fixed query with no arguments.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=newnurse&method=uploadFiles&" + "checkcode=abc&from=1");
    }

    // ------------------------上传用户头像数据--------------------------------------------
    public static String getUploadUserHeadImage(String uid) {
        // Only uid varies.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=newnurse&method=upHeadPic&" + "checkcode=abc&from=1&uid=%s", uid);
    }

    // ------------------------个人资料补全处--------------------------------------------
    public static String getUpLoadFinishRegisterUrl() {
        // Fixed query with no arguments.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=nursetf&method=uploadAccountInfo&" + "checkcode=abc&from=1");
    }

    // ------------------------新闻数据--------------------------------------------
    public static String getNewsList(String appType, int pageNumber) {
        // The app parameter comes from appType rather than being fixed, and the page size num=20
        // is written into the string. For example, ("x", 3) gives app=x...num=20&pageindex=3.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=%s&method=list&" + "checkcode=abc&num=20&pageindex=%d&from=1", appType,
                pageNumber
        );
    }

    public static String getNewsDetail(String appType, int cid) {
        // cid is printed with %d after the appType fills app.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=%s&method=content&cid=%d&" + "checkcode=abc&from=1", appType, cid);
    }

    public static String getNewsGallery(String appType) {
        // No paging, and the only variable is appType.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?app=%s&api=0&" + "method=rollnewslist&from=1&checkcode=abc", appType);
    }

    // ------------------------health store-----------------------
    public static String getStoreUrl(int pageNumber) {
        // pagenum is filled from a literal 10 passed as a format argument, so page 3 gives
        // page=3&pagenum=10.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                        + "?api=0&app=shop&method=list&checkcode=abc&from=1&page=%d&"
                        + "pagenum=%d", pageNumber, 10
        );
    }

    // ------------------------获取专家接口是否回复-----------------------
    public static String getZixunNewNum(String uid) {
        // isout=1 is fixed, and only uid varies.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                        + "?api=0&app=nursetfive&method=getNewReply" + "&checkcode=abc&from=1&uid=%s&isout=1", uid
        );
    }

    // ------------------------Detect Page-----------------------
    public static String getRecord(String uid) {
        // Only uid varies.
        return String.format(
                Locale.CHINA,
                ENUO_BASE_URL
                        + "?api=0&app=newnurse&method=getMedical&"
                        + "checkcode=abc&from=1&uid=%s", uid);
    }

    public static String getMedicineDelete() {
        // Fixed query with no arguments.
        return String.format(
                Locale.CHINA,
                ENUO_BASE_URL
                        + "?api=0&app=newnurse&method=delDrugData&"
                        + "checkcode=abc&from=1");
    }

    /**
     * 停止服药时，提交的数据
     */
    public static String getMedicineStop() {
        return String.format(
                Locale.CHINA,
                ENUO_BASE_URL
                        + "?api=0&app=newnurse&method=dataSubmit&"
                        + "checkcode=abc&from=2");
    }

    // ------------------------Blood Detail Page-----------------------
    // 获取血糖特征数据
    public static String getBloodDetailUrl(String uid, int device_type,
                                           long startTime, long endTime) {
        // The argument order differs from the method signature. startTime and endTime come first,
        // then device_type as type, then uid. For example, ("u", 2, 10, 20) gives
        // starttime=10&endtime=20&type=2&uid=u.
        return String
                .format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=bloodsugar&method=query&"
                + "checkcode=abc&from=1&starttime=%d&endtime=%d&" + "type=%d&uid=%s", startTime, endTime,
                device_type, uid);
    }

    // ------------------------SubScribe-----------------------
    public static String getZixunDoctorListUrl(String uid) {
        // The no-locale overload uses the default locale, which makes no difference here because
        // every specifier is %s.
        return String.format("%s?api=0&app=doctoropenregister&method=getDoctorList&" +
                "uid=%s&checkcode=abc&from=1", ENUO_BASE_URL, uid);
    }

    // 获取医院列表
    public static String getZixunSelectDoctorCitys() {
        return String.format("%s?api=0&app=nursetf&method=getHospitalList&" +
                "checkcode=abc&from=1", ENUO_BASE_URL);
    }

    // 获取医院的医生列表
    public static String getZixunCityDoctorList(String hospitalid, String uid) {
        // The hospital id is inserted before uid, following the parameter order.
        return String.format("%s?api=0&app=nursetf&method=getSRDcotorList&" +
                "hospitalid=%s&uid=%s&checkcode=abc&from=1", ENUO_BASE_URL, hospitalid, uid);
    }

    // 获取优惠券列表
    public static String getCouponList(int uid) {
        // Uses the separate hard-coded host, with uid as an int printed by %d.
        return String.format("http://203.0.113.10:9090/" + "jeecg/dBSnsUchomeVoucherController.do?" +
                "getVoucherList&uid=%d", uid);
    }


    // doctor信息
    public static String getZixunDoctorInfo(String doctid, String uid, int server) {
        // The server argument fills servicetype.
        return String.format("%s?api=0&app=doctoropenregister&method=getDoctorDetail&" +
                "doctid=%s&uid=%s&servicetype=%d&checkcode=abc&from=1", ENUO_BASE_URL, doctid, uid, server);
    }

    // doctor create order
    public static String getZixunDoctorOrder(String doctid, String uid, int times) {
        // The times argument fills timestype.
        return String.format("%s?api=0&version=three&app=patclinic&method=createBuyOrder&" +
                "doctid=%s&uid=%s&timestype=%d&checkcode=abc&from=1", ENUO_BASE_URL, doctid, uid, times);
    }

    // doctor order notify
    public static String getZixunDoctorOrderNotify(String orderid) {
        // Only the order id varies.
        return String.format("%s?api=0&app=nursetf&method=getOrderStatus&" +
                "orderid=%s&checkcode=abc&from=1", ENUO_BASE_URL, orderid);
    }

    /**
     * 获取取药步骤
     */
    public static String getMedicineDataUrl(String uid) {
        // Calls the same getDrugData method as getMedicineDataHisUrl but sends no status
        // parameter.
        return String
                .format(Locale.CHINA,
                        ENUO_BASE_URL
                                + "?api=0&app=nursetfive&method=getDrugData&uid=%s&"
                                + "checkcode=abc&from=1 ", uid);
    }

    /**
     * 获取取药历史步骤
     */
    public static String getMedicineDataHisUrl(String uid, int status) {
        // Adds status as %d to the getDrugData query.
        return String.format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=nursetfive&method=getDrugData&" + "uid=%s&checkcode=abc&from=1&status=%d", uid,
                status
        );
    }

    // ------------------------FoodManager Page-----------------------
    public static String getFoodManagerDataUrl(String uid, String startTime, String endTime) {
        // Start and end times are strings inserted verbatim, and datetype=0 is fixed.
        return String
                .format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=nursetfive&method=getEatData&"
                + "uid=%s&startTime=%s&endTime=%s&checkcode=abc&" + "from=1&datetype=0", uid, startTime,
                endTime);
    }

    // ------------------------BloodPage Page-----------------------
    public static String getBloodDataUrl(String uid, String startTime, String endTime, int pageNumber) {
        // perPage always comes from PAGE_MAX_LENGTH, so page 2 gives perPage=20&page=2.
        return String
                .format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=nursetfive&method=getBloodsugarData&"
                + "uid=%s&startTime=%s&endTime=%s&perPage=%d&page=%d" + "&checkcode=abc&from=1", uid, startTime,
                endTime, PAGE_MAX_LENGTH, pageNumber);
    }

    public static String getPedometerDataListUrl(String uid, String startTime,
                                                 String endTime) {
        // Same time-range parameters as the blood queries, but with no paging.
        return String
                .format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=nursetfive&method=getSportData"
                + "&uid=%s&startTime=%s&endTime=%s&checkcode=abc&" + "from=1 ", uid, startTime, endTime);
    }

    public static String getBloodPressureDataUrl(String uid, String startTime, String endTime, int pageNumber) {
        // Pages the same way as getBloodDataUrl, using PAGE_MAX_LENGTH as perPage.
        return String
                .format(Locale.CHINA, ENUO_BASE_URL
                + "?api=0&app=nursetfive&method=getBloodPressuresData"
                + "&uid=%s&startTime=%s&endTime=%s&perPage=%d" + "&page=%d&checkcode=abc&from=1", uid,
                startTime, endTime, PAGE_MAX_LENGTH, pageNumber);
    }

    // -----------------------------新的消息推送--------------------------------------
    public static String getRequestMessageUrl(String uid, long seconds) {
        // seconds is a long printed by %d as lastgettime, and the format uses the default locale.
        return String.format(ENUO_BASE_URL + "?api=0&app=nursetfive&method=getSystemMessage"
                        + "&checkcode=abc&from=1&uid=%s&lastgettime=%d", uid,
                seconds);
    }

    // doctor关注
    public static String getZixunDoctorAttentInfo(String doctid, String uid, int isAtten) {
        // isAtten fills status.
        return String.format("%s?api=0&version=three&app=patclinic&method=userAttenDoct&" +
                        "checkcode=abc&from=1&doctid=%s&uid=%s&status=%d",
                ENUO_BASE_URL, doctid, uid, isAtten);
    }

    // 提交收货地址url
    public static String postRecieverAddressUrl() {
        // Fixed query with no arguments.
        return String.format("%s?api=0&app=recieveraddress&method=insertRecieverAddress&" +
                "checkcode=abc&from=1", ENUO_BASE_URL);
    }

    // 商品下单url
    public static String getStoreOrder(String uid, int pid) {
        // The pid argument fills goodid.
        return String.format("%s?api=0&app=goodorder&method=addGoodOrder&" +
                "checkcode=abc&from=1&uid=%s&goodid=%d", ENUO_BASE_URL, uid, pid);
    }

    // 商品下单通知url
    public static String getStoreOrderNotify(String orderId) {
        // The order id fills goodOrderId.
        return String.format("%s?api=0&app=goodorder&method=getOrderStatus&" +
                "checkcode=abc&from=1&goodOrderId=%s", ENUO_BASE_URL, orderId);
    }

    // 上传血糖数据接口
    public static String postXuetongDataUrl() {
        // Fixed query with no arguments.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&app=cliniccheck&method=insertBloodtongData" +
                "&checkcode=abc&from=1");
    }

    // 上传血脂数据接口
    public static String postXuezhiDataUrl() {
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=docthree&method=subBloodFat"
                + "&checkcode=abc&from=1");
    }

    // 上传食物对比图接口
    public static String postfoodImageDataUrl() {
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app" +
                "=patthree&method=foodImageSubmit&checkcode=abc&from=1");
    }

    // 删除食物对比图接口
    public static String deletefoodImageDataUrl(int pid) {
        // pid is printed with %d.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app" +
                "=patthree&method=delFoodImg&checkcode=abc&from=1&pid=%d", pid);
    }

    public static String getHeartDataUrl(int uid, int cate, long moodAddTime, String mood, String day, String shi) {
        // Targets the separate host. cate fills moodType, day fills moodToDay and shi fills
        // moodToHourMinute.
        return String.format(Locale.CHINA, "http://203.0.113.10:9090/" + "jeecg/dBSnsUchomeMoodController.do?saveMood" +
                "&uid=%d&moodType=%d&moodAddTime=%d&mood=%s&moodToDay=%s&moodToHourMinute=%s", uid, cate, moodAddTime, mood, day, shi);
    }

    // 获取专属医生
    public static String getPrivateDoctorUrl(String uid, int page, int type, String docText) {
        // type fills key and docText fills keywords, followed by page and perPage=PAGE_MAX_LENGTH.
        // For example, ("u", 1, 0, "k") gives uid=u&key=0&keywords=k&page=1&perPage=20.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app" +
                "=patclinic&method=getSirenList&checkcode=abc&from=1&uid=%s&key=%d&keywords=%s&page=%d&perPage=%d", uid, type, docText, page, PAGE_MAX_LENGTH);
    }

    // 上传食物描述url
    public static String upLoadfoodDesUrl() {
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three" +
                "&app=patthree&method=foodsSubmit&checkcode=abc&from=1");
    }

    // 医生详情
    public static String getDoctorDetailUrl(String uid, String docid) {
        // docid fills doctid.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version" +
                "=three&app=patclinic&method=getSirenInfo&checkcode=abc&from=1&uid=%s&doctid=%s", uid, docid);
    }

    // 获取5次随访
    public static String getFiveTimesUrl(String mid) {
        // Only mid varies.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three" +
                "&app=patclinic&method=fivehance&checkcode=abc&from=1&mid=%s", mid);
    }

    // 获取医生列表
    public static String getMyDoctorUrl(String uid, int type) {
        // The type argument fills ishistory.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app" +
                "=patclinic&method=clinicMyDoc&uid=%s&ishistory=%d&checkcode=abc&from=1", uid, type);
    }

    // 获取预约医生列表
    public static String getOrderOpenDoctorUrl(int min, String name, int type, int year) {
        // Values follow the argument order. min fills type, name fills value, type fills page and
        // year fills parpage. For example, (1, "a", 2, 20) gives type=1&value=a&page=2&parpage=20.
        return String.format(Locale.CHINA, "http://203.0.113.10:9090/" + "jeecg/dBDoctorDoctBespeakInfoController.do?" +
                "getBespeakInfoList&type=%d&value=%s&page=%d&parpage=%d", min, name, type, year);
    }

    // 获取预约医生列表
    public static String postOrderOpenDoctorUrl() {
        // Same endpoint as getOrderOpenDoctorUrl with no query parameters after the action name.
        return String.format(Locale.CHINA, "http://203.0.113.10:9090/" + "jeecg/dBDoctorDoctBespeakInfoController.do?" +
                "getBespeakInfoList");
    }

    // 获取预约医生时间
    public static String getOrderOpenDoctorTime(int min) {
        // min fills doctid.
        return String.format(Locale.CHINA, "http://203.0.113.10:9090/" + "jeecg/dBDoctorDoctBespeakInfoController.do?" +
                "getBespeakInfoByDoctid&doctid=%d", min);
    }

    // 获取我的预约医生
    public static String getMyOrderOpenDoctorUrl(String uid) {
        return String.format(Locale.CHINA, "http://203.0.113.10:9090/" + "jeecg/dBDoctorUserBespeakInfoController.do?" +
                "getUserBespeakList&uid=%s", uid);
    }

    // 对医生进行评价
    public static String getEvaluateDoctorUrl(String uid, String docid, String time, int leve, String mid, String mesText, int type) {
        // time fills mid, and mid fills soid. For example, ("u", "d", "t", 5, "m", "x", 1) gives
        // uid=u&doctid=d&mid=t&level=5&soid=m&info=x&docttype=1.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patclinic&method=docEvalute&checkcode=abc&from=1&uid=%s&doctid=%s&mid=%s&level=%d&soid=%s&info=%s&docttype=%d", uid, docid, time, leve, mid, mesText, type);
    }

    // 预约医生下单接口
    public static String getYuyueOrderDoctorUrl(int min, int month, float year, long timeId) {
        // min fills uid and month fills doctid. The float year fills cost through %f, which prints
        // six decimals with a '.' separator under Locale.CHINA, so 12.5 becomes cost=12.500000.
        return String.format(Locale.CHINA, "http://203.0.113.10:9090/" + "jeecg/dBDoctorUserBespeakInfoController.do?" +
                "saveBespeak&uid=%d&doctid=%d&cost=%f&bespeakState=0&state=0&bespeakTime=%d", min, month, year, timeId);
    }

    // 修改姓名和地址居住地接口
    public static String getChangeNameAndAreaDataUrl(String uid, String name, String resideprovince, String residecity) {
        // All four values are strings inserted in the order of the parameters.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patthree&method=updateNameArea&" +
                "checkcode=abc&from=1&uid=%s&name=%s&resideprovince=%s&residecity=%s", uid, name, resideprovince, residecity);
    }

    // 预约医生下单接口通知后台
    public static String getYuyueDoctorOrderNotify(String orderId) {
        // Uses the default locale and the base URL as a %s argument.
        return String.format("%s?api=0&version=three&app=patthree&method=getJiahaoStatus&checkcode=abc&from=1&orderId=%s",
                ENUO_BASE_URL, orderId);
    }

    // 修改密码接口
    public static String getChangPswDataUrl(String uid, String pwdold, String pwd, String repwd) {
        // The old password, new password and repeat are all sent in the query string.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patthree&method=updatePwd&" +
                "checkcode=abc&from=1&uid=%s&pwdold=%s&pwd=%s&repwd=%s", uid, pwdold, pwd, repwd);
    }

    // 发送验证码接口
    public static String getChangeNumberCodeDataUrl(String mobile) {
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patthree&method=sendVerifyCode&" +
                "checkcode=abc&from=1&mobile=%s", mobile);
    }

    // 修改手机号码接口
    public static String getChangeNumberAndCodeDataUrl(String uid, String mobile, String code) {
        // code fills verifyCode.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patthree&method=updateMobile&" +
                "checkcode=abc&from=1&uid=%s&mobile=%s&verifyCode=%s", uid, mobile, code);
    }

    // 提交免费咨询接口
    public static String getFreeZixun(String uid, String content) {
        // content fills message, and is_new=1 is fixed.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patclinic&method=submitFreeTalk&is_new=1&" +
                "checkcode=abc&from=1&uid=%s&message=%s", uid, content);
    }

    // 查看免费咨询接口
    public static String getFreeZixunNum(String uid) {
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patclinic&method=freeTalknum&" +
                "checkcode=abc&from=1&uid=%s", uid);
    }

    // 查看历史医生接口
    public static String getHistoryDoctorUrl(String uid) {
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patclinic&method=talkHistory&" +
                "checkcode=abc&from=1&uid=%s", uid);
    }

    // 关闭医生服务接口
    public static String closeDoctorServiceurl(String soid) {
        // Only soid varies.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patclinic&method=colseSirenServi&" +
                "checkcode=abc&from=1&soid=%s", soid);
    }

    // 选择聊天次数接口
    public static String getChooseChatTimesUrl(String mid) {
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patclinic&method=get_fivehance&" +
                "checkcode=abc&from=1&mid=%s", mid);
    }

    // 更新聊天次数接口
    public static String getChatTimesUrl(String mid, String id) {
        // id fills num.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patclinic&method=update_fivehance&" +
                "checkcode=abc&from=1&mid=%s&num=%s", mid, id);
    }

    // 获取医生信息接口
    public static String getDoctorInfourl(String uid) {
        // The uid argument fills doctid.
        return String.format(Locale.CHINA, ENUO_BASE_URL + "?api=0&version=three&app=patclinic&" +
                "method=getDocBaseInfo&checkcode=abc&from=1&doctid=%s", uid);
    }

    // 微信支付下单接口
    public static String getWxpayOrderDoctorUrl(String orderText, String orderId, int post, String ip, int type) {
        // Targets the separate host. post is the int total_fee, ip fills spbill_create_ip and type
        // fills order_type.
        return String.format(Locale.CHINA, "http://203.0.113.10:9090/" + "jeecg/dBSnswxPayController.do?" +
                "prepaidOrder&body=%s&out_trade_no=%s&total_fee=%d&spbill_create_ip=%s&order_type=%d", orderText, orderId, post, ip, type);
    }

    // 微信支付订单通知后台
    public static String getZixunDoctorWxOrderNotify(String orderId, String type) {
        // The host is passed as the first %s argument rather than joined to the pattern, so it is
        // inserted literally.
        return String.format("%s" + "jeecg/dBSnswxPayController.do?queryByOrderId&orderId=%s&orderType=%s",
                "http://203.0.113.10:9090/", orderId, type);
    }

}
