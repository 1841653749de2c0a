/*
 * Checks, against a mocked InfluxDB client in a full Spring context, that the application writes
 * one batch to database device under policy default_policy, with one line per record named from
 * company and model codes. It also checks that splitting a report with no tag names puts every
 * entry into fields.
 */
package com.zenmevik.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.influxdb.InfluxDB;
import org.influxdb.dto.BatchPoints;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;

@SpringBootTest
class UprTimeExpireApplicationTest {
    /**
     * Taken when the test class loads, so any time the application stamps later cannot be earlier
     * than this.
     */
    private static final long START = System.currentTimeMillis();

    @MockBean
    private InfluxDB influxDB;

    @Autowired
    private UprTimeExpireApplication application;

    @Test
    void importWritesRecentRecordsWithCompanyAndModel() {
        ArgumentCaptor<BatchPoints> captor = ArgumentCaptor.forClass(BatchPoints.class);
        // Passes only if write was called exactly once on the mock; the captor keeps the batch
        // passed in.
        verify(influxDB).write(captor.capture());
        BatchPoints batch = captor.getValue();
        assertEquals("device", batch.getDatabase());
        assertEquals("default_policy", batch.getRetentionPolicy());
        String[] lines = batch.lineProtocol().split("\n");
        assertEquals(3, lines.length);
        // The time field 4102444800000 (ms) and the point time 4102444800000000000 (ns) are the
        // same instant, since nanoseconds are milliseconds times one million.
        assertEquals("c1_m1_report_log,companyCode=c1,groupId=g1,sn=s1,ssn=x1 modelCode=\"m1\",temp=1.5,time=4102444800000i 4102444800000000000", lines[0]);
        for (int i = 1; i < 3; i++) {
            Matcher matcher = Pattern.compile("c2_m2_report_log,companyCode=c2,groupId=7,sn=s" + (i + 3) + " modelCode=\"m2\",time=(\\d+)i (\\d+)000000").matcher(lines[i]);
            assertTrue(matcher.matches(), lines[i]);
            assertEquals(matcher.group(1), matcher.group(2));
            long time = Long.parseLong(matcher.group(1));
            assertTrue(time >= START && time <= System.currentTimeMillis());
        }
    }

    @Test
    void noTagNamesMakesEveryEntryAField() {
        Map<String, Object> report = Map.of("sn", "s1");
        assertEquals(Map.of(), application.getTagsAndFields(report, "").get(0));
        assertSame(report, application.getTagsAndFields(report, "").get(1));
    }
}
