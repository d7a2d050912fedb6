/*
 * Builds the built-in test plans and the default one-day time range used when the app starts.
 * getAllDefaultTestPlanArray reads the site-name, HTTP-URL and ping-address arrays from the
 * NetTestApp instance and passes them to the per-type builders, then collects the six plans in a
 * fixed order. Each plan is stamped by getVesionCode, which pairs today's yyMMdd date with a
 * per-plan count. Each plan also gets a distinct negative id and zero canEdit/canDelete flags.
 * getTimePickEntity separately turns today into a start-of-day and end-of-day pair, both as Date
 * objects and as year/month/day fields.
 */
package com.cmcc.speedtest.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.component.testplan.TestPlanBean;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Audio;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ftp;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Http;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ping;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Video;
import com.cmcc.speedtest.component.uidata.TimePickEntity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 软件启动初始化时需要的静态方法
 *
 */
public class AppInitUtil {
	/**
	 * Returns a "1" followed by today's two-digit year, month and day, seven characters in all.
	 * Adding zero days leaves the calendar on the current date.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDefaultTestPlanNameWithStringTime() {
		// 基础名称
		StringBuffer str = new StringBuffer("1");
		try {
			DateFormat df = new SimpleDateFormat("yyMMdd");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 0);
			String d2 = df.format(cal.getTime());
			str.append(d2);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return str.toString();
	}
	
	/**
	 * Appends a hyphen and the count, zero-padded to at least three digits. A count of 7 yields
	 * "-007" and 100 yields "-100". Because "000" only sets a minimum width, a count of 1234 is
	 * kept as "1234".
	 */
	public static String getVesionCode(int count) {
		// 基础名称
		String headName_TestPlan = getDefaultTestPlanNameWithStringTime();
		DecimalFormat df = new DecimalFormat("000");
		String str2 = df.format(count);
		StringBuffer buffer = new StringBuffer(headName_TestPlan);
		buffer.append("-");
		buffer.append(str2);
		return buffer.toString();
	}

 
	/**
	 * Builds four items in a fixed order: one HTTP site, one FTP download, one ping and one video.
	 * Both arrays used for the HTTP and ping items must have an entry at index 0. The plan has id
	 * -1 and version count 100.
	 */
	public static TestPlanBean getDefaultCompositeTestPlan(String[] http_PingUrlNameArray, String[] httpUrlArray, String[] pingUrlArray) {
		TestPlanBean testPlan = new TestPlanBean();
		testPlan.testPlanName = "默认综合测试方案";
		testPlan.version_code = getVesionCode(100);

		testPlan.canEdit = 0;
		testPlan.canDelete = 0;
		testPlan.id = -1;
		// 1 http
		TestPlanItem_Http item_Http = new TestPlanItem_Http();

		item_Http.title = "Http网站测试";
		item_Http.durationOfOvertop = "1";
		item_Http.timesOfLoop = "1";
		item_Http.httpTestWebSite.Name = http_PingUrlNameArray[0];
		item_Http.httpTestWebSite.URL = httpUrlArray[0];
		// The stored index repeats the array position the name and URL came from, so the entry can
		// be matched back to the same slot.
		item_Http.httpTestWebSite.index = 0;
		item_Http.userDefined = false;
		testPlan.list.add(item_Http);

		// 2 ftp
		TestPlanItem_Ftp item_Ftp = new TestPlanItem_Ftp();
		item_Ftp.index_default_choose_spinner = 0;
		item_Ftp.title = "Ftp下载业务";
		item_Ftp.testType = 12;
		item_Ftp.durationOfOvertop = "1";
		item_Ftp.timesOfLoop = "1";
		// Takes whatever server info NetTestApp supplies at call time, so this item depends on the
		// application's FTP defaults.
		item_Ftp.serverInfo = NetTestApp.getDefaultFtpSeverInfo();
		item_Ftp.userDefined = false;
		item_Ftp.userDefinedFilePath = false;
		testPlan.list.add(item_Ftp);

		// 3 ping
		TestPlanItem_Ping item_Ping = new TestPlanItem_Ping();
		item_Ping.title = "Ping业务";
		// The ping item here runs four times, while every other item in the default plans runs
		// once.
		item_Ping.timesOfLoop = "4";
		item_Ping.durationOfOvertop = "1";
		item_Ping.pingTestServers.index = 0;
		item_Ping.pingTestServers.Name = http_PingUrlNameArray[0];
		item_Ping.pingTestServers.URL_IP = pingUrlArray[0];
		item_Ping.userDefined = false;
		testPlan.list.add(item_Ping);

		// 4 video 中国移动4G
		TestPlanItem_Video item_Video = new TestPlanItem_Video();
		item_Video.title = "Video业务";
		item_Video.timesOfLoop = "1";
		item_Video.durationOfOvertop = "1";

		// The video item plays for 30 and points at a fixed URL with a fixed bit rate and encoding
		// string. These same values are repeated in getDefaultVideoTestPlan.
		item_Video.userDefinedPlayTime = 30;
		item_Video.testInfo.webside_name = "中国移动4G";
		item_Video.testInfo.url = "http://203.0.113.10:81/1Q2W3E4R5T6Y7U8I9O0P1Z2X3C4V5B/203.0.113.11/203.0.113.12/sohu/23/155/38/njgqhcDzHViKXyp76uzcF7.mp4?key=YOUR_VIDEO_KEY&ch=my&catcode=124105&plat=flash_WindowsXP&n=3&a=4019&cip=203.0.113.13";
		item_Video.testInfo.file_bit_rate = "532";
		item_Video.testInfo.encoding_information = "AVC acv1 Main@L3.0";
		testPlan.list.add(item_Video);
		return testPlan;
	}

	
	/**
	 * Builds six HTTP items, each copying the name and URL from the same array slot and recording
	 * that slot as its index. The slots used are 8, 1, 10, 2, 4 and 5, so both arrays need at
	 * least 11 entries or an ArrayIndexOutOfBoundsException is thrown. The plan has id -2 and
	 * version count 101.
	 */
	public static TestPlanBean getDefaultHttpTestPlan(String[] http_PingUrlNameArray, String[] httpUrlArray) {
		// --http
		TestPlanBean testPlanHttp = new TestPlanBean();
		testPlanHttp.testPlanName = "默认Http测试方案";
		testPlanHttp.version_code = getVesionCode(101);

		testPlanHttp.canEdit = 0;
		testPlanHttp.canDelete = 0;
		testPlanHttp.id = -2;
		// 1 http 访问 10086
		TestPlanItem_Http item_10086 = new TestPlanItem_Http();

		item_10086.title = "Http网站测试";
		item_10086.durationOfOvertop = "1";
		item_10086.timesOfLoop = "1";

		item_10086.httpTestWebSite.Name = http_PingUrlNameArray[8];
		item_10086.httpTestWebSite.URL = httpUrlArray[8];
		item_10086.httpTestWebSite.index = 8;
		item_10086.userDefined = false;
		testPlanHttp.list.add(item_10086);

		// 2 http 访问 baidu
		TestPlanItem_Http item_baidu = new TestPlanItem_Http();
		item_baidu.title = "Http网站测试";
		item_baidu.durationOfOvertop = "1";
		item_baidu.timesOfLoop = "1";
		item_baidu.httpTestWebSite.Name = http_PingUrlNameArray[1];
		item_baidu.httpTestWebSite.URL = httpUrlArray[1];
		item_baidu.httpTestWebSite.index = 1;
		item_baidu.userDefined = false;
		testPlanHttp.list.add(item_baidu);

		// 3 http 访问 qq
		TestPlanItem_Http item_qq = new TestPlanItem_Http();
		item_qq.title = "Http网站测试";
		item_qq.durationOfOvertop = "1";
		item_qq.timesOfLoop = "1";
		item_qq.httpTestWebSite.Name = http_PingUrlNameArray[10];
		item_qq.httpTestWebSite.URL = httpUrlArray[10];
		item_qq.httpTestWebSite.index = 10;
		item_qq.userDefined = false;
		testPlanHttp.list.add(item_qq);

		// 4 http 访问 youku
		TestPlanItem_Http item_youku = new TestPlanItem_Http();
		item_youku.title = "Http网站测试";
		item_youku.durationOfOvertop = "1";
		item_youku.timesOfLoop = "1";
		item_youku.httpTestWebSite.Name = http_PingUrlNameArray[2];
		item_youku.httpTestWebSite.URL = httpUrlArray[2];
		item_youku.httpTestWebSite.index = 2;
		item_youku.userDefined = false;
		testPlanHttp.list.add(item_youku);

		// 5 http 访问 新浪
		TestPlanItem_Http item_sina = new TestPlanItem_Http();
		item_sina.title = "Http网站测试";
		item_sina.durationOfOvertop = "1";
		item_sina.timesOfLoop = "1";
		item_sina.httpTestWebSite.Name = http_PingUrlNameArray[4];
		item_sina.httpTestWebSite.URL = httpUrlArray[4];
		item_sina.httpTestWebSite.index = 4;
		item_sina.userDefined = false;
		testPlanHttp.list.add(item_sina);

		// 6 http 访问 taobao
		TestPlanItem_Http item_taobao = new TestPlanItem_Http();
		item_taobao.title = "Http网站测试";
		item_taobao.durationOfOvertop = "1";
		item_taobao.timesOfLoop = "1";
		item_taobao.httpTestWebSite.Name = http_PingUrlNameArray[5];
		item_taobao.httpTestWebSite.URL = httpUrlArray[5];
		item_taobao.httpTestWebSite.index = 5;
		item_taobao.userDefined = false;
		testPlanHttp.list.add(item_taobao);

		return testPlanHttp;
	}

	/**
	 * Uses the same six slots in the same order as the HTTP plan: 8, 1, 10, 2, 4, 5. Addresses
	 * come from pingUrlArray rather than httpUrlArray, and each item loops once. The plan has id
	 * -3 and version count 102.
	 */
	public static TestPlanBean getDefaultPingTestPlan(String[] http_PingUrlNameArray, String[] pingUrlArray) {
		// --ping
		TestPlanBean testPlanPing = new TestPlanBean();
		testPlanPing.testPlanName = "默认Ping测试方案";
		testPlanPing.version_code = getVesionCode(102);

		testPlanPing.canEdit = 0;
		testPlanPing.canDelete = 0;
		testPlanPing.id = -3;

		// 1 ping 10086
		TestPlanItem_Ping item_10086 = new TestPlanItem_Ping();

		item_10086.title = "Ping业务";
		item_10086.durationOfOvertop = "1";
		item_10086.timesOfLoop = "1";

		item_10086.pingTestServers.Name = http_PingUrlNameArray[8];
		item_10086.pingTestServers.URL_IP = pingUrlArray[8];
		item_10086.pingTestServers.index = 8;
		item_10086.userDefined = false;
		testPlanPing.list.add(item_10086);

		// 2 ping baidu
		TestPlanItem_Ping item_baidu = new TestPlanItem_Ping();
		item_baidu.title = "Ping业务";
		item_baidu.durationOfOvertop = "1";
		item_baidu.timesOfLoop = "1";

		item_baidu.pingTestServers.Name = http_PingUrlNameArray[1];
		item_baidu.pingTestServers.URL_IP = pingUrlArray[1];
		item_baidu.pingTestServers.index = 1;
		item_baidu.userDefined = false;
		testPlanPing.list.add(item_baidu);

		// 3 ping qq
		TestPlanItem_Ping item_qq = new TestPlanItem_Ping();
		item_qq.title = "Ping业务";
		item_qq.durationOfOvertop = "1";
		item_qq.timesOfLoop = "1";
		item_qq.pingTestServers.Name = http_PingUrlNameArray[10];
		item_qq.pingTestServers.URL_IP = pingUrlArray[10];
		item_qq.pingTestServers.index = 10;
		item_qq.userDefined = false;
		testPlanPing.list.add(item_qq);

		// 4 ping youku
		TestPlanItem_Ping item_youku = new TestPlanItem_Ping();
		item_youku.title = "Ping业务";
		item_youku.durationOfOvertop = "1";
		item_youku.timesOfLoop = "1";
		item_youku.pingTestServers.Name = http_PingUrlNameArray[2];
		item_youku.pingTestServers.URL_IP = pingUrlArray[2];
		item_youku.pingTestServers.index = 2;
		item_youku.userDefined = false;
		testPlanPing.list.add(item_youku);

		// 5 ping 新浪
		TestPlanItem_Ping item_sina = new TestPlanItem_Ping();
		item_sina.title = "Ping业务";
		item_sina.durationOfOvertop = "1";
		item_sina.timesOfLoop = "1";
		item_sina.pingTestServers.Name = http_PingUrlNameArray[4];
		item_sina.pingTestServers.URL_IP = pingUrlArray[4];
		item_sina.pingTestServers.index = 4;
		item_sina.userDefined = false;
		testPlanPing.list.add(item_sina);

		// 6 ping taobao
		TestPlanItem_Ping item_taobao = new TestPlanItem_Ping();
		item_taobao.title = "Ping业务";
		item_taobao.durationOfOvertop = "1";
		item_taobao.timesOfLoop = "1";
		item_taobao.pingTestServers.Name = http_PingUrlNameArray[5];
		item_taobao.pingTestServers.URL_IP = pingUrlArray[5];
		item_taobao.pingTestServers.index = 5;
		item_taobao.userDefined = false;
		testPlanPing.list.add(item_taobao);
		return testPlanPing;
	}
	/**
	 * The single FTP item has the same settings as the FTP item in the composite plan. The plan
	 * has id -4 and version count 103.
	 */
	public static TestPlanBean getDefaultFtpTestPlan() {
		TestPlanBean testPlanFtp = new TestPlanBean();
		testPlanFtp.testPlanName = "默认Ftp下载测试方案";
		testPlanFtp.version_code = getVesionCode(103);

		testPlanFtp.canEdit = 0;
		testPlanFtp.canDelete = 0;
		testPlanFtp.id = -4;
		// 1 ftp
		TestPlanItem_Ftp item_Ftp = new TestPlanItem_Ftp();
		item_Ftp.index_default_choose_spinner = 0;
		item_Ftp.title = "Ftp下载业务";
		item_Ftp.testType = 12;
		item_Ftp.durationOfOvertop = "1";
		item_Ftp.timesOfLoop = "1";
		item_Ftp.serverInfo = NetTestApp.getDefaultFtpSeverInfo();
		item_Ftp.userDefined = false;
		item_Ftp.userDefinedFilePath = false;
		testPlanFtp.list.add(item_Ftp);

		return testPlanFtp;
	}

	/**
	 * The single video item has the same settings as the composite plan's video item. The plan has
	 * id -5 and version count 104.
	 */
	public static TestPlanBean getDefaultVideoTestPlan() {
		TestPlanBean testPlanVideo = new TestPlanBean();
		testPlanVideo.testPlanName = "默认Video下载测试方案";
		testPlanVideo.version_code = getVesionCode(104);

		testPlanVideo.canEdit = 0;
		testPlanVideo.canDelete = 0;
		testPlanVideo.id = -5;
		// 1 video 中国移动4G
		TestPlanItem_Video item_Video = new TestPlanItem_Video();
		item_Video.title = "Video业务";
		item_Video.timesOfLoop = "1";
		item_Video.durationOfOvertop = "1";

		item_Video.userDefinedPlayTime = 30;
		item_Video.testInfo.webside_name = "中国移动4G";
		item_Video.testInfo.url = "http://203.0.113.10:81/1Q2W3E4R5T6Y7U8I9O0P1Z2X3C4V5B/203.0.113.11/203.0.113.12/sohu/23/155/38/njgqhcDzHViKXyp76uzcF7.mp4?key=YOUR_VIDEO_KEY&ch=my&catcode=124105&plat=flash_WindowsXP&n=3&a=4019&cip=203.0.113.13";
		item_Video.testInfo.file_bit_rate = "532";
		item_Video.testInfo.encoding_information = "AVC acv1 Main@L3.0";
		testPlanVideo.list.add(item_Video);

		return testPlanVideo;
	}

	/**
	 * The single audio item dials a fixed number with a testTime of 10. The plan has id -6 and
	 * version count 105.
	 */
	public static TestPlanBean getDefaultAudioTestPlan() {
		TestPlanBean testPlanAudio = new TestPlanBean();
		testPlanAudio.testPlanName = "默认Audio下载测试方案";
		testPlanAudio.version_code = getVesionCode(105);

		testPlanAudio.canEdit = 0;
		testPlanAudio.canDelete = 0;
		testPlanAudio.id = -6;
		// 1 audio 10086
		TestPlanItem_Audio item_Audio = new TestPlanItem_Audio();
		item_Audio.title = "Audio业务";
		item_Audio.timesOfLoop = "1";
		item_Audio.durationOfOvertop = "1";
		item_Audio.testTime = 10;
		item_Audio.callNumber = "10086";

		testPlanAudio.list.add(item_Audio);

		return testPlanAudio;
	}

	/**
	 * Every call builds fresh plan objects. The list order is composite, HTTP, ping, FTP, video,
	 * audio, which matches ids -1 to -6 and version counts 100 to 105.
	 */
	public static ArrayList<TestPlanBean> getAllDefaultTestPlanArray() {

		NetTestApp application = NetTestApp.getApp();

		ArrayList<TestPlanBean> array = new ArrayList<TestPlanBean>();

		// The three arrays are read from the application instance, so they must already be filled
		// when this runs.
		array.add(AppInitUtil.getDefaultCompositeTestPlan(application.http_PingUrlNameArray, application.httpUrlArray, application.pingUrlArray));

		array.add(AppInitUtil.getDefaultHttpTestPlan(application.http_PingUrlNameArray, application.httpUrlArray));

		array.add(AppInitUtil.getDefaultPingTestPlan(application.http_PingUrlNameArray, application.pingUrlArray));

		array.add(AppInitUtil.getDefaultFtpTestPlan());

		array.add(AppInitUtil.getDefaultVideoTestPlan());

		array.add(AppInitUtil.getDefaultAudioTestPlan());
		return array;
	}

	public static TimePickEntity getTimePickEntity() {
		// 获取时间
		Calendar calendar = Calendar.getInstance();

		// Date(int, int, int, ...) takes the year as an offset from 1900
		Date startDate = new Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
		// The start Date is today at 00:00:00, and the end Date below is today at 23:59:59, so the
		// range covers exactly one calendar day.
		TimePickEntity timePicker = new TimePickEntity();
		timePicker.startDate_Date = startDate;
		timePicker.startDate_day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so 1 is added to give the usual month number. The string
		// fields are not zero-padded: MONTH 2 and DAY_OF_MONTH 5 produce a string ending in
		// "-3-5".
		timePicker.startDate_month = calendar.get(Calendar.MONTH)+1;
		timePicker.startDate_year = calendar.get(Calendar.YEAR);
		timePicker.startDate_String = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.valueOf(calendar.get(Calendar.MONTH) +1) + "-"
				+ String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		Date endDate = new Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),23,59,59);
		timePicker.endDate_Date = endDate;
		timePicker.endDate_day = calendar.get(Calendar.DAY_OF_MONTH);
		timePicker.endDate_month = calendar.get(Calendar.MONTH)+1;
		timePicker.endDate_year = calendar.get(Calendar.YEAR);
		// Start and end fall on the same day, so the end string reuses the start string.
		timePicker.endDate_String = timePicker.startDate_String;
		return timePicker;
	}

}
