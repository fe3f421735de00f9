/*
 * Spring configuration that binds SslAutoConfigProperties and exposes a server-side Netty
 * SslHandler bean built from the configured key store.
 */
package xyz.dranovio.chat.ssl;

import io.netty.handler.ssl.SslHandler;

import javax.annotation.Resource;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;

@EnableConfigurationProperties(SslAutoConfigProperties.class)
public class SslAutoConfig
{
    private static final Logger log = LoggerFactory.getLogger(SslAutoConfig.class);

    @Resource
    private SslAutoConfigProperties sslAutoConfigProperties;

    @Bean
    @Scope("prototype")
    public SslHandler sslHandler() throws Exception
    {

        String type = sslAutoConfigProperties.getKeyStoreType();
        String path = sslAutoConfigProperties.getKeyStore();
        String psw = sslAutoConfigProperties.getKeyStorePassword();

        // Any failure loading the key store propagates out of the bean method.
        SSLContext sslContext = SslUtils.createSslContext(type, path, psw);
        SSLEngine sslEngine = sslContext.createSSLEngine();

        // Server mode, with client certificates not required.
        sslEngine.setNeedClientAuth(false);
        sslEngine.setUseClientMode(false);

        return new SslHandler(sslEngine);
    }

}
