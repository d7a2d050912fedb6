/*
 * Holds the names of ten video data sets, one province name and one city name for each of the 2G,
 * TD, WLAN, LTE and ALL groupings, and gathers them in ALL_Files so callers can walk every name in
 * one loop.
 */
package com.cmcc.speedtest.constant;

public interface VideoConstant {

    /**
     * Every name ends in the _V2 suffix; fields declared in an interface are implicitly final, so
     * these values cannot be reassigned.
     */
    public interface VideoFileNames {
        public static String video_province_data_2G = "video_province_data_2G_V2";
        public static String video_city_data_2G = "video_city_data_2G_V2";

        public static String video_province_data_TD = "video_province_data_TD_V2";
        public static String video_city_data_TD = "video_city_data_TD_V2";

        public static String video_province_data_WLAN = "video_province_data_WLAN_V2";
        public static String video_city_data_WLAN = "video_city_data_WLAN_V2";

        public static String video_province_data_LTE = "video_province_data_LTE_V2";
        public static String video_city_data_LTE = "video_city_data_LTE_V2";

        public static String video_province_data_ALL = "video_province_data_ALL_V2";
        public static String video_city_data_ALL = "video_city_data_ALL_V2";
    }

    /**
     * Ordered by grouping (2G, TD, WLAN, LTE, ALL), with the province name before the city name in
     * each pair.
     */
    public static String[] ALL_Files = {
            VideoFileNames.video_province_data_2G,
            VideoFileNames.video_city_data_2G,
            VideoFileNames.video_province_data_TD,
            VideoFileNames.video_city_data_TD,
            VideoFileNames.video_province_data_WLAN,
            VideoFileNames.video_city_data_WLAN,
            VideoFileNames.video_province_data_LTE,
            VideoFileNames.video_city_data_LTE,
            VideoFileNames.video_province_data_ALL,
            VideoFileNames.video_city_data_ALL };
}
