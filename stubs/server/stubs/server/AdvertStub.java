// Stand-in for the advert servers: config (conf.advert.example/interface/config), deliver
// (conf.advert.example/interface/deliver), the advert images and the view-monitor URLs (neirong.advert.example).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The config answer maps each advert position of a known config file to its deliver URL; the
 * deliver answer lists the ads of the requested position from {@link #ADS}, dated around today;
 * images are solid PNGs in the ad's colour; monitor URLs answer 200 (the hits are kept by
 * {@link StubServer#hits}).
 */
public final class AdvertStub implements HttpHandler {
    static final String CONF = "conf.advert.example";
    static final String CDN = "neirong.advert.example";

    /** config file name -> advert positions it knows */
    private static final Map<String, String[]> CONFIGS = new HashMap<String, String[]>();
    /** one ad per row: position, adId, colour, seconds shown, first day, last day (relative to today) */
    private static final Object[][] ADS = {
            {"ftv_master_lp", 101, 0x2E7D32, 3, -1, 1},
            {"ftv_master_exit", 202, 0x1565C0, 5, 0, 7},
    };

    static {
        CONFIGS.put("ftv_master_aconfig", new String[] {"ftv_master_lp", "ftv_master_exit"});
    }

    private AdvertStub() {
    }

    public static void register() {
        AdvertStub stub = new AdvertStub();
        StubServer.host(CONF, stub);
        StubServer.host(CDN, stub);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/interface/config")) {
            StringBuilder json = new StringBuilder("{");
            String[] positions = CONFIGS.get(q.get("file"));
            if (positions != null && q.get("client") != null) {
                for (String position : positions) {
                    json.append('"').append(position).append("\":\"http://").append(CONF)
                            .append("/interface/deliver?ap=").append(position).append("\",");
                }
                json.append("\"mma_config\":\"http://").append(CDN).append("/home/app/sdkconfig.xml\"");
            }
            StubServer.reply(ex, 200, json.append('}').toString().getBytes("UTF-8"), "application/json");
        } else if (path.equals("/interface/deliver")) {
            StringBuilder list = new StringBuilder();
            for (Object[] ad : ADS) {
                if (ad[0].equals(q.get("ap"))) {
                    list.append(list.length() == 0 ? "" : ",").append(adJson(ad));
                }
            }
            String json = "[{\"ad_list\":[" + list + "]}]";
            StubServer.reply(ex, 200, json.getBytes("UTF-8"), "application/json");
        } else if (path.startsWith("/material/") && path.endsWith(".png")) {
            Object[] ad = find(path.substring("/material/".length(), path.length() - 4));
            if (ad == null) {
                StubServer.reply(ex, 404, null, null);
            } else {
                StubServer.reply(ex, 200, png((Integer) ad[2]), "image/png");
            }
        } else if (path.startsWith("/monitor/") && find(q.get("ad")) != null) {
            StubServer.reply(ex, 200, null, null);
        } else {
            StubServer.reply(ex, 404, null, null);
        }
    }

    private static String adJson(Object[] ad) {
        int id = (Integer) ad[1];
        String monitor = "http://" + CDN + "/monitor/view?ad=" + id;
        return "{\"adId\":" + id + ",\"material\":\"http://" + CDN + "/material/" + id + ".png\""
                + ",\"startDate\":" + day((Integer) ad[4], false) + ",\"endDate\":" + day((Integer) ad[5], true)
                + ",\"time\":" + ad[3] + ",\"monitor\":{\"view\":["
                + "{\"point\":0,\"provider\":\"yummiaozhen\",\"url\":\"" + monitor + "&p=yum\"},"
                + "{\"point\":0,\"provider\":\"funtv\",\"url\":\"" + monitor + "&p=direct\"},"
                + "{\"point\":0,\"provider\":\"admaster\",\"url\":\"" + monitor + "&p=mma\"},"
                + "{\"point\":2,\"provider\":\"funtv\",\"url\":\"" + monitor + "&p=mid\"}"
                + "],\"click\":[]}}";
    }

    /** Start (00:00:00.000) or end (23:59:59.999) of today plus offset days, in epoch ms. */
    private static long day(int offset, boolean end) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, offset + (end ? 1 : 0));
        return c.getTimeInMillis() - (end ? 1 : 0);
    }

    private static Object[] find(String id) {
        for (Object[] ad : ADS) {
            if (String.valueOf(ad[1]).equals(id)) {
                return ad;
            }
        }
        return null;
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, new Color(rgb).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
