/* Stand-in for the AMap navigation engine: empty data class used only in listener signatures. */
package com.autonavi.tbt;

public class NaviStaticInfo {
}
