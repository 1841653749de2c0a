package com.zenmevik.script.util;

import com.alibaba.fastjson.JSON;
import org.apache.commons.lang3.StringUtils;

public class DateUtils extends org.apache.commons.lang3.time.DateUtils {
    public static Long parseTimeStamp(Object obj) {
        // A number is taken as epoch milliseconds; a string may also be in fastjson's default date
        // format. Anything else gives null.
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (!(obj instanceof String)) {
            return null;
        }
        String text = (String) obj;
        try {
            // Only unsigned digit strings count as numbers; too many digits overflow Long.valueOf,
            // and that lands in the catch.
            return StringUtils.isNumeric(text) ? Long.valueOf(text) : parseDate(text, JSON.DEFFAULT_DATE_FORMAT).getTime();
        } catch (Exception e) {
            // Any parse failure gives null.
            return null;
        }
    }
}
