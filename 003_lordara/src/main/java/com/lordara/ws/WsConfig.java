/*
 * Wires the Netty side. A decoder parses incoming bytes into Message.MessageBody. A handler, one
 * per pipeline, adds each channel to the broadcast group and passes each decoded message to the
 * processing chain. The chain holds the heartbeat and e-box info handlers.
 */
package com.lordara.ws;

import com.lordara.ws.handler.EBoxInfoHandler;
import com.lordara.ws.handler.HeartBeatHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.protobuf.ProtobufDecoder;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import xyz.dranovio.chat.message.pipeline.ProcessingChain;

@Configuration
public class WsConfig {

    @Resource
    private ClientsManager clientsManager;

    @Bean
    public ProtobufDecoder protobufDecoder() {
        return new ProtobufDecoder(Message.MessageBody.getDefaultInstance());
    }
    @Bean("processChainStarter")
    @Scope("prototype")
    public ChannelInboundHandler inboundHandler(ProcessingChain processingChain) {
        return new SimpleChannelInboundHandler<Message.MessageBody>() {
            @Override
            protected void channelRead0(ChannelHandlerContext channelHandlerContext, Message.MessageBody msg) throws Exception {
                processingChain.handle(channelHandlerContext, msg);
            }

            @Override
            public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
                // Registration puts the channel into the group that ChannelMsgWriteTimer
                // broadcasts to.
                clientsManager.add(ctx.channel());
            }

        };
    }

    @Bean
    public ProcessingChain processingChain(){
        // Handlers are added heartbeat first and then e-box info. finish() is called after the
        // last add and before the singleton chain is returned.
        ProcessingChain processingChain = new ProcessingChain();
        processingChain.add(new HeartBeatHandler());
        processingChain.add(new EBoxInfoHandler());
        processingChain.finish();
        return processingChain;
    }
}
