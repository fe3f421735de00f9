/*
 * Starts the example application over TLS with settings made before the context starts, then talks
 * to it as a wss client. tls() builds a PKCS12 key store with keytool and picks a free port, and
 * both tests reuse the stored path and port. The first test trusts the store's own certificate and
 * expects its message echoed. The second expects another application on the same port to fail to
 * start while the test context holds that port.
 */
package xyz.dranovio.chat.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.protobuf.StringValue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * A wss client completes the TLS handshake with a key store made here by keytool and gets
 * its StringValue echoed.
 */
@SpringBootTest
class WsTlsTest {

    private static Path store;
    private static int port;

    /**
     * Spring calls this before it creates the context, so the key store and the port already exist
     * when the server starts.
     */
    @DynamicPropertySource
    static void tls(DynamicPropertyRegistry registry) throws Exception {
        store = Files.createTempDirectory("wss").resolve("test.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "secret",
                "-alias", "chat", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost")
                .inheritIO().start();
        // A non-zero exit means there is no store, so the test stops here instead of at a failed
        // server start.
        assertEquals(0, keytool.waitFor());
        // Port 0 asks the OS for a free port, which is released again so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        registry.add("netty.chat.port", () -> port);
        registry.add("netty.ssl.key-store", store::toString);
        registry.add("netty.ssl.key-store-password", () -> "secret");
    }

    @Test
    void wssClientGetsItsMessageHandled() throws Exception {
        // The store holds the server's self-signed certificate, so trusting it is enough for the
        // handshake. The client passes null key managers because it presents no certificate.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            trusted.load(in, "secret".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);

        CompletableFuture<StringValue> reply = new CompletableFuture<>();
        WebSocket ws = HttpClient.newBuilder().sslContext(sslContext).build().newWebSocketBuilder()
                .buildAsync(URI.create("wss://localhost:" + port + "/"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
                        try {
                            // Completes on the first binary frame, which is read as the whole
                            // StringValue.
                            reply.complete(StringValue.parseFrom(data));
                        } catch (Exception e) {
                            reply.completeExceptionally(e);
                        }
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        ws.sendBinary(ByteBuffer.wrap(StringValue.of("hi").toByteArray()), true).get(10, TimeUnit.SECONDS);
        assertEquals("echo: hi", reply.get(10, TimeUnit.SECONDS).getValue());
    }

    @Test
    void aSecondServerOnTheSamePortDoesNotStart() {
        // The context started for this class still holds the port, so a second start with the same
        // store and password must throw.
        assertThrows(Exception.class, () -> new SpringApplicationBuilder(ChatExampleApplication.class)
                .run("--netty.chat.port=" + port, "--netty.ssl.key-store=" + store, "--netty.ssl.key-store-password=secret"));
    }
}
