// Stand-in for the statistics servers: reports.example/<service>/<func>?... (event rows) and
// stat.example/ott/master?... (boot and alive reports, pairs joined by "*_*").
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every well-formed report it gets (decoded, with its path under the key "path") and answers
 * 200; a report that lacks the fields its kind always carries answers 400. While
 * {@link StubServer#fail} is set for a host, that code is answered and nothing is kept.
 */
public final class ReportStub implements HttpHandler {
    public static final String EVENTS = "reports.example";
    public static final String STAT = "stat.example";
    private static final List<Map<String, String>> EVENT_LIST = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final List<Map<String, String>> STAT_LIST = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final boolean stat;

    private ReportStub(boolean stat) {
        this.stat = stat;
    }

    public static void register() {
        StubServer.host(EVENTS, new ReportStub(false));
        StubServer.host(STAT, new ReportStub(true));
    }

    /** The reports kept for host (live list; tests may clear it). */
    public static List<Map<String, String>> received(String host) {
        return STAT.equals(host) ? STAT_LIST : EVENT_LIST;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> report = new LinkedHashMap<String, String>();
        report.put("path", path);
        if (raw != null) {
            for (String pair : raw.split(stat ? "\\*_\\*" : "&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    report.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        boolean valid = stat
                ? path.equals("/ott/master") && "1".equals(report.get("rprotocol")) && report.get("action") != null
                : path.split("/").length == 3 && report.get("ctime") != null && report.get("sid") != null;
        if (valid) {
            received(stat ? STAT : EVENTS).add(report);
        }
        StubServer.reply(ex, valid ? 200 : 400, null, null);
    }
}
