/*
 * Names the broadcast sent when a location attempt completes, and the keys under which that
 * broadcast carries the success flag, province, city, village, street and all location details.
 */
package com.cmcc.speedtest.constant;

public interface LocationConstant {

    /**
     * 定位时发出去的广播
     */
    String ACTION_LOCATION_BROADCASE = "com.cmcc.nettestapp.location.locationSuccess";

    /**
     * 发出去的广播中,是否定位成功的标识位
     */
    String IS_SUCCESS = "is_success";

    /**
     * 发出的广播中,设置的省份标识位
     */
    String PROVINCE = "province";

    /**
     * 发出的广播中,设置的城市的标识位
     */
    String CIRY = "city";

    /**
     * 发出的广播中,设置的区域的标识位
     */
    String VILLAGE = "village";

    /**
     * 发出的广播中,设置的街道的标识位
     */
    String STREET = "street";

    /**
     * 发出的广播中,定位中所有信息的标识位
     */
    String ALL = "all";


}
