package xyz.dranovio.chat.message.handler;

import io.netty.channel.ChannelHandlerContext;

/**
 * One link of the ProcessingChain: a message that rule accepts is handled here, any other goes on
 * to the next handler.
 */
public abstract class AbsMessageHandler<T>
{
    private AbsMessageHandler next;

    public void setNext(AbsMessageHandler next)
    {
        this.next = next;
    }

    public void execute(ChannelHandlerContext ctx, T msg)
    {
        if (rule(ctx, msg))
        {
            doMessage(ctx, msg);
        }
        else if (next != null)
        {
            next.execute(ctx, msg);
        }
    }

    public abstract boolean rule(ChannelHandlerContext ctx, T msg);

    public abstract void doMessage(ChannelHandlerContext ctx, T msg);
}
