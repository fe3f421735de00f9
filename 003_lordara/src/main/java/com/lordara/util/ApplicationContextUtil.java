/*
 * Keeps the Spring context in a static field, so code that Spring does not inject, such as
 * validators and static helpers, can still fetch beans.
 */
package com.lordara.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 手动获取bean的工具类
 */
@Component
public class ApplicationContextUtil implements ApplicationContextAware {
    private static ApplicationContext app;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        app = applicationContext;
    }

    /**
     * Returns null until Spring has called setApplicationContext.
     */
    public static ApplicationContext getApp() {
        return app;
    }
}
