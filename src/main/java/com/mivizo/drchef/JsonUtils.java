package com.mivizo.drchef;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Turns the order's master fields into the JSON object that RegOrder posts.
 */
class JsonUtils {

    JSONObject mapToJson(HashMap<String, String> data) {
        return new JSONObject(data);
    }
}
