/*
 * Holds one WLAN test result as mutable fields with plain accessors: a network type and four int
 * levels whose names match the WlanResultTable columns when letter case is ignored.
 */
package com.cmcc.speedtest.component.uidata;

public class TestResultItem_Wlan extends TestResultItem {
    /**
     * Has no initializer, so it is null until setNetType is called, unlike the placeholder in the
     * video result; the four levels start at 0.
     */
    private String netType;

    private int cmcc_level;

    private int cucc_level;

    private int cncc_level;

    private int private_level;


    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public int getCmcc_level() {
        return cmcc_level;
    }

    public void setCmcc_level(int cmcc_level) {
        this.cmcc_level = cmcc_level;
    }

    public int getCucc_level() {
        return cucc_level;
    }

    public void setCucc_level(int cucc_level) {
        this.cucc_level = cucc_level;
    }

    public int getCncc_level() {
        return cncc_level;
    }

    public void setCncc_level(int cncc_level) {
        this.cncc_level = cncc_level;
    }

    public int getPrivate_level() {
        return private_level;
    }

    public void setPrivate_level(int private_level) {
        this.private_level = private_level;
    }
}
