/*
 * Holds string constants naming stored entries, such as account, login, VIP, class and teacher
 * details, so callers share one literal per entry instead of repeating it. Interface fields are
 * implicitly public static final. A few of them, such as isOpenEye and openPsition, hold values
 * rather than entry names.
 */
package com.zalrilio.testbank.config;

public interface SpValues {
    /**
     *  记录用户信息的key
     */
    String account_name = "account_name";

    String PASSWORD = "password";
    String token = "userInfo_cookie";
    String IS_DOWNLOADING = "is_downloading";
    String isChangeBook = "isChangeBook";
    String SP_NAME = "config";
    String IS_FIRST = "is_first";
    /**
     * The literal, not the constant's name, is what gets stored, so editing the string would stop
     * existing entries from being found under it.
     */
    String  IS_PERFECT = "is_perfrect";
    String vip="vip";
    String vipEndTime="vipEndTime";
    String vipDays="vipDays";
    String userId="userId";
    String MOBILE = "mobile";
    /**
     * The constant's name and its literal differ: the entry is stored under "userName".
     */
    String NICK_NAME = "userName";
    String vipRead = "read";

    String classes = "classes";
    String bookGrade = "bookGrade";
    String sdPath = "sdpath";
    String share = "share";
    String identification = "identification";//身份标识
    String AES_KEY = "encodingAesKey";
    /**
     * AES_KEY and aesKey have different literals, so they name two separate entries.
     */
    String aesKey = "aes_key";
    String COOKIE = "Cookie";
    String bookId = "bookId";
    String bookVolume = "bookVolume";
    String address="address";
    String WHETHER_TONE="whether_tone";
    String IS_SELECT="is_select";
    String url="url";

    String taskNewMessage = "task_new_message";//任务消息
    String isHandlerMsg = "isHandlerMsg";//任务消息

    /**
     * As a compile-time constant false, it can't be switched at run time.
     */
    boolean isOpenEye = false;


    String volumeOne = "volumeOne";
    String volumeTwo = "volumeTwo";
    String login = "login";

    String unit = "unit";
    String AVATAR = "avatar";
    String AVATAR_LOCAL = "avatarLocal";
    String SCORE = "score";

    //个人信息
    String SEX = "sex";
    String CITY = "city";
    String PROVINCE = "province";
    String DISTRICT = "district";
    String SCHOOL = "school";


    //正在被选中的筛选
    String  CLASS_NAME_ONE= "classnameOne";//班级
    String classIdOne= "classIdOne";
    String classIdTwo= "classIdTwo";
    String CLASS_NAME_TWO= "classnameTwo";//班级
    String TEACHER_SCHOOL = "teacherSchoolName";//老师认证的学校
    String TEACHER_SCHOOL_ONE = "teacherSchoolNameOne";//老师认证的学校年级一
    String TEACHER_SCHOOL_TWO = "teacherSchoolNameTwo";//老师认证的学校年级二
     String GRADE_ONE = "gradeOne";//老师年级一
    String GRADE_TWO = "gradeTwo";//老师年级二

    String openPsition = "-1";//展开的位置-1为特殊意义，代表默认
    /*是否从书城进入年级切换*/
    String IS_CHANGE_GRADE = "isChangeGrade";


}
