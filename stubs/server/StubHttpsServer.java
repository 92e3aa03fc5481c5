// Stand-in for the app's update server and for the exchange-rate server (api.exchangerate-api.com):
// a small HTTPS server (the JDK's com.sun.net.httpserver) serving the files of one folder, with the
// key in stubs/server/service.p12 whose certificate is src/main/assets/service.crt
// (SANs localhost and api.exchangerate-api.com).
// Start: java -cp target/classes server.StubHttpsServer <folder> [port, default 8443]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubHttpsServer {
    static final String KEY_STORE = "stubs/server/service.p12";
    static final char[] PASSWORD = "calculator".toCharArray();

    private final HttpsServer server;
    private final ExecutorService executor;

    private StubHttpsServer(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Serves the files under folder on https://localhost:port/ (port 0: any free port, see getPort()). */
    public static StubHttpsServer start(int port, File folder) {
        return start(port, folder, null);
    }

    /** The same with the key from another PKCS12 key store (same password), e.g. one made by a test. */
    public static StubHttpsServer start(int port, File folder, File keyStoreFile) {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = keyStoreFile != null ? new FileInputStream(keyStoreFile) : openKeyStore()) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            Path root = folder.getCanonicalFile().toPath();
            server.createContext("/", exchange -> serve(exchange, root));
            ExecutorService executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
            return new StubHttpsServer(server, executor);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the HTTPS stand-in server on port " + port, e);
        }
    }

    /** The key store from the working folder (the project), else next to the compiled class's project. */
    private static InputStream openKeyStore() throws Exception {
        File file = new File(KEY_STORE);
        if (!file.isFile()) {
            File classes = new File(StubHttpsServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            file = new File(classes.getParentFile().getParentFile(), KEY_STORE);
        }
        return new FileInputStream(file);
    }

    private static void serve(HttpExchange exchange, Path root) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type",
                file.toString().endsWith(".json") ? "application/json" : "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: java -cp target/classes server.StubHttpsServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        StubHttpsServer server = start(port, new File(args[0]));
        System.out.println("Serving " + new File(args[0]).getAbsolutePath() + " on https://localhost:" + server.getPort() + "/");
    }
}
