package com.lordara;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordara.config.MqttDataRun;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The whole program on the real MariaDB, Mosquitto and InfluxDB (scripts/services.sh). Every
 * test class extends this one, so they share one context; only the meter simulator, which never
 * returns, is replaced.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public abstract class IntegrationTest {

    protected static final int WS_PORT = freePort();

    @MockBean
    protected MqttDataRun mqttDataRun;

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @DynamicPropertySource
    static void wsPort(DynamicPropertyRegistry registry) {
        registry.add("netty.chat.port", () -> WS_PORT);
    }

    /** Waits up to 10 s for what the program does in the background. */
    protected static void await(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ok.getAsBoolean());
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
