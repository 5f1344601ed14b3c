/*
 * Reports connectivity changes to one listener. On each broadcast it asks ConnectivityManager for
 * the mobile and Wi-Fi network states, then calls netContent(true) if either one is connected and
 * netContent(false) otherwise. setNetContentListener must be called before the first broadcast
 * arrives, because onReceive calls the listener directly.
 */
package com.gl.mlsj.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Gl_CheckNetWork extends BroadcastReceiver {

    /**
     * Holds a single listener; a later setNetContentListener call replaces the earlier one.
     */
    private OnNetContentListener brInteraction;

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getPackageName();
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 没有移动网络的设备上 mobNetInfo 为 null
        if ((mobNetInfo != null && mobNetInfo.isConnected())
                || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            brInteraction.netContent(true);
        } else {
            brInteraction.netContent(false);
        }
    }

    /**
     * 设置监听
     * @param listener
     */
    public void setNetContentListener(OnNetContentListener listener) {
        this.brInteraction = listener;
    }

    // 自定义Interface
    public interface OnNetContentListener {
        //是否有网络
        public void netContent(boolean net);
    }

}
