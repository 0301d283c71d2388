// Stand-in for the config, stats and feedback servers that the code names (api.config.example,
// api.stats.example, api.service.example, port 20160), which can't be had: one HTTPS server on the
// JDK's own com.sun.net.httpserver. stubs/hosts points those names here; the keystore is made at
// run time with keytool.
//   POST /sdk/getAdConfig        -> {"error":"0","data":<the placements of the config file>}
//   POST /sdk/app/pointstatistic -> appends the body to <dir>/pointstatistic.log, answers ok
//   POST /sdk/app/feedback       -> appends the body to <dir>/feedback.log, answers ok
// System properties: stubserver.keystore (target/stubserver.jks), stubserver.storepass (changeit),
// stubserver.config (stubs/stubserver/adconfig.json, read at each request), stubserver.dir (target/stubserver).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final int PORT = 20160;

    private static HttpsServer sServer;

    /**
     * Starts the server on this machine's port 20160 (once).
     */
    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        char[] pass = System.getProperty("stubserver.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stubserver.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // sets up the JDK's TLS tables now: made later, once Robolectric has put Conscrypt first, they fail
        ssl.createSSLEngine();

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sdk/getAdConfig", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                String data = Files.readString(Paths.get(System.getProperty("stubserver.config", "stubs/stubserver/adconfig.json")));
                answer(exchange, "{\"error\":\"0\",\"data\":" + data.trim() + "}");
            }
        });
        server.createContext("/sdk/app/pointstatistic", new Recorder("pointstatistic.log"));
        server.createContext("/sdk/app/feedback", new Recorder("feedback.log"));
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /**
     * Optional argument: the keystore's path.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("stubserver.keystore", args[0]);
        }
        start();
        System.out.println("StubServer listening on https://localhost:" + PORT);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Appends each request body, one line each, to its file, and answers ok.
     */
    private static class Recorder implements HttpHandler {

        private final String mFileName;

        Recorder(String fileName) {
            mFileName = fileName;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Path dir = Paths.get(System.getProperty("stubserver.dir", "target/stubserver"));
            Files.createDirectories(dir);
            synchronized (StubServer.class) {
                Files.writeString(dir.resolve(mFileName), body.replace('\n', ' ') + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            answer(exchange, "{\"error\":\"0\",\"msg\":\"ok\"}");
        }
    }
}
