/*
 * Drives the main settings page. It has a background-service toggle, a mobile-data toggle, and
 * rows that share a download link, clear cached test files, check for updates, open fixed-count
 * testing, and open the server and About pages. initView inflates the layout once and wires all
 * listeners. After that, getView refreshes the mobile-data box and the server label on every call,
 * and onResume refreshes the phone number and the mobile-data box. Mobile data is read and
 * switched through reflection on ConnectivityManager. Two Handlers receive messages from the
 * update and cache-clearing helpers and pass them on to their progress dialogs.
 */
package com.cmcc.speedtest.ui.view.publictest;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.component.testplan.FtpServerInfo;
import com.cmcc.speedtest.ui.activity.FixNumberInput;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.ui.view.dialogview.ClearCacheProgressDialog;
import com.cmcc.speedtest.ui.view.dialogview.DownLoadProgressDialog;
import com.cmcc.speedtest.updateapp.UpdateManager;
import com.cmcc.speedtest.util.ClearCache;
import com.cmcc.speedtest.util.SetUtil;
import com.cmcc.speedtest.util.datautil.LoginUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SetMainLayout implements View.OnClickListener {
    
    private ViewManageActivity context;
    
    private View myView;
    
    /** 按钮，背景服务 */
    private LinearLayout btoBG;
    
    private CheckBox cboxBG;
    
    /** 按钮，移动网络 */
    private LinearLayout btoNet;
    
    private CheckBox cboxNet;
    
    /** 按钮，测试服务器设置 */
    private LinearLayout btoServer;
    
    /** 按钮，分享 */
    private LinearLayout btoShare;
    
    /** 按钮，清空缓存 */
    private LinearLayout btoClear;
    
    /** 按钮，检查更新 */
    private LinearLayout btoUpdate;
    
    /** 按钮，有限次测试 */
    private LinearLayout btoFixNumber;
    
    /** 按钮，关于 */
    private LinearLayout btoAbout;
    
    /** TextView 手机号码 */
    private TextView textPhoneNo;
    
    /** TextView 测试服务器 */
    private TextView textTestServer;
    
    AppPreferences appPreferences = AppPreferences.getPreferences(context,
        "NetWorkTest");
    
    Dialog myDialog;
    
    public SetMainLayout(ViewManageActivity context) {
        this.context = context;
    }
    
    public View getView() {
        if (myView == null) {
            initView();
        }
        context.setNetInfo_LocationInfoLayoutShown(false);
        context.setBottomLayoutShown(true);
        
        // Read again on every getView. If the box changes, setMobileNetEnable sees that the state
        // already matches and does nothing.
        cboxNet.setChecked(getMobileNetState());
        String serverName = getTestServerName();
        // null means no default server is saved, or the saved one matches no known server; the
        // label then shows 北京.
        if (serverName == null) {
            serverName = "北京";
        }
        
        SpannableString ss = new SpannableString("服务器选择 (" + serverName + ")");
        // The prefix "服务器选择 (" is 7 characters, so the spans start just after the opening
        // parenthesis. For a 2-character name they cover offsets 7 to 9 and leave the closing
        // parenthesis plain.
        int end = 7 + serverName.length();
        ss.setSpan(new ForegroundColorSpan(0xff17d51f), 7, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes 18 a dip size rather than pixels.
        ss.setSpan(new AbsoluteSizeSpan(18, true), 7, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textTestServer.setText(ss);
        
        return myView;
    }
    
    private String getTestServerName() {
        // The stored value takes the form title:ip. The default empty string skips the search.
        String defIP = appPreferences.getStringPreferences("key_default_server", "");
        if (!defIP.equalsIgnoreCase("")) {
            ArrayList<FtpServerInfo> servers = NetTestApp.getApp().arrayList_FtpServerInfo;
            for (int i = 0; i < servers.size(); i++) {
                FtpServerInfo info = servers.get(i);
                // The first server whose title and IP, joined by a colon, equal the stored key
                // wins. A title such as 上海服务器 becomes 上海 by dropping its 3-character suffix.
                if (defIP.equals(info.title + ":" + info.serverIp)) {
                    String serverName = info.title;
                    if (serverName.endsWith("服务器")) {
                        serverName = serverName.substring(0,
                            serverName.length() - 3);
                    }
                    return serverName;
                }
            }
        }
        return null;
    }
    
    private void initView() {
        myView = View.inflate(context, R.layout.set_main, null);
        
        btoBG = (LinearLayout) myView.findViewById(R.id.set_bto_bgservice);
        cboxBG = (CheckBox) myView.findViewById(R.id.set_cbox_bgservice);
        btoBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the box flips. No listener is set on cboxBG in this class, so toggling it
                // has no further effect here.
                cboxBG.setChecked(!cboxBG.isChecked());
            }
        });
        btoNet = (LinearLayout) myView.findViewById(R.id.set_bto_net);
        cboxNet = (CheckBox) myView.findViewById(R.id.set_cbox_net);
        btoNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cboxNet.setChecked(!cboxNet.isChecked());
            }
        });
        // Set before the change listener is attached, so this first state does not call
        // setMobileNetEnable.
        cboxNet.setChecked(getMobileNetState());
        
        cboxNet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
                // Each toggle tries to switch mobile data. If that fails, the box and the real
                // state can differ until onResume or getView reads the state again.
                setMobileNetEnable(isChecked);
            }
        });
        btoServer = (LinearLayout) myView.findViewById(R.id.set_bto_server);
        btoShare = (LinearLayout) myView.findViewById(R.id.set_bto_share);
        btoClear = (LinearLayout) myView.findViewById(R.id.set_bto_clear);
        btoUpdate = (LinearLayout) myView.findViewById(R.id.set_bto_update);
        btoFixNumber = (LinearLayout) myView.findViewById(R.id.set_bto_fix_number);
        btoAbout = (LinearLayout) myView.findViewById(R.id.set_bto_about);
        textPhoneNo = (TextView) myView.findViewById(R.id.set_main_phone_number);
        textTestServer = (TextView) myView.findViewById(R.id.set_text_server);
        
        // Fills the phone label and the mobile-data box now that the views exist. The listener is
        // already attached, but setMobileNetEnable finds the state unchanged and does nothing.
        onResume();
        
        btoServer.setOnClickListener(this);
        btoShare.setOnClickListener(this);
        btoClear.setOnClickListener(this);
        btoUpdate.setOnClickListener(this);
        btoFixNumber.setOnClickListener(this);
        btoAbout.setOnClickListener(this);
        
        // Loaded once per inflation and reused for each server-page transition; the About
        // transition loads its own animation.
        animLeftOut = AnimationUtils.loadAnimation(context, R.anim.left);
        animLeftIn = AnimationUtils.loadAnimation(context, R.anim.right);
    }
    
    Animation animLeftOut, animLeftIn;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_bto_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");// 选择后信息界面标题文字
                
                intent.putExtra(Intent.EXTRA_TEXT,
                    AppState.app_server_url + "/TestJson/app/CmccTest.apk");
                context.startActivity(Intent.createChooser(intent, "邀请好友测试网速："));// 自定义选择框的标题
                break;
            
            case R.id.set_bto_clear:
                clearCache();
                // Runs straight after clearCache has started the ClearCache task.
                LoginUtil.deleteLoginResultBean();
                break;
            
            case R.id.set_bto_update:
                // The manager gets refreshHandler, which installs the new version or passes
                // download progress to its dialog.
                UpdateManager updateManager = new UpdateManager(refreshHandler);
                updateManager.CheckUpdate(context, updateManager);
                break;
            
            case R.id.set_bto_fix_number:
                context.thisGoIntoTarget(FixNumberInput.class);
                break;
            
            case R.id.set_bto_server:
                // A new SetServerLayout is built on each click and kept on the activity. Its view
                // slides in while this page slides out.
                context.setServerLayout = new SetServerLayout(context);
                View centerView = context.setServerLayout.getView();
                
                centerView.startAnimation(animLeftIn);
                myView.startAnimation(animLeftOut);
                context.addCenterView(centerView);
                break;
            
            case R.id.set_bto_about:
                Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.left);
                myView.startAnimation(animation);
                // A new About page is built on each click, and its getView plays its own slide-in.
                context.addCenterView(new SetAboutLayout(context).getView());
                break;
        }
    }
    
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	// what 100 starts installation. Any other message must carry a DownLoadProgressDialog
        	// in obj and the state in arg1, or the cast throws.
        	if(msg.what == 100)
        	{
        		SetUtil.installNewVersion(context);
        	}
        	else
        	{
	            int downLoadState = msg.arg1;
	
	         ((DownLoadProgressDialog)msg.obj).setDownLoadState(downLoadState);
        	}
        }
    };
    
    /** 获取GPRS(移动网络)当前状态 */
    public boolean getMobileNetState() {
        // Calls the non-public getMobileDataEnabled by reflection with no arguments. Any failure,
        // including a missing method, gives false.
        boolean isOpen = false;
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class ownerClass = mConnectivityManager.getClass();
            Class[] argsClass = null;
            Object[] arg = null;
            Method method = ownerClass.getMethod("getMobileDataEnabled",
                argsClass);
            isOpen = ((Boolean) method.invoke(mConnectivityManager, arg)).booleanValue();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }
    
    /** 关闭/开启移动网络 */
    public final void setMobileNetEnable(boolean mobileDataEnabled) {
        try {
            // The current state is checked first, so the setter is called only on a real change.
            // Every exception is printed and swallowed.
            if (getMobileNetState() != mobileDataEnabled) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Class ownerClass = mConnectivityManager.getClass();
                Class[] argsClass = new Class[1];
                argsClass[0] = boolean.class;
                Method method = ownerClass.getMethod("setMobileDataEnabled",
                    argsClass);
                method.invoke(mConnectivityManager, mobileDataEnabled);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @SuppressLint("HandlerLeak")
    Handler clearCacheHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // obj must be an Object[] holding the ClearCacheProgressDialog first and the item
                // name second. Any other shape throws, and the exception is only printed.
                Object[] args = (Object[])msg.obj;
                
                Object dialog = args[0];
                
                Object str = args[1];
                
                ((ClearCacheProgressDialog)dialog).setclearCacheState(str.toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
        }
    };
    
    // 清空网速测试缓存文件
    private void clearCache() {
        
        // Passing clearCacheHandler lets ClearCache update the dialog's status line with each
        // item's name.
        ClearCache clearCache = new ClearCache(context, clearCacheHandler);
        
        clearCache.execute(0);
    }
    
    public void onResume() {
        // Public and can be called before initView, so each view is null-checked. The phone label
        // shows 空 when no number is stored.
        if (cboxNet != null) {
            cboxNet.setChecked(getMobileNetState());
        }
        if (textPhoneNo != null) {
            textPhoneNo.setText("手机号码："
                + appPreferences.getStringPreferences("key_phone_number", "空"));
        }
    }
    
}
