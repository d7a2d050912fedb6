/*
 * One ranking option: Type and checkId start at -1, index at 0 and content empty.
 */
package com.cmcc.speedtest.component.uidata;

public class RankingSetEntity {
	public int Type = -1;
	public int index = 0;
	public int checkId = -1;
	public String content = "";
}
