/*
 * Checks that parseTimeStamp turns numbers, digit strings and full date-time strings into epoch
 * milliseconds and gives null otherwise, and how ObjectUtils classifies and compares values.
 */
package com.zenmevik.script.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

class UtilsTest {
    @Test
    void parseTimeStampTakesNumbersDigitsAndDefaultDates() throws Exception {
        assertEquals(5L, DateUtils.parseTimeStamp(5));
        assertEquals(1700000000000L, DateUtils.parseTimeStamp("1700000000000"));
        // The expected value is also parsed in the default time zone, so the check holds wherever
        // it runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 00:00:00").getTime(),
                DateUtils.parseTimeStamp("2020-01-01 00:00:00"));
        // Not all digits and lacking the time part, so neither branch can parse it.
        assertNull(DateUtils.parseTimeStamp("2020-01-01"));
        assertNull(DateUtils.parseTimeStamp(null));
        assertNull(DateUtils.parseTimeStamp(new Object()));
    }

    @Test
    void isPrimitiveAndValueEquals() {
        assertTrue(ObjectUtils.isPrimitive(1L));
        assertTrue(ObjectUtils.isPrimitive("a"));
        assertFalse(ObjectUtils.isPrimitive(new Object()));
        assertFalse(ObjectUtils.isPrimitive(null));
        // Values of different types count as equal here, while null matches only null.
        assertTrue(ObjectUtils.valueEquals(1, "1"));
        assertTrue(ObjectUtils.valueEquals(null, null));
        assertTrue(ObjectUtils.valueNotEquals(null, "null"));
        assertTrue(ObjectUtils.valueNotEquals("1", null));
    }
}
