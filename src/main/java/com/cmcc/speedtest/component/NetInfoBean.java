/*
 * Holds the radio network state captured for a test: type and name, operator and cell codes, LTE
 * signal values and group names; numeric fields start at -1 or 255.
 */
package com.cmcc.speedtest.component;

/**
 * 记录当前测试时手机网络状态。
 *
 */
public class NetInfoBean {
    public String netType;//网络类型
    public int mcc = -1;
    public int mnc = -1;
    public int ltemnc = -1;
    public String netName;
    public int lac = -1;
    public int ci = -1;
    public int lteTac = -1;//tac
    public int lteCi = -1;//LTE 网络的信息
    public int ltePci = -1;
    public int lteRsrp = 255;
    public int lteRsrq = 255;
    public float lteSinr = 255;
    public float lteSinrTemp = 255;
    public String  net;
    public String secondNet;
    public String groupName = "";
    public String subgroupName = "";
}
