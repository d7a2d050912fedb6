/*
 * Keeps the app's stored test plans in step with the server, and caches and reloads the default
 * plans. updataTestPlan posts the version codes of the local plans and parses each returned plan
 * with getTestPlan. It then either inserts that plan or overwrites the matching row and swaps its
 * item rows through undataPlanItem, deletePlanListItem and insertPlanListItem.
 * updateDefaultTestPlan fetches six default plans through getDefaultTestPlanJsonStr and merges
 * them into one JSON file under the app files directory. getAllDefaultTestPlanArray reads that
 * file back, so it only finds server plans after updateDefaultTestPlan has written the file.
 */
package com.cmcc.speedtest.util.datautil;

import android.content.Context;
import android.os.Handler;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.component.testplan.TestPlanBean;
import com.cmcc.speedtest.component.testplan.TestPlanItem;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Audio;
import com.cmcc.speedtest.component.testplan.TestPlanItem_ConnectNet;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ftp;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Http;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ping;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Video;
import com.cmcc.speedtest.db.TestPlanDB;
import com.cmcc.speedtest.util.AppInitUtil;
import com.cmcc.speedtest.util.NetTestLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and constants and keeps no instance state; the default-plan file path
 * is the one thing its methods share.
 */
public class DownTestPlanUtil {

	public static final String DEFAULT_TEST_PLAN_DIR = "/defaultTestPlan/"; // 缓存默认测试计划的目录名
	public static final String DEFAULT_TEST_PLAN_FILE_NAME = "testPlan.json"; // 缓存默认测试计划的文件名

	/**
	 * These root keys are written by updateDefaultTestPlan and looked up by
	 * getAllDefaultTestPlanArray, so the two sides stay matched only while both use these
	 * constants.
	 */
	public static final String COMPOSITE_TEST_PLAN_JSON_ROOT = "compositeTestPlan"; // 综合测试计划json串的根名
	public static final String HTTP_TEST_PLAN_JSON_ROOT = "httpTestPlan"; // http测试计划json串的根名
	public static final String FTP_TEST_PLAN_JSON_ROOT = "ftpTestPlan"; // Ftp测试计划json串的根名
	public static final String PING_TEST_PLAN_JSON_ROOT = "pingTestPlan";
	public static final String VIDEO_TEST_PLAN_JSON_ROOT = "videoTestPlan";
	public static final String AUDIO_TEST_PLAN_JSON_ROOT = "audioTestPlan";

	/**
	 * Returns true when the server answers "no_test_plan" or once the reply has parsed, and false
	 * on a reply containing "error" or on an exception before parsing ends. Each plan slot below
	 * has its own try, so one bad or absent plan does not stop the others.
	 */
	public static boolean updataTestPlan(Context context, TestPlanDB testPlanDb, List<TestPlanBean> testPlanArray,
			String city) {
		try {
			// "-1" is sent to the server when no local plan has that prefix, and later tells each
			// slot to insert the downloaded plan instead of updating a row.
			String country_planCode = "-1";
			String province_planCode = "-1";
			String city_planCode = "-1";
			String debug_planCode = "-1";
			String work_planCode = "-1";
			
			int country_testPlanId = -1;
			int province_testPlanId = -1;
			int city_testPlanId = -1;
			int debug_testPlanId = -1;
			int work_testPlanId = -1;
			// Sorts local plans by the first character of version_code, e.g. "5012" fills the
			// province slot. If two plans share a prefix the later one in the list wins, and codes
			// with any other first character are ignored.
			for (TestPlanBean bean : testPlanArray) {
				if (bean.version_code.startsWith("7")) {
					country_planCode = bean.version_code;
					country_testPlanId = bean.id;
				} else if (bean.version_code.startsWith("5")) {
					province_planCode = bean.version_code;
					province_testPlanId = bean.id;
				} else if (bean.version_code.startsWith("3")) {
					city_planCode = bean.version_code;
					city_testPlanId = bean.id;
				} else if (bean.version_code.startsWith("4")) {
					debug_planCode = bean.version_code;
					debug_testPlanId = bean.id;
				} else if (bean.version_code.startsWith("2")) {
					work_planCode = bean.version_code;
					work_testPlanId = bean.id;
				}
			}

			// Builds a body like {"type":"download", "subtype":"test_plan",
			// "country_plan_id":"-1", ..., "city":"..."}, sending one version code per slot plus
			// the city.
			StringBuilder str = new StringBuilder(
					"{\"type\":\"download\", \"subtype\":\"test_plan\", \"country_plan_id\":\"");
			str.append(country_planCode).append("\", \"province_plan_id\":\"").append(province_planCode);
			str.append("\", \"city_plan_id\":\"").append(city_planCode).append("\", \"debug_plan_id\":\"").append(
					debug_planCode);
			str.append("\", \"work_plan_id\":\"").append(work_planCode).append("\", \"city\":\"").append(city)
					.append("\"}");

			String url = AppState.app_server_url + "/TestJson/getJson";
			byte[] jsonDatas = HttpUtil.getHttpData(url, str.toString().getBytes("utf-8"));
			// The reply is decoded as UTF-8, the same encoding used for the request body.
			String jsonStr = new String(jsonDatas, "utf-8");
			NetTestLogUtil.e("updataTestPlan", city + " : " + jsonStr);
			// An exact "no_test_plan" means nothing needs changing and counts as success; "error"
			// anywhere in the reply counts as failure.
			if (jsonStr.equals("no_test_plan"))
				return true;
			else if (jsonStr.indexOf("error") != -1)
				return false;

			if (jsonStr != null) {

				// A reply that is not a JSON object throws here and lands in the outer catch,
				// giving false.
				JSONObject jb = new JSONObject(jsonStr);

				// 国家计划
				try {
					// org.json throws when the key is absent, so a missing plan skips this slot
					// through the catch below.
					JSONObject plan_jsonRoot = jb.getJSONObject("country_plan");
					if (plan_jsonRoot != null) {
						TestPlanBean countryTestPlan = getTestPlan(plan_jsonRoot, context);
						if (countryTestPlan != null) {
							// With no local plan of this kind the whole plan is inserted.
							// Otherwise it takes the stored id, so updateTestPlanTable overwrites
							// that row, and then its item rows are replaced.
							if (country_planCode.equals("-1")) {
								testPlanDb.insertTestPlan(countryTestPlan);

							} else {
								countryTestPlan.id = country_testPlanId;
								testPlanDb.updateTestPlanTable(countryTestPlan, false);
								
								// The prefix passed must equal this slot's prefix so that only the
								// old plan of the same kind loses its items.
								undataPlanItem(testPlanDb, testPlanArray,  countryTestPlan, "7", country_testPlanId);
					
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
								
				
				// 省份计划
				try {
					// Same insert-or-update steps as the country slot, keyed on prefix "5" and the
					// province id.
					JSONObject plan_jsonRoot = jb.getJSONObject("province_plan");
					if (plan_jsonRoot != null) {
						TestPlanBean provinceTestPlan = getTestPlan(plan_jsonRoot, context);
						if (provinceTestPlan != null) {
							if (province_planCode.equals("-1")) {
								testPlanDb.insertTestPlan(provinceTestPlan);
								
							} else {
								provinceTestPlan.id=province_testPlanId;
								testPlanDb.updateTestPlanTable(provinceTestPlan, false);
								undataPlanItem(testPlanDb, testPlanArray,  provinceTestPlan, "5", province_testPlanId);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 城市计划
				try {
					// City slot, keyed on prefix "3"; the city value sent in the request selects
					// which plan the server returns here.
					JSONObject plan_jsonRoot = jb.getJSONObject("city_plan");
					if (plan_jsonRoot != null) {

						TestPlanBean testPlan = getTestPlan(plan_jsonRoot, context);
						if (testPlan != null) {
							if (city_planCode.equals("-1")) {
								testPlanDb.insertTestPlan(testPlan);
							} else {
								testPlan.id = city_testPlanId;
								testPlanDb.updateTestPlanTable( testPlan, false);
								undataPlanItem(testPlanDb, testPlanArray,  testPlan, "3", city_testPlanId);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 调试计划
				try {
					// Debug slot, keyed on prefix "4".
					JSONObject plan_jsonRoot = jb.getJSONObject("debug_plan");
					if (plan_jsonRoot != null) {
						TestPlanBean testPlan = getTestPlan(plan_jsonRoot, context);
						if (testPlan != null) {
							if (debug_planCode.equals("-1")) {
								testPlanDb.insertTestPlan(testPlan);
							
							} else {
								testPlan.id = debug_testPlanId;
								testPlanDb.updateTestPlanTable(testPlan, false);
								undataPlanItem(testPlanDb, testPlanArray,  testPlan, "4", debug_testPlanId);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 工作计划
				try {
					// Work slot, keyed on prefix "2".
					JSONObject plan_jsonRoot = jb.getJSONObject("work_plan");
					if (plan_jsonRoot != null) {
						TestPlanBean testPlan = getTestPlan(plan_jsonRoot, context);
						if (testPlan != null) {
							if (work_planCode.equals("-1")) {
								testPlanDb.insertTestPlan(testPlan);
							
							} else {
								testPlan.id = work_testPlanId;
								testPlanDb.updateTestPlanTable(testPlan, false);
								undataPlanItem(testPlanDb, testPlanArray,  testPlan, "2", work_testPlanId);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached once the reply parses, even if every slot above failed and nothing was
				// stored.
				return true;

			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
	
	/**
	 * For each old plan whose version_code starts with oldType, deletes that plan's item rows and
	 * inserts the new plan's items under planid. It runs once per matching old plan, so with one
	 * local plan per prefix the new items are inserted once.
	 */
	private static void undataPlanItem(TestPlanDB testPlanDb, List<TestPlanBean> testPlanArray,  TestPlanBean newTestPlan, String oldType, int planid){
		for (TestPlanBean oldTestPlan : testPlanArray) {
			if (oldTestPlan.version_code.startsWith(oldType)) {
				// 更新子表（移除以前的子项目表，添加现在下载下来的子项目）
				deletePlanListItem(testPlanDb, oldTestPlan.list); // 移除以前的测试项目
				insertPlanListItem(testPlanDb, newTestPlan.list, planid); // 插入现在的测试项目

			}
		}
	}
	/**
	 * Picks the table from the item's runtime class and deletes by item.id. Items of any other
	 * class are left alone, and an empty list does nothing.
	 */
	private static void deletePlanListItem(TestPlanDB testPlanDb, List<TestPlanItem> list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			TestPlanItem item = list.get(i);
			if (item instanceof TestPlanItem_Ftp) {
				testPlanDb.deleteInfo("TestPlanTableFtp", item.id);
			} else if (item instanceof TestPlanItem_Http) {
				testPlanDb.deleteInfo("TestPlanTableHttp", item.id);
			} else if (item instanceof TestPlanItem_Ping) {
				testPlanDb.deleteInfo("TestPlanTablePing", item.id);
			} else if (item instanceof TestPlanItem_Video) {
				testPlanDb.deleteInfo("TestPlanTableVideo", item.id);
			} else if (item instanceof TestPlanItem_Audio) {
				testPlanDb.deleteInfo("TestPlanTableAudio", item.id);
			} else if (item instanceof TestPlanItem_ConnectNet) {
				testPlanDb.deleteInfo("TestPlanTableConnectNet", item.id);
			}
		}
	}

	/**
	 * Passes i, the item's position in the list, as the stored position. Items of unlisted classes
	 * are skipped but still advance i, so [Ftp, other, Http] stores positions 0 and 2.
	 */
	private static void insertPlanListItem(TestPlanDB testPlanDb, List<TestPlanItem> list, int planID) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			TestPlanItem item = list.get(i);
			if (item instanceof TestPlanItem_Ftp) {
				TestPlanItem_Ftp ftpItem = (TestPlanItem_Ftp) item;
				testPlanDb.insertToTestPlanTableFtp(ftpItem, planID, i);
				NetTestLogUtil.e("insertPlanListItem_Ftp", i + "");
			} else if (item instanceof TestPlanItem_Http) {
				TestPlanItem_Http httpItem = (TestPlanItem_Http) item;
				testPlanDb.insertToTestPlanTableHttp(httpItem, planID, i);
				NetTestLogUtil.e("insertPlanListItem_Http", i + "");
			} else if (item instanceof TestPlanItem_Ping) {
				TestPlanItem_Ping pingItem = (TestPlanItem_Ping) item;
				testPlanDb.insertToTestPlanTablePing(pingItem, planID, i);
				NetTestLogUtil.e("insertPlanListItem_Ping", i + "");
			} else if (item instanceof TestPlanItem_Video) {
				TestPlanItem_Video videoItem = (TestPlanItem_Video) item;
				testPlanDb.insertToTestPlanTableVideo(videoItem, planID, i);
				NetTestLogUtil.e("insertPlanListItem_Video", i + "");
			} else if (item instanceof TestPlanItem_Audio) {
				TestPlanItem_Audio audioItem = (TestPlanItem_Audio) item;
				testPlanDb.insertToTestPlanTableAudio(audioItem, planID, i);
				NetTestLogUtil.e("insertPlanListItem_Audio", i + "");
			} else if (item instanceof TestPlanItem_ConnectNet) {
				TestPlanItem_ConnectNet connectNetItem = (TestPlanItem_ConnectNet) item;
				testPlanDb.insertToTestPlanTableConnectNet(connectNetItem, planID, i);
				NetTestLogUtil.e("insertPlanListItem_ConnectNet", i + "");
			}
		}
	}

	/**
	 * Builds a plan bean from one plan object and returns null when any required key is missing or
	 * a number field does not parse; only "describe" may be absent. canEdit and canDelete are
	 * always 0 for plans built here.
	 */
	private static TestPlanBean getTestPlan(JSONObject jb, Context context) {
		TestPlanBean testPlan = new TestPlanBean();
		try {
			String planName = jb.getString("name");
			// The two last "-" parts are cut off; a name with fewer dashes is kept whole.
			if (planName.lastIndexOf("-", planName.lastIndexOf("-") - 1) == -1) {
				testPlan.testPlanName = planName;
			} else {
				// E.g. "Plan-A-1-2": the last "-" is at 8, the one before it at 6, giving
				// "Plan-A". "A-B" has no earlier dash, so the search returns -1 and the name is
				// kept whole.
				testPlan.testPlanName = planName.substring(0, planName.lastIndexOf("-",planName.lastIndexOf("-")-1));
			}
			testPlan.version_code = jb.getString("code");
			try {
				testPlan.describe = jb.getString("describe");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// "repeat" arrives as a string; a non-numeric value throws and makes the whole plan
			// null.
			testPlan.runCounts = Integer.parseInt(jb.getString("repeat"));
			testPlan.canEdit = 0;
			testPlan.canDelete = 0;

			// Items are added in array order, while planSort comes separately from each entry's
			// "index". The "type" string picks the class: "1" Http, "2" Ftp, "3" Ping, "4" Video,
			// "5" Audio; other values are skipped.
			JSONArray listArray = jb.getJSONArray("commond");
			JSONObject item = null;
			for (int i = 0; i < listArray.length(); i++) {
				item = listArray.getJSONObject(i);
				// FTP下载
				if ("2".equals(item.getString("type"))) {
					TestPlanItem_Ftp ftpItem = new TestPlanItem_Ftp();

					ftpItem.title = context.getString(R.string.test_ftp);
					ftpItem.testType = 12;
					ftpItem.planSort = Integer.parseInt(item.getString("index"));
					ftpItem.timesOfLoop = item.getString("repeat");
					ftpItem.durationOfOvertop = item.getString("space");

					ftpItem.serverInfo.title = item.getString("sever_name");
					ftpItem.serverInfo.serverIp = item.getString("sever_ip");
					ftpItem.serverInfo.port = item.getString("port");
					ftpItem.serverInfo.uName = item.getString("user_name");
					ftpItem.serverInfo.uPassword = item.getString("password");
					ftpItem.serverInfo.index_transmissionMode = Integer.parseInt(item.getString("data_type"));
					ftpItem.serverInfo.index_useMode = Integer.parseInt(item.getString("use_mode"));

					ftpItem.serverInfo.filePath = item.getString("file");
					// FTP items count as userDefined only when a server IP is present. The Http,
					// Ping and Video branches always set it, and Audio leaves it at its default.
					if (ftpItem.serverInfo.serverIp != null && !"".equals(ftpItem.serverInfo.serverIp))
						ftpItem.userDefined = true;
					testPlan.list.add(ftpItem);
				} else if ("1".equals(item.getString("type"))) {
					TestPlanItem_Http httpItem = new TestPlanItem_Http();

					httpItem.title = context.getString(R.string.test_http);
					httpItem.planSort = Integer.parseInt(item.getString("index"));
					httpItem.timesOfLoop = item.getString("repeat");
					httpItem.durationOfOvertop = item.getString("space");

					httpItem.httpTestWebSite.URL = item.getString("url");

					httpItem.userDefined = true;
					testPlan.list.add(httpItem);
				} else if ("3".equals(item.getString("type"))) {
					TestPlanItem_Ping pingItem = new TestPlanItem_Ping();

					pingItem.title = context.getString(R.string.test_ping);
					pingItem.planSort = Integer.parseInt(item.getString("index"));
					pingItem.timesOfLoop = item.getString("repeat");
					pingItem.durationOfOvertop = item.getString("space");
					pingItem.pingTestServers.URL_IP = item.getString("url_ip");

					pingItem.userDefined = true;
					testPlan.list.add(pingItem);
				} else if ("4".equals(item.getString("type"))) {
					TestPlanItem_Video videoItem = new TestPlanItem_Video();

					videoItem.title = context.getString(R.string.test_video);
					videoItem.planSort = Integer.parseInt(item.getString("index"));
					videoItem.timesOfLoop = item.getString("repeat");
					videoItem.durationOfOvertop = item.getString("space");
					// "test_time" must parse as an int or the whole plan becomes null; the Audio
					// branch reads it the same way.
					videoItem.userDefinedPlayTime = Integer.parseInt(item.getString("test_time"));

					videoItem.testInfo.webside_name = item.getString("webside_name");
					videoItem.testInfo.url = item.getString("url");
					videoItem.testInfo.file_bit_rate = item.getString("file_bit_rate");
					videoItem.testInfo.encoding_information = item.getString("encoding_information");
					videoItem.userDefined = true;
					testPlan.list.add(videoItem);
				} else if ("5".equals(item.getString("type"))) 	{
					TestPlanItem_Audio audioItem = new TestPlanItem_Audio();

					audioItem.title = context.getString(R.string.test_audio);
					audioItem.planSort = Integer.parseInt(item.getString("index"));
					audioItem.timesOfLoop = item.getString("repeat");
					audioItem.durationOfOvertop = item.getString("space");
					audioItem.callNumber = item.getString("call_number");
					audioItem.testTime = Integer.parseInt(item.getString("test_time"));

					testPlan.list.add(audioItem);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Any parse failure above ends here and yields null instead of a half-filled bean.
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return testPlan;
	}

	/**
	 * Sends message 0 to handler after the merged file is written and -1 on any exception. A
	 * single failed fetch only drops that plan, so 0 can follow a file with fewer than six plans,
	 * or just "{}".
	 */
	public static void updateDefaultTestPlan(Handler handler, Context context, TestPlanDB testPlanDb, List<TestPlanBean> testPlanArray) {
		try {
			StringBuilder testPlanAllJson = new StringBuilder();
			String jsonStr = null;

			// Each reply is expected to be one object keyed "default_test_plan". The key is
			// renamed to this plan's root and the outer braces are stripped so the member can be
			// merged, e.g. {"default_test_plan":{...}} becomes "compositeTestPlan":{...}.
			jsonStr = getDefaultTestPlanJsonStr(context, "100");
			testPlanAllJson.append("{");
			if (jsonStr != null && !"".equals(jsonStr))
			{
				jsonStr=jsonStr.replaceFirst("default_test_plan", COMPOSITE_TEST_PLAN_JSON_ROOT).trim();
				testPlanAllJson.append(jsonStr.trim().substring(1, jsonStr.length() - 1)).append(",");
			}
			// Repeats the fetch, rename and merge for the http plan; the ftp, ping, video and
			// audio plans follow in that order.
			jsonStr = getDefaultTestPlanJsonStr(context, "101");
			if (jsonStr != null && !"".equals(jsonStr))
			{
				jsonStr=jsonStr.replaceFirst("default_test_plan", HTTP_TEST_PLAN_JSON_ROOT).trim();
				testPlanAllJson.append(jsonStr.trim().substring(1, jsonStr.length() - 1)).append(",");
			}
			jsonStr = getDefaultTestPlanJsonStr(context, "102");
			if (jsonStr != null && !"".equals(jsonStr))
			{
				jsonStr=jsonStr.replaceFirst("default_test_plan", FTP_TEST_PLAN_JSON_ROOT).trim();
				testPlanAllJson.append(jsonStr.trim().substring(1, jsonStr.length() - 1)).append(",");
			}
			jsonStr = getDefaultTestPlanJsonStr(context, "103");
			if (jsonStr != null && !"".equals(jsonStr))
			{
				jsonStr=jsonStr.replaceFirst("default_test_plan", PING_TEST_PLAN_JSON_ROOT).trim();
				testPlanAllJson.append(jsonStr.trim().substring(1, jsonStr.length() - 1)).append(",");
			}
			jsonStr = getDefaultTestPlanJsonStr(context, "104");
			if (jsonStr != null && !"".equals(jsonStr))
			{
				jsonStr=jsonStr.replaceFirst("default_test_plan", VIDEO_TEST_PLAN_JSON_ROOT).trim();
				testPlanAllJson.append(jsonStr.trim().substring(1, jsonStr.length() - 1)).append(",");
			}
			
			jsonStr = getDefaultTestPlanJsonStr(context, "105");
			if (jsonStr != null && !"".equals(jsonStr))
			{
				jsonStr=jsonStr.replaceFirst("default_test_plan", AUDIO_TEST_PLAN_JSON_ROOT).trim();
				// The last plan is appended without a comma; the check below trims the comma left
				// when it is missing.
				testPlanAllJson.append(jsonStr.trim().substring(1, jsonStr.length() - 1));
			}
			// a plan before a missing last one leaves its comma
			if (testPlanAllJson.charAt(testPlanAllJson.length() - 1) == ',')
				testPlanAllJson.setLength(testPlanAllJson.length() - 1);
			// With every fetch failed the builder holds only "{", so this gives "{}", which still
			// parses when read back.
			testPlanAllJson.append("}");
			
			File logFolder = null;
			logFolder = AppState.getFilesDir(context);
			// Creates the cache directory first so that createNewFile below has a parent to write
			// into.
			File dir = new File(logFolder + DEFAULT_TEST_PLAN_DIR);
			try {
				if (!dir.exists())
					dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String path = logFolder.getAbsolutePath() + DEFAULT_TEST_PLAN_DIR + DEFAULT_TEST_PLAN_FILE_NAME;
			File file = new File(path);
			// The old file is removed and recreated so the new content fully replaces the earlier
			// plans.
			if (file.exists())
			{
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// The merged JSON is written as UTF-8.
			fos.write(testPlanAllJson.toString().getBytes("utf-8"));
			fos.flush();
			fos.close();
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}

	}

	/**
	 * Posts a body like {"type":"download", "subtype":"default_test_plan","plan_code":"101"} and
	 * returns the raw reply text, or null if any step throws.
	 */
	public static String getDefaultTestPlanJsonStr(Context context, String code) {
		String jsonData = null;
		try {
			StringBuilder str = new StringBuilder();
			str.append("{\"type\":\"download\", \"subtype\":\"default_test_plan\",");
			str.append("\"plan_code\":\"").append(code).append("\"}");

			String url = AppState.app_server_url + "/TestJson/getJson";
			byte[] jsonDatas = HttpUtil.getHttpData(url, str.toString().getBytes("utf-8"));
			jsonData = new String(jsonDatas, "utf-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * Returns null when the files directory is missing, the file yields no bytes, or the top-level
	 * JSON fails to parse. Otherwise it always returns six plans in the order composite, http,
	 * ping, ftp, video, audio.
	 */
	public static ArrayList<TestPlanBean> getAllDefaultTestPlanArray() {
		ArrayList<TestPlanBean> testPlanArray = new ArrayList<TestPlanBean>();
		try {
			TestPlanBean compositeTestPlanBean = null;
			TestPlanBean httpTestPlanBean = null;
			TestPlanBean pingTestPlanBean = null;
			TestPlanBean ftpTestPlanBean = null;
			TestPlanBean videoTestPlanBean = null;
			TestPlanBean audioTestPlanBean = null;
			
			NetTestApp app = NetTestApp.getApp();
			File logFolder = AppState.getFilesDir(app);
			String path = logFolder.getAbsolutePath() + DEFAULT_TEST_PLAN_DIR + DEFAULT_TEST_PLAN_FILE_NAME;
			File file = new File(path);
			if (!logFolder.exists()) {
				return null;
			}
			byte[] jsonDataBytes = FileUtil.getInstance().getByte(file, false);
			if (jsonDataBytes == null) {
				return null;
			}
			JSONObject jb = null;
			String jsonStr = new String(jsonDataBytes);
			jb = new JSONObject(jsonStr);

			// 综合计划
			try {
				JSONObject plan_jsonRoot = jb.getJSONObject(COMPOSITE_TEST_PLAN_JSON_ROOT);
				if (plan_jsonRoot != null) {
					// If getTestPlan returns null, setting the id throws and the catch leaves the
					// bean null, which brings in the fallback plan below.
					compositeTestPlanBean = getTestPlan(plan_jsonRoot, app);
					//默认测试计划的id固定为负数
					compositeTestPlanBean.id = -1;
					//是否为用户修改过的
					for(int i=0;i<compositeTestPlanBean.list.size();i++){
						TestPlanItem item = compositeTestPlanBean.list.get(i);
						// Default FTP items get userDefined and userDefinedFilePath cleared,
						// overriding the true that getTestPlan sets whenever an IP is present.
						if(item instanceof TestPlanItem_Ftp){
							TestPlanItem_Ftp ftpItem = (TestPlanItem_Ftp)item;
							ftpItem.userDefined = false;
							ftpItem.userDefinedFilePath = false;
						}
					}
					NetTestLogUtil.e("compositeTestPlanBean", compositeTestPlanBean.version_code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// http计划
			try {
				JSONObject plan_jsonRoot = jb.getJSONObject(HTTP_TEST_PLAN_JSON_ROOT);
				if (plan_jsonRoot != null) {
					httpTestPlanBean = getTestPlan(plan_jsonRoot, app);
					//默认的id都为负
					httpTestPlanBean.id=-2;
					NetTestLogUtil.e("httpTestPlanBean", httpTestPlanBean.version_code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Ping计划
			try {
				JSONObject plan_jsonRoot = jb.getJSONObject(PING_TEST_PLAN_JSON_ROOT);
				if (plan_jsonRoot != null) {
					pingTestPlanBean = getTestPlan(plan_jsonRoot, app);
					pingTestPlanBean.id=-3;
					NetTestLogUtil.e("pingTestPlanBean", pingTestPlanBean.version_code);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// FTP计划
			try {
				JSONObject plan_jsonRoot = jb.getJSONObject(FTP_TEST_PLAN_JSON_ROOT);
				if (plan_jsonRoot != null) {
					ftpTestPlanBean = getTestPlan(plan_jsonRoot, app);
					ftpTestPlanBean.id=-4;
					for(int i=0;i<ftpTestPlanBean.list.size();i++){
						TestPlanItem item = ftpTestPlanBean.list.get(i);
						if(item instanceof TestPlanItem_Ftp){
							TestPlanItem_Ftp ftpItem = (TestPlanItem_Ftp)item;
							ftpItem.userDefined = false;
							ftpItem.userDefinedFilePath = false;
						}
					}
					NetTestLogUtil.e("ftpTestPlanBean", ftpTestPlanBean.version_code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//视频测试计划
			try {
				JSONObject plan_jsonRoot = jb.getJSONObject(VIDEO_TEST_PLAN_JSON_ROOT);
				if (plan_jsonRoot != null) {
					videoTestPlanBean = getTestPlan(plan_jsonRoot, app);
					videoTestPlanBean.id=-5;
					NetTestLogUtil.e("videoTestPlanBean", videoTestPlanBean.version_code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//音频测试计划
			try {
				JSONObject plan_jsonRoot = jb.getJSONObject(AUDIO_TEST_PLAN_JSON_ROOT);
				if (plan_jsonRoot != null) {
					audioTestPlanBean = getTestPlan(plan_jsonRoot, app);
					audioTestPlanBean.id = -6;
					NetTestLogUtil.e("audioTestPlanBean", audioTestPlanBean.version_code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//综合计划
			if(compositeTestPlanBean == null || compositeTestPlanBean.list.size() == 0)
				compositeTestPlanBean = AppInitUtil.getDefaultCompositeTestPlan(app.http_PingUrlNameArray, app.httpUrlArray, app.pingUrlArray);
			testPlanArray.add(compositeTestPlanBean);
			
			//Http计划
			if(httpTestPlanBean == null || httpTestPlanBean.list.size() == 0)
				httpTestPlanBean = AppInitUtil.getDefaultHttpTestPlan(app.http_PingUrlNameArray, app.httpUrlArray);
			testPlanArray.add(httpTestPlanBean);
					
			//Ping计划
			if(pingTestPlanBean == null || pingTestPlanBean.list.size() == 0)
				pingTestPlanBean = AppInitUtil.getDefaultPingTestPlan(app.http_PingUrlNameArray, app.pingUrlArray);
			testPlanArray.add(pingTestPlanBean);
			
			//FTP计划
			if(ftpTestPlanBean == null || ftpTestPlanBean.list.size() == 0)
				ftpTestPlanBean = AppInitUtil.getDefaultFtpTestPlan();
			testPlanArray.add(ftpTestPlanBean);
			
			//Video计划
			if(videoTestPlanBean == null || videoTestPlanBean.list.size() == 0)
				videoTestPlanBean = AppInitUtil.getDefaultVideoTestPlan();
			testPlanArray.add(videoTestPlanBean);
			
			//Audio计划
			if(audioTestPlanBean == null || audioTestPlanBean.list.size() == 0)
				audioTestPlanBean = AppInitUtil.getDefaultAudioTestPlan();
			testPlanArray.add(audioTestPlanBean);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure outside the per-plan blocks returns null instead of a partial list.
			return null;
		}
		return testPlanArray;
	}
}
