// Stand-in for the security check's blacklist service (https://blacklist.example/outgoing/master/blacklist/v1).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes a POSTed JSON array of package names and answers {"result":[{pkgName, riskLevel,
 * riskDescription}, ...]} for those of them on its own list of bad packages.
 */
public final class BlacklistStub implements HttpHandler {
    /** Bad package name to its risk level and description. */
    public static final Map<String, Object[]> BAD_PACKAGES = new LinkedHashMap<String, Object[]>();

    static {
        BAD_PACKAGES.put("com.stub.fakeplayer", new Object[] {5, "Sends premium-rate SMS"});
        BAD_PACKAGES.put("com.stub.adpusher", new Object[] {3, "Shows ads over other apps"});
        BAD_PACKAGES.put("com.stub.tracker", new Object[] {1, "Reads the installed apps"});
    }

    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())
                || !"/outgoing/master/blacklist/v1".equals(ex.getRequestURI().getPath())) {
            StubServer.reply(ex, 404, null, null);
            return;
        }
        String body = new String(StubServer.body(ex), "UTF-8").trim();
        if (!body.startsWith("[")) {
            StubServer.reply(ex, 400, "expected a JSON array".getBytes("UTF-8"), "text/plain");
            return;
        }
        StringBuilder out = new StringBuilder("{\"result\":[");
        Matcher m = STRING.matcher(body);
        boolean first = true;
        while (m.find()) {
            Object[] risk = BAD_PACKAGES.get(m.group(1));
            if (risk != null) {
                out.append(first ? "" : ",").append("{\"pkgName\":\"").append(m.group(1))
                        .append("\",\"riskLevel\":").append(risk[0])
                        .append(",\"riskDescription\":\"").append(risk[1]).append("\"}");
                first = false;
            }
        }
        out.append("]}");
        StubServer.reply(ex, 200, out.toString().getBytes("UTF-8"), "application/json");
    }
}
