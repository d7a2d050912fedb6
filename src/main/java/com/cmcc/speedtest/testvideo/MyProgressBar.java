/*
 * A plain ProgressBar that can be named in layouts; it adds nothing beyond the XML constructor.
 */
package com.cmcc.speedtest.testvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The video play bar: progress is the played part, the secondary progress the buffered part.
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
