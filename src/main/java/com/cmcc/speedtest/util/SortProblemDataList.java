/*
 * Comparator for ProblemData lists that orders by getId, ascending or descending according to the
 * state given to the constructor, with flag selecting the key. Both arguments are cast to
 * ProblemData, so other element types throw ClassCastException.
 */
package com.cmcc.speedtest.util;

import com.cmcc.speedtest.component.ProblemData;

import java.util.Comparator;

/**
 * 数据排序
 */

public class SortProblemDataList implements Comparator {

    // 递减排序
    public static final int DOWN = -1;
    // 递增
    public static final int UP = 1;

    private int state = -1;
    private int flag = -1;

    // 按问题 ID 排序
    public static final int PROBLEM_ID = 1;

    public SortProblemDataList(int state, int flag) {
        super();
        this.state = state;
        this.flag = flag;
    }

    @Override
    public int compare(Object r1, Object r2) {
        int reuslt = -1;
        ProblemData ps1 = (ProblemData) r1;
        ProblemData ps2 = (ProblemData) r2;

        // Ids are passed as float: for ids 3 and 7, DOWN yields 1 (7 first) and UP yields -1 (3
        // first).
        if (state == DOWN) {
            switch (flag) {
                case PROBLEM_ID:
                    reuslt = sortDonw(ps1.getId(), ps2.getId());

                    break;
            }
        } else if (state == UP) {
            switch (flag) {
                case PROBLEM_ID:
                    reuslt = sortUp(ps1.getId(), ps2.getId());
                    break;

            }
        }

        return reuslt;

    }

    private int sortUp(float sp1, float sp2) {
        if (sp1 < sp2)
            return -1;
        else if (sp1 > sp2)
            return 1;
        else
            return 0;

    }

    /**
     * The mirror of sortUp: the larger value sorts first.
     */
    private int sortDonw(float sp1, float sp2) {
        if (sp1 > sp2)
            return -1;
        else if (sp1 < sp2)
            return 1;
        else
            return 0;

    }


}
