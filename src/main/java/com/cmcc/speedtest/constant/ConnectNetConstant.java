/*
 * Names the stored data files for connect-net tests: five names ending in an underscore, one per
 * network type, and ten names pairing province and city with 2G, TD, WLAN, LTE and ALL.
 */
package com.cmcc.speedtest.constant;

public interface ConnectNetConstant {

    /**
     * The five names ending in an underscore read as prefixes rather than complete names, which
     * sets them apart from the ten that follow.
     */
    interface ConnectNetFileNames {

        String connectNet_data_2G_ = "connectNet_data_2G_";

        String connectNet_data_TD_ = "connectNet_data_TD_";

        String connectNet_data_WLAN_ = "connectNet_data_WLAN_";

        String connectNet_data_LTE_ = "connectNet_data_LTE_";

        String connectNet_data_ALL_ = "connectNet_data_ALL_";

        String connectNet_province_data_2G = "connectNet_province_data_2G";

        String connectNet_city_data_2G = "connectNet_city_data_2G";

        String connectNet_province_data_TD = "connectNet_province_data_TD";

        String connectNet_city_data_TD = "connectNet_city_data_TD";

        String connectNet_province_data_WLAN = "connectNet_province_data_WLAN";

        String connectNet_city_data_WLAN = "connectNet_city_data_WLAN";

        String connectNet_province_data_LTE = "connectNet_province_data_LTE";

        String connectNet_city_data_LTE = "connectNet_city_data_LTE";

        String connectNet_province_data_ALL = "connectNet_province_data_ALL";

        String connectNet_city_data_ALL = "connectNet_city_data_ALL";

    }

    /**
     * Holds only the ten province and city names, province before city within each network type;
     * the five prefixes are left out, so a loop over this array never reaches them.
     */
    String[] ALL_Files = new String[]{
            ConnectNetFileNames.connectNet_province_data_2G
            , ConnectNetFileNames.connectNet_city_data_2G
            , ConnectNetFileNames.connectNet_province_data_TD
            , ConnectNetFileNames.connectNet_city_data_TD
            , ConnectNetFileNames.connectNet_province_data_WLAN
            , ConnectNetFileNames.connectNet_city_data_WLAN
            , ConnectNetFileNames.connectNet_province_data_LTE
            , ConnectNetFileNames.connectNet_city_data_LTE
            , ConnectNetFileNames.connectNet_province_data_ALL
            , ConnectNetFileNames.connectNet_city_data_ALL
    };

}
