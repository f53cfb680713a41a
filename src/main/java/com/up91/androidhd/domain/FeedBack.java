/*
 * Sends the user's feedback text and contact details in one POST and returns the boolean result
 * that ResultExtractor reads from the reply.
 */
package com.up91.androidhd.domain;

import com.up91.androidhd.common.connect.UPServer;
import com.up91.androidhd.domain.util.ResultExtractor;
import com.up91.common.android.connect.Params;

public class FeedBack {
	public static boolean submit(String content, String contact) {
		Params params = new Params();
		
		params.put("content", content);
		params.put("contact", contact);

		String json = UPServer.getServer().doPost("/%d/feedback/save", params);
		return  ResultExtractor.extractBoolResult(json);
	}

}
