package xyz.dranovio.chat.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

import java.util.List;

public class ByteBufToBinaryWebSocketFrame extends MessageToMessageEncoder<ByteBuf> {

    @Override
    protected void encode(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf, List<Object> list) throws Exception {
        // retain offsets the release of the ByteBuf after encode; the frame now owns the content.
        list.add(new BinaryWebSocketFrame(byteBuf.retain()));
    }
}
