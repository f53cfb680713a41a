/*
 * Holds MIME type, encoding and font size for HTML content.
 */
package com.up91.androidhd.view.quiz;

public class WebViewConst {
	static final String MimeType = "text/html";
	static final String Encoding = "utf-8";
	static final int WEB_FONT_SIZE = 24;
}
