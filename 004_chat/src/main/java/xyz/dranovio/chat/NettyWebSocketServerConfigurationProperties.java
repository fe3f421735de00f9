/*
 * Holds the netty.chat settings that Spring binds from configuration: the listening port, the
 * WebSocket path and the largest aggregated HTTP message. A default applies when a key is absent,
 * and equals, hashCode and toString cover all three values.
 */
package xyz.dranovio.chat;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "netty.chat")
public class NettyWebSocketServerConfigurationProperties {

    /**
     * Default listening port used when netty.chat.port is not set.
     */
    private int port = 9902;
    /**
     * Path on which WebSocketServerProtocolHandler accepts the handshake; the root by default.
     */
    private String wsPath = "/";
    /**
     * Largest aggregated HTTP message in bytes that HttpObjectAggregator accepts.
     */
    private int maxContentLength = 4096;

    public NettyWebSocketServerConfigurationProperties() {
    }

    public int getPort() {
        return this.port;
    }

    public String getWsPath() {
        return this.wsPath;
    }

    public int getMaxContentLength() {
        return this.maxContentLength;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setWsPath(final String wsPath) {
        this.wsPath = wsPath;
    }

    public void setMaxContentLength(final int maxContentLength) {
        this.maxContentLength = maxContentLength;
    }

    /**
     * Equal when port, path and limit all match, with a null path matching null.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof NettyWebSocketServerConfigurationProperties)) {
            return false;
        } else {
            NettyWebSocketServerConfigurationProperties other = (NettyWebSocketServerConfigurationProperties)o;
            if (!other.canEqual(this)) {
                return false;
            } else if (this.getPort() != other.getPort()) {
                return false;
            } else {
                Object this$wsPath = this.getWsPath();
                Object other$wsPath = other.getWsPath();
                if (this$wsPath == null) {
                    if (other$wsPath != null) {
                        return false;
                    }
                } else if (!this$wsPath.equals(other$wsPath)) {
                    return false;
                }

                if (this.getMaxContentLength() != other.getMaxContentLength()) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof NettyWebSocketServerConfigurationProperties;
    }

    /**
     * Example with the defaults: 1*59+9902 is 9961, 9961*59 plus 47 (the hash of "/") is 587746,
     * and 587746*59+4096 is 34681110.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getPort();
        Object $wsPath = this.getWsPath();
        result = result * PRIME + ($wsPath == null ? 43 : $wsPath.hashCode());
        result = result * PRIME + this.getMaxContentLength();
        return result;
    }

    public String toString() {
        return "NettyWebSocketServerConfigurationProperties(port=" + this.getPort() + ", wsPath=" + this.getWsPath() + ", maxContentLength=" + this.getMaxContentLength() + ")";
    }
}
