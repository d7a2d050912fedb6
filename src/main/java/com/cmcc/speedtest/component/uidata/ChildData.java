/*
 * Holds a scroll position and a list of tagged string rows; data stays null until a caller assigns
 * it.
 */
package com.cmcc.speedtest.component.uidata;

import java.util.ArrayList;

public class ChildData {
	public int scrollTo=0;

	/**
	 * This is a non-static inner class, so each item needs an enclosing ChildData instance to be
	 * created. It keeps the array it is given rather than a copy.
	 */
	public class ChildDataItem{

		public int tagId;
		public String[] itemData;

		public ChildDataItem(int tagId, String[] array) {
			this.tagId = tagId;
			itemData = array;
		}
	}

	public ArrayList<ChildDataItem> data;
}
