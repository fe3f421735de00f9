package com.lordara.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Only in web apps; binds upload.* properties and scans com.lordara so the verify aspect is
 * registered.
 */
@Configuration
@EnableConfigurationProperties({UploadProperties.class})
@ConditionalOnWebApplication
@ComponentScan("com.lordara.*")
public class UploadAutoconfigure {
}
