/*
 * Constraint checked by IdExistValidator on a parameter or field. message, groups and payload are
 * the members Bean Validation requires of a constraint. dao has no default, so every use must name
 * one.
 */
package com.lordara.util.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * id 必须存在; dao is the IService whose getById finds it
 */
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IdExistValidator.class)
public @interface IdExist {

    String message() default "id不存在";

    Class<?> dao();

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
