/*
 * Builds a singly linked chain of message handlers in insertion order and feeds each message to
 * the first one. Each add links the new handler as the previous handler's next. Call finish after
 * the last add so the catch-all handler ends the chain.
 */
package xyz.dranovio.chat.message.pipeline;

import com.google.protobuf.GeneratedMessageV3;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.dranovio.chat.message.handler.AbsMessageHandler;
import xyz.dranovio.chat.message.handler.FinalHandler;

public class ProcessingChain
{
    private static final Logger log = LoggerFactory.getLogger(ProcessingChain.class);

    private List<AbsMessageHandler> handlers = new ArrayList<>();

    public void add(AbsMessageHandler handler)
    {
        int size = handlers.size();
        // The first handler has no predecessor to link.
        if (size != 0)
        {
            AbsMessageHandler last =  handlers.get(size - 1);
            last.setNext(handler);
        }
        handlers.add(handler);
    }

    public void handle(ChannelHandlerContext ctx, GeneratedMessageV3 msg)
    {
        // An empty chain only logs a warning, and the message is dropped.
        if (handlers.size() != 0)
        {
            handlers.get(0).execute(ctx, msg);
        }
        else
        {
            log.warn("空的处理器链被调用");
        }
    }

//    处理器链的尾巴
    public void finish()
    {
        add(new FinalHandler());
    }

}
