/*
 * Converts a loaded Properties object into a string map and reads typed values from it, each
 * getter returning the given default when the key is absent.
 */
package com.galnevel.fea.monitor.config.properties;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 「描述」：属性配置文件帮助类
 *
 */
final class PropertiesHelper {
    private PropertiesHelper() {
        throw new UnsupportedOperationException("static class.");
    }

    static String getStringProperty(Map<String, String> mapProps, String key, String defaultVal) {
        String val = mapProps.get(key);
        // Only a missing key falls back; an empty value comes back as an empty string after
        // trimming.
        if (null == val) {
            return defaultVal;
        }
        return val.trim();
    }

    static int getIntProperty(Map<String, String> mapProps, String key, int defaultVal) {
        String val = mapProps.get(key);
        // Values are not trimmed here, so "8080 " makes Integer.parseInt throw
        // NumberFormatException.
        if (val == null || val.isEmpty()){
            return defaultVal;
        }
        return Integer.parseInt(val);
    }

    static byte getByteProperty(Map<String, String> mapProps, String key, byte defaultVal) {
        String val = mapProps.get(key);
        if (val == null || val.isEmpty()){
            return defaultVal;
        }
        return Byte.parseByte(val);
    }

    static boolean getBooleanProperty(Map<String, String> mapProps, String key, Boolean defaultVal) {
        String val = mapProps.get(key);
        if (val == null || val.isEmpty()){
            return defaultVal;
        }
        // parseBoolean returns true only for "true" in any case, so "yes" or "1" give false, not
        // the default.
        return Boolean.parseBoolean(val);
    }

    static Map<String,String> propsToMap(Properties props) {
        Map<String, String> map = new HashMap<>();
        Set<Map.Entry<Object, Object>> entrySet = props.entrySet();
        for (Map.Entry<Object, Object> entry : entrySet) {
            String key = String.valueOf(entry.getKey());
            // String.valueOf keeps keys and values usable as strings even if the Properties was
            // filled with non-string objects.
            String value = entry.getValue() == null ? null : String.valueOf(entry.getValue());
            map.put(key, value);
        }
        return map;
    }
}
