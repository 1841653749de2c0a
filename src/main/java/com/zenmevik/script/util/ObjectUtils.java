/*
 * Extends commons-lang ObjectUtils with value checks.
 */
package com.zenmevik.script.util;

public class ObjectUtils extends org.apache.commons.lang3.ObjectUtils {
    public static boolean isPrimitive(Object obj) {
        try {
            // True for a String or a wrapper whose static TYPE is a primitive class; null ends in
            // the catch and gives false.
            return obj instanceof String || ((Class<?>) obj.getClass().getField("TYPE").get(null)).isPrimitive();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean valueEquals(Object o1, Object o2) {
        // Compares by toString, so 1 and "1" count as equal.
        return o1 == o2 || (o1 != null && o2 != null && o1.toString().equals(o2.toString()));
    }

    public static boolean valueNotEquals(Object o1, Object o2) {
        return !valueEquals(o1, o2);
    }
}
