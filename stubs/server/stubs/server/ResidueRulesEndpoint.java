// Stand-in for the residue rules service (api.example, POST /master-service/api/v1/uninstall-residue) that b/ResidueUploadTask calls.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

/**
 * The body is the encrypted JSON array of the top-level folder names of external storage (Base64
 * of the UTF-8 bytes XORed with the stand-in key). The answer holds, encrypted the same way, the
 * rules of this table whose folders lie under one of the folders sent:
 * {"retCode":200,"result":{"data":"..."}}.
 */
final class ResidueRulesEndpoint implements HttpHandler {
    static final String PATH = "/master-service/api/v1/uninstall-residue";
    private static final byte[] KEY = "FunTvMasterStub!".getBytes(StandardCharsets.US_ASCII);

    /** packageName, appName, appUninstallFolder, appTempFolder (folders relative to external storage). */
    static final String[][] RULES = {
            {"com.example.karaoke", "Karaoke", "KaraokeRecords,karaoke/lyrics", ""},
            {"com.example.videoplayer", "Video Player", "VideoPlayer", "VideoPlayer/thumbs"},
            {"com.example.gamehub", "Game Hub", "GameHub/saves", "GameHub/cache"},
            {"com.example.weather", "Weather", "WeatherData", ""},
    };

    static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    static String seal(String text) {
        return Base64.getMimeEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String open(String sealed) {
        return new String(xor(Base64.getMimeDecoder().decode(sealed.trim())), StandardCharsets.UTF_8);
    }

    private static String topFolder(String path) {
        int slash = path.indexOf('/');
        return slash < 0 ? path : path.substring(0, slash);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!PATH.equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
            StubServer.reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        Set<String> sent = new HashSet<String>();
        try {
            JSONArray dirs = JSON.parseArray(open(new String(StubServer.body(ex), StandardCharsets.US_ASCII)));
            for (int i = 0; i < dirs.size(); i++) {
                sent.add(topFolder(dirs.getString(i)));
            }
        } catch (RuntimeException e) {
            StubServer.reply(ex, 400, "bad body".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        JSONArray rules = new JSONArray();
        for (String[] rule : RULES) {
            boolean known = false;
            for (String folder : (rule[2] + "," + rule[3]).split(",")) {
                known |= !folder.isEmpty() && sent.contains(topFolder(folder));
            }
            if (known) {
                JSONObject item = new JSONObject(true);
                item.put("packageName", rule[0]);
                item.put("appName", rule[1]);
                item.put("appUninstallFolder", rule[2]);
                item.put("appTempFolder", rule[3]);
                rules.add(item);
            }
        }
        JSONObject result = new JSONObject();
        result.put("data", seal(rules.toJSONString()));
        JSONObject answer = new JSONObject(true);
        answer.put("retCode", 200);
        answer.put("result", result);
        StubServer.reply(ex, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
    }
}
