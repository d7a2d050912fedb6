// Stand-in for the Baidu Location SDK's listener interface (not on any registry here).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
