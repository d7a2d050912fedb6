/*
 * Comparator over VideoDataBean elements, built with a direction (state, DOWN or UP) and a key
 * (flag) like the other Sort classes in this package. compare casts both arguments to
 * VideoDataBean, so other element types throw ClassCastException.
 */
package com.cmcc.speedtest.util;

import com.cmcc.speedtest.component.uidata.VideoDataBean;

import java.util.Comparator;

public class SortVideoDataBeanItem implements Comparator {

    // 递减排序
    public static final int DOWN = -1;
    // 递增
    public static final int UP = 1;

    private int state = -1;
    private int flag = -1;

    public SortVideoDataBeanItem(int state, int flag) {
        super();
        this.state = state;
        this.flag = flag;
    }

    @Override
    public int compare(Object r1, Object r2) {
        int reuslt = -1;
        VideoDataBean ps1 = (VideoDataBean) r1;
        VideoDataBean ps2 = (VideoDataBean) r2;

        if (state == DOWN) {

        } else if (state == UP) {

        }

        return reuslt;

    }

    /**
     * Ascending float order: 2.5 against 4.0 gives -1, the two swapped give 1, and equal values
     * give 0.
     */
    private int sortUp(float sp1, float sp2) {
        if (sp1 < sp2)
            return -1;
        else if (sp1 > sp2)
            return 1;
        else
            return 0;

    }

    private int sortDonw(float sp1, float sp2) {
        if (sp1 > sp2)
            return -1;
        else if (sp1 < sp2)
            return 1;
        else
            return 0;

    }
}
