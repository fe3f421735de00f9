/*
 * Constraint checked by JsonValidator on a parameter or field. message, groups and payload are the
 * members Bean Validation requires, and message is reported unless a use overrides it.
 */
package com.lordara.util.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 必须是 json 格式的字符串
 */
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = JsonValidator.class)
public @interface JSON {

    String message() default "不是json格式";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
