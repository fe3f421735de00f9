/*
 * Drives the program's WebSocket server with the JDK-based Client, which joins frames into
 * protobuf MessageBody values and queues them. Client.await reads that queue until an EBoxInfoList
 * shows a device id in the wanted online state, or the time runs out. Tests send EBoxInfo and
 * Heartbeat bodies and check both that list and the e-box alarm row in project 1, whose code is
 * <device id>/ebox/ebox and whose node is e_box. Each test uses its own device id, ws-601 to
 * ws-603, so a state left by another test cannot satisfy a wait.
 */
package com.lordara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.lordara.util.MessageUtil;
import com.lordara.ws.Message;
import com.lordara.ws.Message.MessageBody.DataType;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * A JDK WebSocket client sends binary protobuf frames to the program's server and reads the
 * EBoxInfoList it broadcasts every 5 s.
 */
class WsEBoxTest extends IntegrationTest {

    /** With the e-box topic processed: an open e-box alarm is closed when its EBoxInfo arrives. */
    @Test
    void eBoxInfoAppearsInTheNextBroadcastListAndRecoversItsAlarm() throws Exception {
        String sql = "SELECT status FROM alarm WHERE project_id = 1 AND code = 'ws-602/ebox/ebox' AND node = 'e_box'";
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // The alarm is opened through the program's publish route, on the topic MessageUtil
        // derives from the EBoxInfo, with the form value ALARM_STR.
        form.add("topic", MessageUtil.getTopic(info("ws-602", true).getEBoxInfo()));
        form.add("val", MessageUtil.ALARM_STR);
        rest.postForEntity("/mqtt/publish", form, String.class);
        await(() -> jdbc.queryForList(sql, String.class).equals(List.of("ALARMING")));
        Client client = new Client();
        client.send(info("ws-602", true));
        // Waits up to 15 s, about three broadcasts, for ws-602 to show online; the project name
        // comes back as it was sent.
        assertEquals("lordara_start", client.await("ws-602", true, 15).getProjectName());
        await(() -> jdbc.queryForList(sql, String.class).equals(List.of("AUTO_RECOVERY")));
    }

    @Test
    void heartbeatTurnsAKnownEBoxOnline() throws Exception {
        Client client = new Client();
        // The device is first made known as offline; the heartbeat alone must then turn it online
        // in a later list.
        client.send(info("ws-601", false));
        client.await("ws-601", false, 15);
        client.send(Message.MessageBody.newBuilder().setDataType(DataType.Heartbeat)
                .setHeartbeat(Message.Heartbeat.newBuilder().setDeviceId("ws-601")).build());
        client.await("ws-601", true, 15);
    }

    @Test
    void silentEBoxTurnsOfflineForEveryClientAndOpensItsAlarm() throws Exception {
        new Client().send(info("ws-603", true));
        // A second client that sent nothing must see ws-603 go offline within 50 s, so the state
        // reaches clients other than the sender.
        new Client().await("ws-603", false, 50);
        await(() -> jdbc.queryForList("SELECT status FROM alarm WHERE project_id = 1 AND code = 'ws-603/ebox/ebox'"
                + " AND node = 'e_box'", String.class).equals(List.of("ALARMING")));
    }

    private static Message.MessageBody info(String id, boolean online) {
        return Message.MessageBody.newBuilder().setDataType(DataType.EBoxInfo).setEBoxInfo(Message.EBoxInfo
                .newBuilder().setDeviceId(id).setProjectName("lordara_start").setOnline(online)).build();
    }

    /** A client on the program's WebSocket server that queues every binary message it receives. */
    private static class Client implements WebSocket.Listener {
        /**
         * Holds whole messages in arrival order. await takes them off the queue, so a list it
         * skips is gone for later calls.
         */
        private final BlockingQueue<Message.MessageBody> received = new LinkedBlockingQueue<>();
        /**
         * Collects the fragments of one binary message until the frame marked last.
         */
        private final ByteArrayOutputStream part = new ByteArrayOutputStream();
        private final WebSocket ws;

        Client() throws Exception {
            ws = HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create("ws://localhost:" + WS_PORT + "/"), this).get(10, TimeUnit.SECONDS);
        }

        void send(Message.MessageBody body) throws Exception {
            ws.sendBinary(ByteBuffer.wrap(body.toByteArray()), true).get(10, TimeUnit.SECONDS);
        }

        /** Waits for a broadcast list that shows the e-box in the given state. */
        Message.EBoxInfo await(String id, boolean online, int seconds) throws Exception {
            // Polls for at most 1 s at a time, so the deadline is checked at least once a second;
            // bodies that are not lists are dropped.
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                Message.MessageBody body = received.poll(1, TimeUnit.SECONDS);
                if (body != null && body.getDataType() == DataType.EBoxInfoList) {
                    for (Message.EBoxInfo info : body.getEBoxInfoList().getEBoxInfosList()) {
                        if (info.getDeviceId().equals(id) && info.getOnline() == online) {
                            return info;
                        }
                    }
                }
            }
            // fail always throws an AssertionError; its generic return type lets it stand as the
            // return value.
            return fail(id + " not seen with online=" + online);
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            // The bytes are copied out of data, so returning null, which lets the JDK reuse the
            // buffer, loses nothing.
            part.writeBytes(bytes);
            if (last) {
                try {
                    received.add(Message.MessageBody.parseFrom(part.toByteArray()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // Resets only after parsing, so the next message starts from an empty buffer.
                part.reset();
            }
            // The JDK client delivers another message only after request(1); without it, onBinary
            // would not be called again.
            webSocket.request(1);
            return null;
        }
    }
}
