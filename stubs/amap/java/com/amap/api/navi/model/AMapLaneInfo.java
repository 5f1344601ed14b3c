/* Stand-in for the AMap navigation SDK: empty data class used only in listener signatures. */
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
