/*
 * Gathers the FTP settings shared by the test code: the login charset, connect and data timeouts,
 * a write buffer size, the reply code that marks a finished download, and the names of the server
 * list and the per-network province and city data files.
 */
package com.cmcc.speedtest.constant;

/**
 * 226 is the standard FTP reply for a successful transfer. The timeouts 60 * 1000 and 120 * 1000
 * are one and two minutes if read as milliseconds. The write buffer is 20 * 1024 = 20480.
 */
public interface FtpConstant {

    /**
     * 登录是使用的编码类型
     */
    String FTP_CHARSET = "UTF-8";

    /**
     * 默认FTP连接超时时间。
     */
    int FTP_CONNECT_TIME_OUT = 60 * 1000;

    /**
     * 数据流读写的超时时间
     */
    int FTP_DATA_TIME_OUT = 120 * 1000;

    /**
     * 每次下载的数据量-写文件缓存
     */
    int FTP_DOWN_FILE_CACHE_SIZE = 1024 * 20;

    /**
     * 下载文件成功的返回码
     */
    int FTP_DOWN_FILE_SUCCESS = 226;

    //多次上传下载的默认ping的时间
    int FTP_Default_TIME_OUT=60*1000;

    //测试上传文件时默认时间间隙
    int NET_TEST_FTP__DEFAULT_SLEEP=10*1000;

    interface FtpFileNames {
        String serverListFileName = "http_serverlist";
        /**
         * 对于文件的命名规则,为 "ftp_ + _ {province + city} + net
         */
        String ftp_province_data_2G = "ftp_province_data_2G_V2";

        String ftp_city_data_2G = "ftp_city_data_2G_V2";

        String ftp_province_data_TD = "ftp_province_data_TD_V2";

        String ftp_city_data_TD = "ftp_city_data_TD_V2";

        String ftp_province_data_WLAN = "ftp_province_data_WLAN_V2";

        String ftp_city_data_WLAN = "ftp_city_data_WLAN_V2";

        String ftp_province_data_LTE = "ftp_province_data_LTE_V2";

        String ftp_city_data_LTE = "ftp_city_data_LTE_V2";

        String ftp_province_data_ALL = "ftp_province_data_ALL_V2";

        String ftp_city_data_ALL = "ftp_city_data_ALL_V2";

    }

    /**
     * Eleven entries: the server list name comes first, then province before city for 2G, TD, LTE,
     * WLAN and ALL.
     */
    String[] ALL_Files = new String[]{
            FtpFileNames.serverListFileName
            , FtpFileNames.ftp_province_data_2G
            , FtpFileNames.ftp_city_data_2G
            , FtpFileNames.ftp_province_data_TD
            , FtpFileNames.ftp_city_data_TD
            , FtpFileNames.ftp_province_data_LTE
            , FtpFileNames.ftp_city_data_LTE
            , FtpFileNames.ftp_province_data_WLAN
            , FtpFileNames.ftp_city_data_WLAN
            , FtpFileNames.ftp_province_data_ALL
            , FtpFileNames.ftp_city_data_ALL
    };

}
