/*
 * Serializes an object to JSON text with one shared ObjectMapper, which Jackson supports using
 * from many threads; errors surface as JsonProcessingException.
 */
package kd.di.aiqia.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 工具
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 将对象序列化为 JSON 文本
     */
    public static String serializeObject(Object object) throws JsonProcessingException {
        return MAPPER.writeValueAsString(object);
    }
}
