/*
 * Renders an HTML string into a TextView, resolving image tags with a URLImageParser bound to that
 * same view; no tag handler is given, so unknown tags get Html's default handling.
 */
package com.up91.androidhd.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.up91.androidhd.view.widget.URLImageParser;

/**
 * HTML文本解析器(主要负责图片)
 */
@SuppressWarnings("deprecation")
public class HtmlTextHelper {

    public static void setHtmlText(TextView tv, String html, Context context) {
        URLImageParser imageGetter = new URLImageParser(tv, context);
        Spanned htmlSpan = Html.fromHtml(html, imageGetter, null);
        tv.setText(htmlSpan);
    }

}
