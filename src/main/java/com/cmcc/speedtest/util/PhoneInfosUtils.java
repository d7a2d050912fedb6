/*
 * Collects device, SIM, network and build details from Android's TelephonyManager, WifiManager and
 * Build fields, a hidden system property and /proc/version. getPhoneInfosUtils builds one shared
 * instance on its first call and stores the TelephonyManager in the static tm. Every telephony
 * getter reads tm directly, so that call must come before them or they hit a null tm. Each string
 * it stores is trimmed and has its commas turned into spaces. Every call, first or not, also logs
 * a freshly queried summary through printPhoneInfos.
 */
package com.cmcc.speedtest.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.cmcc.speedtest.AppPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class PhoneInfosUtils {
    private static TelephonyManager tm;
    public static Context context;

    /**
     * Cached instance; after the first build every call returns the same object, so these fields
     * do not follow later SIM, Wi-Fi or network changes.
     */
    private static PhoneInfosUtils phoneInfos;

    /**
     * Filled in once by getPhoneInfosUtils; any of these may be null when its source returned
     * null, for example IMEI without READ_PHONE_STATE.
     */
    public String IMEI;
    public String IMSI;
    public String MSISDN;
    public String MANUFACTURE;
    public String TYPECODE;
    public String OS_VERSION;
    public String BASEBAND;
    public String KERNEL;
    public String FAC_VER;
    public String MAC_ADD;

    public String IP;

    public static PhoneInfosUtils getPhoneInfosUtils(Context context) {

        if (phoneInfos == null) {
            phoneInfos = new PhoneInfosUtils();
            // tm must be set before getDeviceId and getSubscriberId run on the next lines, because
            // both read it directly.
            if (tm == null) {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            phoneInfos.IMEI = getDeviceId(context);
            phoneInfos.IMSI = getSubscriberId();
            AppPreferences testplanPreferences = AppPreferences.getPreferences(context, "NetWorkTest");
            // The phone number is read from the saved preference, not from the SIM, and is empty
            // when the key has never been stored.
            phoneInfos.MSISDN = testplanPreferences.getStringPreferences("key_phone_number", "");

            phoneInfos.MANUFACTURE = getBrand();
            // Each value is trimmed and then has every comma replaced by a space, so "Foo,Bar "
            // becomes "Foo Bar"; a null value is left null.
            if (phoneInfos.MANUFACTURE != null) {
                phoneInfos.MANUFACTURE = phoneInfos.MANUFACTURE.trim().replaceAll(",", " ");
            }
            phoneInfos.TYPECODE = getPhoneModel();
            if (phoneInfos.TYPECODE != null) {
                phoneInfos.TYPECODE = phoneInfos.TYPECODE.trim().replaceAll(",", " ");
            }
            phoneInfos.OS_VERSION = getRelease();
            if (phoneInfos.OS_VERSION != null) {
                phoneInfos.OS_VERSION = phoneInfos.OS_VERSION.trim().replaceAll(",", " ");
            }
            phoneInfos.BASEBAND = getBaseBand();
            if (phoneInfos.BASEBAND != null) {
                phoneInfos.BASEBAND = phoneInfos.BASEBAND.trim().replaceAll(",", " ");
            }
            phoneInfos.KERNEL = getKernelVersion();
            if (phoneInfos.KERNEL != null) {
                phoneInfos.KERNEL = phoneInfos.KERNEL.trim().replaceAll(",", " ");
            }
            phoneInfos.FAC_VER = getFacVer();
            if (phoneInfos.FAC_VER != null) {
                phoneInfos.FAC_VER = phoneInfos.FAC_VER.trim().replaceAll(",", " ");
            }
            phoneInfos.MAC_ADD = getLocalMacAddress(context);
            if (phoneInfos.MAC_ADD != null) {
                phoneInfos.MAC_ADD = phoneInfos.MAC_ADD.trim().replaceAll(",", " ");
            }
            phoneInfos.IP = getLocalIpAddress(context);
            if (phoneInfos.IP != null) {
                phoneInfos.IP = phoneInfos.IP.trim().replaceAll(",", " ");
            }
        }
        // Runs on every call, cached or not, so each call queries all sources again and starts a
        // new process for the kernel version.
        printPhoneInfos(context);
        return phoneInfos;
    }

    public static int getCallState() {
        return tm.getCallState();
    }

    public static CellLocation getCellLocation() {
        return tm.getCellLocation();
    }

    //获取唯一的设备ID号
    public static String getDeviceId(Context context) {
        String re = null;
        // Checks the permission first, so a missing READ_PHONE_STATE grant gives null rather than
        // a SecurityException.
        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            re = tm.getDeviceId();
        }
        return re;
    }

    public static String getDeviceSoftwareVersion() {
        // Returns null when TelephonyManager throws SecurityException; getLine1Number below
        // follows the same rule.
        try {
            return tm.getDeviceSoftwareVersion();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getLine1Number() {
        try {
            return tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static List<NeighboringCellInfo> getNeighboringCellInfo() {
        return tm.getNeighboringCellInfo();
    }

    public static String getNetworkCountryIso() {
        return tm.getNetworkCountryIso();
    }

    public static String getNetworkOperator() {
        return tm.getNetworkOperator();
    }

    public static String getNetworkOperatorName() {
        return tm.getNetworkOperatorName();
    }

    public static int getNetworkType() {
        return tm.getNetworkType();
    }

    /**
     * Maps the numeric network type to a label by array position, e.g. type 13 gives names[13] =
     * "LTE"; a type past the last entry, or any other exception such as a null tm, yields the
     * empty string.
     */
    public static String getNetworkTypeByFace() {
        String str = "";
        try {
            int index = tm.getNetworkType();
            String[] names = new String[]{"Unknown", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO rev. 0", "EVDO rev. A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "iDen", "EVDO rev. B", "LTE", "eHRPD", "HSPA+"};
            str = names[index];
        } catch (Exception e) {
        }
        return str;
    }

    public static int getPhoneType() {
        return tm.getPhoneType();
    }

    public static String getSimCountryIso() {
        return tm.getSimCountryIso();
    }

    public static String getSimOperator() {
        return tm.getSimOperator();
    }

    public static String getSimOperatorName() {
        return tm.getSimOperatorName();
    }

    public static String getSimSerialNumber() {
        return tm.getSimSerialNumber();
    }

    public static int getSimState() {
        return tm.getSimState();
    }

    //获取唯一的用户ID
    public static String getSubscriberId() {
        // Like getDeviceId, this gives null when READ_PHONE_STATE is not granted.
        try {
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getVoiceMailAlphaTag() {
        return tm.getVoiceMailAlphaTag();
    }

    public static String getVoiceMailNumber() {
        return tm.getVoiceMailNumber();
    }

    public static boolean hasIccCard() {
        return tm.hasIccCard();
    }

    public static boolean isNetworkRoaming() {
        return tm.isNetworkRoaming();
    }

    //手机型号
    public static String getPhoneModel() {
        // Build fields are read directly and need neither tm nor a context.
        return android.os.Build.MODEL;
    }

    //SDK版本
    public static String getSdkVersion() {
        return android.os.Build.VERSION.SDK;
    }

    //系统版本
    public static String getRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    //产品名称
    public static String getProduct() {
        return android.os.Build.PRODUCT;
    }

    public static String getHost() {
        return Build.HOST;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    //获取手机品牌
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    //获取手机基带版本号
    public static String getBaseBand() {
        String re = null;
        try {
            // Calls the hidden android.os.SystemProperties.get(key, default) by reflection; the
            // default "no message" comes back when the baseband property is unset, and any
            // reflection failure leaves null.
            @SuppressWarnings("rawtypes")
            Class cl = Class.forName("android.os.SystemProperties");
            Object invoker = cl.newInstance();
            Method m = cl.getMethod("get", new Class[]{String.class, String.class});
            Object result = m.invoke(invoker, new Object[]{"gsm.version.baseband", "no message"});
            re = (String) result;

        } catch (Exception e) {
        }
        return re;
    }

    /**
     * With Wi-Fi enabled the address comes from WifiInfo and is empty when it reports 0; otherwise
     * the first non-loopback address of any interface is used. Returns null when none is found or
     * listing interfaces fails.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                String ip = intToIp(ipAddress);
                return ip;
            } else {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ip = inetAddress.getHostAddress().toString();
                            // An IPv6 address containing "::" is returned as empty, which ends the
                            // search instead of trying later addresses.
                            if (ip.contains("::")) {
                                ip = "";
                            }
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            NetTestLogUtil.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    private static String intToIp(int ipAddress) {
        String ipString = "";
        if (ipAddress != 0) {
            ipString = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        }
        return ipString;
    }

    //获取手机显示版本
    private static String getFacVer() {
        return Build.DISPLAY;
    }

    /**
     * Reads /proc/version through a cat process and returns the word after the first "version ",
     * e.g. "Linux version 3.10.0 (b@h) ..." gives "3.10.0".
     */
    public static String getKernelVersion() {
        String kernelVersion = null;

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/version");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // get the output line
        InputStream outs = process.getInputStream();
        InputStreamReader isrout = new InputStreamReader(outs);
        BufferedReader brout = new BufferedReader(isrout, 8 * 1024);

        String result = "";
        String line;
        // get the whole standard output string
        try {
            while ((line = brout.readLine()) != null) {
                // Lines are joined with no separator between them.
                result += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result != "") {
            String Keyword = "version ";
            int index = result.indexOf(Keyword);
            // Adding the keyword length skips "version "; the next substring stops at the
            // following space, leaving only the version token.
            line = result.substring(index + Keyword.length());
            index = line.indexOf(" ");
            kernelVersion = line.substring(0, index);
        }
        return kernelVersion;
    }

    /**
     * Reads the MAC address reported by the current Wi-Fi connection info.
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Logs one verbose summary line built from values queried afresh rather than the cached
     * fields, so it can differ from what getPhoneInfosUtils stored; commas, for example, are kept.
     */
    public static void printPhoneInfos(Context context) {
        NetTestLogUtil.v("CMCC", "MODEL:" + getPhoneModel() + ";SDK_VERSION:" + getSdkVersion() + ";RELEASE:"
                + getRelease() + ";唯一ID号:" + getDeviceId(context)
                + ";设备软件版本号:" + getDeviceSoftwareVersion() + ";手机号："
                + getLine1Number() + ";MCC+MNC:" + getNetworkOperator() + ";服务商名称；" + getSimOperatorName()
                + ";唯一的用户ID：" + getSubscriberId() + "；基带版本：" + getBaseBand() + ";内核版本号：" + getKernelVersion()
                + ";Ip地址：" + getLocalIpAddress(context) + ";Mac地址：" + getLocalMacAddress(context)
                + ";手机制造商：" + getProduct() + ";手机型号：" + getPhoneModel() + ";BRAND:" + getBrand());

    }

}
