// Stand-in for the white-list service (service.example): answers which of the device's packages are on its protected list.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * POST /master-service/api/v1/white-list with the encrypted JSON array of package names (stand-in
 * scheme: Base64 of the bytes XORed with the key). Answers {"retCode":200,"result":{"data":enc}}
 * where enc is the array of those packages that are on PROTECTED, encrypted the same way.
 */
public final class WhiteListEndpoint implements HttpHandler {
    public static final String PATH = "/master-service/api/v1/white-list";
    /** Packages whose traffic is protected (video and live players). */
    public static final List<String> PROTECTED = Arrays.asList(
            "com.example.video", "com.example.live", "com.example.player");
    private static final byte[] KEY = "FunTvMasterStub!".getBytes(StandardCharsets.US_ASCII);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
            StubServer.reply(ex, 404, null, null);
            return;
        }
        JSONArray sent;
        try {
            byte[] cipher = Base64.getMimeDecoder().decode(StubServer.body(ex));
            sent = JSONArray.parseArray(new String(xor(cipher), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            StubServer.reply(ex, 200, "{\"retCode\":400}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        JSONArray answer = new JSONArray();
        for (int i = 0; sent != null && i < sent.size(); i++) {
            String pkg = sent.getString(i);
            if (PROTECTED.contains(pkg) && !answer.contains(pkg)) {
                answer.add(pkg);
            }
        }
        JSONObject result = new JSONObject();
        result.put("data", encrypt(answer.toJSONString()));
        JSONObject reply = new JSONObject();
        reply.put("retCode", 200);
        reply.put("result", result);
        StubServer.reply(ex, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The stand-in scheme: Base64 of the UTF-8 bytes XORed with the repeating key. */
    public static String encrypt(String plain) {
        return Base64.getEncoder().encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] xor(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
