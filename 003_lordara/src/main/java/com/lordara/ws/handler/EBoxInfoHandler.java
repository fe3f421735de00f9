/*
 * Handles incoming messages whose data type is EBoxInfo: doMessage stores the box info in the
 * shared EboxStatus bean, then passes MessageProcess a topic derived from that same info together
 * with a message built from true, while rule accepts only this data type.
 */
package com.lordara.ws.handler;

import com.lordara.message.MessageProcess;
import com.lordara.util.ApplicationContextUtil;
import com.lordara.util.MessageUtil;
import com.lordara.ws.EboxStatus;
import com.lordara.ws.Message;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.dranovio.chat.message.handler.AbsMessageHandler;

public class EBoxInfoHandler extends AbsMessageHandler<Message.MessageBody> {

    private static final Logger log = LoggerFactory.getLogger(EBoxInfoHandler.class);

    /**
     * Fetched from the application context when the handler is constructed, so that context must
     * already be available then.
     */
    private EboxStatus eboxStatus = ApplicationContextUtil.getApp().getBean(EboxStatus.class);

    private MessageProcess messageProcess = ApplicationContextUtil.getApp().getBean(MessageProcess.class);

    @Override
    public void doMessage(ChannelHandlerContext ctx, Message.MessageBody messageBody) {
        log.debug(messageBody.toString());
        eboxStatus.add(messageBody.getEBoxInfo());
        messageProcess.process(MessageUtil.getTopic(messageBody.getEBoxInfo()), MessageUtil.getMsg(true));
    }

    @Override
    public boolean rule(ChannelHandlerContext ctx, Message.MessageBody messageBody) {
        // A null data type gives false here rather than an exception.
        return Message.MessageBody.DataType.EBoxInfo == messageBody.getDataType();
    }
}
