/*
 * Entry point that boots Spring Boot and registers each MyBatis mapper interface in
 * com.lordara.mapper as a bean.
 */
package com.lordara;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("com.lordara.mapper")
public class LordaraApplication {

    public static void main(String[] args) {
        SpringApplication.run(LordaraApplication.class, args);
    }
}
