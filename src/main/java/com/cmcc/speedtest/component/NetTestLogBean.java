/*
 * Holds the full log of one network test: it inherits the radio fields of NetInfoBean and adds one
 * holder per kind of test plus file, device and timing data. The constructor passes the request
 * type to setChildData, which creates only the holder that type needs and leaves the others null.
 * Readers such as AppLogBean must therefore use the holder that matches the type they were given.
 * HttpLogBean is a static nested class; the other holders are inner classes, so each of those can
 * only be created through an enclosing NetTestLogBean.
 */
package com.cmcc.speedtest.component;

public class NetTestLogBean extends NetInfoBean {

    /**
     * Null unless setChildData received 18.
     */
    public AudioLogBean audio;

    public class AudioLogBean {

        public long complete_stime;

        public long dial_stime;

        public float delay_time;

        public String call_numble;

        public int result;

        public int failure_times;

        public float call_time;

        public int drop_times;

        public int release_times;

        public long outgoming_stime;

        public float duration_time;
    }

    /**
     * Null unless setChildData received 15.
     */
    public VideoLogBean video;

    public class VideoLogBean {

        public long videoDownEndTime;

        public long playEndTime;

        public int videoOpenResult;

        public long videoDownStartTime;

        public int bufferNumber;

        public float videoMinSpeed;

        public float videoAvgSpeed;

        public long videoDownDataSize;
        public float videoDownTime;

        public float firstBufferTime;

        public int user_defined_play_time;

        public float videoPlayTime;

        public float videoMaxSpeed;

        public float videoOpenTime;

        public float bufferTimeCount;

        public long playStartTime;

        public String dns_config;

        public String url;
        public int shake;
        public String file_bit_rate;
        public String encoding_information;
    }

    /**
     * Null unless setChildData received 12 or 13.
     */
    public FtpLogBean ftp;

    /**
     * Times, reply codes, flag and sizes start at 0, and the speeds and shake count take Java's
     * default of 0 too.
     */
    public class FtpLogBean {

        public long ftpConnect_sTime = 0;

        public long ftpConnect_eTime = 0;

        public int ftpConnect_replyCode = 0;

        public long ftpLogin_sTime = 0;

        public long ftpLogin_eTime = 0;

        public int ftpLogin_replyCode = 0;

        public long ftpLoad_sTime = 0;

        public long ftpLoad_eTime = 0;

        public int ftpLoad_replyCode = 0;

        public String ftp_path;

        public int ftp_flag = 0;

        public int ftp_dataSize = 0;

        public long ftp_fileSize = 0;

        public float ftp_downTime = 0;

        public long ftp_first_time = 0;
        /**
         * ftp的瞬时速率
         */
        public float ftpMaxSpeed;
        public float ftpMinSpeed;
        public float ftpAvgSpeed;
        public int ftp_shake;
    }

    /**
     * Null unless setChildData received 11, 19 or 20.
     */
    public HttpLogBean http;

    /**
     * AppLogBean treats the four timestamps as epoch milliseconds: it compares them with
     * System.currentTimeMillis and with gaps written as 10 * 1000 and 15 * 1000.
     */
    public static class HttpLogBean {

        public long httpConnect_sTime = 0;

        public long httpConnect_eTime = 0;

        /**
         * AppLogBean accepts a status from -1 to 200 inclusive and writes anything else as empty.
         */
        public long httpConnect_status = 0;

        public long httpDown_sTime = 0;

        public long httpTestEndTime = 0;//完成上传或下载的时间

        public long httpDataSize = 0;

        public long httpTest_status = 0;

        public float userFeelingTime = 0;

        public float downloadTime;
        public float uploadTime;//上传耗时

        public String test_url;

        public int resolution_state;

        public String  test_ip;

        public String dns_config;

        public float httpMaxSpeed;

        public float httpMinSpeed;

        public float httpAvgSpeed;
        public int http_shake;
    }

    /**
     * Null unless setChildData received 14.
     */
    public PingLogBean ping;

    public class PingLogBean {

        public String ping_result;

        public String ping_dns_address;

        public String ping_dns_ip_address;

        public int ping_sent_number;

        public int ping_succ_received_number;//成功收到的数量

        public float ping_received_all_duration;

        public float ping_received_min_duration;

        public float ping_received_max_duration;

        public float ping_received_avg_duration;

        public int ping_succ_received_pro;

        public int ping_ttl_max;
        public int ping_ttl_min;
        /**
         * AppLogBean casts this to int, so any fraction is dropped in the record.
         */
        public float ping_shake;
    }

    /**
     * Null unless setChildData received 17.
     */
    public WlanLogBean wlan;

    /**
     * Holds an SSID, RSSI, channel, wt and BSSID for the user's network and for three further sets
     * prefixed cmcc, cucc and cncc.
     */
    public class WlanLogBean {

        public String user_ssid;

        /**
         * Each of the four RSSI fields starts at -121 rather than 0.
         */
        public int user_rssi = -121;

        public String user_channel;

        public String user_wt;

        public String user_bssid;

        public String cmcc_ssid;

        public int cmcc_rssi = -121;

        public String cmcc_channel;

        public String cmcc_wt;

        public String cmcc_bssid;

        public String cucc_ssid;

        public int cucc_rssi = -121;

        public String cucc_channel;

        public String cucc_wt;

        public String cucc_bssid;

        public String cncc_ssid;

        public int cncc_rssi = -121;

        public String cncc_channel;

        public String cncc_wt;

        public String cncc_bssid;
    }

    /**
     * setChildData has no case that creates this holder.
     */
    public ConnectNetBean connectNet;

    public class ConnectNetBean {

        public long connect_stime;

        public long connect_etime;

        public long connect_net_stime;

        public long connect_net_etime;

        public float connect_succ_time;

        public float connect_net_succ_time;

        public int connect_result;

        public int connect_net_result;
    }

    public String logFileName;

    public String device;

    public String testPlanVersionCode;

    public long testStartTime;

    public long testEndTime;

    /**
     * Once construction returns, the holder for this type exists with its declared defaults.
     */
    public NetTestLogBean(int requestType) {
        this.setChildData(requestType);
    }

    // creates the log bean that matches the test type
    public void setChildData(int requestType) {
        // Codes 12 and 13 share the FTP holder, and 11, 19 and 20 share the HTTP holder; any other
        // code, such as 16, creates nothing. Calling again with another code adds that holder
        // without clearing ones already created.
        switch(requestType) {
            case 12:
            case 13:
                ftp = new FtpLogBean();
                break;
            case 11:
            case 19:
            case 20:
                http = new HttpLogBean();
                break;
            case 14:
                ping = new PingLogBean();
                break;
            case 15:
                video = new VideoLogBean();
                break;
            case 17:
                wlan = new WlanLogBean();
                break;
            case 18:
                audio = new AudioLogBean();
                break;
            default:
                break;
        }
    }
}
