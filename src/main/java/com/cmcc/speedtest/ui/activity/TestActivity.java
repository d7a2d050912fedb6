/*
 * Reads the SIM operator codes and the current radio network type when the activity starts, and
 * turns them into an operator type and name, a network label and an LTE flag. It also writes the
 * MCC, MNC and network label into the shared NetTestApp.netInfoBean. onStart must run first
 * because it obtains the TelephonyManager that later calls depend on. checkNet repeats the
 * classification in refreshByNetworkChange, from onResume and from checkNetChange. The empty hooks
 * and the receiver's forwarding method are left for subclasses to override.
 */
package com.cmcc.speedtest.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;

/**
 * 测试类，获取运营商、网络类型信息，并提供信号强度和小区变化的回调方法。
 */
@SuppressLint("HandlerLeak")
public class TestActivity extends AbstractActivity {

    public static final int OPERATORS_CMCC = 100; //中国移动
    public static final int OPERATORS_CUCC = 200; //中国联通
    public static final int OPERATORS_CNCC = 300; //中国电信

    /**
     * Floor values for signal strength in dBm, one general and one for 4G, which are lower
     * numbers.
     */
    public static final int NET_STRONG_MIN = -113; //基站信号强度最小值
    public static final int NET_STRONG_MIN_4G = -140; //基站信号强度最小值

    /**
     * -1 means no known operator. checkOperators sets this field and operatorsName, and checkNet
     * reads it.
     */
    protected int operatorsType = -1; //运营商类型
    protected String operatorsName = "GSM"; //运营商名字
    private TelephonyManager telManager; //网络信息管理对象
    private boolean simCardCanRead = false; //用来判断是否有sim卡
    private int netType; //网络类型
    protected boolean haveLteNet = false; //是否有4g信号

    protected String netName; //网络类型名称
    protected String lteNetName; //4g网络类型名称

    private int phoneType; //手机类型
    private String tag = "TestActivity";

    /**
     * Stays null until refreshByNetworkChange(true) runs, so getNetType returns null before that.
     */
    private String oldNetType;

    /**
     * Forwards every broadcast it gets to receivedBroadcast. Its registration happens outside this
     * class.
     */
    protected TestServiceReceiver serviceReceiver = new TestServiceReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String getNetType() {
        return this.oldNetType;
    }

    @Override
    protected void onStart() {
        super.onStart();

        //检查是否可以读取sim卡信息,以此判断手机的运营商、网络类型是否可以获得
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        simCardCanRead = checkSimCardState();
        // The value is cached so that checkNetChange can later tell whether the network type has
        // changed.
        netType = telManager.getNetworkType();

        if (simCardCanRead) {//可以读取sim卡信息，设置mcc、mnc和运营商信息
            try {
                // The network operator string holds the MCC in its first three digits and the MNC
                // in the next two. If the string is too short or not numeric, the exception is
                // caught and the bean keeps its earlier values.
                NetTestApp.netInfoBean.mcc = Integer.parseInt(telManager.getNetworkOperator().substring(0, 3));
                NetTestApp.netInfoBean.mnc = Integer.parseInt(telManager.getNetworkOperator().substring(3, 5));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the parse above failed, so it may classify a stale or default MNC.
            checkOperators(NetTestApp.netInfoBean.mnc); //检查运营商信息，用来设置运营商名称和类型
        }

        checkNet(netType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This relies on telManager, which onStart assigned earlier in the lifecycle. false
        // re-runs checkNet without reading the connection type.
        this.refreshByNetworkChange(false); // 网络改变
    }

    /**
     * 检查sim卡的状态，用来判断手机的运营商、网络信息是否可获得
     *
     * @return boolean 是否获得
     */
    private boolean checkSimCardState() {
        return telManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 检查运营商信息，用来设置运营商名称和类型。
     *
     * @param mnc
     */
    private void checkOperators(int mnc) {
        NetTestLogUtil.e(tag, " **************** mnc : " + mnc);
        // Reset first, so an MNC that matches none of the branches leaves type -1 and name "GSM"
        // rather than the last match.
        operatorsType = -1; // default
        operatorsName = "GSM";
        if (mnc == 0 || mnc == 2 || mnc == 7) { // CMCC CMCC CMCC
            operatorsType = OPERATORS_CMCC;
            operatorsName = "移动";
        } else if (mnc == 1 || mnc == 6) { // CUCC CUCC
            operatorsType = OPERATORS_CUCC;
            operatorsName = "联通";
        } else if (mnc == 3 || mnc == 5) { // CNCC CNCC
            operatorsType = OPERATORS_CNCC;
            operatorsName = "电信";
        }
    }

    /**
     * 检查网络信息，用来判断网络信息，包括网络类型、名称，获取4g信号是否可用
     *
     * @param netType 网络类型
     */
    private void checkNet(int netType) {
        NetTestLogUtil.e(tag, " netType : " + netType);
        phoneType = telManager.getPhoneType();

        haveLteNet = (netType == TelephonyManager.NETWORK_TYPE_LTE);
        if (haveLteNet) {
            if (operatorsType == OPERATORS_CMCC) {//移动
                netName = "GSM";
            } else if (operatorsType == OPERATORS_CUCC) {//联通
                netName = "GSM";
            } else if (operatorsType == OPERATORS_CNCC) {//电信
                netName = "GSM";
            }
            lteNetName = "LTE";
            NetTestApp.netInfoBean.net = lteNetName;
        } else {
            if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {//网络未知的情况
                if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                    // 网络类型为gsm
                    netName = "GSM";
                } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                    // 网络类型为cdma
                    netName = "GSM";
                } else { // 未知
                    netName = "GSM";
                }
            } else if (netType == TelephonyManager.NETWORK_TYPE_GPRS
                    || netType == TelephonyManager.NETWORK_TYPE_EDGE || netType == TelephonyManager.NETWORK_TYPE_CDMA
                    || netType == TelephonyManager.NETWORK_TYPE_1xRTT || netType == TelephonyManager.NETWORK_TYPE_IDEN) { // 2G
                netName = "2G";
            } else if (netType == TelephonyManager.NETWORK_TYPE_EHRPD) {// 4G
                netName = "4G";
            } else { // 3G
                netName = "3G";
            }
            NetTestApp.netInfoBean.net = netName;
        }
    }

    /**
     * 用于处理广播
     *
     * @param intent
     */
    protected void receivedBroadcast(Intent intent) {
    }

    /**
     * 当定位改变时执行该方法，此处为空，有子类重写
     *
     * @param intent 定位结果的intent
     */
    @Override
    protected void locationSuccess(Intent intent) {
    }

    // 测试服务返回接收器
    class TestServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            receivedBroadcast(intent);
        }
    }

    /**
     * 当网络改变时执行该方法，重新检查网络信息；网络连接时读取网络类型
     *
     * @param isConnect 网络是否连接
     */
    @Override
    protected void refreshByNetworkChange(boolean isConnect) {
        checkNet(telManager.getNetworkType());
        if (isConnect) { // 读取网络类型
            oldNetType = NetTestUtil.getNetType(this);
        }
    }

    protected void netStrongChanged(int netStrong) {
    }

    protected void locationChanged(int lac, int cid) {

    }

    protected void lteNetStrongChanged(int lteRsrp) {
    }

    protected void lteLocationChanged(int location, int cid) {
    }

    protected void getNetData() {
    }

    /**
     * When the cached type differs, the cache is updated and the connection type is read. The
     * refresh with false runs in every case, so a change triggers checkNet twice.
     */
    public void checkNetChange() {
        if (netType != telManager.getNetworkType()) {
            netType = telManager.getNetworkType();
            refreshByNetworkChange(true);
        }
        this.refreshByNetworkChange(false);
    }

}
