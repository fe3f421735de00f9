/*
 * Handles heartbeat messages: rule accepts only the Heartbeat data type, and doMessage logs the
 * body and adds the heartbeat to the shared EboxStatus bean, the same bean the EBoxInfo handler
 * updates, without sending any follow-up message.
 */
package com.lordara.ws.handler;

import com.lordara.util.ApplicationContextUtil;
import com.lordara.ws.EboxStatus;
import com.lordara.ws.Message;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.dranovio.chat.message.handler.AbsMessageHandler;

public class HeartBeatHandler extends AbsMessageHandler<Message.MessageBody> {

    private static final Logger log = LoggerFactory.getLogger(HeartBeatHandler.class);

    /**
     * Resolved from the application context at construction, so the context must be ready first.
     */
    private EboxStatus eboxStatus = ApplicationContextUtil.getApp().getBean(EboxStatus.class);

    @Override
    public void doMessage(ChannelHandlerContext ctx, Message.MessageBody messageBody) {

        log.debug(messageBody.toString());

        eboxStatus.add(messageBody.getHeartbeat());
    }

    @Override
    public boolean rule(ChannelHandlerContext ctx, Message.MessageBody messageBody) {
        return Message.MessageBody.DataType.Heartbeat == messageBody.getDataType();
    }
}
