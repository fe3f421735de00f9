/*
 * Catch-all chain handler whose rule matches every message and whose action only logs that message
 * as unhandled at error level.
 */
package xyz.dranovio.chat.message.handler;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinalHandler extends AbsMessageHandler<Object>
{

    private static final Logger log = LoggerFactory.getLogger(FinalHandler.class);

    @Override
    public void doMessage(ChannelHandlerContext ctx, Object msg)
    {
        log.error("未处理的消息[{}]", msg);
    }

    @Override
    public boolean rule(ChannelHandlerContext ctx, Object msg)
    {

        return true;
    }
}
