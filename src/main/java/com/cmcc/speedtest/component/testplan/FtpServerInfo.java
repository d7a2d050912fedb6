/*
 * Describes one FTP server and its transfer settings as public fields, and keeps the JSON key
 * names used for server entries; clone gives a field-by-field copy.
 */
package com.cmcc.speedtest.component.testplan;

public class FtpServerInfo implements Cloneable{

    public static final String JSON_ROOT = "Servers";
    public static final String JSON_SERVER_NAME = "serverName";
    public static final String JSON_SERVER_ADDRESS = "serverAddress";
    public static final String JSON_PORT = "port";
    public static final String JSON_LONGITUDE = "longitude";
    public static final String JSON_LATITUDE = "latitude";

    public int serverIndex = 0;
    public int fileNameIndex = 0;
    public String title = "";
    public String serverIp = "";
    /**
     * The port is text, defaulting to "21", so a caller must parse it before using it as a number.
     */
    public String port = "21";
    public String uName = "";
    public String uPassword = "";
    public int index_transmissionMode = 0;	//主被动模式
    public int index_useMode = 0;	//用户名匿名模式
    public int fileSize;
    public String filePath = "";
    public double longitude, latitude;

    //用于clone方法
    @Override
    public Object clone()throws CloneNotSupportedException{
        // This works because the class implements Cloneable. The copy is shallow, but every field
        // is a primitive or an immutable String, so changing a field on the copy leaves the
        // original as it was.
        return super.clone();
    }

}
