/*
 * Comparator for TestPlanItem lists. The constructor fixes a direction (state, DOWN or UP) and a
 * key (flag), and compare casts both arguments and orders them by planSort through sortUp or
 * sortDonw.
 */
package com.cmcc.speedtest.util;

import com.cmcc.speedtest.component.testplan.TestPlanItem;

import java.util.Comparator;

/**
 * 数据排序。
 * 
 */

public class SortPlanList implements Comparator {

    // 递减排序
    public static final int DOWN = -1;
    // 递增
    public static final int UP = 1;

    private int state = -1;
    private int flag = -1;

    // 按计划序号排序
    public static final int ENTITY_TEST_ITEM_PLAN_SORT = 1;

    public SortPlanList(int state, int flag) {
        super();
        this.state = state;
        this.flag = flag;
    }

    @Override
    public int compare(Object r1, Object r2) {
        int reuslt = -1;
        TestPlanItem ps1 = (TestPlanItem) r1;
        TestPlanItem ps2 = (TestPlanItem) r2;

        // ENTITY_TEST_ITEM_PLAN_SORT is the only key handled. For planSort 1.0 and 2.0, UP returns
        // -1 (1.0 first) and DOWN returns 1 (2.0 first).
        if (state == DOWN) {
            switch (flag) {
                case ENTITY_TEST_ITEM_PLAN_SORT:
                    reuslt = sortDonw(ps1.planSort, ps2.planSort);
                    break;
            }
        } else if (state == UP) {
            switch (flag) {
                case ENTITY_TEST_ITEM_PLAN_SORT:
                    reuslt = sortUp(ps1.planSort, ps2.planSort);
                    break;
            }
        }

        return reuslt;

    }

    /**
     * Equal values return 0, which leaves their relative order to the sort.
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
