/*
 * Tracks the phone's cellular and connection state and publishes it into the shared
 * NetTestApp.netInfoBean and the NetTestApp signal setters, sending app broadcasts when values
 * change. startListen reads the connection type, SIM state, operator codes and network type once,
 * then registers a PhoneStateListener and a BroadcastReceiver; stopListen removes both. The phone
 * callbacks and the receiver all lead into checkNetTypeChange, which compares the cached
 * cellularNetType and connNetType with fresh values and calls refreshByNetTypeChange to recompute
 * names and re-register the listener. Signal callbacks keep running sums, so the 2G/3G average
 * covers every reading, while the LTE sums reset on leaving LTE and SNR averaging can be restarted
 * by broadcast.
 */
package com.cmcc.speedtest;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.cmcc.speedtest.component.NetInfoBean;
import com.cmcc.speedtest.constant.SpecialSignalInfo;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;
import com.cmcc.speedtest.util.PhoneInfosUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MyNetListener {

    /**
     * Action accepted by ConnectChangedReceiver; instead of a network check it restarts SNR
     * averaging from the latest single reading.
     */
    public static final String ACTION_SNR_COUNT_RESET = "ACTION_SNR_COUNT_RESET";

    /**
     * Codes stored in operatorsType by checkOperators; -1 means the MNC matched none of them.
     */
    public static final int OPERATORS_CMCC = 100; //移动
    public static final int OPERATORS_CUCC = 200; //联通
    public static final int OPERATORS_CNCC = 300; //电信
    /**
     * Floor in dBm for 2G/3G strength: getNetStrong starts from it and out-of-range readings are
     * clamped to it.
     */
    public static final int NET_STRONG_MIN = -113;
    /**
     * Floor in dBm for LTE strength; LTE readings above 0 or below it are replaced by it before
     * averaging.
     */
    public static final int NET_STRONG_MIN_4G = -140;

    private ConnectivityManager conManager;
    private TelephonyManager telManager;
    private MyPhoneStateListener myListener;
    private Context context;
    private PhoneInfosUtils phoneInfos;
    private ConnectChangedReceiver connReceiver;

    /**
     * Latest and running-average strengths in dBm; the averages are truncated to int from float
     * division.
     */
    private int netStrong;
    private int avgNetStrong;
    private int lteNetStrong;
    private int lteAvgNetStrong;
    protected String netName;
    protected String operatorsName ="GSM";
    protected String lteNetName;

    private boolean simCardCanRead = false;
    protected int operatorsType = -1;
    private int cellularNetType;// 电话网数据网络 类型
    /**
     * -2 marks no active network; it is kept when getActiveNetworkInfo returns null or the lookup
     * throws.
     */
    private int connNetType = -2; //当前最大可用的网络类型（可能是Wifi 也可能是电话网数据网络）
    private int phoneType;
    /**
     * Sum and count behind avgNetStrong; neither is ever reset, so the average spans the whole
     * listening period.
     */
    private int signalStrengths = 0;
    private int signalStrengthsChangedCount = 0;
    /**
     * Sum and count behind lteAvgNetStrong; checkNetTypeChange zeroes both when the network leaves
     * LTE.
     */
    private int lteSignalStrengths = 0;
    private int lteSignalStrengthsChangedCount = 0;
    /**
     * Running SNR sum and sample count; lteSinr is sumSNR / countSNR. Both are zeroed by
     * ACTION_SNR_COUNT_RESET and on leaving LTE.
     */
    protected double sumSNR = 0;
    protected int countSNR = 0;
    protected boolean haveLteNet = false;//正在使用lte网络
    private String tag = "MyNetListener";
    /**
     * Once set, every later SNR reading is treated as tenths of a dB and divided by ten; nothing
     * clears it.
     */
    private boolean snrDivideByTen = false;

    /**
     * Only stores the context and device info; no system service is fetched until startListen, and
     * checkNetTypeChange and refreshByNetTypeChange use telManager and conManager without null
     * checks, so startListen must run first.
     */
    public MyNetListener(Context context) {
        this.context = context;
        phoneInfos = NetTestApp.getApp().phoneInfos;
    }

    public void startListen() {
        Log.d("pro", "start Listener");
        myListener = new MyPhoneStateListener();
        telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        //初始化 connNetType 网络类型
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // With no active network the -2 initial value is kept.
        if (networkInfo != null) {
            connNetType = networkInfo.getType();//1 wifi;  0   电话网数据网络
        }
        simCardCanRead = checkSimCardState();
        cellularNetType = telManager.getNetworkType();//12：3G， 4：2G  13： LTE
        if (simCardCanRead) {
            try {
                // getNetworkOperator gives the MCC followed by the MNC, so characters 0-2 form the
                // MCC and 3-4 the MNC. A short or non-numeric string throws and is only printed,
                // leaving the previous mcc and mnc, which checkOperators still uses.
                NetTestApp.netInfoBean.mcc = Integer.parseInt(telManager.getNetworkOperator().substring(0, 3));
                NetTestApp.netInfoBean.mnc = Integer.parseInt(telManager.getNetworkOperator().substring(3, 5));
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkOperators(NetTestApp.netInfoBean.mnc);
        }
        // checkNet writes net and secondNet into the shared bean, which must happen before
        // setNetworkInfo pushes it.
        checkNet(cellularNetType);

        NetTestUtil.setNetworkInfo(context, NetTestApp.netInfoBean);

        // Callbacks start only after this point, so the fields filled above are ready when the
        // first one runs.
        telManager.listen(myListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                        | PhoneStateListener.LISTEN_CELL_LOCATION);
        // Wifi and connectivity actions lead to checkNetTypeChange; ACTION_SNR_COUNT_RESET
        // restarts SNR averaging.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ACTION_SNR_COUNT_RESET);
        connReceiver = new ConnectChangedReceiver();
        context.registerReceiver(connReceiver, filter);// 注册网络变化监听时间
    }

    /**
     * Any failure, such as a call before startListen with null managers or unregistering the
     * receiver twice, is caught and only printed.
     */
    public void stopListen() {
        try {
            telManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
            context.unregisterReceiver(connReceiver); // 注销网络监测事件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only SIM_STATE_READY counts as readable; with any other state the operator fields keep their
     * defaults of -1 and "GSM".
     */
    private boolean checkSimCardState() {
        return telManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Both fields are reset first, so an MNC outside the listed cases yields -1 and "GSM"; for
     * example mnc 6 gives OPERATORS_CUCC.
     */
    private void checkOperators(int mnc) {
        NetTestLogUtil.e(tag, " **************** mnc : " + mnc);
        operatorsType = -1;
        operatorsName = "GSM";
        switch (mnc) {
            case 0:
            case 2:
            case 7:
                operatorsType = OPERATORS_CMCC;
                operatorsName = "移动";
                break;
            case 1:
            case 6:
                operatorsType = OPERATORS_CUCC;
                operatorsName = "联通";
                break;
            case 3:
            case 5:
                operatorsType = OPERATORS_CNCC;
                operatorsName = "电信";
                break;

            default:
                break;
        }
    }

    /**
     * Derives haveLteNet, netName and lteNetName from the given type and writes them into the
     * shared bean: on LTE, net becomes "LTE" and secondNet is netName; otherwise both are netName.
     * On LTE with operatorsType -1, netName keeps its previous value, which is null before any
     * assignment.
     */
    private void checkNet(int cellularNetType) {
        NetTestLogUtil.e(tag, " cellularNetType : " + cellularNetType);
        // phoneType is consulted only in the unknown-network branch.
        phoneType = telManager.getPhoneType();
        if (cellularNetType == TelephonyManager.NETWORK_TYPE_LTE) {// LTE
            haveLteNet = true;
        } else {
            haveLteNet = false;
        }
        if (haveLteNet) {
            //LTE
            if (operatorsType == OPERATORS_CMCC) {
                netName = "GSM";
            } else if (operatorsType == OPERATORS_CUCC) {
                netName = "GSM";
            } else if (operatorsType == OPERATORS_CNCC) {
                netName = "GSM";
            }
            lteNetName = "LTE";
            NetTestApp.netInfoBean.net = lteNetName;
        } else {

            if (cellularNetType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {// 未知网络
                if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {//GSM
                    netName = "GSM";
                } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {// CDMA
                    netName = "GSM";
                } else {
                    netName = "GSM";
                }
            } else if (cellularNetType == TelephonyManager.NETWORK_TYPE_GPRS
                    || cellularNetType == TelephonyManager.NETWORK_TYPE_EDGE
                    || cellularNetType == TelephonyManager.NETWORK_TYPE_CDMA) {// 2G网络

                netName = "2G";
            } else {//3g or 4g
                // Types other than LTE, unknown and the three 2G types reach here: 14 maps to
                // "4G", every other type to "3G", except type 16 on one device model, which maps
                // to "2G".
                if (cellularNetType == 14) {
                    netName = "4G";

                } else {
                    netName = "3G";
                    if (cellularNetType == 16 && "HUAWEI MT7-TL00".equals(phoneInfos.TYPECODE)) {
                        netName = "2G";
                    }
                }
            }
            NetTestApp.netInfoBean.net = netName;
        }
        NetTestApp.netInfoBean.secondNet = netName;
        Log.d("pro", "cellularNetType=" + cellularNetType + " netname=" + NetTestApp.netInfoBean.secondNet + " lteName=" + lteNetName);
    }

    /**
     * 检查网络类型是否变化
     */
    protected void checkNetTypeChange() {
        // If there is no active network, getType on a null NetworkInfo throws and is caught, so -2
        // stays and a lost connection still counts as a change below.
        int newDataNetType = -2;
        try {
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            newDataNetType = networkInfo.getType();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Compared with a fresh getNetworkType, not a callback argument, so every caller gets the
        // same check.
        if (cellularNetType != telManager.getNetworkType()) {
            //电话网数据连接变化
            boolean hadLteNet = cellularNetType == TelephonyManager.NETWORK_TYPE_LTE;
            cellularNetType = telManager.getNetworkType();
            // hadLteNet describes the previous network type; haveLteNet may already describe the
            // new one, because the phone callbacks set it before they call here. The LTE readings
            // must therefore be reset before refreshByNetTypeChange. 255 and -1 are the "no value"
            // markers used elsewhere in this class.
            if(hadLteNet){
                //上一个网络类型为LTE ，作一次重复初始化
                //Lte 网络质量
                NetTestApp.netInfoBean.lteRsrq = 255;
                sumSNR = 0;
                countSNR = 0;
                NetTestApp.netInfoBean.lteSinr = 255;
                NetTestApp.netInfoBean.lteSinrTemp = 255;
                NetTestApp.netInfoBean.lteRsrp = 255;
                NetTestApp.setLteNetStrong(255);
                lteSignalStrengthsChangedCount = 0;
                lteSignalStrengths = 0;
                NetTestApp.setLteAvgStrong(255);
                // lte 基站数据
                NetTestApp.netInfoBean.lteTac = -1;
                NetTestApp.netInfoBean.lteCi = -1;
                NetTestApp.netInfoBean.ltePci = -1;
            }

            refreshByNetTypeChange();


        }

        // Both checks can fire in one call, in which case refreshByNetTypeChange runs twice.
        if (connNetType != newDataNetType) {
            connNetType = newDataNetType;//1 wifi;  0   电话网数据网络
            refreshByNetTypeChange();
        }
    }

    /**
     * Recomputes names for the current type, pushes the bean, announces the change by broadcast
     * and re-registers the listener with the same event mask as startListen.
     */
    protected void refreshByNetTypeChange() {
        checkNet(telManager.getNetworkType());
        NetTestUtil.setNetworkInfo(context, NetTestApp.netInfoBean);

        Intent intent = new Intent("com.cmcc.cmcctest.phoneInfo.netChanged");
        context.sendBroadcast(intent);

        // 更新手机状态监听类
        telManager.listen(myListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
                        PhoneStateListener.LISTEN_CELL_LOCATION );
    }


    /**
     * Splits the SignalStrength text form on single spaces; the fixed lteDbmIndex positions in
     * SpecialSignalInfo index into this array.
     */
    private String[] getSignalStrengthArray(SignalStrength signalStrength) {

        String[] array = signalStrength.toString().split(" ");
        return array;
    }

    /**
     * Scans tokens 1 to 13, never the last token, for the best 2G/3G value: a token in 0..31 is
     * taken as ASU and converted by 2*asu-113, and a token above -113 and at most -40 is taken as
     * dBm. The largest wins, e.g. tokens "14" and "-95" give -85 and -95, so -85. Non-numeric
     * tokens are logged and skipped; with no match the result is -113.
     */
    private int getNetStrong(SignalStrength signalStrength) {
        String[] array = signalStrength.toString().split(" ");

        // find asu 0-30 gsm
        int minValue = NET_STRONG_MIN;

        for (int i = 1; i < array.length - 1; i++) {
            if (i > 13)
                break;
            String tempString = (array[i]);
            try {
                int a = Integer.parseInt(tempString);
                if (a >= 0 && a <= 31) {
                    int n = a * 2 - 113;
                    if (n > minValue) {
                        minValue = n;
                    }
                }
                if (a <= -40 && a > NET_STRONG_MIN) {
                    if (a > minValue) {
                        minValue = a;
                    }

                }
            } catch (NumberFormatException e) {
                Log.d("pro", e.getMessage());
                e.printStackTrace();
            }

        }
        return minValue;
    }

    /**
     * Returns a new bean holding only lteTac, ltePci and lteCi, or null. On API 17+ it walks
     * getAllCellInfo and returns the first LTE cell; GSM and WCDMA cells are only logged. Only a
     * null list leads to the reflective path, which calls getCellLocation and then the getLteTac,
     * getLtePci and getLteCid methods on a GsmCellLocation.
     */
    @SuppressLint("NewApi")
    public NetInfoBean getLteNetInfo() {
        NetInfoBean netInfoBean = new NetInfoBean();
        if (telManager != null && NetTestApp.sdkVersion >= 17) {
            List<CellInfo> cellList = telManager.getAllCellInfo();
            if (null != cellList) {

                for (CellInfo cellInfo : cellList) {
                    if (cellInfo == null)
                        continue;
                    if (cellInfo instanceof CellInfoLte) {
                        CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                        CellIdentityLte cellIdentityLte = cellInfoLte
                                .getCellIdentity();
                        cellIdentityLte.getMcc();
                        cellIdentityLte.getMnc();
                        int pci = cellIdentityLte.getPci();
                        int tac = cellIdentityLte.getTac();
                        int cid = cellIdentityLte.getCi();
                        netInfoBean.lteTac = tac;
                        netInfoBean.ltePci = pci;
                        netInfoBean.lteCi = cid;
                        Log.d(tag, "onCellLocationChanged LTE Cell , tac = "
                                + tac + " pci = " + pci + " cid =  " + cid);
                        return netInfoBean;
                    } else if (cellInfo instanceof CellInfoGsm) {

                        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                        CellIdentityGsm cellIdentityGsm = cellInfoGsm
                                .getCellIdentity();
                        cellIdentityGsm.getMcc();
                        cellIdentityGsm.getMnc();
                        int lac = cellIdentityGsm.getLac();
                        int cid = cellIdentityGsm.getCid();
                        Log.d(tag, "onCellLocationChanged GSM Cell , lac = "
                                + lac + " cid =" + cid);
                        continue;
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                        CellIdentityWcdma cellIdentity = cellInfoWcdma
                                .getCellIdentity();
                        cellIdentity.getMcc();
                        cellIdentity.getMnc();
                        int lac = cellIdentity.getLac();
                        int cid = cellIdentity.getCid();
                        Log.d(tag, "onCellLocationChanged WCDMA Cell , lac = "
                                + lac + " cid =" + cid);
                    }
                }
                // A non-null list with no LTE entry, including an empty list, ends here without
                // trying the reflective path.
                return null;
            }
            Log.d(tag, "getAllCellInfo is null，try getcelllocation");
            //用反射 getCellLocation() 获取 tac pci 和 cid
            try {

                Method[] m = telManager.getClass().getMethods();

                Method methdLoc = telManager.getClass().getMethod(
                        "getCellLocation");
                methdLoc.setAccessible(true);
                CellLocation cellLoc = (CellLocation) methdLoc
                        .invoke(telManager);

                if (cellLoc == null) {
                    Log.d(tag, "cellLoc is null");
                    return null;
                }
                if (cellLoc instanceof GsmCellLocation) {
                    String location = cellLoc.toString();
                    Log.d(tag, "location =  " + location);
                    Log.d(tag, "method count = " + m.length);
                    // getDeclaredMethod searches only the runtime class itself, not its
                    // superclasses; if the method is absent, NoSuchMethodException is caught and
                    // the result is null.
                    Method methodTac = cellLoc.getClass().getDeclaredMethod(
                            "getLteTac");
                    int tac = (Integer) methodTac.invoke(cellLoc);
                    Method methodPci = cellLoc.getClass().getDeclaredMethod(
                            "getLtePci");
                    int pci = (Integer) methodPci.invoke(cellLoc);
                    Method methodCid = cellLoc.getClass().getDeclaredMethod(
                            "getLteCid");
                    int cid = (Integer) methodCid.invoke(cellLoc);
                    Log.d(tag, "tac = " + tac + " pci = " + pci + " cid = "
                            + cid);

                    netInfoBean.lteTac = tac;
                    netInfoBean.ltePci = pci;
                    netInfoBean.lteCi = cid;
                    return netInfoBean;
                }

            } catch (NoSuchMethodException e) {
                Log.d(tag, "NoSuchMethodException " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reached after a caught reflection failure or when the location is not a
            // GsmCellLocation.
            netInfoBean = null;
        } else {
            // Without a TelephonyManager, or below API 17, no lookup happens at all.
            netInfoBean = null;
        }
        return netInfoBean;
    }

    /**
     * 网络变化广播接收类
     */
    class ConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SNR_COUNT_RESET)) {
                sumSNR = 0;
                countSNR = 0;
                NetTestApp.netInfoBean.lteSinr = NetTestApp.netInfoBean.lteSinrTemp;
            } else {
                checkNetTypeChange();
            }

        }

    }

    /**
     * 移动网络状态监听类
     */
    @SuppressLint({"NewApi", "Override"})
    private class MyPhoneStateListener extends PhoneStateListener {// 创建ListenerI实现自PhoneStateListener接口:

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            super.onDataConnectionStateChanged(state, networkType);
            checkNetTypeChange();
        }

// lte 网络质量检索

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            if (signalStrength != null) {
                Log.d("pro", "onSignalStrengthsChanged " + signalStrength.toString());

                haveLteNet = telManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;


                //----------lte 网络信号强度----------

                try {
                    if ("M35t".equals(phoneInfos.TYPECODE)) {
                        // 第10个值就是4G信号
                        String[] array = getSignalStrengthArray(signalStrength);
                        if (haveLteNet) {
                            try {
                                lteNetStrong = Integer.parseInt(array[SpecialSignalInfo.M35t.lteDbmIndex]);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (signalStrength.isGsm()) {
                            netStrong = getNetStrong(signalStrength);
                        }

                    } else if ("HUAWEI D2-6070".equals(phoneInfos.TYPECODE)) {
                        // 第12个值就是4G信号

                        String[] array = getSignalStrengthArray(signalStrength);
                        if (haveLteNet) {
                            try {
                                lteNetStrong = Integer.parseInt(array[SpecialSignalInfo.HUAWEI_D2_6070.lteDbmIndex]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (signalStrength.isGsm()) {
                            netStrong = getNetStrong(signalStrength);

                        }

                    } else if ("GT-I9508".equals(phoneInfos.TYPECODE)) {
                        if (signalStrength.isGsm()) {
                            netStrong = getNetStrong(signalStrength);

                        }
                    } else {
                        if (haveLteNet)
                            if (NetTestApp.sdkVersion >= 17) {
                                lteNetStrong = signalStrength.getLteDbm();

                            }
                        if (signalStrength.isGsm()) {
                            netStrong = getNetStrong(signalStrength);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (haveLteNet && NetTestApp.sdkVersion >= 17) {
                    // 需要sdk 17 以上

                    try {
                        // A non-negative RSRQ is negated, so 10 becomes -10; only -20..-3 is
                        // stored, any other value becomes 255.
                        int lteRsrq = signalStrength.getLteRsrq();
                        if (lteRsrq >= 0)
                            lteRsrq = lteRsrq * -1;
                        if ((lteRsrq >= -20) && (lteRsrq <= -3)) {
                            NetTestApp.netInfoBean.lteRsrq = lteRsrq;
                        } else {
                            NetTestApp.netInfoBean.lteRsrq = 255;

                        }
                    } catch (Exception e) {
                    }

                    try {
                        // While snrDivideByTen is clear, a raw value in -20..50 is kept as dB for
                        // the two listed manufacturer names or a null manufacturer, and divided by
                        // ten for any other manufacturer, which sets the flag. A raw value outside
                        // that range is also divided and sets the flag, e.g. raw 200 gives 20.0;
                        // once the flag is set, every reading is divided.
                        int lteRssnr = signalStrength.getLteRssnr();
                        float f = lteRssnr;
                        // 一些终端得到的未除十的值会在信噪比的范围内，所以在第一次检测上报的是否为未除十的值
                        if (lteRssnr <= 50 && lteRssnr >= -20 && !snrDivideByTen) {
                            String MANUFACTURE = phoneInfos.MANUFACTURE;
                            if (MANUFACTURE != null) {
                                if (!(MANUFACTURE.equalsIgnoreCase("Huawei") || MANUFACTURE.equalsIgnoreCase("Honor"))) {
                                    // A raw 125 becomes 12.5, and a raw -37 becomes -3.7.
                                    f = lteRssnr / 10f;
                                    snrDivideByTen = true;
                                }
                            }

                        } else {
                            f = lteRssnr / 10f;
                            snrDivideByTen = true;
                        }
                        // Only results in -20..50 dB enter the average, e.g. accepted samples 10
                        // and 14 give lteSinr 12. A rejected sample sets lteSinrTemp to 255 and
                        // leaves lteSinr unchanged.
                        if (f >= -20 && f <= 50) {
                            countSNR++;
                            sumSNR += f;
                            NetTestApp.netInfoBean.lteSinr = (float) (sumSNR / countSNR);
                            NetTestApp.netInfoBean.lteSinrTemp = f;
                        } else {
                            NetTestApp.netInfoBean.lteSinrTemp = 255;
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // RSRP is stored as returned, without a range check; only lteNetStrong is
                        // clamped below.
                        NetTestApp.netInfoBean.lteRsrp = signalStrength.getLteRsrp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (haveLteNet) {
                        // Below API 17, RSRP takes whatever lteNetStrong holds at this point,
                        // before the clamp below.
                        NetTestApp.netInfoBean.lteRsrp = lteNetStrong;
                    }

                }

                // For CDMA the CDMA dBm is used, falling back to EVDO dBm when it is 0 or above or
                // at or below -113; GSM strength was already set in the try block above.
                if (signalStrength.isGsm()) {

                } else {
                    netStrong = signalStrength.getCdmaDbm();
                    if (netStrong >= 0 || netStrong <= NET_STRONG_MIN) {
                        netStrong = signalStrength.getEvdoDbm();
                    }
                }

                //lte 信号无效时，取最小值
                if (haveLteNet) {
                    // Invalid LTE values become -140 before entering the average, e.g. readings
                    // -100 and -141 average as (-100 + -140) / 2 = -120.
                    if (lteNetStrong > 0 || lteNetStrong < NET_STRONG_MIN_4G) {
                        lteNetStrong = NET_STRONG_MIN_4G;
                    }
                    // 更新lte上报计数和lte上报总和
                    NetTestApp.setLteNetStrong(lteNetStrong);
                    ++lteSignalStrengthsChangedCount;
                    lteSignalStrengths += lteNetStrong;
                    // The int cast truncates toward zero: a sum of -241 over 2 readings gives
                    // -120.5, stored as -120.
                    lteAvgNetStrong = (int) (lteSignalStrengths / (float) lteSignalStrengthsChangedCount);
                    NetTestApp.setLteAvgStrong(lteAvgNetStrong);

                    Intent intent = new Intent("com.cmcc.cmcctest.phoneInfo.lte_signalStrengthsChanged");
                    context.sendBroadcast(intent);
                }

                // The same clamp with -113 applies to 2G/3G; this part runs on LTE too, so the
                // 2G/3G average keeps growing there.
                if (netStrong > 0 || netStrong < NET_STRONG_MIN) {
                    netStrong = NET_STRONG_MIN;

                }
                // 更新2/3G上报计数和上报总和
                NetTestApp.setNetStrong(netStrong);
                ++signalStrengthsChangedCount;
                signalStrengths += netStrong;
                avgNetStrong = (int) (signalStrengths / (float) signalStrengthsChangedCount);
                NetTestApp.setAvgStrong(avgNetStrong);
                Intent intent = new Intent("com.cmcc.cmcctest.phoneInfo.signalStrengthsChanged");
                context.sendBroadcast(intent);

                //信号变化时，也检测一下网络类型
                checkNetTypeChange();

            }

        }

        @Override
        public void onCellLocationChanged(CellLocation location) {// 当基站变化时，回调该方法
            Log.d("pro", "onCellLocationChanged");

            haveLteNet = telManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
            if (location != null && location instanceof GsmCellLocation) {
                GsmCellLocation gsmLocation = ((GsmCellLocation) location);

                if (!haveLteNet) {
                    int lac = gsmLocation.getLac();
                    int cid = gsmLocation.getCid();
                    NetTestApp.netInfoBean.lac = lac;
                    NetTestApp.netInfoBean.ci = cid % 65536;//保证小区号 ci 不超过两个字节

                    if (simCardCanRead) {
                        try {
                            NetTestApp.netInfoBean.mcc = Integer.parseInt(telManager.getNetworkOperator().substring(0, 3));
                            NetTestApp.netInfoBean.mnc = Integer.parseInt(telManager.getNetworkOperator().substring(3, 5));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkOperators(NetTestApp.netInfoBean.mnc);
                    }

                    Intent intent = new Intent("com.cmcc.cmcctest.phoneInfo.cellLocationChanged");
                    context.sendBroadcast(intent);
                    // Returning here skips the checkNetTypeChange call at the end.
                    return;
                } else {
                    int lac = gsmLocation.getLac();
                    int cid = gsmLocation.getCid();

                    // flage records whether any LTE cell data was published; if neither the
                    // location nor getLteNetInfo supplied it, the LTE fields are cleared to -1 and
                    // a plain cell broadcast is sent.
                    boolean flage = false;
                    if (cid < 65536) {
                        NetTestApp.netInfoBean.lac = lac;
                        NetTestApp.netInfoBean.ci = cid % 65536;//保证小区号 ci 不超过两个字节
                        Intent intent = new Intent("com.cmcc.cmcctest.phoneInfo.cellLocationChanged");
                        context.sendBroadcast(intent);
                    } else {
                        NetTestApp.netInfoBean.lac = -1;
                        NetTestApp.netInfoBean.ci = -1;
                        // lte TAC
                        NetTestApp.netInfoBean.lteTac = lac;
                        // lte cid
                        NetTestApp.netInfoBean.lteCi = cid;
                        Intent intent = new Intent("com.cmcc.cmcctest.phoneInfo.lte_cellLocationChanged");
                        context.sendBroadcast(intent);
                        flage = true;
                    }

                    // 再通过 CellInfo 或反射获取一次 lte 基站信息
                    NetInfoBean netInfoBean = getLteNetInfo();
                    if (netInfoBean != null) {
                        NetTestApp.netInfoBean.lteTac = netInfoBean.lteTac;
                        NetTestApp.netInfoBean.lteCi = netInfoBean.lteCi;
                        NetTestApp.netInfoBean.ltePci = netInfoBean.ltePci;
                        // 更新基站信息，推送基站信息更新消息
                        Intent intent = new Intent("com.cmcc.cmcctest.phoneInfo.lte_cellLocationChanged");
                        context.sendBroadcast(intent);
                        flage = true;
                    }
                    if (!flage) {
                        NetTestApp.netInfoBean.lteTac = -1;
                        NetTestApp.netInfoBean.lteCi = -1;
                        NetTestApp.netInfoBean.ltePci = -1;
                        Intent intent = new Intent("com.cmcc.cmcctest.phoneInfo.cellLocationChanged");
                        context.sendBroadcast(intent);
                    }

                }
            }

            checkNetTypeChange();
        }

    }
}
