/*
 * Runs a Netty TCP server that accepts connections on one port and hands each accepted channel to
 * a supplied ChannelInitializer. The bean factory fills in port and initializer, then Spring calls
 * run after construction and destroy at shutdown. destroy also runs from the bind listener when
 * the bind fails. The boss group accepts connections and the worker group serves the accepted
 * channels. Both are created with the object and handed to the bootstrap in run. The setters only
 * take effect before run, since run reads every field once.
 */
package xyz.dranovio.chat;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;

@ConditionalOnMissingBean(NettyWebSocketServer.class)
public class NettyWebSocketServer {
    private static final Logger log = LoggerFactory.getLogger(NettyWebSocketServer.class);

    /**
     * Parent group that accepts incoming connections; run gives it to the bootstrap, and destroy
     * shuts it down.
     */
    private NioEventLoopGroup boss = new NioEventLoopGroup();
    /**
     * Child group that does the I/O of each accepted channel; destroy shuts it down before the
     * boss group.
     */
    private NioEventLoopGroup worker = new NioEventLoopGroup();
    private ServerBootstrap serverBootstrap = new ServerBootstrap();
    /**
     * Stays 0 unless set; binding port 0 makes the system pick a free port.
     */
    private int port;
    /**
     * run installs this as the child handler, so it runs once for each accepted connection, and it
     * must be set before run.
     */
    private ChannelInitializer channelInitializer;

    /**
     * Called after the bean factory method has set port and initializer. It waits for the bind, so
     * a port that cannot be bound stops the start with its cause.
     */
    @PostConstruct
    public void run(){
        // The first group accepts and the second serves the accepted channels; both must be in
        // place before bind.
        serverBootstrap.group(boss, worker);
        // SO_BACKLOG 128 limits how many connections may wait to be accepted. SO_KEEPALIVE is a
        // child option, so it applies to each accepted socket rather than the listening one.
        serverBootstrap.channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_BACKLOG, 128)
                .childOption(ChannelOption.SO_KEEPALIVE, true)
                .childHandler(channelInitializer);
        // A failed bind is logged with its cause, its threads are shut down, and
        // syncUninterruptibly rethrows the cause. With port 0 the log prints 0, not the port
        // actually chosen.
        serverBootstrap.bind(port).addListener(f -> {
           if(f.isSuccess()){
               log.info("webSocket server started on port {}", port);
           }else {
               log.error("webSocket server start failed", f.cause());
               destroy();
           }
        }).syncUninterruptibly();
    }

    /**
     * The container calls this at shutdown. shutdownGracefully returns a future without waiting,
     * so the threads may still be stopping when this method returns.
     */
    @PreDestroy
    public void destroy(){
        worker.shutdownGracefully();
        boss.shutdownGracefully();
    }




    public NettyWebSocketServer() {
    }

    public NioEventLoopGroup getBoss() {
        return this.boss;
    }

    public NioEventLoopGroup getWorker() {
        return this.worker;
    }

    public ServerBootstrap getServerBootstrap() {
        return this.serverBootstrap;
    }

    public int getPort() {
        return this.port;
    }

    public ChannelInitializer getChannelInitializer() {
        return this.channelInitializer;
    }

    public void setBoss(final NioEventLoopGroup boss) {
        this.boss = boss;
    }

    public void setWorker(final NioEventLoopGroup worker) {
        this.worker = worker;
    }

    public void setServerBootstrap(final ServerBootstrap serverBootstrap) {
        this.serverBootstrap = serverBootstrap;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setChannelInitializer(final ChannelInitializer channelInitializer) {
        this.channelInitializer = channelInitializer;
    }

    /**
     * Two servers are equal only when all five fields match, with null matching null. canEqual
     * lets a subclass refuse equality with the base type.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof NettyWebSocketServer)) {
            return false;
        } else {
            NettyWebSocketServer other = (NettyWebSocketServer)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$boss = this.getBoss();
                Object other$boss = other.getBoss();
                if (this$boss == null) {
                    if (other$boss != null) {
                        return false;
                    }
                } else if (!this$boss.equals(other$boss)) {
                    return false;
                }

                Object this$worker = this.getWorker();
                Object other$worker = other.getWorker();
                if (this$worker == null) {
                    if (other$worker != null) {
                        return false;
                    }
                } else if (!this$worker.equals(other$worker)) {
                    return false;
                }

                Object this$serverBootstrap = this.getServerBootstrap();
                Object other$serverBootstrap = other.getServerBootstrap();
                if (this$serverBootstrap == null) {
                    if (other$serverBootstrap != null) {
                        return false;
                    }
                } else if (!this$serverBootstrap.equals(other$serverBootstrap)) {
                    return false;
                }

                if (this.getPort() != other.getPort()) {
                    return false;
                } else {
                    Object this$channelInitializer = this.getChannelInitializer();
                    Object other$channelInitializer = other.getChannelInitializer();
                    if (this$channelInitializer == null) {
                        if (other$channelInitializer != null) {
                            return false;
                        }
                    } else if (!this$channelInitializer.equals(other$channelInitializer)) {
                        return false;
                    }

                    return true;
                }
            }
        }
    }

    /**
     * A subclass that overrides this to test for its own type keeps equals symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof NettyWebSocketServer;
    }

    /**
     * Folds the same five fields as equals with multiplier 59, using 43 for a null field, so equal
     * servers share a hash. For example, with every reference null and port 0 it gives 102, 6061,
     * 357642, 21100878 and then 1244951845.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $boss = this.getBoss();
        result = result * PRIME + ($boss == null ? 43 : $boss.hashCode());
        Object $worker = this.getWorker();
        result = result * PRIME + ($worker == null ? 43 : $worker.hashCode());
        Object $serverBootstrap = this.getServerBootstrap();
        result = result * PRIME + ($serverBootstrap == null ? 43 : $serverBootstrap.hashCode());
        result = result * PRIME + this.getPort();
        Object $channelInitializer = this.getChannelInitializer();
        result = result * PRIME + ($channelInitializer == null ? 43 : $channelInitializer.hashCode());
        return result;
    }

    /**
     * Shows each field through its own toString, with the port as a plain number.
     */
    public String toString() {
        return "NettyWebSocketServer(boss=" + this.getBoss() + ", worker=" + this.getWorker() + ", serverBootstrap=" + this.getServerBootstrap() + ", port=" + this.getPort() + ", channelInitializer=" + this.getChannelInitializer() + ")";
    }
}
