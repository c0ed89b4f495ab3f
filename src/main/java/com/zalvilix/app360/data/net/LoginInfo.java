/*
 * Holds a user's account details, profile and health questionnaire answers as public mutable
 * fields, with no behaviour of its own. Apart from three integer lists, every field is a String
 * that starts as null, so null means the value was never set. sickSymptom, drinkType and sickBlood
 * each start as an empty list. Each sits beside a String twin (sickSymptomStr, drinkTypeStr,
 * sickBloodStr) that starts null, and nothing here keeps a list and its twin in step.
 */
package com.zalvilix.app360.data.net;

import java.util.ArrayList;
import java.util.List;

// 数据类：当前登陆用户已在线验证信息
public class LoginInfo
{
    /** 当前登录用户UID */
    public String uid = null;
    /** 登陆用户手机号 */
    public String loginPhoneNumber = null;
    /** 登陆用户名字 */
    public String loginUserName = null;
    public String medicalCard = null;
    public String medicalType = null;
    /** 用户所在省 */
    public String province = null;
    /** 用户所在市 */
    public String city = null;
    /**
     * Separate from loginUserName; this class does not copy one into the other.
     */
    public String name = null;
    /** 用户生日 */
    public String birthday = null;
    public String familyPhone = null;
    public String userIconImageUrl = null; // 用户头像图片地址
    public String workType = null;
    public String bingQingState = null;
    public String urgencyMan = null;     // 紧急联系人名字
    public String urgencyPhone = null;   // 紧急联系人电话
    public String historyPharmacy = null;
    public String nowPharmacy = null;
    public String isUsuallyDisease = null;
    public String ususllyDiseaseType = null;
    public String isAllergic = null;
    public String isTraumaHistory = null;   // 外伤
    public String traumaHistoryDescription = null;
    public String isOperationHistory = null; // 手术
    public String operationHistory = null;
    public String usuallyHealth = null;
    public String foodTime = null;
    public String ganyou = null;
    public String yidao0 = null;
    public String yidao60 = null;
    public String yidao120 = null;
    public String yidao180 = null;
    public String putao0 = null;// 葡萄糖
    public String putao30 = null;
    public String putao60 = null;
    public String putao120 = null;
    public String putao180 = null;
    public String tai0 = null;
    public String tai60 = null;
    public String tai120 = null;
    public String tai180 = null;
    public String niao = null;
    public String danbaiHigh = null;
    public String danbaiLow = null;
    public String kongfu = null;
    public String canhou = null;
    public String tanghua = null;
    // 性别
    public String sex = null;
    /**
     * Starts as an empty list rather than null, so callers can add to it without a check;
     * sickSymptomStr below is a separate field that is not derived from this list here.
     */
    public List<Integer> sickSymptom = new ArrayList<Integer>();
    public String sickSymptomStr;

    // 身高
    public String height = null;
    // 腰围
    public String waistLine = null;
    // 体重
    public String weight = null;
    // 吸烟率
    public String smokeRate = null;
    // 吸烟年限
    public String smokeYear = null;
    // 喝酒的频率
    public String drinkRate = null;
    // 饮酒种类
    public List<Integer> drinkType = new ArrayList<Integer>();
    /**
     * Separate from the drinkType list above; nothing in this class fills it from the list, so it
     * stays null until assigned.
     */
    public String drinkTypeStr;
    public String danguchun = null;
    // 高血压
    public String hypertension = null;
    public String gaoya = null;
    public String diya = null;
    // 肿瘤
    public String cancer = null;
    public String gynecologicalTumor = null;
    // 糖尿病
    public String diabetes = null;
    public String diabetesType = null;
    // 血脂异常
    public String dyslipidemia = null;
    // 冠心病
    public String coronaryArtery = null;
    // 中风
    public String stroke = null;
    // 痛风
    public String gouty = null;
    public String hepatitis = null; // 肝炎
    public String depression = null; // 抑郁
    public String buttock = null;
    public String sickWay = null;
    public String sportRate = null;
    public String sportTime = null;
    public String sportStrength = null;
    public String medicineInfo = null;
    /**
     * Starts empty like the other integer lists; sickBloodStr below is independent of it and stays
     * null until assigned.
     */
    public List<Integer> sickBlood = new ArrayList<Integer>();
    public String sickBloodStr;
    public String clinicalManifestation = null;
    public String recordAnaphylactogen = null;
    public String hospitalDate = null;	// 就诊时间
}
