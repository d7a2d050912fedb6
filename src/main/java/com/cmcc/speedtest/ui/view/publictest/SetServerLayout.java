/*
 * Builds the screen for choosing the FTP test server, either automatically (the nearest server) or
 * by tapping a row in a list. getView inflates the layout on its first call only. Every call then
 * refreshes the address text, highlights the saved server and syncs the auto checkbox from
 * preferences. The choice is stored as "title:serverIp" under key_default_server, with the auto
 * flag under key_ftp_server_auto. Tapping a row or the back button slides the activity's center
 * view over to the main settings layout.
 */
package com.cmcc.speedtest.ui.view.publictest;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.component.testplan.FtpServerInfo;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.datautil.FtpUtil;

import java.util.ArrayList;

public class SetServerLayout {

	private ViewManageActivity context;
	private ImageButton btoBack;

	Animation animRightOut;
	Animation animRightIn;
	private CheckBox set_server_cbox;
	private TextView set_server_address;
	private ListView set_server_list;
	private AppPreferences appPreferences;
	private View myView;
	/**
	 * False while auto mode is on, so the first row tap also switches auto mode off.
	 */
	private boolean listEnable = false;
	private String defIP;

	public SetServerLayout(ViewManageActivity context) {
		this.context =  context;
	}

	public View getView() {
		// initView must run before the lines below, because appPreferences, the views and the
		// adapter are only assigned there.
		if (myView == null)
			initView();
		context.setNetInfo_LocationInfoLayoutShown(false);
		context.setBottomLayoutShown(true);
		context.showViewKey = ViewManageActivity.SHOW_VIEW_SET_SERVER;
		showAddress();
		resetListChoose();
		// Defaults to auto mode when nothing is saved. If setChecked changes the box's state, the
		// checked listener fires too, and in auto mode it re-picks the nearest server.
		boolean auto = appPreferences.getBooleanPreferences("key_ftp_server_auto", true);
		set_server_cbox.setChecked(auto);
		listEnable = !auto;
		return myView;
	}
	
	@SuppressLint("NewApi") 
	private void initView() {
		animRightOut = AnimationUtils.loadAnimation(context, R.anim.right1);
		animRightIn = AnimationUtils.loadAnimation(context, R.anim.left1);

		myView = View.inflate(context, R.layout.set_server, null);
		set_server_cbox = (CheckBox) myView.findViewById(R.id.set_server_auto);
		set_server_address = (TextView) myView.findViewById(R.id.set_server_address);
		set_server_address.setText(NetTestApp.getApp().baiduLocation.getAddrStr());
		allServers = NetTestApp.getApp().arrayList_FtpServerInfo;
		set_server_list = (ListView) myView.findViewById(R.id.set_server_list);
		View v = new View(context);
		v.setMinimumWidth(set_server_list.getWidth());
		v.setMinimumHeight(MyCommonUtil.dip2px(context, 5.0F));
		// spacer footer, not clickable
		set_server_list.addFooterView(v, null, false);
		listAdapter = new ServerListAdapter();
		set_server_list.setAdapter(listAdapter);
		appPreferences = AppPreferences.getPreferences(context,
				"NetWorkTest");
		set_server_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Picking a row while auto mode is on saves manual mode and unticks the box.
				if (!listEnable) {
					appPreferences.saveBooleanPreferences("key_ftp_server_auto", false);
					set_server_cbox.setChecked(false);
				}
				listEnable = false;
				listAdapter.choose = position;
				listAdapter.notifyDataSetChanged();
				// position maps directly onto allServers, since the only extra row is the footer,
				// which sits after them and cannot be selected.
				FtpServerInfo fi = allServers.get(position);
				appPreferences.saveStringPreferences(
						"key_default_server", fi.title + ":"
								+ fi.serverIp);
				View setMain = context.setMainLayout.getView();
				myView.startAnimation(animRightOut);
				setMain.startAnimation(animRightIn);
				context.addCenterView(setMain);
				context.showViewKey = ViewManageActivity.SHOW_VIEW_SET_MAIN;
			}
		});
		set_server_cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					FtpUtil.setNearestFtpServerDefault();
					// After the nearest server is made the default, the saved value is read again
					// so the highlight follows it.
					resetListChoose();
				}
				listEnable = !isChecked;
				appPreferences.saveBooleanPreferences("key_ftp_server_auto", isChecked);
			}
		});
		try {
			// setLayerType only exists from API level 11, so older devices skip hardware layers.
			if (Build.VERSION.SDK_INT >= 11) {
				myView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				set_server_list.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		btoBack = (ImageButton) myView.findViewById(R.id.set_about_bto_back);
		btoBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 切换视图
						View setMain = context.setMainLayout.getView();
						myView.startAnimation(animRightOut);
						setMain.startAnimation(animRightIn);
						context.addCenterView(setMain);
						context.showViewKey = ViewManageActivity.SHOW_VIEW_SET_MAIN;
					}
				});
	}

	ArrayList<FtpServerInfo> allServers;
	public void showAddress() {
		if (set_server_address != null) {
			set_server_address.setText(""
					+ NetTestApp.getApp().baiduLocation.getAddrStr());
		}
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	class ServerListAdapter extends BaseAdapter {
		class ViewHolder {
			TextView name;
			TextView distance;
		}
		int res = R.layout.set_server_list_item;
		public int choose = 0;

		@Override
		public int getCount() {
			// A null server list shows as zero rows instead of throwing.
			return allServers != null ? allServers.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, res, null);
				holder.name = (TextView) view.findViewById(R.id.set_server_item_name);
				holder.distance = (TextView) view.findViewById(R.id.set_server_item_distance);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(allServers.get(position).title);
			// A distance is only shown when both coordinates are nonzero. Otherwise the field is
			// cleared, so a recycled row shows no stale text.
			if(NetTestApp.getApp().baiduLocation.getLongitude()!=0 && NetTestApp.getApp().baiduLocation.getLatitude()!=0){
				// The distance is cast to int and then divided by 1000 with integer division, so
				// 15750 shows as "15KM".
				holder.distance.setText(((int)FtpUtil.getDistanceFromHereToFtpServer(allServers.get(position))/1000) + "KM");
			}else{
				holder.distance.setText("");
			}
			// Both branches set a background because row views are recycled and may still carry
			// the green highlight from another position.
			if (choose == position) {
				view.setBackgroundResource(R.drawable.jo_listview_bg_green);
			} else {
				view.setBackgroundResource(R.drawable.jo_listview_bg);
			}
			return view;
		}
	}

	ServerListAdapter listAdapter;
	/**
	 * Leaves choose unchanged when nothing is saved or no server matches. The loop does not break,
	 * so if several servers match, the last one wins.
	 */
	private void resetListChoose() {
		defIP = appPreferences
				.getStringPreferences("key_default_server",
						"");
		if (!defIP.equalsIgnoreCase("")) {
			for (int i = 0; i < allServers.size(); i ++) {
				FtpServerInfo fi = allServers.get(i);
				if (defIP.equals(fi.title + ":"
						+ fi.serverIp)) {
					listAdapter.choose = i;
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
