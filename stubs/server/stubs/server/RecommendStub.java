// Stand-in for the exit recommendation service (https://recommend.example/outgoing/quit/recommend/v1) and the icons and APKs it names.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Takes a POSTed JSON object {channel, pkgName, verCode} and answers {"retCode":200,"data":[...]}
 * with the apps of its own catalogue, leaving out the requesting package (installed, since it
 * asks); each app names its icon, poster and APK on this host. GET /icon/PKG.png and
 * /poster/PKG.png give a solid PNG; GET /apk/PKG.apk gives a real APK built with aapt for PKG, for
 * the catalogue's apps and for the app store tv.fun.appstore.
 */
public final class RecommendStub implements HttpHandler {
    public static final String BASE = "https://recommend.example";
    public static final String STORE_PACKAGE = "tv.fun.appstore";
    /** Package name to its name and description. */
    public static final Map<String, String[]> CATALOGUE = new LinkedHashMap<String, String[]>();

    static {
        CATALOGUE.put("tv.fun.master", new String[] {"TV Master", "Keeps your TV fast"});
        CATALOGUE.put("com.stub.videoplayer", new String[] {"Video Player", "Plays every film format"});
        CATALOGUE.put("com.stub.weather", new String[] {"Weather Now", "The forecast on your TV"});
    }

    private static final Map<String, byte[]> APKS = new ConcurrentHashMap<String, byte[]>();
    private static final Pattern PKG = Pattern.compile("\"pkgName\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("/(icon|poster|apk)/([A-Za-z0-9_.]+)\\.(png|apk)");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod()) && "/outgoing/quit/recommend/v1".equals(path)) {
            recommend(ex);
            return;
        }
        Matcher m = FILE.matcher(path);
        String pkg = m.matches() ? m.group(2) : null;
        if (!"GET".equals(ex.getRequestMethod()) || pkg == null
                || !(CATALOGUE.containsKey(pkg) || ("apk".equals(m.group(1)) && STORE_PACKAGE.equals(pkg)))) {
            StubServer.reply(ex, 404, null, null);
        } else if ("apk".equals(m.group(1))) {
            StubServer.reply(ex, 200, apk(pkg), "application/vnd.android.package-archive");
        } else {
            boolean icon = "icon".equals(m.group(1));
            StubServer.reply(ex, 200, png(icon ? 64 : 160, icon ? 64 : 90, 0xFF000000 | pkg.hashCode()), "image/png");
        }
    }

    private static void recommend(HttpExchange ex) throws IOException {
        Matcher m = PKG.matcher(new String(StubServer.body(ex), "UTF-8"));
        if (!m.find()) {
            StubServer.reply(ex, 400, "expected pkgName".getBytes("UTF-8"), "text/plain");
            return;
        }
        StringBuilder out = new StringBuilder("{\"retCode\":200,\"data\":[");
        boolean first = true;
        for (Map.Entry<String, String[]> app : CATALOGUE.entrySet()) {
            String pkg = app.getKey();
            if (pkg.equals(m.group(1))) {
                continue;
            }
            out.append(first ? "" : ",").append("{\"pkgName\":\"").append(pkg)
                    .append("\",\"name\":\"").append(app.getValue()[0])
                    .append("\",\"recommendDesc\":\"").append(app.getValue()[1])
                    .append("\",\"recommendIconUrl\":\"").append(BASE).append("/icon/").append(pkg).append(".png")
                    .append("\",\"recommendPosterUrl\":\"").append(BASE).append("/poster/").append(pkg).append(".png")
                    .append("\",\"apkUrl\":\"").append(BASE).append("/apk/").append(pkg).append(".apk\"}");
            first = false;
        }
        out.append("]}");
        StubServer.reply(ex, 200, out.toString().getBytes("UTF-8"), "application/json");
    }

    /** The APK served for pkg: a manifest-only package built once with aapt. */
    public static byte[] apk(String pkg) throws IOException {
        byte[] bytes = APKS.get(pkg);
        if (bytes != null) {
            return bytes;
        }
        File dir = Files.createTempDirectory("stubapk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        File out = new File(dir, pkg + ".apk");
        OutputStream os = new FileOutputStream(manifest);
        try {
            os.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                    + pkg + "\" android:versionCode=\"1\" android:versionName=\"1.0\"><application/></manifest>")
                    .getBytes("UTF-8"));
        } finally {
            os.close();
        }
        try {
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                    "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath())
                    .redirectErrorStream(true).start();
            byte[] buf = new byte[4096];
            while (p.getInputStream().read(buf) != -1) {
                // aapt's messages are not needed
            }
            if (p.waitFor() != 0) {
                throw new IOException("aapt failed for " + pkg);
            }
            bytes = Files.readAllBytes(out.toPath());
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            manifest.delete();
            out.delete();
            dir.delete();
        }
        APKS.put(pkg, bytes);
        return bytes;
    }

    /** A w x h PNG of one solid opaque colour. */
    static byte[] png(int w, int h, int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                z.write(new byte[] {(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb});
            }
        }
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
