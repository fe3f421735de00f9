/*
 * Spring configuration that is active only in a web application and builds the WebSocket server
 * bean together with the pipeline for each connection. The server factory takes the port from the
 * bound properties and a ChannelInitializer from the context, which is the prototype defined here
 * unless another bean exists. For each accepted channel, initChannel stacks optional TLS, HTTP
 * decoding and aggregation, and the WebSocket handshake. It then adds binary frame to buffer
 * conversion, Protobuf decode and encode, and last the bean named processChainStarter.
 */
package xyz.dranovio.chat;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.stream.ChunkedWriteHandler;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;

import xyz.dranovio.chat.codec.BinaryWebSocketFrameToByteBuf;
import xyz.dranovio.chat.codec.ByteBufToBinaryWebSocketFrame;

@Configuration
@EnableConfigurationProperties(NettyWebSocketServerConfigurationProperties.class)
@ConditionalOnWebApplication
public class NettyWebSocketServerAutoConfigure implements ApplicationContextAware, EnvironmentAware {


    private static final Logger log = LoggerFactory.getLogger(NettyWebSocketServerAutoConfigure.class);

    /**
     * Set through setApplicationContext before the bean methods run. It is used when the beans are
     * created and again inside initChannel for every new connection.
     */
    private ApplicationContext applicationContext;
    private Environment environment;

    /**
     * Bound from the netty.chat prefix. Its port is read once when the server is created, while
     * its content limit and path are read for every new channel.
     */
    @Resource
    private NettyWebSocketServerConfigurationProperties properties;


    @Bean
    @ConditionalOnMissingBean(NettyWebSocketServer.class)
    public NettyWebSocketServer nettyWebSocketServer(){

        NettyWebSocketServer wss = new NettyWebSocketServer();
        wss.setPort(properties.getPort());
        // Looked up by type, so this fails when more than one ChannelInitializer bean is
        // registered.
        wss.setChannelInitializer(applicationContext.getBean(ChannelInitializer.class));
        return wss;
    }


    @Bean
    @Scope("prototype")
    @ConditionalOnMissingBean(ChannelInitializer.class)
    public ChannelInitializer<Channel> channelInitializer() throws Exception {
        return new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                ChannelPipeline pipeline = ch.pipeline();
                try {
                    // Looked up on each new connection; when no SslHandler bean exists, the
                    // exception is caught and the channel runs without TLS.
                    SslHandler sslHandler = applicationContext.getBean(SslHandler.class);
                    pipeline.addLast(sslHandler);
                }catch (BeansException e){
                    log.warn("sslHandler not found , ssl will disable");
                }

                pipeline.addLast(new HttpServerCodec());
                // Merges the parts of an HTTP message into one full request, which the handshake
                // needs; maxContentLength, 4096 bytes by default, caps its size.
                pipeline.addLast(new HttpObjectAggregator(properties.getMaxContentLength()));
                pipeline.addLast(new ChunkedWriteHandler());
                // Completes the handshake on wsPath, and from then on the handlers after it
                // receive WebSocket frames instead of HTTP messages.
                pipeline.addLast(new WebSocketServerProtocolHandler(properties.getWsPath()));

                // Inbound binary frames become raw buffers for the Protobuf decoder. Outbound
                // messages pass handlers from the tail backwards, so ByteBufToBinaryWebSocketFrame
                // wraps the encoder's buffers back into frames.
                pipeline.addLast(new BinaryWebSocketFrameToByteBuf());
                pipeline.addLast(new ByteBufToBinaryWebSocketFrame());
                // Taken from the context because a Protobuf decoder needs a message prototype,
                // which this class does not supply.
                pipeline.addLast(applicationContext.getBean(ProtobufDecoder.class));
                pipeline.addLast(new ProtobufEncoder());
                // Last inbound handler, found by name; it gets decoded Protobuf messages, and what
                // it writes goes out through the encoder and the frame wrapper.
                pipeline.addLast(applicationContext.getBean("processChainStarter", ChannelInboundHandler.class));

            }
        };
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
