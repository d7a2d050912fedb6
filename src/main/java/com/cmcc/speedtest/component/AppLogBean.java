/*
 * Turns one finished network test, held in a NetTestLogBean, into a flat record of string fields
 * and serializes it as a JSON object. The constructor fills app version and log time first, then
 * radio cell values, then location, and only then the metrics for a ping (type 14), HTTP download
 * (19) or HTTP upload (20). Range-checked values that fall outside their bounds become empty
 * strings. Once the metric stage begins, such failures also downgrade the shared static result
 * code from success to other error. getJsonStr then blanks inconsistent speed fields and writes
 * every field under its own name.
 */
package com.cmcc.speedtest.component;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.BaiduLocation;
import com.cmcc.speedtest.NetTestApp;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogBean {

    public final static int APP_RES_TYPE_SUCCESS = 1;//成功连接
    public final static int APP_RES_TYPE_NETWORK_BROKEN = 100;//终端网络未开通或断开
    public final static int APP_RES_TYPE_LOGIN_FAILED = 101;//登陆失败
    public final static int APP_RES_TYPE_CONNECT_FAILED = 102;//连接文件服务器失败
    public final static int APP_RES_TYPE_TIMEOUT = 103;//等待响应超时
    public final static int APP_RES_TYPE_USER_CANCEL = 104;//用户强行停止
    public final static int APP_RES_TYPE_FILE_NOT_EXIST = 105;//文件不存在
    public final static int APP_RES_TYPE_OTHER_ERROR = 106;//其他异常
    /**
     * Static, so one value is shared by every instance and by any other code that writes it. This
     * class only ever lowers it from success to other error and never sets success itself, so
     * APP_RES_TYPE reports success only if success was stored here before construction.
     */
    public static int APP_RES_TYPE_CURRENT = APP_RES_TYPE_OTHER_ERROR;


    /**
     * Every string field starts empty, so getJsonStr can write it even when no init step sets it;
     * APP_SERVICEREQUEST is the one field that starts null.
     */
    public String APP_SOFT_VERSION = "";
    /**
     * Epoch milliseconds set by initAppInfo. initHttp also uses it as the upper bound for HTTP
     * timestamps, so it must be set before initHttp runs, and a time later than this record's
     * creation is rejected.
     */
    public long APP_LOGTIME = -1;
    public String APP_VERSION_CODE = "";
    public String APP_VERSION = "";
    public String APP_NET_TYPE = "";
    public String APP_NET_NAME = "";
    public String APP_MCC = "";
    public String APP_MNC = "";
    public String APP_LAC = "";
    public String APP_CI = "";
    public String APP_RXLEVEL = "";
    public String APP_TAC = "";
    public String APP_ECI = "";
    public String APP_RSRP = "";
    public String APP_SCELL_PCI = "";
    public String APP_CRS_SINR = "";
    public String APP_RSRQ = "";
    public String APP_GROUP_NAME = "";
    public String APP_GPS_COORDINATE = "";
    public String APP_LON = "";
    public String APP_LAT = "";
    public String APP_LOCATION = "";
    public String APP_SUBGROUP_NAME = "";
    public String APP_COUNTY_TOWN_NAME = "";
    public String APP_STREET_NAME = "";
    public String APP_STREET_NUMBERL = "";
    public String APP_TEST_SCENARIO = "";
    public String APP_TEST_LOCATION = "";
    public String APP_SERVICEREQUEST;

    public String APP_MAX = "";
    public String APP_MIN = "";
    public String APP_AVERAGE = "";
    public String APP_URL = "";
    public String APP_DATA_SIZE = "";
    /**
     * For uploads (type 20) this holds the upload time.
     */
    public String APP_DOWNLOAD_TIME = "";
    public String APP_SENT_NUMBER = "";
    public String APP_SUCC_RECEIVED_NUMBER = "";
    public String APP_SHAKE_NUMBER = "";
    public String APP_CON_STIME = "";
    public String APP_CON_ETIME = "";
    public String APP_CON_TYPE = "";
    public String APP_LOGIN_STIME = "";
    public String APP_LOGIN_ETIME = "";
    public String APP_LOGIN_TYPE = "";
    public String APP_REQ_TIME = "";//http:业务下载启动时间
    public String APP_RES_TIME = "";//http:done
    public String APP_RES_TYPE = "";
    public String APP_USER_FEELING_TIME = "";//用户上网体验尺度耗时
    public String APP_PROGRAM_TIME = "";
    public String APP_PLAY_TIME = "";
    public String APP_OPEN_TIME = "";
    public String APP_CUSHION_TIME = "";
    public String APP_CUSHION_TOTAL_TIME = "";
    public String APP_CUSHION_NUMBER = "";
    public String APP_FILE_BIT_RATE = "";
    public String APP_ENCODING_INFORMATION = "";
    public String APP_TTL_MIN = "";
    public String APP_TTL_MAX = "";
    public String APP_SERVICE_NAME = "";
    public String APP_SERVICE_IP = "";

    /**
     * Source log. The constructor reads bean.ping for type 14 and bean.http for types 19 and 20
     * without null checks, and NetTestLogBean creates those holders only for matching type codes.
     */
    private NetTestLogBean bean;

    /**
     * Formats floats with three decimals and at least one integer digit, using the default
     * locale's symbols, e.g. 12.3456f becomes "12.346" and 0.5f becomes "0.500".
     */
    DecimalFormat fnum = new DecimalFormat("####0.000");

    public AppLogBean(NetTestLogBean bean, int RequestType) {
        this.bean = bean;
        // initNetInfo runs while setResTypr is still false, so a bad cell value blanks its field
        // without touching the result code.
        initAppInfo();
        initNetInfo();
        initLocInfo();
        // from here on, out-of-range values mark the result as failed
        setResTypr = true;
        APP_SERVICE_NAME = AppState.server_name;
        APP_SERVICE_IP = AppState.server_addr;
        switch (RequestType) {
            case 14:
                APP_SERVICEREQUEST = "PING";
                initPing();
                break;
            case 19:
                APP_SERVICEREQUEST = "HTTP_DOWNLOAD";
                initHttp();
                // Copied as is, with no range check.
                APP_USER_FEELING_TIME = bean.http.userFeelingTime+"";
                // The download time is kept only when below 20, e.g. 19.9 is kept but 20.0 blanks
                // max, min, average and size and turns a success result into other error.
                if (bean.http.downloadTime < 20) {
                    APP_DOWNLOAD_TIME = bean.http.downloadTime+"";
                } else {
                    APP_MAX = "";
                    APP_MIN = "";
                    APP_AVERAGE = "";
                    APP_DATA_SIZE = "";
                    if (APP_RES_TYPE_CURRENT == APP_RES_TYPE_SUCCESS)
                        APP_RES_TYPE_CURRENT = APP_RES_TYPE_OTHER_ERROR;
                }
                break;
            case 20:
                APP_SERVICEREQUEST = "HTTP_UPLOAD";
                initHttp();
                // Upload time is accepted only strictly between 2 and 10, so 2.0 and 10.0 are both
                // rejected; an accepted value goes into APP_DOWNLOAD_TIME.
                if (bean.http.uploadTime < 10 && bean.http.uploadTime > 2) {
                    APP_DOWNLOAD_TIME = bean.http.uploadTime+"";
                } else {
                    APP_MAX = "";
                    APP_MIN = "";
                    APP_AVERAGE = "";
                    APP_DATA_SIZE = "";
                    if (APP_RES_TYPE_CURRENT == APP_RES_TYPE_SUCCESS)
                        APP_RES_TYPE_CURRENT = APP_RES_TYPE_OTHER_ERROR;
                }
                break;
            // Other request types get only app, radio and location fields and leave
            // APP_SERVICEREQUEST null.
            default:
                break;
        }
        // Read after all checks, so it reflects any downgrade made by initHttp, initPing or the
        // branches above.
        APP_RES_TYPE = APP_RES_TYPE_CURRENT + "";
    }

    private void initAppInfo() {
        // Fallback used when the package lookup throws; version code and version are fixed strings
        // either way.
        String version = "V2.0";
        try {
            PackageManager manager = NetTestApp.getApp().getPackageManager();
            PackageInfo info = manager.getPackageInfo(NetTestApp.getApp().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.APP_SOFT_VERSION = version;
        this.APP_LOGTIME = System.currentTimeMillis();
        this.APP_VERSION_CODE = "100";
        this.APP_VERSION = "1";
    }

    /**
     * Integer inputs resolve to the long overload of validateValue and keep plain digits. The
     * float SINR goes to the float overload and gets three decimals, e.g. 12.5 becomes "12.500".
     */
    private void initNetInfo() {
        APP_NET_TYPE = bean.netType;
        APP_NET_NAME = bean.netName;
        APP_MCC = validateValue(100, bean.mcc, 999);
        APP_MNC = validateValue(0, bean.mnc, 99);
        // Pads a one-digit MNC to two digits, e.g. 7 becomes "07"; an out-of-range MNC is empty
        // and stays unpadded.
        if (APP_MNC.length() == 1)
            APP_MNC = "0" + APP_MNC;
        APP_LAC = validateValue(1, bean.lac, 65535);
        APP_CI = validateValue(1, bean.ci, 16777216);
        APP_RXLEVEL = validateValue(-110, NetTestApp.getAvgStrong(), -48);
        APP_TAC = validateValue(1, bean.lteTac, 16777216);
        APP_ECI = validateValue(1, bean.lteCi, 268435456);
        APP_RSRP = validateValue(-140, NetTestApp.getLteAvgStrong(), -40);
        APP_SCELL_PCI = validateValue(0, bean.ltePci, 503);
        APP_CRS_SINR = validateValue(-50, bean.lteSinr, 50);
        APP_RSRQ = validateValue(-20, bean.lteRsrq, -3);

    }

    private void initLocInfo() {
        BaiduLocation location = NetTestApp.getApp().baiduLocation;
        // Location fields are filled only when at least one GCJ-02 coordinate is non-zero;
        // otherwise they keep their empty defaults.
        if (location.getGcj02longitude() != 0 || location.getGcj02latitude() != 0) {
            APP_GROUP_NAME = validateStr(location.getProvice());
            APP_GPS_COORDINATE = "gcj02";
            // Casting to float keeps about seven significant digits, so finer digits are dropped
            // before the value becomes text.
            APP_LON = "" + (float) location.getGcj02longitude();
            APP_LAT = "" + (float) location.getGcj02latitude();
            APP_LOCATION = validateStr(location.getAddrStr());
            APP_SUBGROUP_NAME = validateStr(location.getCity());
            APP_COUNTY_TOWN_NAME = validateStr(location.getDistrict());
            APP_STREET_NAME = validateStr(location.getStreet());
            APP_STREET_NUMBERL = validateStr(location.getStreetNumber());
        }
        APP_TEST_SCENARIO = "";
        APP_TEST_LOCATION = "";
    }

    /**
     * Set true only after the radio and location steps, so range failures found there blank a
     * field but never change the result code.
     */
    private boolean setResTypr = false;

    /**
     * NaN fails both comparisons and is rejected. A rejected value lowers the shared result code
     * only when setResTypr is true and the code is currently success.
     */
    private String validateValue(double min, float value, double max) {
        if (value >= min && value <= max) {
            return "" + fnum.format(value);
        }
        if (setResTypr && APP_RES_TYPE_CURRENT == APP_RES_TYPE_SUCCESS)
            APP_RES_TYPE_CURRENT = APP_RES_TYPE_OTHER_ERROR;
        return "";
    }

    /**
     * Same rule as the float version, but an accepted value is returned as plain integer digits;
     * bounds are inclusive, e.g. 1 to 65535 accepts both 1 and 65535.
     */
    private String validateValue(double min, long value, double max) {
        if (value < min || value > max) {
            if (setResTypr && APP_RES_TYPE_CURRENT == APP_RES_TYPE_SUCCESS)
                APP_RES_TYPE_CURRENT = APP_RES_TYPE_OTHER_ERROR;
            return "";
        }
        return "" + value;
    }

    /**
     * Returns the string unchanged unless it is null or contains a full-width question mark, in
     * which case it becomes empty.
     */
    private String validateStr(String str) {
        if (null != str && -1 == str.indexOf("？")) return str;
        return "";
    }

    private void initHttp() {
        NetTestLogBean.HttpLogBean httpLog = bean.http;
        // All three speeds share the bound 0 to 204800 and keep three decimals.
        APP_MAX = validateValue(0, httpLog.httpMaxSpeed, 204800);
        APP_MIN = validateValue(0, httpLog.httpMinSpeed, 204800);
        APP_AVERAGE = validateValue(0, httpLog.httpAvgSpeed, 204800);
        // Copied only when it starts with "http" in any letter case; otherwise APP_URL stays
        // empty.
        if (null != httpLog.test_url && httpLog.test_url.regionMatches(true, 0, "http", 0, 4))
            APP_URL = httpLog.test_url;
        // The L suffix keeps 10 * 1024 * 1024 * 1024 in long arithmetic so the product does not
        // overflow int.
        APP_DATA_SIZE = validateValue(0, httpLog.httpDataSize, 10L * 1024 * 1024 * 1024);
        APP_SENT_NUMBER = "1";
        APP_SUCC_RECEIVED_NUMBER = "1";
        // A rejected maximum speed counts the single attempt as not received.
        if (APP_MAX.equalsIgnoreCase(""))
            APP_SUCC_RECEIVED_NUMBER = "0";
        APP_SHAKE_NUMBER = httpLog.http_shake+"";

        // Connect times are used only when the end is not before the start and they are under 10
        // seconds apart. The buffer time is that gap in seconds, e.g. start 1000 and end 3500 give
        // "2.500"; otherwise the connect fields stay empty and a success result becomes other
        // error.
        if (httpLog.httpConnect_sTime <= httpLog.httpConnect_eTime
                && (httpLog.httpConnect_eTime - httpLog.httpConnect_sTime) < 10 * 1000) {
            APP_CON_STIME = validateValue(1, httpLog.httpConnect_sTime, APP_LOGTIME);
            APP_CON_ETIME = validateValue(1, httpLog.httpConnect_eTime, APP_LOGTIME);
            APP_CON_TYPE = validateValue(-1, httpLog.httpConnect_status, 200);
            APP_CUSHION_TIME = validateValue(0, (httpLog.httpConnect_eTime - httpLog.httpConnect_sTime) / 1000f, 2 * 60);
        } else if (APP_RES_TYPE_CURRENT == APP_RES_TYPE_SUCCESS) {
            APP_RES_TYPE_CURRENT = APP_RES_TYPE_OTHER_ERROR;
        }
        // The request window needs a positive start, an end after it and a gap under 15 seconds,
        // e.g. start 5000 with end 19000 passes while end 20000 fails.
        if (httpLog.httpDown_sTime > 0 && httpLog.httpDown_sTime < httpLog.httpTestEndTime &&
                (httpLog.httpTestEndTime - httpLog.httpDown_sTime) < 15 * 1000) {
            APP_REQ_TIME = validateValue(1, httpLog.httpDown_sTime, APP_LOGTIME);
            APP_RES_TIME = validateValue(1, httpLog.httpTestEndTime, APP_LOGTIME);
        } else if (APP_RES_TYPE_CURRENT == APP_RES_TYPE_SUCCESS) {
            APP_RES_TYPE_CURRENT = APP_RES_TYPE_OTHER_ERROR;

        }
        APP_RES_TYPE = APP_RES_TYPE_CURRENT + "";
    }

    private void initPing() {
        NetTestLogBean.PingLogBean pingLog = bean.ping;
        // Durations are cast to long first, so fractions are dropped before the 1 to 9999 check,
        // e.g. 23.7 becomes "23"; only the average may be 0.
        APP_MAX = validateValue(1, (long) pingLog.ping_received_max_duration, 9999);
        APP_MIN = validateValue(1, (long) pingLog.ping_received_min_duration, 9999);
        APP_AVERAGE = validateValue(0, (long) pingLog.ping_received_avg_duration, 9999);
        APP_URL = pingLog.ping_dns_address;
        APP_DATA_SIZE = "9";
        APP_SHAKE_NUMBER = ((int) pingLog.ping_shake)+"";
        APP_SENT_NUMBER = pingLog.ping_sent_number+"";
        APP_SUCC_RECEIVED_NUMBER = pingLog.ping_succ_received_number+"";
        // Clamps the received count so it never exceeds the sent count.
        if (pingLog.ping_succ_received_number > pingLog.ping_sent_number)
            APP_SUCC_RECEIVED_NUMBER = APP_SENT_NUMBER;
        // The total may be at most 5000 per sent packet, e.g. 4 sent allows 1 to 20000. With 0
        // sent the bound is 0, so any total fails the check and lowers a success result.
        int ping_pro = pingLog.ping_sent_number * 5000;
        // only checked so that an out-of-range total marks the result as failed
        validateValue(1, (long) pingLog.ping_received_all_duration, ping_pro);
        APP_RES_TYPE = APP_RES_TYPE_CURRENT + "";
    }

    /**
     * The two checks below also clear the instance's own speed fields, so they stay cleared after
     * this returns. Returns null if any put throws JSONException.
     */
    public String getJsonStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("APP_SOFT_VERSION", APP_SOFT_VERSION);
            jsonObject.put("APP_LOGTIME", APP_LOGTIME+"");
            jsonObject.put("APP_VERSION_CODE", APP_VERSION_CODE);
            jsonObject.put("APP_VERSION", APP_VERSION);
            jsonObject.put("APP_NET_TYPE", APP_NET_TYPE);
            jsonObject.put("APP_NET_NAME", APP_NET_NAME);
            jsonObject.put("APP_MCC", APP_MCC);
            jsonObject.put("APP_MNC", APP_MNC);
            jsonObject.put("APP_LAC", APP_LAC);
            jsonObject.put("APP_CI", APP_CI);
            jsonObject.put("APP_RXLEVEL", APP_RXLEVEL);
            jsonObject.put("APP_TAC", APP_TAC);
            jsonObject.put("APP_ECI", APP_ECI);
            jsonObject.put("APP_RSRP", APP_RSRP);
            jsonObject.put("APP_SCELL_PCI", APP_SCELL_PCI);
            jsonObject.put("APP_CRS_SINR", APP_CRS_SINR);
            jsonObject.put("APP_RSRQ", APP_RSRQ);
            jsonObject.put("APP_GROUP_NAME", APP_GROUP_NAME);
            jsonObject.put("APP_GPS_COORDINATE", APP_GPS_COORDINATE);
            jsonObject.put("APP_LON", APP_LON);
            jsonObject.put("APP_LAT", APP_LAT);
            jsonObject.put("APP_LOCATION", APP_LOCATION);
            jsonObject.put("APP_SUBGROUP_NAME", APP_SUBGROUP_NAME);
            jsonObject.put("APP_COUNTY_TOWN_NAME", APP_COUNTY_TOWN_NAME);
            jsonObject.put("APP_STREET_NAME", APP_STREET_NAME);
            jsonObject.put("APP_STREET_NUMBERL", APP_STREET_NUMBERL);
            jsonObject.put("APP_TEST_SCENARIO", APP_TEST_SCENARIO);
            jsonObject.put("APP_TEST_LOCATION", APP_TEST_LOCATION);
            jsonObject.put("APP_SERVICEREQUEST", APP_SERVICEREQUEST);
            // A missing or zero maximum or average blanks all speeds and the time together.
            if(APP_MAX.equals("")||APP_MAX.equals("0")
                    ||APP_AVERAGE.equals("")||APP_AVERAGE.equals("0")){
                APP_MAX = "";
                APP_MIN = "";
                APP_AVERAGE = "";
                APP_DOWNLOAD_TIME = "";
            }
            // For HTTP requests a missing or zero time also blanks the speeds; pings skip this
            // because initPing never sets APP_DOWNLOAD_TIME.
            if(!"PING".equals(APP_SERVICEREQUEST) &&
                (APP_DOWNLOAD_TIME.equals("")||APP_DOWNLOAD_TIME.equals("0"))){
                APP_MAX = "";
                APP_MIN = "";
                APP_AVERAGE = "";
                APP_DOWNLOAD_TIME = "";
            }
            jsonObject.put("APP_MAX", APP_MAX);
            jsonObject.put("APP_MIN", APP_MIN);
            jsonObject.put("APP_AVERAGE", APP_AVERAGE);
            jsonObject.put("APP_URL", APP_URL);
            jsonObject.put("APP_DATA_SIZE", APP_DATA_SIZE);
            jsonObject.put("APP_DOWNLOAD_TIME", APP_DOWNLOAD_TIME);
            jsonObject.put("APP_SENT_NUMBER", APP_SENT_NUMBER);
            jsonObject.put("APP_SUCC_RECEIVED_NUMBER", APP_SUCC_RECEIVED_NUMBER);
            jsonObject.put("APP_SHAKE_NUMBER", APP_SHAKE_NUMBER);
            jsonObject.put("APP_CON_STIME", APP_CON_STIME);
            jsonObject.put("APP_CON_ETIME", APP_CON_ETIME);
            jsonObject.put("APP_CON_TYPE", APP_CON_TYPE);
            jsonObject.put("APP_LOGIN_STIME", APP_LOGIN_STIME);
            jsonObject.put("APP_LOGIN_ETIME", APP_LOGIN_ETIME);
            jsonObject.put("APP_LOGIN_TYPE", APP_LOGIN_TYPE);
            jsonObject.put("APP_REQ_TIME", APP_REQ_TIME);
            jsonObject.put("APP_RES_TIME", APP_RES_TIME);
            jsonObject.put("APP_RES_TYPE", APP_RES_TYPE);
            jsonObject.put("APP_USER_FEELING_TIME", APP_USER_FEELING_TIME);
            jsonObject.put("APP_PROGRAM_TIME", APP_PROGRAM_TIME);
            jsonObject.put("APP_PLAY_TIME", APP_PLAY_TIME);
            jsonObject.put("APP_OPEN_TIME", APP_OPEN_TIME);
            jsonObject.put("APP_CUSHION_TIME", APP_CUSHION_TIME);
            jsonObject.put("APP_CUSHION_TOTAL_TIME", APP_CUSHION_TOTAL_TIME);
            jsonObject.put("APP_CUSHION_NUMBER", APP_CUSHION_NUMBER);
            jsonObject.put("APP_FILE_BIT_RATE", APP_FILE_BIT_RATE);
            jsonObject.put("APP_ENCODING_INFORMATION", APP_ENCODING_INFORMATION);
            jsonObject.put("APP_TTL_MIN", APP_TTL_MIN);
            jsonObject.put("APP_TTL_MAX", APP_TTL_MAX);
            jsonObject.put("APP_SERVICE_NAME", APP_SERVICE_NAME);
            jsonObject.put("APP_SERVICE_IP", APP_SERVICE_IP);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }
}
