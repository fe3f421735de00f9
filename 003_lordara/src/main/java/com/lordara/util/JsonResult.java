/*
 * Response envelope of a status flag, a message and a data map. The factories set the flag and
 * message, and addData chains entries into the map. data starts empty, so a result without data
 * still carries an empty map.
 */
package com.lordara.util;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 统一返回结果; the control service answers in the same shape, so Jackson maps it both ways.
 */
@Data
public class JsonResult {

    private boolean status;

    private String msg;

    private Map<String, Object> data = new HashMap<>();

    public static JsonResult success() {
        return success("成功");
    }

    public static JsonResult success(String msg) {
        JsonResult jsonResult = new JsonResult();
        jsonResult.setStatus(true);
        jsonResult.setMsg(msg);
        return jsonResult;
    }

    public static JsonResult fail(String msg) {
        JsonResult jsonResult = new JsonResult();
        jsonResult.setStatus(false);
        jsonResult.setMsg(msg);
        return jsonResult;
    }

    /**
     * result(true, a, b) gives a success with a; false gives a failure with b.
     */
    public static JsonResult result(boolean ok, String okMsg, String failMsg) {
        return ok ? success(okMsg) : fail(failMsg);
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public JsonResult addData(String key, Object value) {
        data.put(key, value);
        return this;
    }
}
