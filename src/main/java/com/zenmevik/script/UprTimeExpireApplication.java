/*
 * Reads the classpath file influx.txt at startup, where each line holds a JSON array of records,
 * and turns them into InfluxDB points written to the device database. Records lacking a company or
 * model code are dropped, each gets a millisecond time (the current time when its own cannot be
 * parsed), and records older than the cutoff are dropped. getTagsAndFields splits each record into
 * tags and fields, dataMeasure names its measurement, and the points are written in batches.
 */
package com.zenmevik.script;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zenmevik.script.util.DateUtils;
import com.zenmevik.script.util.ObjectUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.influxdb.InfluxDB;
import org.influxdb.dto.BatchPoints;
import org.influxdb.dto.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

@SpringBootApplication
public class UprTimeExpireApplication implements CommandLineRunner {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private InfluxDB influxDB;

    public static void main(String[] args) {
        SpringApplication.run(UprTimeExpireApplication.class, args);
    }

    @Override
    public void run(String... args) throws Exception {
        Resource templateResource = new ClassPathResource("influx.txt");
        List<Point> points;
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(templateResource.getInputStream()))) {
            // Taken once before reading, so every record is judged against the same instant; a
            // record stamped with Instant.now() later is never older than it.
            long currentTimeMillis = System.currentTimeMillis();
            points = bufferedReader.lines()
                    .map(line -> {
                        // Turning off UseBigDecimal makes decimal numbers parse as Double rather
                        // than BigDecimal, so the field values are plain doubles.
                        List<Map<String, Object>> documents = JSON.parseObject(line, new TypeReference<List<Map<String, Object>>>() {
                                }.getType(), ParserConfig.getGlobalInstance(), JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.getMask());
                        // An empty line parses as null and adds no records.
                        return Optional.ofNullable(documents).orElse(Collections.emptyList());
                    })
                    .flatMap(Collection::stream)
                    .filter(document -> ObjectUtils.isNotEmpty(document.get("companyCode")) && ObjectUtils.isNotEmpty(document.get("modelCode")))
                    .peek(document -> {
                        // When DateUtils.parseTimeStamp yields null, the record gets the current
                        // time; the map is changed in place so the later steps can read a Long.
                        Long time = Optional.ofNullable(DateUtils.parseTimeStamp(document.get("time"))).orElse(Instant.now().toEpochMilli());
                        document.put("time", time);
                    })
                    .filter(document -> {
                        // The cast holds because the step above stored a Long under time.
                        long time = (Long) document.get("time");
                        // keep only records at most 89 days old
                        return currentTimeMillis - time <= 7689600000L;
                    })
                    .map(document -> {
                        String companyCode = Objects.toString(document.get("companyCode"));
                        String modelCode = Objects.toString(document.get("modelCode"));
                        // Only these four keys become tags; every other key, including modelCode
                        // and time, is stored as a field.
                        List<Map> tagsAndFields = getTagsAndFields(document, "sn,groupId,ssn,companyCode");
                        long time = (Long) document.get("time");
                        return Point.measurement(dataMeasure(companyCode, modelCode))
                                // Tag values must be strings; a null one becomes empty, which the builder skips.
                                .tag(Maps.transformValues(tagsAndFields.get(0), value -> Objects.toString(value, "")))
                                .fields(tagsAndFields.get(1))
                                .time(time, TimeUnit.MILLISECONDS)
                                .build();
                    })
                    .collect(Collectors.toList());
        }
        // Each batch holds 250 points and the last holds the rest: 600 points give 250, 250 and
        // 100, and no points means no writes.
        List<List<Point>> partitions = Lists.partition(points, 250);
        for (List<Point> partition : partitions) {
            influxDB.write(BatchPoints.database("device")
                    .retentionPolicy("default_policy")
                    .points(partition)
                    .build());
        }
    }

    /**
     * Splits a record by key into a tag map and a field map, returned in that order; a key must
     * equal one comma-separated name exactly to be a tag. With an empty tagsNeed, the tags are
     * empty and the given map itself serves as the fields.
     */
    public List<Map> getTagsAndFields(Map reportMsg, String tagsNeed) {
        if (StringUtils.isEmpty(tagsNeed)) {
            return Arrays.asList(new HashMap(), reportMsg);
        }
        List<String> tagNames = Arrays.asList(tagsNeed.split(","));
        Map tags = new HashMap();
        Map fields = new HashMap();
        reportMsg.forEach(
                (k, v) ->
                {
                    (tagNames.contains(k) ? tags : fields).put(k, v);
                }
        );
        return Arrays.asList(tags, fields);
    }

    public String dataMeasure(String companyCode, String modelCode) {
        // Company C1 and model M2 give C1_M2_report_log.
        return companyCode.concat("_").concat(modelCode).concat("_").concat("report_log");
    }
}
