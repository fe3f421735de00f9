/*
 * Supplies the beans that 004_chat's WebSocket server works with. Each frame's bytes are parsed by
 * the ProtobufDecoder as a StringValue. The processChainStarter handler then passes each value to
 * ProcessingChain.handle, whose single handler writes the reply back on the same channel.
 */
package xyz.dranovio.chat.example;

import com.google.protobuf.StringValue;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.protobuf.ProtobufDecoder;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;

import xyz.dranovio.chat.message.handler.AbsMessageHandler;
import xyz.dranovio.chat.message.pipeline.ProcessingChain;
import xyz.dranovio.chat.ssl.EnableSsl;

/**
 * Serves 004_chat's WebSocket over TLS (wss) from the key store in netty.ssl.*. Each binary frame
 * holds a protobuf StringValue, which the chain answers with "echo: " and the same text.
 */
@SpringBootApplication
@EnableSsl
public class ChatExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ChatExampleApplication.class, args);
    }

    @Bean
    public ProtobufDecoder protobufDecoder() {
        return new ProtobufDecoder(StringValue.getDefaultInstance());
    }

    @Bean
    public ProcessingChain processingChain() {
        ProcessingChain processingChain = new ProcessingChain();
        processingChain.add(new AbsMessageHandler<StringValue>() {
            @Override
            public boolean rule(ChannelHandlerContext ctx, StringValue msg) {
                // Accepting everything makes this the last handler any message reaches; a handler
                // added after it would never run.
                return true;
            }

            @Override
            public void doMessage(ChannelHandlerContext ctx, StringValue msg) {
                ctx.writeAndFlush(StringValue.of("echo: " + msg.getValue()));
            }
        });
        return processingChain;
    }

    @Bean("processChainStarter")
    @Scope("prototype")
    public ChannelInboundHandler processChainStarter(ProcessingChain processingChain) {
        return new SimpleChannelInboundHandler<StringValue>() {
            @Override
            protected void channelRead0(ChannelHandlerContext ctx, StringValue msg) {
                processingChain.handle(ctx, msg);
            }
        };
    }
}
