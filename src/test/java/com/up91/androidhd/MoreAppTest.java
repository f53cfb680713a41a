/*
 * Builds the store-page activity under Robolectric and checks that its web view has JavaScript
 * turned on and that the last URL it was told to load is the store page, with this app's id and
 * source as query parameters.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.view.MoreAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J14: the app store's page for this app in a web view.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppTest {

    @Test
    public void theStorePageForThisAppLoadsWithJavaScript() {
        // setup() drives the activity through create, start and resume, so the URL has already
        // been loaded by the time get() returns.
        MoreAppActivity moreApp = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        WebView web = (WebView) moreApp.findViewById(R.id.moreapp_webview);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("http://www.learnhub.example/appstore/index.html?appid=c1632&source=android_hd",
                shadowOf(web).getLastLoadedUrl());
    }
}
