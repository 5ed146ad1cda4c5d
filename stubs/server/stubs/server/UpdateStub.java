// Stand-in for the app update service (https://ota.example/ottauth-service/app/outgoing/update/index) and its APK download.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one APK, built with aapt from a manifest of the given package and version by
 * {@link #hold}. The update endpoint takes the POSTed JSON {channel, verCode, pkgName}: when
 * pkgName is the held package and the held versionCode is greater than verCode it answers
 * {"retCode":200,"result":{verCode, verName, name, updateLog, pkgSize, md5, apkUrl,
 * isForcedUpdate}}, the MD5 and size taken from the file as it is now; otherwise {"retCode":204}
 * (no update). GET /apk/&lt;file&gt; serves the held file with its Content-Length.
 */
public final class UpdateStub implements HttpHandler {
    static final String UPDATE_PATH = "/ottauth-service/app/outgoing/update/index";
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final Pattern PACKAGE = Pattern.compile("\"pkgName\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern VERSION = Pattern.compile("\"verCode\"\\s*:\\s*(-?\\d+)");

    private static volatile File apk;
    private static volatile String packageName;
    private static volatile int versionCode;
    private static volatile String versionName;
    private static volatile String log;
    private static volatile boolean forced;

    /** Builds target/ota/&lt;package&gt;-&lt;versionCode&gt;.apk and holds it; returns the file. */
    public static synchronized File hold(String pkg, int code, String name, String updateLog, boolean force)
            throws IOException, InterruptedException {
        File dir = new File("target/ota/" + pkg + "-" + code);
        dir.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        Writer w = new OutputStreamWriter(new FileOutputStream(manifest), "UTF-8");
        try {
            w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                    + "    package=\"" + pkg + "\" android:versionCode=\"" + code + "\"\n"
                    + "    android:versionName=\"" + name + "\">\n"
                    + "    <application android:label=\"" + pkg + "\" />\n"
                    + "</manifest>\n");
        } finally {
            w.close();
        }
        File out = new File("target/ota/" + pkg + "-" + code + ".apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                "-F", out.getPath()).redirectErrorStream(true).start();
        byte[] output = readAll(p.getInputStream());
        if (p.waitFor() != 0 || !out.isFile()) {
            throw new IOException("aapt failed: " + new String(output, "UTF-8"));
        }
        apk = out;
        packageName = pkg;
        versionCode = code;
        versionName = name;
        log = updateLog;
        forced = force;
        return out;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File held = apk;
        if ("POST".equals(ex.getRequestMethod()) && UPDATE_PATH.equals(path)) {
            String body = new String(StubServer.body(ex), "UTF-8");
            Matcher pkg = PACKAGE.matcher(body);
            Matcher ver = VERSION.matcher(body);
            if (!pkg.find() || !ver.find()) {
                StubServer.reply(ex, 400, "expected pkgName and verCode".getBytes("UTF-8"), "text/plain");
                return;
            }
            String json;
            if (held != null && pkg.group(1).equals(packageName) && versionCode > Integer.parseInt(ver.group(1))) {
                byte[] data = Files.readAllBytes(held.toPath());
                String host = ex.getRequestHeaders().getFirst("Host");
                json = "{\"retCode\":200,\"retMsg\":\"ok\",\"result\":{\"verCode\":" + versionCode
                        + ",\"verName\":\"" + esc(versionName) + "\",\"name\":\"" + esc(held.getName())
                        + "\",\"updateLog\":\"" + esc(log) + "\",\"pkgSize\":\"" + data.length
                        + "\",\"md5\":\"" + md5(data) + "\",\"apkUrl\":\"http://" + host + "/apk/"
                        + held.getName() + "\",\"isForcedUpdate\":" + (forced ? 1 : 0) + "}}";
            } else {
                json = "{\"retCode\":204,\"retMsg\":\"no update\"}";
            }
            StubServer.reply(ex, 200, json.getBytes("UTF-8"), "application/json");
        } else if ("GET".equals(ex.getRequestMethod()) && held != null && ("/apk/" + held.getName()).equals(path)) {
            StubServer.reply(ex, 200, Files.readAllBytes(held.toPath()), "application/vnd.android.package-archive");
        } else {
            StubServer.reply(ex, 404, null, null);
        }
    }

    private static String md5(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
