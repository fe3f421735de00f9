/*
 * Carries the key store type, path and password that match the three arguments of
 * SslUtils.createSslContext; Spring fills the fields through the setters.
 */
package xyz.dranovio.chat.ssl;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from netty.ssl.key-store-type, netty.ssl.key-store and netty.ssl.key-store-password.
 */
@ConfigurationProperties(prefix = "netty.ssl")
public class SslAutoConfigProperties
{
    /**
     * Used when no type is configured.
     */
    private String keyStoreType = "JKS";
    /**
     * Path of the key store file.
     */
    private String keyStore;
    /**
     * createSslContext uses this one password both to open the store and to unlock its key.
     */
    private String keyStorePassword;

    public String getKeyStoreType()
    {
        return keyStoreType;
    }

    public void setKeyStoreType(String keyStoreType)
    {
        this.keyStoreType = keyStoreType;
    }

    public String getKeyStore()
    {
        return keyStore;
    }

    public void setKeyStore(String keyStore)
    {
        this.keyStore = keyStore;
    }

    public String getKeyStorePassword()
    {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword)
    {
        this.keyStorePassword = keyStorePassword;
    }
}
