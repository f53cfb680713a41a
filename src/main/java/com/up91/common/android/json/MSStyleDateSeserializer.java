/*
 * Gson deserializer that turns the server's "/Date(millis±hhmm)/" strings into Date objects. It
 * takes the millisecond count and ignores the offset.
 */
package com.up91.common.android.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析服务器的日期格式 "/Date(1355328000000+0800)/"：毫秒数为UTC时间，时区部分只作说明。
 */
public class MSStyleDateSeserializer implements JsonDeserializer<Date> {

    /**
     * Group 1 is the signed millisecond count. The optional offset group is matched only so that
     * the whole string passes matches().
     */
    private static final Pattern PATTERN = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Matcher matcher = PATTERN.matcher(json.getAsString());
        if (!matcher.matches()) {
            // Any other shape, including a plain number, fails the whole parse.
            throw new JsonParseException("Unparseable date: " + json);
        }
        return new Date(Long.parseLong(matcher.group(1)));
    }
}
