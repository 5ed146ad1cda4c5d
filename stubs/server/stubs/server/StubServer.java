// Stand-in for the remote servers the app talks to: one in-process HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) server, dispatching by Host.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Tests call {@link #start()} first (safe to call again), then may add or replace handlers with
 * {@link #host}. The keystore is the trust store file (-Djavax.net.ssl.trustStore), by default
 * stubs/server/stubs.jks, password "stubpass".
 */
public final class StubServer {
    private static final String PASSWORD = "stubpass";
    private static final Map<String, HttpHandler> HANDLERS = new ConcurrentHashMap<String, HttpHandler>();
    private static final Map<String, List<String>> HITS = new ConcurrentHashMap<String, List<String>>();
    private static final Map<String, Integer> FAILURES = new ConcurrentHashMap<String, Integer>();
    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    /** Starts both servers once and registers the endpoints; later calls do nothing. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        registerAll();
        try {
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[] {plain, secure}) {
                s.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange ex) throws IOException {
                        dispatch(ex);
                    }
                });
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
            http = plain;
            https = secure;
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    static void registerAll() {
        // the endpoints, one handler class each
        host("api.example", new ResidueRulesEndpoint());
        NetworkTestEndpoints.register();
        host("blacklist.example", new BlacklistStub());
        host("ota.example", new UpdateStub());
        host("recommend.example", new RecommendStub());
        AdvertStub.register();
        host("service.example", new WhiteListEndpoint());
        ReportStub.register();
    }

    /** Sets (or replaces) the handler for a host name, e.g. "api.example". */
    public static void host(String host, HttpHandler handler) {
        HANDLERS.put(host.toLowerCase(Locale.ROOT), handler);
    }

    /** The live list of "METHOD path?query" lines received for host (tests may clear it). */
    public static List<String> hits(String host) {
        String key = host.toLowerCase(Locale.ROOT);
        List<String> list = HITS.get(key);
        if (list == null) {
            HITS.putIfAbsent(key, Collections.synchronizedList(new ArrayList<String>()));
            list = HITS.get(key);
        }
        return list;
    }

    /** Makes every request to host answer with code until clearFail(host). */
    public static void fail(String host, int code) {
        FAILURES.put(host.toLowerCase(Locale.ROOT), code);
    }

    public static void clearFail(String host) {
        FAILURES.remove(host.toLowerCase(Locale.ROOT));
    }

    /** Sends code with body (null or empty: no body) and closes the exchange. */
    public static void reply(HttpExchange ex, int code, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean empty = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.flush();
        }
        ex.close();
    }

    /** Reads the whole request body. */
    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            int colon = host.lastIndexOf(':');
            if (colon > host.lastIndexOf(']')) {
                host = host.substring(0, colon);
            }
            String query = ex.getRequestURI().getRawQuery();
            hits(host).add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
                    + (query == null ? "" : "?" + query));
            Integer failure = FAILURES.get(host);
            HttpHandler handler = HANDLERS.get(host);
            if (failure != null) {
                reply(ex, failure, ("stub failure " + failure).getBytes("UTF-8"), "text/plain");
            } else if (handler == null) {
                reply(ex, 404, ("no stub for host " + host).getBytes("UTF-8"), "text/plain");
            } else {
                handler.handle(ex);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            try {
                reply(ex, 500, null, null);
            } catch (IOException | RuntimeException ignored) {
                // the response had already started
            }
        } finally {
            ex.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "stubs/server/stubs.jks");
        KeyStore store = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(file);
        try {
            store.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
