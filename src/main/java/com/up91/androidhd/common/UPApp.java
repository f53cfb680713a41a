/*
 * Application subclass that keeps a static reference to itself and loads configuration and server
 * setup when it is created. Before exit, it clears the current user and the recent-record
 * preferences.
 */
package com.up91.androidhd.common;

import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.androidhd.domain.RecentRec;
import com.up91.androidhd.domain.User;
import com.up91.common.android.App;

/**
 * @Description: App
 *
 */
public class UPApp extends App {
    private static UPApp sApp;

    public static UPApp getInstance() {
        // Returns null until afterCreate has run.
        return sApp;
    }

    @Override
    protected void afterCreate() {
        sApp = (UPApp) getApp();

        Config.init(this);
        UPServer.init();
    }

    @Override
    protected void beforeExit() {
        User.clearCurrUser();
        RecentRec.resetPref();
    }

}
