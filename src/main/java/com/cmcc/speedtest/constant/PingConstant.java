/*
 * Names the stored ping data files: one province file and one city file for each of 2G, TD, WLAN,
 * LTE and ALL, each ending in _V2.
 */
package com.cmcc.speedtest.constant;

public interface PingConstant {
    interface PingFileNames {

        String ping_city_data_ALL = "ping_city_data_ALL_V2";
        String ping_city_data_2G = "ping_city_data_2G_V2";
        String ping_city_data_LTE = "ping_city_data_LTE_V2";
        String ping_city_data_TD = "ping_city_data_TD_V2";
        String ping_city_data_WLAN = "ping_city_data_WLAN_V2";

        String ping_province_data_2G = "ping_province_data_2G_V2";
        String ping_province_data_ALL = "ping_province_data_ALL_V2";
        String ping_province_data_LTE = "ping_province_data_LTE_V2";
        String ping_province_data_TD = "ping_province_data_TD_V2";
        String ping_province_data_WLAN = "ping_province_data_WLAN_V2";

    }

    /**
     * Lists all ten names, province before city for each network in the order 2G, TD, WLAN, LTE,
     * ALL, which differs from the declaration order above.
     */
    String[] ALL_Files = new String[]{
            PingFileNames.ping_province_data_2G
            , PingFileNames.ping_city_data_2G
            , PingFileNames.ping_province_data_TD
            , PingFileNames.ping_city_data_TD
            , PingFileNames.ping_province_data_WLAN
            , PingFileNames.ping_city_data_WLAN
            , PingFileNames.ping_province_data_LTE
            , PingFileNames.ping_city_data_LTE
            , PingFileNames.ping_province_data_ALL
            , PingFileNames.ping_city_data_ALL
    };
}
