/*
 * Selectable problem entry; the ids and codes start at -1, and item and handler start as null.
 */
package com.cmcc.speedtest.component.uidata;

import android.os.Handler;

public class Entity_ChooseProblems {
	public int checkId = -1;
	public String content = "";
	public Entity_ChooseProblems item=null;
	public int question_business_type = -1;//所属业务
	public int instruction_manual = -1;//指导手册
	public Handler handler=null;
}
