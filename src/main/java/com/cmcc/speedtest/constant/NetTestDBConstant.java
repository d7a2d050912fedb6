/*
 * Names the database file for each kind of test result, and for each result table its table name
 * and column names, as string constants. Every table interface declares id and testId columns; the
 * rest hold that test's measurements. Queries built from these names must agree with the stored
 * data, so renaming a value leaves data already stored under the old name unmatched.
 */
package com.cmcc.speedtest.constant;

/**
 * 测试结果入库的表
 */
public interface NetTestDBConstant {

    /**
     * 不同类型的数据库的名字
     */
    String FTP_DB_NAME = "ftp_testinfo.db";
    /**
     * Eight database files, one per test kind, with separate files for HTTP download and HTTP
     * upload.
     */
    String HTTP_DB_NAME = "http_testinfo.db";
    String PING_DB_NAME = "ping_testinfo.db";
    String VIDEO_DB_NAME = "video_testinfo.db";
    String AUDIO_DB_NAME = "audio_testinfo.db";
    String WLAN_DB_NAME = "wlan_testinfo.db";
    String HTTP_DOWNLOAD_DB_NAME = "http_download_testinfo.db";
    String HTTP_UPLOAD_DB_NAME = "http_upload_testinfo.db";
    /**
     * Ftp测试表
     */
    interface FtpResultTable{
        /**
         * Ten columns; this is the only table here with a testType column.
         */
        String tableName = "FtpTestResult";
        String id = "id";
        String testId = "testId";
        String testType = "testType";
        String severName = "severName";
        String fileSize = "fileSize";
        String downDataSize = "downDataSize";
        String avgSpeed = "avgSpeed";
        String netType = "netType";
        String shakeNumber = "shakeNumber";
        String downTime = "downTime";
    }

    /**
     * HttpDowload测试结果对应的表
     */
    interface HttpDownloadResultTable{
        /**
         * The download and upload tables share one layout, except for downDataSize and downTime
         * versus uploadDataSize and uploadTime.
         */
        String tableName = "HttpDownloadTestResult";
        String id = "id";
        String netType = "netType";
        String testId = "testId";
        String serverAddress = "serverAddress";
        String shakeNumber = "shakeNumber";
        String downDataSize = "downDataSize";
        String downTime = "downTime";
        String avgSpeed = "avgSpeed";
    }

    /**
     * HttpUpload测试结果对应的表
     */
    interface HttpUploadResultTable{
        String tableName = "HttpUploadTestResult";
        String id = "id";
        String netType = "netType";
        String testId = "testId";
        String serverAddress = "serverAddress";
        String shakeNumber = "shakeNumber";
        String uploadDataSize = "uploadDataSize";
        String uploadTime = "uploadTime";
        String avgSpeed = "avgSpeed";
    }

    /**
     * Http测试结果对应的表
     */
    interface HttpResultTable{
        /**
         * Keyed by webSiteName like the ping table, and holds userFeelingTime, which no other
         * table has.
         */
        String tableName = "HttpTestResult";
        String id = "id";
        String webSiteName = "webSiteName";
        String testId = "testId";
        String userFeelingTime = "userFeelingTime";
        String shakeNumber = "shakeNumber";
        String downDataSize = "downDataSize";
        String downTime = "downTime";
        String netType = "netType";
        String avgSpeed = "avgSpeed";
    }

    /**
     * Ping测试结果对应的表
     */
    interface PingResultTable{
        String tableName = "PingTestResult";
        String id = "id";
        String testId = "testId";
        String webSiteName = "webSiteName";
        String netType = "netType";
        String sendNumber = "sendNumber";
        String successPro = "successPro";
        String successNumber = "successNumber";
        String avgDuration = "avgDuration";
        String shakeTime = "shakeTime";
    }

    /**
     * WlanTestResultTable
     */
    interface WlanResultTable{
        /**
         * The four level column values match the TestResultItem_Wlan field names when letter case
         * is ignored.
         */
        String tableName = "WlanTestResult";
        String id = "id";
        String testId = "testId";
        String netType = "netType";
        String CMCC_level = "CMCC_level";
        String CUCC_level = "CUCC_level";
        String CNCC_level = "cncc_level";
        String private_level = "private_level";
    }

    /**
     * 视频测试结果对应的表
     */
    interface VideoResultTable{
        /**
         * Apart from id and testId, the nine column names equal the field names of
         * TestResultItem_Video, so a result maps to one column per field.
         */
        String tableName = "VideoTestResult";
        String id = "id";
        String testId = "testId";
        String avgSpeed = "avgSpeed";
        String bufferNumber = "bufferNumber";
        String bufferTimeCount = "bufferTimeCount";
        String netType = "netType";
        String shake = "shake";
        String userDefinedTime = "userDefinedTime";
        String videoDataSize = "videoDataSize";
        String videoDownTime = "videoDownTime";
        String videoPlayTime = "videoPlayTime";
    }

    /**
     * 录音表
     */
    interface AudioResultTable{
        /**
         * Has no avgSpeed column; among the other tables, only ping and WLAN also lack one.
         */
        String tableName = "AudioTestResult";
        String id = "id";
        String testId = "testId";
        String defineTestTime = "defineTestTime";
        String callTime = "callTime";
        String netType = "netType";
        String testTime = "testTime";
        String failedNumber = "failedNumber";
        String level = "level";
    }



}
