/*
 * Keeps the current proxy and connection type in static fields. The setters refresh them from a
 * context, and the getters return the last values written. Before any refresh, the proxy is
 * NO_PROXY and the type is null.
 */
package com.up91.common.android.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.text.TextUtils;

/**
 * 记录当前网络的代理和连接类型，供发起请求时使用。
 */
public class NetUtil {

    public enum ConnType {
        WIFI, MOBILE
    }

    private static final APNType NO_PROXY = new APNType(null, -1);

    private static APNType sCurrAPN = NO_PROXY;
    private static ConnType sCurrConnType;

    /**
     * 读取当前网络的代理
     */
    public static void setCurrAPNType(Context context) {
        ProxyInfo proxy = getConnectivityManager(context).getDefaultProxy();
        // A proxy with an empty host counts as no proxy, so callers only need to check getIp for
        // null.
        if (proxy != null && !TextUtils.isEmpty(proxy.getHost())) {
            sCurrAPN = new APNType(proxy.getHost(), proxy.getPort());
        } else {
            // Reuses the shared constant instead of allocating a new one.
            sCurrAPN = NO_PROXY;
        }
    }

    /**
     * 读取当前网络的连接类型，无连接或其它类型时为null
     */
    public static void setCurrConnectionType(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        // The type is cleared first, so a lost connection, or a network type other than Wi-Fi or
        // mobile, leaves null.
        sCurrConnType = null;
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                sCurrConnType = ConnType.WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                sCurrConnType = ConnType.MOBILE;
            }
        }
    }

    public static APNType getCunnAPN() {
        return sCurrAPN;
    }

    public static ConnType getCunnConnType() {
        return sCurrConnType;
    }

    /**
     * The manager is looked up on every call, so no context is kept.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
