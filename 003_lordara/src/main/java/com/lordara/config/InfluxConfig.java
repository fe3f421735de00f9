/*
 * Opens one InfluxDB client per project database after startup and registers each one as a
 * singleton bean named after its database. Spring calls postProcessBeanFactory during context
 * refresh, before any ApplicationRunner runs, so run can use the stored bean factory. run reads
 * the database list and the shared connection settings, then builds a client for each name.
 */
package com.lordara.config;

import com.lordara.service.ProjectService;
import com.lordara.util.ApplicationContextUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 创建influx
 */
@Order(1)
@Component
public class InfluxConfig implements BeanFactoryPostProcessor, ApplicationRunner {

    /**
     * Set during context refresh and read only by run.
     */
    private ConfigurableListableBeanFactory beanFactory;

    /**
     * timeout is applied as the OkHttp read timeout in timeUnit, so 30 with SECONDS allows thirty
     * seconds per read.
     */
    public InfluxDB influxdb(String db, String url, String username, String password, Integer timeout, TimeUnit timeUnit) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .readTimeout(timeout, timeUnit);
        InfluxDB influxDB = InfluxDBFactory.connect(url, username, password, client);
        influxDB.setDatabase(db);
        return influxDB;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        ProjectService projectService = ApplicationContextUtil.getApp().getBean(ProjectService.class);
        InfluxProperties properties = ApplicationContextUtil.getApp().getBean(InfluxProperties.class);
        // Bean names are the database names, so two equal names make registerSingleton throw.
        projectService.allDb().forEach(db -> beanFactory.registerSingleton(db, influxdb(db, properties.getUrl(), properties.getUsername(), properties.getPassword(), properties.getTimeout(), TimeUnit.SECONDS)));
    }
}
