/*
 * Groups signal settings per device model. Each nested interface holds the model name string and,
 * for some models, index values for GSM asu, TD asu or LTE dBm.
 */
package com.cmcc.speedtest.constant;

public interface SpecialSignalInfo {

    interface M35t {
        String name = "M35t";
        /**
         * 在gsm信号强度
         */
        int gsmAsuIndex = 1;

        int lteDbmIndex = 9;
    }

    interface GT_N7108D {
        String name = "GT_N7108D";
        /**
         * 在gsm信号强度
         */
        int gsmAsuIndex = 1;

        /**
         * 在TD的信号强度可以参照GSM的asu,这个index根据asu的值得到TD的dbm的值
         */
        int g3AsuIndex = 13;
    }

    interface GT_I9508 {
        String name = "GT-I9508";
        /**
         * 在gsm信号强度
         */
        int gsmAsuIndex = 1;

        /**
         * 在TD的信号强度可以参照GSM的asu,这个index根据asu的值得到TD的dbm的值
         */
        int g3AsuIndex = 13;
    }

    interface HUAWEI_D2_6070 {
        String name = "HUAWEI D2-6070";
        /**
         * 在gsm信号强度
         */
        int gsmAsuIndex = 13;

        /**
         * 在TD的信号强度可以参照GSM的asu,这个index根据asu的值得到TD的dbm的值
         */
        int g3AsuIndex = 3;

        int lteDbmIndex = 11;
    }

    /**
     * These two declare only a name, and the others differ in which indexes they declare, so code
     * must refer to each interface's fields directly rather than assume a common set.
     */
    interface HUAWEI_MT7_T00 {
        String name = "HUAWEI MT7-TL00";
    }

    interface HUAWEI_P6_T00 {
        String name = "HUAWEI P6-T00";
    }


}
