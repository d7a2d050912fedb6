/*
 * Hosts the main screen and swaps the centre area between the one-key test view, history, about
 * and settings layouts. showViewKey records which one is showing. It is used to decide which
 * layout receives network, cell, location and test-action events, so hidden layouts are not
 * updated, apart from the address on the start view. Layouts other than the start view are created
 * on first use and reused after that. Test-plan reloads that arrive while a test is running wait
 * until testAutoStop.
 */
package com.cmcc.speedtest.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.cmcc.speedtest.R;
import com.cmcc.speedtest.ui.view.TestSetLayout;
import com.cmcc.speedtest.ui.view.publictest.SetAboutLayout;
import com.cmcc.speedtest.ui.view.publictest.SetMainLayout;
import com.cmcc.speedtest.ui.view.publictest.SetServerLayout;
import com.cmcc.speedtest.ui.view.publictest.StartTestLayout;
import com.cmcc.speedtest.ui.view.publictest.TestHistoryLayout;

public class ViewManageActivity extends PublicMainActivity {

    /**
     * Codes for the centre view that is showing, held in showViewKey. Only some are assigned in
     * this class.
     */
    public static final int SHOW_VIEW_ONE_KEY_TEST = 101;
    public static final int SHOW_VIEW_TEST_HISTORY = 301;
    public static final int SHOW_VIEW_TEST_HISTORY_INFO = 302;
    public static final int SHOW_VIEW_ABOUT = 401;
    public static final int SHOW_VIEW_PROBLEM_UPLOAD = 501;
    public static final int SHOW_VIEW_SET_MAIN = 601;
    public static final int SHOW_VIEW_SET_SERVER = 602;
    public static final int SHOW_VIEW_SET_LOGIN = 603;

    private StartTestLayout startTestLayout;
    private TestHistoryLayout historyListLayout;
    private SetAboutLayout setAboutLayout;
    public SetMainLayout setMainLayout;
    public SetServerLayout setServerLayout;

    /**
     * The start view is added in onCreate, so it is the initial value.
     */
    public int showViewKey = SHOW_VIEW_ONE_KEY_TEST;
    /**
     * Set when a plan update arrives during a test, and cleared after testAutoStop reloads the
     * plans.
     */
    private boolean testPlanUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTestLayout = new StartTestLayout(this);
        // This passes whatever the network fields hold at this moment. They are pushed again later
        // through refreshByNetworkChange.
        startTestLayout.onNetChanged(haveLteNet, netName, getNetType());
        addCenterView(startTestLayout.getView());

        // A single instance is captured by the click listener, so its popup is built once and
        // reused.
        TestSetLayout testLayout = new TestSetLayout(this);

        // 设置按钮，点击后弹出测试参数设置窗口
        Button b = new Button(this);
        b.setText("设置");
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Measures the display each time it is clicked, so the popup is sized to the
                // screen as it is at that moment.
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                testLayout.showPopupView(dm.widthPixels, dm.heightPixels);
            }
        });
        addPopupViewLeft(b);
        setPopupViewLeftVisible(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showViewKey == SHOW_VIEW_SET_MAIN && setMainLayout != null) {
            setMainLayout.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void refreshByNetworkChange(boolean isConnect) {
        super.refreshByNetworkChange(isConnect);
        // The parent refresh runs first, so haveLteNet and netName already hold the new values.
        if (showViewKey == SHOW_VIEW_ONE_KEY_TEST) {
            startTestLayout.onNetChanged(haveLteNet, netName, getNetType());
        }
    }

    @Override
    protected void locationChanged(int lac, int cid) {
        super.locationChanged(lac, cid);
        if (showViewKey == SHOW_VIEW_ONE_KEY_TEST) {
            startTestLayout.onCellChanged();
        }
    }

    @Override
    protected void lteLocationChanged(int location, int cid) {
        super.lteLocationChanged(location, cid);
        if (showViewKey == SHOW_VIEW_ONE_KEY_TEST) {
            startTestLayout.onCellChanged();
        }
    }

    @Override
    protected void locationSuccess(Intent intent) {
        super.locationSuccess(intent);
        // The address always goes to the start view, whichever view is showing. The server
        // settings view gets it only while it is showing and exists.
        startTestLayout.showAddress(app.baiduLocation.getAddrStr());
        if (showViewKey != SHOW_VIEW_ONE_KEY_TEST) {
            if (showViewKey == SHOW_VIEW_SET_SERVER && setServerLayout != null) {
                setServerLayout.showAddress();
            }
        }
    }

    @Override
    protected void onReceiveUpdateInfo(Context context, Intent intent) {
        super.onReceiveUpdateInfo(context, intent);
        if (intent != null) {
            // A plan update that arrives during a test is loaded when the test stops (testAutoStop).
            if ("com.cmcc.cmcctest.netTestService.updateTestPlanSuccess".equals(intent.getAction())) {
                if (!isRunning()) {
                    app.loadAllDefaultTestPlan();
                } else {
                    testPlanUpdate = true;
                }
            } else if ("com.cmcc.cmcctest.netTestService.updateFtpServerListSuccess".equals(intent.getAction())) {
                app.loadFtpServerList();
            }

        }
    }

    @Override
    protected void testAutoStop() {
        super.testAutoStop();
        // Applies any plan update that was held back while the test ran, then clears the flag so
        // the plans load only once.
        if (testPlanUpdate) {
            app.loadAllDefaultTestPlan();
            testPlanUpdate = false;
        }
    }

    public void setBtoSetBG(int setRid) {
        // Uses the btnToSet field from the parent class.
        this.btnToSet.setBackgroundResource(setRid);
    }

    @Override
    protected void btnToSet() {
        showViewKey = SHOW_VIEW_SET_MAIN;
        // Created on first use. Later visits reuse the same layout and its state.
        if (setMainLayout == null) {
            setMainLayout = new SetMainLayout(this);
        }
        addCenterView(setMainLayout.getView());
    }

    @Override
    protected void btnOneKeyTestClick() {
        showViewKey = SHOW_VIEW_ONE_KEY_TEST;
        addCenterView(startTestLayout.getView());
        // Resets the settings button background, which may have been changed through setBtoSetBG.
        this.btnToSet.setBackgroundResource(R.drawable.btn_to_set_bg);
    }

    @Override
    protected void btnTestHistoryClick() {
        showViewKey = SHOW_VIEW_TEST_HISTORY;
        if (historyListLayout == null) {
            historyListLayout = new TestHistoryLayout(this);
        }
        addCenterView(historyListLayout.getView());
        this.btnToSet.setBackgroundResource(R.drawable.btn_to_set_bg);
    }

    @Override
    protected void btnAboutClick() {
        showViewKey = SHOW_VIEW_ABOUT;
        if (setAboutLayout == null) {
            setAboutLayout = new SetAboutLayout(this);
        }
        addCenterView(setAboutLayout.getView());
    }

    @Override
    protected void onTestActionSend(String action) {
        // Test actions reach the start view only while it is showing. They are not queued for it.
        if (showViewKey == SHOW_VIEW_ONE_KEY_TEST) {
            startTestLayout.onTestActionSend(action);
        }
    }

    @Override
    public void thisGoIntoTarget(Class<?> target) {
        super.thisGoIntoTarget(target);
    }

    @Override
    protected void onWebViewDestroy() {
        super.onWebViewDestroy();
    }

}
