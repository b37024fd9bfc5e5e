/*
 * Turns any object into a new map of property names to values through one shared Jackson
 * ObjectMapper; nested objects come back as nested maps and lists.
 */
package com.telrifen.ms.authentication.basecore.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class BeanConvertUtils {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * 对象转为属性名-值的新Map
     */
    public static Map<String, Object> objectToMap(Object object) {
        return OBJECT_MAPPER.convertValue(object, new TypeReference<Map<String, Object>>() {
        });
    }
}
