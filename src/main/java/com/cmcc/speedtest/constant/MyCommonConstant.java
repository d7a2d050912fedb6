/*
 * Collects app-wide constants: int ids for the FTP, HTTP, ping and video test modules,
 * network-type, network-name and operator strings, shared-preference keys, broadcast action names
 * with related key strings, a bit-conversion factor, and per-network sizes and download file
 * paths. Every value is matched literally wherever it is sent, stored or compared. Changing one
 * therefore breaks any counterpart still using the old value, including preference data saved
 * under an old key.
 */
package com.cmcc.speedtest.constant;

public interface MyCommonConstant {

    /**
     * 应用中各个模块的标识位
     *
     */
    int FTP_TASK = 0;
    /**
     * Module ids run from 0 to 3 without gaps or repeats, so each can select a switch case or
     * index a four-element array.
     */
    int HTTP_TASK = 1;
    int PING_TASK = 2;
    int VIDEO_TASK = 3;

    /**
     * 有关网络的常量
     */
    interface NET_TYPE{
        String WLAN="WLAN";
        String GPRS="GPRS";
        String EDGE="EDGE";
        String TD="TD";
        String HSDPA="HSDPA";
        String LTE="LTE";
        /**
         * UNKNOW is the empty string, not null, and NET_TYPE_2G holds "GSM" rather than "2G";
         * MOBILE_NET_NAME.G2 is the constant that holds "2G".
         */
        String UNKNOW="";
        String NET_TYPE_2G="GSM";
    }

    interface NET_NAME {
        String WIFI="WIFI";
        String MOBILE="MOBILE";
    }

    /**
     * 手机网络制式，类型
     */
    interface MOBILE_NET_NAME{
        String UNKNOWN="GSM";
        String GSM = "GSM";
        String CDMA = "GSM";
        String G2 = "2G";
        String G3 = "3G";
        String G4 = "4G";
        String LTE_NET_NAME = "LTE";
    }

    /**
     * 运营商制式
     */
    interface OPERATORS_TYPE {
        /**
         * Operator names are the Chinese strings themselves, so any comparison must use exactly
         * these characters.
         */
        String OPERATORS_CMCC = "移动";
        String OPERATORS_CUCC = "联通";
        String OPERATORS_CNCC = "电信";
    }

    /**
     * 进行SP存值的key
     */
    interface LocalShareName {
        /**
         * 存放服务器地址和端口的文件名
         */
        String SERVERS_CONFIG = "service_config";

        /**
         * 存放的自动测试switchValue的key
         */
        String AUTO_TEST_SWITCHVALUE = "switchValue";

        /**
         * 存放的自动测试gap的key
         */
        String AUTO_TEST_GAP = "gap";

        /**
         * 存放自动测试
         */
        String AUTO_TEST = "autoTest";
    }

    /**
     * The dotted strings are broadcast actions matched literally. Their prefixes differ, for
     * example testService versus netTestService, and each exact string is a distinct action.
     */
    interface ActionName {
        /**
         * 所有数据成功后发广播的名字
         */
        String ALL_DATA_SUCCESS = "allDataSuccess";

        /**
         * 有关于activity之间跳转的常量
         */
        String APP_EXIT_FINISH = "appExitFinish";

        String NET_TEST_HTTP_LINK = "NetTestHttpLink";

        /**
         * 电话状态发生改变的广播
         */
        String PHONE_SIGNAL_STRENGTHS_CHANGED = "com.cmcc.cmcctest.phoneInfo.signalStrengthsChanged";

        String PHONE_CELLLOCATION_CHANGED = "com.cmcc.cmcctest.phoneInfo.cellLocationChanged";

        String PHONE_LTE_SIGNAL_STRENGTHS_CHANGED = "com.cmcc.cmcctest.phoneInfo.lte_signalStrengthsChanged";

        String PHONE_LTE_CELLLOCATION_CHANGED = "com.cmcc.cmcctest.phoneInfo.lte_cellLocationChanged";

        String PHONE_NET_CHANGED = "com.cmcc.cmcctest.phoneInfo.netChanged";

        /**
         * 有关网络测试结果
         */
        String NET_TEST_ACTION = "com.cmcc.cmcctest.testService.net_test_action";
        /**
         * These short strings have no package prefix, unlike the dotted actions around them; a
         * sender and its receiver must use the same constant.
         */
        String NET_TEST_SERVICE_TESTNUM = "NetTestCountTestNum";
        String NET_TEST_SERVICE_DATA_TYPE = "NetTestCountDataType";
        String NET_TEST_SERVICE_TEST_SPACE = "NetTestCountTestSpace";
        String SERVICE_ACTION = "Action";
        String SERVICE_ACTION_STARTSERVICE = "StartService";
        String SERVICE_ACTION_STOPSERVICE = "StopService";//取消测试
        String NET_TEST_SERVICE_ACTION_STOPTEST = "StopTest";//表示测试结束
        String NET_TEST_SERVICE_TEST_ID = "NetTestCountTestId";//Tasklog对应的id
        String NET_TEST_SERVICE_TEST_PLAN_VERSION_CODE = "NetTestCountTestPlanVersionCode";
        String NET_TEST_SERVICE_UPLOAD_LOG = "netTestServiceUploadLog";//上传日志
        String NET_TEST_SERVICE_SEND_SPEED_VALUE = "netTestServiceSendSpeedValue";//发送速率值

        /**
         * 在测试过程中相关的测试结果
         * 1.声音大小变化
         * 2.进度变化
         * 3.最大速度(最小速率)
         * 4.平均速率
         * 5.一轮测试结束;如一次下载ftp测试,或者一次ping测试
         */
        String NET_TEST_SPEED_BROAD = "com.cmcc.cmcctest.netTestService.speedBroad";//当前轮次测试的速度
        String NET_TEST_AVERAGE_SPEED_BROAD = "com.cmcc.cmcctest.netTestService.averageSpeed";//当前轮次测试的平均速率
        String NET_TEST_MAX_SPEED_BROAD = "com.cmcc.cmcctest.netTestService.maxSpeed";//测试结束时,最大的速率
        String NET_TEST_MIN_SPEED_BROAD = "com.cmcc.cmcctest.netTestService.minSpeed";//测试结束时,最小的速率
        String NET_TEST_CURRENT_TIME = "com.cmcc.cmcctest.netTestService.currentTime";//当前的是第几次测试
        String NET_TEST_CURRENT_TIME_IS_SUCCESS = "com.cmcc.cmcctest.netTestService.currentTimesSuccess";//当前测试类型是否是成功的
        String NET_TEST_PROGRESS = "com.cmcc.cmcctest.netTestService.progress";//测试的进度
        String NET_TEST_ONE_TIME_PROGRESS = "com.cmcc.cmcctest.testService.one_times_progress";//一次测试时的进度
        String NET_TEST_MIN_SPEED_SHAKE = "com.cmcc.cmcctest.netTestService.shake";//测试结束时,抖动次数
        /**
         * The one-time start and one-time progress actions use the testService prefix, while the
         * one-time finish action uses netTestService, so receivers must register each string
         * exactly as written.
         */
        String NET_TEST_ONE_TIME_START_BROAD = "com.cmcc.cmcctest.testService.one_time_test_start";//一次测试开始的广播
        String NET_TEST_ONE_TIME_FINISH_BROAD = "com.cmcc.cmcctest.netTestService.oneTimeTestFinish";//一次测试结束的广播
        String NET_TEST_ONE_ROUND_FINISH_BROAD = "com.cmcc.cmcctest.netTestService.oneRoundTestFinish";//一轮测试结束广播
        String SOUND_CHANGED = "com.cmcc.cmcctest.netTestService.SoundChanged";//声音发生变化的广播

        String NET_WORK_TEST_DATA_UP_LOAD = "com.cmcc.cmcctest.netTestService.netWorkTestDataUpLoad";//测试结果，需要上传服务器的广播

        String NET_WORK_TEST_DATA_DOWN = "com.cmcc.cmcctest.netWorkTestDataDown";//测试结果，需要保存到本地

        /**
         * 与视频测试事件相关的常量
         */
        String VIDEO_TEST_STOP = "com.cmcc.cmcctest.actionVideoTestStop";//播放出错的广播
        String SHOW_VIDEO_WINDOW = "com.cmcc.cmcctest.videoPlayer.showVideoWindow";//显示固定窗口大小
        String HIDE_VIDEO_WINDOW = "com.cmcc.cmcctest.videoPlayer.hideVideoWindow";//显示全屏窗口大小

        String LOOKUP_STATISTICS_DETAIL = "com.cmcc.cmcctest.netTestService.lookup.statistics_detail";//查看细节

        /**
         * 更新文件相关;如ftp目录文件;http文件;测试计划
         */
        String UPDATE_FTP_SERVER_LIST_SUCCESS = "com.cmcc.cmcctest.netTestService.updateFtpServerListSuccess";
        /**
         * UPDATE_FTP_SERVER_LIST and UPDATE_TEST_PLAN mark the start of an update, while the two
         * SUCCESS actions mark its end.
         */
        String UPDATE_TEST_PLAN_SUCCESS = "com.cmcc.cmcctest.netTestService.updateTestPlanSuccess";
        String UPDATE_FTP_SERVER_LIST = "com.cmcc.cmcctest.netTestService.updateFtpServerList";//开始更新ftp服务器List
        String UPDATE_TEST_PLAN = "com.cmcc.cmcctest.netTestService.updateTestPlan";//开始更新测试计划

        String DOWN_ALL_DATA_TYPE = "downAllDataType";//下载所有数据类型,共用测试计划服务器数据
    }

    interface NetTestConstant {
        /**
         * Example: 1 250 000 bytes per second times 8 gives 10 000 000 bits per second.
         */
        int addMultiple = 8;//计算速率时,换算成bit乘的倍数
    }

    interface FQSIZE {
        /**
         * As numbers: 10 240 for 2G, 1 048 576 for TD and WLAN, and 3 145 728, three times that,
         * for LTE.
         */
        int SIZE_2G = 1024 * 10;
        int SIZE_TD = 1024 * 1024;
        int SIZE_WLAN = 1024 * 1024;
        int SIZE_LTE = 1024 * 1024 * 3;
    }

    interface DOWN_FILE_NAME {
        /**
         * All four paths sit in the same /CMDI_TEST directory and differ only in file name, one
         * per network type.
         */
        String FILENAME_2G = "/CMDI_TEST/1M.rar";
        String FILENAME_TD = "/CMDI_TEST/2M.rar";
        String FILENAME_WLAN = "/CMDI_TEST/4M.rar";
        String FILENAME_LTE = "/CMDI_TEST/50M.rar";
    }

}
