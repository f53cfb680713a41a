package com.up91.common.android.connect;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 参数实体
 * 
 * 该实体实现了get，post参数格式化，表单化
 */
public class Params extends ArrayList<Pair<String, ?>> {
	
    private static final long serialVersionUID = -5300300632230989213L;

    /**
     * An empty key or a null value is dropped without error. Duplicate keys are kept in insertion
     * order. Returns this so calls can be chained.
     */
    public <T> Params put(String key, T value) {
        if (!TextUtils.isEmpty(key) && null != value){
            add(new Pair<String, T>(key, value));
        }

        return this;
    }
    
    public String appendToUrl(String oriUrl) {
        // The "?" is always added. For example "/list" with a=1 and b=2 gives "/list?a=1&b=2", and
        // with no params it gives "/list?". Values are URL-encoded as UTF-8: "a b" is sent as "a%20b".
        return oriUrl + "?" + this;
    }

    @Override
    public String toString() {
        // substring(1) removes the leading "&" that the joiner puts before every pair.
        return isEmpty() ? "" :
        		makeStringByJoiner().substring(1);
    }

    private StringBuilder makeStringByJoiner() {
    	StringBuilder sb = new StringBuilder();
        Iterator<Pair<String, ?>> it = iterator();
        while (it.hasNext()) {
        	Pair<String, ?> pair = it.next();
            sb.append("&").append(pair.first).append("=").append(Uri.encode(String.valueOf(pair.second)));
        }
        return sb;
    }
}
