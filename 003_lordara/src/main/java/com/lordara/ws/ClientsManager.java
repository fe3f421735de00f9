/*
 * Holds registered client channels in one Netty ChannelGroup, so one call can broadcast a message
 * to all of them.
 */
package com.lordara.ws;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

import org.springframework.stereotype.Component;

@Component
public class ClientsManager {
    /**
     * DefaultChannelGroup removes a channel automatically when it closes.
     */
    private ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    public boolean add(Channel channel) {
        // Returns false if the channel is already in the group.
        return channels.add(channel);
    }

    public void writeAndFlush(Object o) {
        channels.writeAndFlush(o);
    }
}
