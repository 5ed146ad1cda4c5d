// Stand-in for the network test's servers: the probe sites NetworkMonitor visits (www.baidu.com, www.360.cn,
// www.qq.com, www.taobao.com, www.google.com) and the speed-test file server speedtest.example.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Probe sites answer any GET with a plain 200. speedtest.example serves the test file
 * /pictures/ott/img/test.png: {@link #TEST_FILE_SIZE} bytes made by the handler, with a Content-Length.
 */
public final class NetworkTestEndpoints {
    public static final String[] PROBE_HOSTS = {
            "www.baidu.com", "www.360.cn", "www.qq.com", "www.taobao.com", "www.google.com"
    };
    public static final String SPEED_HOST = "speedtest.example";
    public static final String TEST_FILE = "/pictures/ott/img/test.png";
    /** Size of the test file: 4 MiB. */
    public static final int TEST_FILE_SIZE = 4 * 1024 * 1024;

    private NetworkTestEndpoints() {
    }

    static void register() {
        HttpHandler probe = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StubServer.reply(ex, 200, null, "text/html");
            }
        };
        for (String host : PROBE_HOSTS) {
            StubServer.host(host, probe);
        }
        StubServer.host(SPEED_HOST, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (!TEST_FILE.equals(ex.getRequestURI().getPath())) {
                    StubServer.reply(ex, 404, ("no file " + ex.getRequestURI().getPath()).getBytes("UTF-8"), "text/plain");
                    return;
                }
                sendTestFile(ex);
            }
        });
    }

    /** Streams TEST_FILE_SIZE bytes of a running byte pattern. */
    private static void sendTestFile(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, TEST_FILE_SIZE);
        byte[] chunk = new byte[64 * 1024];
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = (byte) i;
        }
        OutputStream out = ex.getResponseBody();
        try {
            for (int sent = 0; sent < TEST_FILE_SIZE; sent += chunk.length) {
                out.write(chunk, 0, Math.min(chunk.length, TEST_FILE_SIZE - sent));
            }
            out.flush();
        } finally {
            ex.close();
        }
    }
}
