/*
 * Holds a start and an end date, each as year, month and day ints, a String and a Date, in public
 * fields that nothing keeps in sync.
 */
package com.cmcc.speedtest.component.uidata;

import java.util.Date;

public class TimePickEntity {

    public int startDate_year = 0;

    public int startDate_month = 0;

    public int startDate_day = 0;

    public String startDate_String = "";

    public Date startDate_Date = null;

    public int endDate_year = 0;

    public int endDate_month = 0;

    public int endDate_day = 0;

    public Date endDate_Date = null;

    public String endDate_String = "";

}
