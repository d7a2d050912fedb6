/*
 * Logs in against the app server and keeps the result in the "NetWorkTest" preferences under
 * "key_login_result_json". login posts a JSON request through HttpUtil and decodes the UTF-8
 * reply. getLoginResultBean parses that reply and, only when every field parses, saves it through
 * saveLoginResultBean. getRemLoginResultBean and getUserName read the same stored JSON back
 * without any network call, and deleteLoginResultBean overwrites it on logout. Errors are printed
 * and swallowed, so callers receive a bean holding whatever was set before the failure.
 */
package com.cmcc.speedtest.util.datautil;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.component.LoginResultBean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
	/**
	 * Keys shared by the server reply and the stored JSON, so both are read with the same names.
	 */
	public static final String STATUS = "STATUS";
	public static final String USER_NAME = "USER_NAME";
	public static final String PASS_WORD = "PASS_WORD";
	public static final String GROUP_IDS = "GROUP_IDS";
	public static final String GROUP_NAMES = "GROUP_NAMES";
	public static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
	private static  String allID="10708,10894,10895,10709,10896,10897,10890,20240,10891,10892,10893,20180,20182,10609,10898,20181,10899,10617,10616,10619,10618,10613,10612,10615,10710,10614,10712,10711,10611,10714,10610,10713,10716,10715,10718,10717,10719,10629,10628,10627,10626,10721,10625,10720,10624,10623,10622,10725,10724,10621,10723,10620,10722,10729,10728,10727,10726,10870,10871,10872,10873,10874,10875,10876,10877,10878,10879,10730,10732,10731,10738,10737,10739,10734,10733,10736,10735,10881,10882,10880,10885,10886,10883,10884,10889,10887,10888,10743,10604,10742,10603,10741,10602,10601,10740,10608,10607,10606,10605,22100,10749,10748,10600,10747,10746,10745,10744,21500,10859,10858,10855,10854,10857,10856,10851,10850,10853,10852,20281,10755,10652,10653,10756,10757,10654,10758,10655,10759,10650,10651,10750,10751,10656,10657,10752,10753,10658,10659,10754,10868,10867,10866,10865,10864,10863,10861,10860,10768,10665,10666,10769,10663,10766,10767,10664,10661,10662,10660,10760,10761,10669,10764,10765,10667,10762,10668,10833,10832,10835,10834,10837,10836,10839,10838,10831,10830,10777,10630,10631,10778,10632,10779,10633,10773,10829,10634,10635,10774,10775,10636,10776,10637,10638,10639,10770,10771,10772,10846,10845,10844,10843,10849,10848,10847,10842,10841,10840,10640,21540,21541,21542,10643,10644,10641,10788,10642,10786,10647,10787,10648,10784,10645,10785,10646,10782,10783,10649,10780,10781,10794,10793,10792,10791,10798,10797,10796,10699,10698,10697,10799,10696,10695,10694,10693,10692,10690,10691,20300,21561,23700,10679,10678,10673,10672,10671,10670,10677,10676,10675,10674,10689,10682,10681,10684,10683,10686,10685,10688,10687,10680,21722,21723,21720,21721,24380,21340,10590,10591,10592,10594,10593,10596,10595,10598,10597,10599,10581,10580,10588,10589,10586,10587,10584,10585,10582,10583,10570,10575,10576,10577,10578,10571,10572,10573,10574,10579,25307,25306,25305,25304,25309,10568,10569,25315,25312,25311,25314,25310,10819,10818,20700,20701,20702,10918,10917,10919,10924,10920,10921,10922,10923,10820,10821,10822,10823,10824,10825,10826,10827,10828,10809,10808,10807,10909,10906,10915,10916,10913,10914,10911,10912,10910,10812,10813,10810,10811,10816,10817,10814,10815,10803,10805,10806,10800,10801,10700,10701,10702,10703,10704,10705,10706,10707,10901,10900,10903,10902,10905,10904";
	public static LoginResultBean login(String userName, String password) {
		String commondStr;
		String jsonStr = "";
		// JSONObject.quote escapes quotes and backslashes, so a password such as a"b is sent as
		// "a\"b" and cannot break the request JSON.
		commondStr = "{\"username\":" + JSONObject.quote(userName)
			+ ",\"password\":" + JSONObject.quote(password)
				+ ",\"subtype\":\"logon\",\"type\":\"download\"}";

		try {
			// If the request or decoding throws, jsonStr stays "". Parsing "" then fails in
			// getLoginResultBean, so an unfilled bean is returned and nothing is saved.
			byte[] ret = HttpUtil.getHttpData(
					AppState.app_server_url + "/TestJson/getJson",
					commondStr.getBytes("utf-8"));
			jsonStr = new String(ret, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return getLoginResultBean(jsonStr, password);
	}

	//解析返回的json字符串，生成对应的BEAN对象
	private static LoginResultBean getLoginResultBean(String jsonStr,
			String password) {
		LoginResultBean resultBean = new LoginResultBean();
		try {
			JSONObject result = new JSONObject(jsonStr);
			if (result != null) {
				// STATUS is read as a string and parsed. A missing or non-numeric value throws
				// before any other field is set, and saving is skipped.
				resultBean.setStatus(Integer
						.parseInt(result.getString(STATUS)));
				resultBean.setUser_name(result.getString(USER_NAME));
				// The password comes from the caller, not from the reply.
				resultBean.setPass_word(password);
				resultBean.setGroup_ids(result.getString(GROUP_IDS));
				resultBean.setGroup_names(result.getString(GROUP_NAMES));
				// The time is the local clock at parse time, not a server value.
				resultBean.setLastLoginTime(System.currentTimeMillis());
				// Reached only after every field parsed, so a partial reply never overwrites the
				// stored result.
				saveLoginResultBean(resultBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultBean;
	}



	//保存登陆结果数据
	public static void saveLoginResultBean(LoginResultBean resultBean) {
		// Every method here uses this same preferences name and key; changing one breaks the
		// others' reads.
		AppPreferences appPreference = AppPreferences.getPreferences(
				NetTestApp.getApp(), "NetWorkTest");
		
		//密码不保存，存为空字符串
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(USER_NAME, resultBean.getUser_name());
			// The password is always stored as "", so getRemLoginResultBean always yields an empty
			// password.
			jsonObject.put(PASS_WORD, "");
			jsonObject.put(GROUP_IDS, resultBean.getGroup_ids());
			jsonObject.put(GROUP_NAMES, resultBean.getGroup_names());
			jsonObject.put(LAST_LOGIN_TIME, resultBean.getLastLoginTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON is written even if a put failed, holding only the fields added before the
		// failure.
		appPreference.saveStringPreferences("key_login_result_json", jsonObject.toString());

		
	}
	
	//登出时的删除用户名，密码等操作
	public static void deleteLoginResultBean() {
		AppPreferences appPreference = AppPreferences.getPreferences(
				NetTestApp.getApp(), "NetWorkTest");
		
		//如果登出监测，则把用户密码改为空
		JSONObject jsonObject = new JSONObject();
		try {
			// Reads the stored name before overwriting it, so the user name survives logout. With
			// nothing stored, getUserName yields "".
			jsonObject.put(USER_NAME, getUserName());
			jsonObject.put(PASS_WORD, "");
			jsonObject.put(GROUP_IDS, "");
			jsonObject.put(GROUP_NAMES, "");
			// Zero replaces the last login time, and group data is emptied.
			jsonObject.put(LAST_LOGIN_TIME, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		appPreference.saveStringPreferences("key_login_result_json", jsonObject.toString());
	
	}
	
	private static String getRemJson(){
		AppPreferences appPreference = AppPreferences.getPreferences(
				NetTestApp.getApp(), "NetWorkTest");
		// Defaults to "" when nothing was saved, which makes every parse of it throw and fall back
		// to defaults.
		String remJson = appPreference.getStringPreferences("key_login_result_json", "");
		
		return remJson;
	}
	

	
	// 读取本地保存的登录结果，不经过网络登陆
	public static LoginResultBean getRemLoginResultBean() {
		LoginResultBean resultBean = new LoginResultBean();

		try {
			String remJson = getRemJson();
			// An empty or malformed stored value throws here, and an unfilled bean is returned.
			JSONObject result = new JSONObject(remJson);
			if (result != null) {
				resultBean.setUser_name(result.getString(USER_NAME));
				resultBean.setPass_word(result.getString(PASS_WORD));
				resultBean.setGroup_ids(result.getString(GROUP_IDS));
				resultBean.setGroup_names(result.getString(GROUP_NAMES));
				resultBean.setLastLoginTime(Long.parseLong(result
						.getString(LAST_LOGIN_TIME)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultBean;
	}

	public static boolean checkHasUser() {
		// Returns true whatever is stored.
		return true;
	}
	
	public static String getGroupIds() {
		// Returns the fixed list in allID, not the GROUP_IDS saved from the last login.
		return allID;
	
	}
	
	public static String getUserName() {
		String userName = "";
		try {
			String remJson = getRemJson();
			// Only JSONException is caught, which covers both an empty stored value and a missing
			// USER_NAME; userName then stays "".
			JSONObject result = new JSONObject(remJson);		
			userName = result.getString(USER_NAME);


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userName;	
	}
}
