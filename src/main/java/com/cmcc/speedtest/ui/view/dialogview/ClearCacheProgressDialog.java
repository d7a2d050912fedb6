/*
 * Shows a themed cache-clearing progress dialog with a looping frame animation and a status line
 * naming each deleted item. createDialog must run first. It builds the dialog, sets its layout and
 * keeps the dialog and its status TextView in static fields. The instance methods then work on
 * those statics, which means on the dialog created most recently, not necessarily on the instance
 * they are called on.
 */
package com.cmcc.speedtest.ui.view.dialogview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.speedtest.R;

public class ClearCacheProgressDialog extends Dialog {
	private static ClearCacheProgressDialog customProgressDialog = null;
    private Context context = null;
    static TextView clearCacheState;
    public ClearCacheProgressDialog(Context context) {
        super(context);
        this.context = context;
    }
    public ClearCacheProgressDialog(Context context, int theme) {
        super(context, theme);
    }
    
    /**
     * Unhides the status line on first use and shows the name after a delete label. Before
     * createDialog has filled the static TextView, it does nothing.
     */
    public void setclearCacheState(String name)
    {
    	if(clearCacheState!=null)
    	{
	    	if(clearCacheState.getVisibility() == View.GONE)
	    		clearCacheState.setVisibility(View.VISIBLE);
	    	clearCacheState.setText("删除:"+name);
    	}
    }
    
    
    public static ClearCacheProgressDialog createDialog(Context context){
	    customProgressDialog = new ClearCacheProgressDialog(context,R.style.CustomProgressDialog);
	    customProgressDialog.setContentView(R.layout.clearcacheprogressdialog);
	    clearCacheState =  (TextView)customProgressDialog.findViewById(R.id.clearCacheState);
	    return customProgressDialog;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
	    if (customProgressDialog == null){
	    	return;
	    }
	    // The loading image's background must be an AnimationDrawable. start runs on every focus
	    // change, whether focus is gained or lost.
	    ImageView imageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);
	    AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
	    animationDrawable.start();
    }
    
    /**
     * 标题：不做设置，直接返回当前对话框
     * @param strTitle
     * @return
     */
    public ClearCacheProgressDialog setTitile(String strTitle){
	    // The title is ignored, and the result is the static dialog rather than this instance.
	    return customProgressDialog;
    }
    
    /**
     * 设置提示信息
     * @param strMessage
     * @return
     */
    public ClearCacheProgressDialog setMessage(String strMessage){
	    TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
	    
	    if (tvMsg != null){
		    tvMsg.setText(strMessage);
	    }
	    
	    return customProgressDialog;
    }
}
