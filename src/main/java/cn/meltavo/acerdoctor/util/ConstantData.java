/*
 * Shared constants: string keys whose values mostly repeat their own names, absolute page and
 * image addresses, push parameter names, and five integer tab tags. The class holds no logic. A
 * key matches by its string value, not by its constant name.
 */
package cn.meltavo.acerdoctor.util;

public class ConstantData {
    /**
     * Each KEY_ constant in this block holds its own name as its value, so the strings stay
     * distinct as long as the names do.
     */
    public static final String KEY_IS_RUN_APP = "KEY_IS_RUN_APP";
	
	public static final String KEY_LAST_PUSH_BIND_USERID = "KEY_LAST_PUSH_BIND_USERID";//上次推送绑定的用户，如果与现在不一样，则需要绑定新用户
	public static final String KEY_WEIXIN_PAY_RESULT_CODE = "KEY_WEIXIN_PAY_RESULT_CODE";//微信支付结果返回
	public static final String KEY_WEIXIN_PAY_RESULT_INFO = "KEY_WEIXIN_PAY_RESULT_INFO";//微信支付结果返回－－描述
	public static final String KEY_WEIXIN_PAY_RESULT_NOTIFY = "KEY_WEIXIN_PAY_RESULT_NOTIFY";
	public static final String KEY_IS_VIP_LOGIN = "KEY_IS_VIP_LOGIN";
	
	public static final String KEY_IS_WEIXIN_VALID = "KEY_IS_WEIXIN_VALID";
	
	/**
	 * Only this page address ends with a slash; appending a path segment to the other WEB_URL
	 * values needs a leading slash.
	 */
	public static final String WEB_URL_SHOUQUAN = "http://open.example/app/h5/agreement/";//授权协议
	public static final String WEB_URL_YIWAI_1 = "http://open.example/app/h5/unexpected";//意外保障
	public static final String WEB_URL_YIWAI_2 = "http://open.example/app/h5/accident";//意外保障
	public static final String WEB_URL_ZHUYUAN = "http://open.example/app/h5/hospitalization";//住院保障
	public static final String WEB_URL_CLOCK = "http://open.example/app/h5/clockad";//小闹钟
	public static final String WEB_URL_CHECK_REPORT = "http://open.example/app/h5/checkupad";//查看报告
	public static final String WEB_URL_MENZHENG = "http://open.example/app/h5/medical";//门诊保障
	
	public static final String KEY_MINE_DOCTOR_ID = "KEY_MINE_DOCTOR_ID";//我的医生ID（list）
	
	//TAG
	public static final int TAG_ask_doctor = 1;//问医生
	/**
	 * The tags run consecutively from 1 to 5 with no zero value, so 0 never equals a tag.
	 */
	public static final int TAG_find_doctor = 2;//找医生
	public static final int TAG_thermograph = 3;//测体温
	public static final int TAG_discover = 4;//发现
	public static final int TAG_mine = 5;//我的

	/**
	 * These three values are short lowercase strings rather than copies of the constant names.
	 */
	public static final String PUSH_USERID = "userid";
	public static final String PUSH_CHANNELID = "channelid";
	public static final String PUSH_TAG = "pushtag";

	public static final String KEY_SELECT_PROVINCE = "KEY_SELECT_PROVINCE";
	public static final String KEY_SELECT_CITY = "KEY_SELECT_CITY";
	public static final String KEY_SELECT_HOSPITOL = "KEY_SELECT_HOSPITOL";
	public static final String KEY_SELECT_DEPARTMENT = "KEY_SELECT_DEPARTMENT";
	public static final String KEY_SELECT_DISEASE = "KEY_SELECT_DISEASE";
	public static final String KEY_SELECT_TIME = "KEY_SELECT_TIME";

	public static final String KEY_SELECT_DISEASE_INCLUDE = "KEY_SELECT_DISEASE_INCLUDE";

	public static final String KEY_ASK_DOCTOR_NEW_MSG = "KEY_ASK_DOCTOR_NEW_MSG";
	public static final String KEY_ASK_DOCTOR_SHOW_NEW_MSG = "KEY_ASK_DOCTOR_SHOW_NEW_MSG";
	public static final String KEY_ASK_DOCTOR_DATA_LIST = "KEY_ASK_DOCTOR_DATA_LIST";
	public static final String KEY_ASK_DOCTOR_HAS_NEW_MSG = "KEY_ASK_DOCTOR_HAS_NEW_MSG";
	public static final String KEY_ASK_DOCTOR_IS_SEND_PROBLEM = "KEY_ASK_DOCTOR_IS_SEND_PROBLEM";//是否发过问题

	public static final String KEY_DEFAULT_ADDRESS = "KEY_DEFAULT_ADDRESS";//默认收货地址

	public static final String KEY_FIND_DOCTOR_LIST = "KEY_FIND_DOCTOR_LIST";
	public static final String KEY_FIND_DOCTOR_DISEASE_LIST = "KEY_FIND_DOCTOR_DISEASE_LIST";
	public static final String KEY_FIND_DOCTOR_PROVINCE_LIST = "KEY_FIND_DOCTOR_PROVINCE_LIST";
	public static final String KEY_FIND_DOCTOR_CITY_LIST = "KEY_FIND_DOCTOR_CITY_LIST";
	public static final String KEY_FIND_DOCTOR_HOSPITOL_LIST = "KEY_FIND_DOCTOR_HOSPITOL_LIST";
	public static final String KEY_YUANBAO_DOCTOR_LIST = "KEY_YUANBAO_DOCTOR_LIST";

	/**
	 * Unlike most keys these values are lowercase, and KEY_LAST_LONGIITUDE holds last_longitude,
	 * so a search by value must use these exact strings.
	 */
	public static final String KEY_LAST_LATITUDE = "last_latitude";
	public static final String KEY_LAST_LONGIITUDE = "last_longitude";

	/**
	 * The KEY_TG_ keys and the KEY_LAST_REPORT_THERMOGRAHO_ pair keep names and values identical,
	 * spelling included.
	 */
	public static final String KEY_TG_LAST_VALUE = "KEY_TG_LAST_VALUE";
	public static final String KEY_TG_HIGH_ALERT_VALUE = "KEY_TG_HIGH_ALERT_VALUE";
	public static final String KEY_TG_LOW_ALERT_VALUE = "KEY_TG_LOW_ALERT_VALUE";
	public static final String KEY_TG_LAST_ALER_TYPE = "KEY_TG_LAST_ALER_TYPE";

	public static final String KEY_LAST_REPORT_THERMOGRAHO_VALUE = "KEY_LAST_REPORT_THERMOGRAHO_VALUE";
	public static final String KEY_LAST_REPORT_THERMOGRAHO_TIME = "KEY_LAST_REPORT_THERMOGRAHO_TIME";

	public static final String KEY_THERMOGRAHPO_ERROR_LAST_SHOW_TIME = "KEY_THERMOGRAHPO_ERROR_LAST_SHOW_TIME";

	public static final String KEY_LAST_HIGH_ALERT_VALUE_PROGRESS = "KEY_LAST_HIGH_ALERT_VALUE_PROGRESS";

	public static final String KEY_IS_BIND_VIP_CARD ="KEY_IS_BIND_VIP_CARD";
	
	/**
	 * Ends with a slash, so a path appended to it should not start with one.
	 */
	public static final String IMAGE_PREFIX="http://images.example/";

}
