/*
 * Accepts only strings that Hutool recognises as JSON.
 */
package com.lordara.util.validator;

import cn.hutool.json.JSONUtil;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * 校验是否为 json 格式的字符串
 */
public class JsonValidator  implements ConstraintValidator<JSON, String> {
    @Override
    public boolean isValid(String json, ConstraintValidatorContext context) {
        // null passes, which leaves required-ness to other constraints.
        if (json==null){
            return true;
        }
        return JSONUtil.isJson(json);
    }
}
