package com.lordara;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

@SpringBootApplication
@MapperScan("com.lordara.mapper")
@EnableCaching
public class LordaraApplication {

    public static void main(String[] args) {
        SpringApplication.run(LordaraApplication.class, args);
    }
}
