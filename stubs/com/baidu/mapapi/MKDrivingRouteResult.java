/*
 * Plain stand-in for the map SDK: a route/bus result type, only named in MKSearchListener.
 */
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
