/*
 * Holds an unchangeable proxy host and port; NetUtil uses a null host with port -1 to mean no
 * proxy.
 */
package com.up91.common.android.connect;

/**
 * 当前接入点的代理设置。没有代理时ip为null。
 */
public class APNType {

    private final String mIp;
    private final int mPort;

    public APNType(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }
}
