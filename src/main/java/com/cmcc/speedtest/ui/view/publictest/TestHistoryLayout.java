/*
 * Shows the history of public speed-test results in a two-page ViewFlipper: page 0 is a sortable
 * list and page 1 shows the details of one tapped result. getView builds the views once and then,
 * on every call, returns to the list page and calls refreshList. refreshList reads all records on
 * a worker thread into allBeansTemp. listRefreshHandler then swaps that list into allBeans, sorts
 * it by the current key and redraws. The sort buttons, the adapter's column highlight and the
 * comparator all read currentRadioBtoCheck. Both delete buttons share one lazily built
 * confirmation dialog, which acts on the deleteAll flag set just before it opens.
 */
package com.cmcc.speedtest.ui.view.publictest;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cmcc.speedtest.R;
import com.cmcc.speedtest.component.uidata.TestPublicResultBean;
import com.cmcc.speedtest.db.TestResultDBHelper;
import com.cmcc.speedtest.task.PublicTestManager;
import com.cmcc.speedtest.ui.activity.MapSDKActivity;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.ui.view.dialogview.MakeSureDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 描述：公开测速历史记录界面（包含删除、分享、导出[txt]、查看）
 *
 */
public class TestHistoryLayout {


    /**
     * The host activity: used as the Context for inflating views and starting intents, and called
     * to toggle its own layouts and to navigate.
     */
    private ViewManageActivity context;
    private View myView;
    private ListView listView;
    /**
     * allBeans is the list the adapter draws and the sort buttons sort in place. allBeansTemp only
     * carries the worker thread's database read until listRefreshHandler moves it into allBeans.
     */
    private ArrayList<TestPublicResultBean> allBeans, allBeansTemp;
    private ViewFlipper flipper;
    private TextView info_text_net, info_time, info_ping, info_down, info_up, desc, info_location, info_server;
    private ImageView info_net;
    /**
     * The result shown on the detail page. It is set by a list item tap and read by share, map and
     * delete-one, all of which sit on the detail page.
     */
    private TestPublicResultBean currentInfoBean;
    private RadioGroup radioGroup;
    private ImageButton btoBack, btoDelAll, btoDelOne, btoCsv, btoShare, btoMap;
    private TestResultDBHelper dbHelper;
    private MyAdapter adapter;
    /**
     * Built once on first use and reused; only the title changes between showings.
     */
    MakeSureDialog.Builder dialog;
    /**
     * Set by the delete-all or delete-one button right before the dialog opens. The confirm
     * handler reads it at click time to choose what to delete.
     */
    private boolean deleteAll = true;
    /**
     * Both hold CURRENT_CHECK_* values. They start at 1 (time) to match the radio button checked
     * in initView. lastRadioBtoCheck is only used to detect a repeated tap on the same key.
     */
    private int lastRadioBtoCheck = 1, currentRadioBtoCheck = 1;
    /**
     * Stops refreshList from starting a second worker while one is still running; the worker
     * clears it after posting its message.
     */
    private boolean refreshing = false;

    /**
     * Sort keys, also used by MyAdapter.getView to pick which list column is highlighted; NET
     * highlights none.
     */
    private static final int CURRENT_CHECK_NET = 0;
    private static final int CURRENT_CHECK_TIME = 1;
    private static final int CURRENT_CHECK_PING = 2;
    private static final int CURRENT_CHECK_DOWN = 3;
    private static final int CURRENT_CHECK_UP = 4;
    /**
     * ARGB text colors for the highlighted sort column and the other columns.
     */
    private static final int CHECK_COLOR = 0xFF00A8FF;
    private static final int UNCHECK_COLOR = 0xFF666666;

    /**
     * Parts of the detail bean's location string split on '#'. Filled in showPageInfo and read by
     * the map button, so the map always uses the last result opened.
     */
    private String[] latlngAddr;
    /**
     * Zero-padded fixed-width format, so that comparing strings orders like comparing numbers. For
     * example, 12.5 becomes "000012.500" and 3.25 becomes "000003.250", and the second sorts
     * first. This holds for non-negative values below one million.
     */
    private static DecimalFormat fnum = new DecimalFormat("000000.000");

    /**
     * Reads currentRadioBtoCheck at every compare, so the order follows the key set when the sort
     * runs. Net type, time, download and upload sort descending (rhs against lhs); ping sorts
     * ascending, so the lowest delay comes first. Any other key returns 0.
     */
    Comparator<TestPublicResultBean> comparator = new Comparator<TestPublicResultBean>() {
        @Override
        public int compare(TestPublicResultBean lhs, TestPublicResultBean rhs) {
            switch (currentRadioBtoCheck) {
                case CURRENT_CHECK_NET:
                    return rhs.getNetType().compareTo(lhs.getNetType());
                case CURRENT_CHECK_TIME:
                    return rhs.getStartTime().compareTo(lhs.getStartTime());
                case CURRENT_CHECK_PING:
                    return fnum.format(lhs.getAvgDuration()).compareTo(fnum.format(rhs.getAvgDuration()));
                case CURRENT_CHECK_DOWN:
                    return fnum.format(rhs.getAvgDownSpeed()).compareTo(fnum.format(lhs.getAvgDownSpeed()));
                case CURRENT_CHECK_UP:
                    return fnum.format(rhs.getAvgUpSpeed()).compareTo(fnum.format(lhs.getAvgUpSpeed()));
            }
            return 0;
        }
    };

    /**
     * Only stores the activity; the views are built on the first getView call.
     */
    public TestHistoryLayout(ViewManageActivity context) {
        this.context = context;
    }

    /**
     * Returns the same cached view each time. Every call hides the activity's result/location
     * area, shows its bottom bar, jumps back to the list page and starts a refresh. Until the
     * handler runs, the list keeps its previous contents.
     */
    public View getView() {
        if (myView == null) {
            initView();
        }
        context.setNetInfo_LocationInfoLayoutShown(false); // 设置查询结果/地理位置信息隐藏
        context.setBottomLayoutShown(true);
        // Clearing the animations makes the jump to page 0 instant; showPageInfo and showPageList
        // set them again before animated switches.
        flipper.setOutAnimation(null);
        flipper.setInAnimation(null);
        flipper.setDisplayedChild(0);
        refreshList();
        return myView;
    }

    /**
     * Inflates the layout, finds every view and wires all listeners; getView calls it only while
     * myView is null.
     */
    private void initView() {
        myView = View.inflate(context, R.layout.public_history, null);
        flipper = (ViewFlipper) myView.findViewById(R.id.public_history_viewflipper);
        desc = (TextView) myView.findViewById(R.id.public_history_text_desc);
        radioGroup = (RadioGroup) myView.findViewById(R.id.public_history_radio_group);
        // Matches the initial currentRadioBtoCheck of CURRENT_CHECK_TIME, so the first sort and
        // the highlighted column agree with the checked button.
        radioGroup.check(R.id.public_history_rbto_time);
        // A click, not OnCheckedChange, so that tapping the checked button again reaches the reverse.
        View.OnClickListener sortClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = v.getId();
                // The old key is saved before the switch so a second tap on the same button can be
                // detected. An id missing from the switch leaves the key unchanged and so also
                // counts as a repeat.
                lastRadioBtoCheck = currentRadioBtoCheck;
                switch (checkedId) {
                    case R.id.public_history_rbto_net:
                        currentRadioBtoCheck = CURRENT_CHECK_NET;
                        break;
                    case R.id.public_history_rbto_time:
                        currentRadioBtoCheck = CURRENT_CHECK_TIME;
                        break;
                    case R.id.public_history_rbto_ping:
                        currentRadioBtoCheck = CURRENT_CHECK_PING;
                        break;
                    case R.id.public_history_rbto_down:
                        currentRadioBtoCheck = CURRENT_CHECK_DOWN;
                        break;
                    case R.id.public_history_rbto_up:
                        currentRadioBtoCheck = CURRENT_CHECK_UP;
                        break;
                }
                // The list is already ordered by this key, so reversing flips the direction. For
                // example, a second tap on time turns newest-first into oldest-first.
                if (lastRadioBtoCheck == currentRadioBtoCheck) {
                    Collections.reverse(allBeans); // 不用再进行排序，集合内是有序的
                } else {
                    // A new key re-sorts from scratch in that key's default direction.
                    Collections.sort(allBeans, comparator);
                }
                adapter.notifyDataSetChanged();
            }
        };
        // Every child of the group gets the same listener.
        for (int i = 0; i < radioGroup.getChildCount(); i++)
            radioGroup.getChildAt(i).setOnClickListener(sortClick);
        btoBack = (ImageButton) myView.findViewById(R.id.public_history_bto_back);
        btoBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageList();
            }
        });
        listView = (ListView) myView.findViewById(R.id.public_history_list);
        // Created empty so the adapter has a list before the first refresh ends. The adapter holds
        // this same reference, so in-place sort and reverse show up after notifyDataSetChanged.
        allBeans = new ArrayList<TestPublicResultBean>();
        adapter = new MyAdapter(allBeans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // The position indexes allBeans, which is the list the adapter is drawing.
                currentInfoBean = allBeans.get(position);
                showPageInfo();
            }
        });
        info_net = (ImageView) myView.findViewById(R.id.public_history_info_img_net);
        info_text_net = (TextView) myView.findViewById(R.id.public_history_info_net);
        info_time = (TextView) myView.findViewById(R.id.public_history_info_time);
        info_ping = (TextView) myView.findViewById(R.id.public_history_info_ping);
        info_down = (TextView) myView.findViewById(R.id.public_history_info_down);
        info_up = (TextView) myView.findViewById(R.id.public_history_info_up);
        info_server = (TextView) myView.findViewById(R.id.public_history_info_server);
        info_location = (TextView) myView.findViewById(R.id.public_history_info_location);
        btoDelAll = (ImageButton) myView.findViewById(R.id.public_history_bto_manager);
        btoDelAll.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before showDelMakeSureDialog, which picks its title from
                // it.
                deleteAll = true;
                showDelMakeSureDialog();
            }
        });
        btoDelOne = (ImageButton) myView.findViewById(R.id.public_history_info_bto_delete);
        btoDelOne.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAll = false;
                showDelMakeSureDialog();
            }
        });
        btoCsv = (ImageButton) myView.findViewById(R.id.public_history_bto_csv);
        btoCsv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export is refused with a toast when there are no rows.
                if (allBeans == null || allBeans.size() < 1) {
                    Toast.makeText(context, "没有测试结果！", Toast.LENGTH_SHORT).show();
                } else {
                    // Rows end in CRLF. A title line and a blank line come before the quoted
                    // column header, and each result is one getBeanCsvItem line in the current
                    // display order.
                    String newline = "\r\n";
                    StringBuilder sb = new StringBuilder();
                    sb.append("SmartTest 测试结果" + newline);
                    sb.append(newline);

                    sb.append("\"网络类型\",\"测试时间\",\"PING延时\",\"下载速率\",\"上传速率\",\"服务器\",\"测试地点\"" + newline);

                    for (TestPublicResultBean bean : allBeans) {
                        sb.append("" + PublicTestManager.getBeanCsvItem(bean) + newline);
                    }

                    // The CSV goes out as plain-text intent extras through a chooser, not as a
                    // file.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "所有结果CSV输出");
                    intent.putExtra(Intent.EXTRA_TEXT, "" + sb.toString());
                    context.startActivity(Intent.createChooser(intent, "所有结果CSV输出"));
                }
            }
        });
        btoShare = (ImageButton) myView.findViewById(R.id.public_history_info_bto_share);
        btoShare.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses currentInfoBean, which the item tap sets before the detail page with this
                // button is shown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "SmartTest网速测试结果");
                intent.putExtra(Intent.EXTRA_TEXT, "" + PublicTestManager.getBeanShareStr(currentInfoBean));
                context.startActivity(Intent.createChooser(intent, "分享我的测试结果："));
            }
        });
        btoMap = (ImageButton) myView.findViewById(R.id.public_history_info_bto_map);
        btoMap.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fewer than four location parts, the map gets "0.0", "0.0" and a blank
                // address. Whether the map opens at all depends only on
                // MapSDKActivity.LOCATION_AVAILABLE.
                if (latlngAddr != null && latlngAddr.length > 3) {// 0:纬度 1:经度 3:地址
                    MapSDKActivity.saveLatLon(latlngAddr[0], latlngAddr[1]);
                    MapSDKActivity.ADDRESS = latlngAddr[3];
                } else {
                    MapSDKActivity.saveLatLon("0.0", "0.0");
                    MapSDKActivity.ADDRESS = " ";
                }
                if (MapSDKActivity.LOCATION_AVAILABLE) {
                    context.thisGoIntoTarget(MapSDKActivity.class); // 转到去MapSDKActivity界面
                    context.overridePendingTransition(R.anim.open_next, R.anim.close_main);
                } else {
                    Toast.makeText(context, "测试位置未记录！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 此处应该是较为耗时的，需要放在线程中运行，所以利用了handler */
    @SuppressLint("HandlerLeak")
    private Handler listRefreshHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that creates this object.
        // The message's what value is ignored; any message applies the latest allBeansTemp.
        public void handleMessage(Message msg) {
            // A null database result leaves the list as it was.
            if (allBeansTemp != null) {
                allBeans = allBeansTemp;
                // Sorts by the current key in its default direction, so a reversal from a repeated
                // tap is not kept across refreshes.
                Collections.sort(allBeans, comparator);
                // allBeans now points to a new list. Without setBeans, the adapter would keep
                // drawing the old one.
                adapter.setBeans(allBeans);
                adapter.notifyDataSetChanged();
                desc.setText("  " + allBeans.size() + "条测试结果");
            }
        }
    };

    /** 刷新列表，在线程中读取数据库后通过handler更新界面 */
    public void refreshList() {
        // A call made while a worker runs is dropped, and the running read's result is what gets
        // shown.
        if (!refreshing) {
            refreshing = true;
            final Thread refreshThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The database read runs off the handler's thread; its result is left in
                    // allBeansTemp for handleMessage to pick up.
                    allBeansTemp = TestResultDBHelper.getInstance(context).getAllTestPublicResultBean();
                    listRefreshHandler.sendEmptyMessage(0);
                    // Cleared only after the message is queued, so a refresh requested during the
                    // read is dropped rather than started twice.
                    refreshing = false;
                }
            };
            refreshThread.start();
        }
    }

    /**
     * Listeners are attached only when the builder is first made, and they read deleteAll and
     * currentInfoBean when clicked, not when built.
     */
    private void showDelMakeSureDialog() {
        if (dialog == null) {
            dialog = new MakeSureDialog.Builder(context, null);
            // The confirm label and the delete action sit on the negative button; the positive
            // button only closes the dialog.
            dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dbHelper == null) {
                        dbHelper = TestResultDBHelper.getInstance(context);
                    }
                    if (deleteAll) {
                        // Delete-all passes each id from getPublicGroupIdArray to deleteInfo;
                        // delete-one passes the shown bean's id to the same call.
                        for (int groupId : dbHelper.getPublicGroupIdArray()) {
                            dbHelper.deleteInfo("TestPublicResultTable", groupId);
                        }
                        // The list updates asynchronously through refreshList and its handler.
                        refreshList();
                    } else {
                        dbHelper.deleteInfo("TestPublicResultTable", currentInfoBean.getId());
                        refreshList(); // 更新历史记录列表
                        // Returns to the list because the record on the detail page has just been
                        // deleted.
                        showPageList();
                    }
                    dialog.cancel();
                }
            });
            dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        // The title is set on every showing because the builder is reused for both kinds of
        // delete.
        if (deleteAll) {
            dialog.setTitle("删除全部记录？");
        } else {
            dialog.setTitle("删除此记录？");
        }
        // A new dialog is created from the builder on each call.
        dialog.create().show();
    }

    /**
     * Slides to page 1 and fills it from currentInfoBean. A net type of "WLAN" (any case) gets the
     * WLAN icon; null or any other value gets the cell icon.
     */
    private void showPageInfo() {
        flipper.setOutAnimation(context, R.anim.left);
        flipper.setInAnimation(context, R.anim.right);
        flipper.setDisplayedChild(1);
        String netType = currentInfoBean.getNetType();
        if (netType != null && netType.equalsIgnoreCase("WLAN")) {
            info_net.setImageResource(R.drawable.public_icon_wlan);
        } else {
            info_net.setImageResource(R.drawable.public_icon_cell);
        }
        info_text_net.setText("测试环境:" + netType);
        info_time.setText("" + currentInfoBean.getStartTime());
        info_ping.setText("" + currentInfoBean.getAvgDurationStr());
        info_down.setText("" + PublicTestManager.getSpeedStr(currentInfoBean.getAvgDownSpeed()));
        info_up.setText("" + PublicTestManager.getSpeedStr(currentInfoBean.getAvgUpSpeed()));
        info_server.setText("" + currentInfoBean.getServer());
        // For example, "31.2#121.4#x#Some Road" splits into four parts: the text shows the address
        // with longitude and latitude, and the map button is visible. Part 2 is not used here.
        // Fewer parts hide the map button.
        latlngAddr = currentInfoBean.getLocation().split("#");
        if (latlngAddr != null && latlngAddr.length > 3) {// 0:纬度 1:经度 3:地址
            info_location.setText("测试地点：" + latlngAddr[3] + "\n经度：" + latlngAddr[1] + " 纬度：" + latlngAddr[0]);
            btoMap.setVisibility(View.VISIBLE);
        } else {
            info_location.setText("测试位置未记录！");
            btoMap.setVisibility(View.GONE);
        }
    }

    /**
     * Slides back to page 0 with the reverse animations; the list is not reloaded.
     */
    private void showPageList() {
        flipper.setOutAnimation(context, R.anim.right1);
        flipper.setInAnimation(context, R.anim.left1);
        flipper.setDisplayedChild(0);
    }

    /**
     * 历史记录列表
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * The list being drawn, the same object as allBeans until setBeans replaces it.
         */
        private ArrayList<TestPublicResultBean> beans;

        public MyAdapter(ArrayList<TestPublicResultBean> beans) {
            this.beans = beans;
        }

        /**
         * Only swaps the reference; the caller must then call notifyDataSetChanged.
         */
        public void setBeans(ArrayList<TestPublicResultBean> beans) {
            this.beans = beans;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        /**
         * The list's click listener reads allBeans by position instead of using getItem or
         * getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view. The ViewHolder in the tag
            // caches the child lookups for reuse.
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.public_history_list_item, null);
                holder = new ViewHolder();
                holder.netType = (ImageView) convertView.findViewById(R.id.public_history_list_net);
                holder.time = (TextView) convertView.findViewById(R.id.public_history_list_time);
                holder.pingDelay = (TextView) convertView.findViewById(R.id.public_history_list_pingdelay);
                holder.downSpeed = (TextView) convertView.findViewById(R.id.public_history_list_downSpeed);
                holder.upSpeed = (TextView) convertView.findViewById(R.id.public_history_list_upSpeed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TestPublicResultBean bean = beans.get(position);

            // Each branch sets all four text colors because a recycled row keeps the colors from
            // its last use. With the net sort, all four stay gray.
            switch (currentRadioBtoCheck) {
                case CURRENT_CHECK_NET:
                    holder.time.setTextColor(UNCHECK_COLOR);
                    holder.pingDelay.setTextColor(UNCHECK_COLOR);
                    holder.downSpeed.setTextColor(UNCHECK_COLOR);
                    holder.upSpeed.setTextColor(UNCHECK_COLOR);
                    break;
                case CURRENT_CHECK_TIME:
                    holder.time.setTextColor(CHECK_COLOR);
                    holder.pingDelay.setTextColor(UNCHECK_COLOR);
                    holder.downSpeed.setTextColor(UNCHECK_COLOR);
                    holder.upSpeed.setTextColor(UNCHECK_COLOR);
                    break;
                case CURRENT_CHECK_PING:
                    holder.time.setTextColor(UNCHECK_COLOR);
                    holder.pingDelay.setTextColor(CHECK_COLOR);
                    holder.downSpeed.setTextColor(UNCHECK_COLOR);
                    holder.upSpeed.setTextColor(UNCHECK_COLOR);
                    break;
                case CURRENT_CHECK_DOWN:
                    holder.time.setTextColor(UNCHECK_COLOR);
                    holder.pingDelay.setTextColor(UNCHECK_COLOR);
                    holder.downSpeed.setTextColor(CHECK_COLOR);
                    holder.upSpeed.setTextColor(UNCHECK_COLOR);
                    break;
                case CURRENT_CHECK_UP:
                    holder.time.setTextColor(UNCHECK_COLOR);
                    holder.pingDelay.setTextColor(UNCHECK_COLOR);
                    holder.downSpeed.setTextColor(UNCHECK_COLOR);
                    holder.upSpeed.setTextColor(CHECK_COLOR);
                    break;
            }

            // A null bean returns the row with only its colors updated; its texts and icon stay as
            // they were.
            if (bean == null) {
                return convertView;
            }

            // The cell icon is set first so a recycled row drops its old icon; any net type other
            // than WLAN, 2G, 3G or 4G keeps it.
            holder.netType.setImageResource(R.drawable.results_icon_cell);
            if (bean.getNetType() != null) {
                if (bean.getNetType().equalsIgnoreCase("WLAN")) {
                    holder.netType.setImageResource(R.drawable.results_icon_wifi);
                } else if (bean.getNetType().equalsIgnoreCase("2G")) {
                    holder.netType.setImageResource(R.drawable.results_icon_2g);
                } else if (bean.getNetType().equalsIgnoreCase("3G")) {
                    holder.netType.setImageResource(R.drawable.results_icon_3g);
                } else if (bean.getNetType().equalsIgnoreCase("4G")) {
                    holder.netType.setImageResource(R.drawable.results_icon_4g);
                }
            }
            holder.time.setText("" + bean.getStartTime());
            holder.pingDelay.setText("" + bean.getAvgDurationStr());
            // Speeds use the same PublicTestManager.getSpeedStr formatting as the detail page.
            holder.downSpeed.setText("" + PublicTestManager.getSpeedStr(bean.getAvgDownSpeed()));
            holder.upSpeed.setText("" + PublicTestManager.getSpeedStr(bean.getAvgUpSpeed()));
            return convertView;
        }

        /**
         * Cached child views of one list row, stored as the row's tag.
         */
        class ViewHolder {
            ImageView netType;
            TextView time;
            TextView pingDelay;
            TextView downSpeed;
            TextView upSpeed;
        }
    }
}
