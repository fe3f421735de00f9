/*
 * Checks that an Integer id names an existing record. initialize stores the service class taken
 * from the IdExist annotation. isValid fetches that bean from the static Spring context and looks
 * up the id.
 */
package com.lordara.util.validator;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.util.ApplicationContextUtil;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.context.ApplicationContext;

/**
 * 校验 id 是否存在
 */
public class IdExistValidator implements ConstraintValidator<IdExist, Integer> {
    private Class<?> dao;

    @Override
    public boolean isValid(Integer value, ConstraintValidatorContext context) {
        ApplicationContext app = ApplicationContextUtil.getApp();
        // The bean found for that class must implement IService, or this cast throws.
        IService bean = (IService) app.getBean(dao);
        return bean.getById(value)!=null;
    }

    @Override
    public void initialize(IdExist constraintAnnotation) {
        this.dao = constraintAnnotation.dao();
    }
}
