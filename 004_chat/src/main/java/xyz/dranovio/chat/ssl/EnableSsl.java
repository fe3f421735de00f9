/*
 * Annotation for configuration classes that imports SslAutoConfig, registering its SslHandler bean
 * in the Spring context.
 */
package xyz.dranovio.chat.ssl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Import(SslAutoConfig.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableSsl
{
}
