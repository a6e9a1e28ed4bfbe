/*
 * Plain stand-in for the map SDK: the manager's status listener. The stand-in never calls it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
