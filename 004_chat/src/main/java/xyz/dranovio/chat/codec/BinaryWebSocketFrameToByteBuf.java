/*
 * Unwraps each inbound binary WebSocket frame into its payload buffer so the next decoder sees
 * plain bytes; messages of other types pass through unchanged.
 */
package xyz.dranovio.chat.codec;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

import java.util.List;

public class BinaryWebSocketFrameToByteBuf extends MessageToMessageDecoder<BinaryWebSocketFrame> {

    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, BinaryWebSocketFrame binaryWebSocketFrame, List<Object> list) throws Exception {
        // retain is needed because MessageToMessageDecoder releases the frame after decode, which
        // would otherwise also free the shared content buffer.
        list.add(binaryWebSocketFrame.content().retain());
    }
}
