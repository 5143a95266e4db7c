/*
 * Converts objects to JSON, and JSON list text to typed lists, through one Jackson mapper that
 * ignores unknown properties.
 */
package com.yqbsoft.laser.service.tool.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Stand-in for the platform's JSON binder, handing the work to Jackson.
 */
public class JsonUtil {

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static JsonUtil buildNonDefaultBinder() {
        JsonUtil binder = new JsonUtil();
        binder.mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
        return binder;
    }

    public String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** null when the text is blank or not a JSON list */
    public <T> List<T> getJsonToList(String json, Class<T> clazz) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            return null;
        }
    }
}
