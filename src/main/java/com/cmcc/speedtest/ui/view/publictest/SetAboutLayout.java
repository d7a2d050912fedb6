/*
 * Builds the settings About page inside ViewManageActivity: a version label read from the package
 * manager and a back button that returns to the main settings page. getView inflates the layout
 * once and reuses it. On every call it still hides the network and location info area, shows the
 * bottom bar and plays the slide-in animation. SetMainLayout creates a new instance on each visit
 * and hands the view to addCenterView.
 */
package com.cmcc.speedtest.ui.view.publictest;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.speedtest.R;
import com.cmcc.speedtest.component.uidata.TestPublicResultBean;
import com.cmcc.speedtest.db.TestResultDBHelper;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;

public class SetAboutLayout {
    
    /**
     * The host activity. It is the Context for inflating, loading animations and reading the
     * package manager, and it is also used to switch the centre view and its bars.
     */
    private ViewManageActivity context;
    
    private View myView;
    
    private TextView textVersion;
    
    private ImageButton btoBack;
    
    /** cmcc logo */
    private ImageView cmccLogo;
    
    public SetAboutLayout(ViewManageActivity context) {
        this.context = context;
    }
    
    public View getView() {
        if (myView == null) {
            initView();
        }
        // Both bar calls run on every getView, cached or not, because other settings pages set the
        // same bars.
        context.setNetInfo_LocationInfoLayoutShown(false);
        context.setBottomLayoutShown(true);
        
        Animation animation = AnimationUtils.loadAnimation(context,
            R.anim.right);
        // The animation starts even when the view is cached, so each call replays the slide-in.
        myView.startAnimation(animation);
        
        return myView;
    }
    
    private void initView() {
        // Inflated with no parent; addCenterView attaches it later.
        myView = View.inflate(context, R.layout.set_about, null);
        
        textVersion = (TextView) myView
            .findViewById(R.id.set_about_version_text);
        // If the package lookup fails, getVersionName returns a fixed label instead.
        textVersion.setText(getVersionName());
        btoBack = (ImageButton) myView.findViewById(R.id.set_about_bto_back);
        // The listener is set once per inflation, because initView runs only while myView is null.
        btoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back builds a new SetMainLayout each time, so the main settings view is
                // inflated again; the activity holds it, as the server page goes back to it. This
                // page animates out while the main page animates in.
                Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.right1);
                context.setMainLayout = new SetMainLayout(context);
                View mainView = context.setMainLayout.getView();
                Animation animation2 = AnimationUtils.loadAnimation(context,
                    R.anim.left1);
                myView.startAnimation(animation);
                mainView.startAnimation(animation2);
                context.addCenterView(mainView);
            }
        });
    }
    
    /**
     * 调试用：点击 logo 插入几条测试结果
     */
    @SuppressWarnings("unused")
    private void addDebugFunction() {
        // initView must have run first, since the logo is looked up in myView.
        cmccLogo = (ImageView) myView.findViewById(R.id.imageView1);
        cmccLogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TestPublicResultBean bean = new TestPublicResultBean();
                bean.setAvgDuration(1.11f);
                bean.setAvgDownSpeed(1.11f);
                bean.setAvgUpSpeed(1.11f);
                bean.setLocation("39.9#116.4#0.0#北京");
                bean.setNetType("2G");
                bean.setServer("127.1");
                bean.setStartTime("1991");
                // One bean object is reset field by field before each of the four inserts, each
                // with its own network type, server and speeds.
                TestResultDBHelper.getInstance(context).insertTestPublicResult(bean);
                
                bean.setAvgDuration(4.11f);
                bean.setAvgDownSpeed(3.11f);
                bean.setAvgUpSpeed(2.11f);
                bean.setLocation("31.22#121.5#0.0#上海");
                bean.setNetType("3G");
                bean.setServer("127.4");
                bean.setStartTime("1991");
                TestResultDBHelper.getInstance(context).insertTestPublicResult(bean);
                bean.setAvgDuration(2.22f);
                bean.setAvgDownSpeed(2.22f);
                bean.setAvgUpSpeed(2.22f);
                bean.setLocation("23.12#113.3=0.0=广州");
                bean.setNetType("4G");
                bean.setServer("127.2");
                bean.setStartTime("1992");
                TestResultDBHelper.getInstance(context).insertTestPublicResult(bean);
                bean.setAvgDuration(3.33f);
                bean.setAvgDownSpeed(3.33f);
                bean.setAvgUpSpeed(3.33f);
                bean.setLocation("24.46#118.12#0.0#厦门");
                bean.setNetType("WLAN");
                bean.setServer("127.3");
                bean.setStartTime("1993");
                TestResultDBHelper.getInstance(context).insertTestPublicResult(bean);
            }
        });
    }
    
    /**
     * Returns versionName from this app's own PackageInfo. Only NameNotFoundException is caught,
     * and it gives the fixed fallback text.
     */
    private String getVersionName() {
        final String unknown = "V2.0";
        String appDisplayVersion;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks for no extra package details; only versionName is read.
            PackageInfo packInfo = packageManager.getPackageInfo(context
                .getPackageName(), 0);
            appDisplayVersion = packInfo.versionName;
        }
        catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appDisplayVersion = unknown;
        }
        return appDisplayVersion;
    }
}
