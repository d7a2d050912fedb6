/*
 * Holds the HTTP endpoints for the latency, download and upload tests, log upload, and the app
 * update check and download. Also names the locally stored HTTP data, database, plan, log and
 * update files. The last three URLs are built from HOST, and ALL_Files lists the ten province and
 * city data names.
 */
package com.cmcc.speedtest.constant;

public interface HttpConstant {
    /**
     * 测试服务器地址
     */
    String Server_Addr = "203.0.113.2";

    /**
     * Full URLs carry a scheme, port and path, whereas Server_Addr above is a bare host with none
     * of these.
     */
    String Download_Url = "http://203.0.113.3:8040/CD.RAR";

    /**
     * http 时延测试地址
     */
    String Latency_Url = "http://203.0.113.2:80/TestJson/large/latency.txt";

    String Upload_Url = "http://203.0.113.4:80/speedtest/upload.php";

    String Suffix_Latency = "/speedtest/latency.txt";

    String Suffix_Down = "/speedtest/random4000x4000.jpg";

    String Suffix_Up = "/speedtest/upload.php";

    /**
     * 上传log日志得到的url
     */
    String UploadLog_Url = "http://203.0.113.1:80/TestJson/getJson";

    /**
     * Changing HOST moves CheckUpdateAppURL, DownLoadAppURL and HTTP_URL together, since each is
     * HOST plus a path.
     */
    String HOST = "http://203.0.113.1:80";

    /**
     * 常量文件名
     * 对于文件的命名规则,为 "http_ + _ {province + city} + net
     */
    interface HttpFileNames {
        /**
         * http版本信息的存储文件的文件名
         */
        String versionFileName = "APP_VERSION";



        String http_province_data_2G = "http_province_data_2G_V2";

        String http_city_data_2G = "http_city_data_2G_V2";

        String http_province_data_TD = "http_province_data_TD_V2";

        String http_city_data_TD = "http_city_data_TD_V2";

        String http_province_data_WLAN = "http_province_data_WLAN_V2";

        String http_city_data_WLAN = "http_city_data_WLAN_V2";

        String http_province_data_LTE = "http_province_data_LTE_V2";

        String http_city_data_LTE = "http_city_data_LTE_V2";

        String http_province_data_ALL = "http_province_data_ALL_V2";

        String http_city_data_ALL = "http_city_data_ALL_V2";

        /**
         * From here on, no name in HttpFileNames appears in ALL_Files, and neither does
         * versionFileName.
         */
        String down_problem_data = "down_problem_data";

        String updata_problem_data = "updata_problem_data";

        /**
         * 数据库文件的文件名
         */
        String dbFileName = "cells.csv";

        /**
         * apk升级文件的文件夹名
         */
        String updateApp = "UPDATE_APP";

        /**
         * 测试方案
         */
        String test_plan = "test_plan";

        /**
         * 日志保存路径
         */
        String logsaveaddress = "/LOG/JT/";


        /**
         * 自动升级的apk的名字
         */
        String apkFileName = "CmccTest.apk";
    }

    String CheckUpdateAppURL = HOST + "/TestJson/app/PUBLIC-VERSION";
    /**
     * Its last path segment equals HttpFileNames.apkFileName.
     */
    String DownLoadAppURL = HOST + "/TestJson/app/CmccTest.apk";
    String HTTP_URL = HOST + "/TestJson/getJson";

    /**
     * Order is province before city for 2G, TD, LTE, WLAN and ALL.
     */
    String[] ALL_Files = new String[]{
            HttpFileNames.http_province_data_2G
            , HttpFileNames.http_city_data_2G
            , HttpFileNames.http_province_data_TD
            , HttpFileNames.http_city_data_TD
            , HttpFileNames.http_province_data_LTE
            , HttpFileNames.http_city_data_LTE
            , HttpFileNames.http_province_data_WLAN
            , HttpFileNames.http_city_data_WLAN
            , HttpFileNames.http_province_data_ALL
            , HttpFileNames.http_city_data_ALL
    };

}
