/*
 * Starts a JDK HttpServer on a free loopback port before each test, points UrlManager.MainURL at
 * it, and puts the previous URL back afterwards. The server records each request's method, path,
 * raw query, cid and currency headers and body in the shared seen map, and the tests read that map
 * once call has returned. call sends the request through OkHttpManager.requestAsyn with a fixed
 * header, then waits for the success or failure callback while idling the Robolectric main looper.
 * The last test calls the URL, Base64, AES and JSON helpers directly and does not use the server.
 */
package com.Brivovo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Brivovo.moudle.CurrencyEntity;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.Base64Utils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.UrlUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The network layer against a server on 127.0.0.1, and the encodings the requests use. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private HttpServer server;
    /**
     * Each request overwrites the same keys, so only the last request's values remain;
     * postSendsForm… therefore checks the first body before it makes its second call.
     */
    private final Map<String, String> seen = new HashMap<>();
    private String mainUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("path", exchange.getRequestURI().getPath());
            // String.valueOf turns a missing query into the text "null", so this key is always set
            // to a string.
            seen.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
            seen.put("cid", exchange.getRequestHeaders().getFirst("cid"));
            seen.put("currency", exchange.getRequestHeaders().getFirst("currency"));
            // The body is read in full before the response is sent, so seen holds it by the time
            // the client gets its answer.
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            // Only the path /broken gets status 500; every other path gets 200, and both get the
            // same {"ok":1} body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // MainURL is a static field shared by all tests, so its old value is kept here for
        // stopServer to restore.
        mainUrl = UrlManager.MainURL;
        UrlManager.MainURL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        UrlManager.MainURL = mainUrl;
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Returns a pair: slot 0 holds the success body and slot 1 the failure message. If neither
     * callback fires before the loop ends, both slots stay null.
     */
    private String[] call(String path, int type, HashMap<String, String> params) throws Exception {
        final String[] result = new String[2];
        HeaderEntity header = new HeaderEntity();
        header.setCid("42");
        header.setCurrency("EUR");
        OkHttpManager.getInstance(RuntimeEnvironment.getApplication()).requestAsyn(path, header, type, params,
                new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String body) {
                        result[0] = body;
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        result[1] = errorMsg;
                    }
                });
        // This waits at most 500 rounds of 10 ms, about 5 seconds, and stops as soon as either
        // slot is filled.
        for (int i = 0; i < 500 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(10);
            // Idling runs whatever has been posted to the main looper, which Robolectric does not
            // run by itself; callbacks delivered there would otherwise never arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void getSendsQueryAndHeaders() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("searchKey", "red dress");
        // Type 0 must be sent as a GET, with the params in the query string.
        String[] result = call("/search/suggest", 0, params);
        assertEquals("{\"ok\":1}", result[0]);
        assertEquals("GET", seen.get("method"));
        assertEquals("/search/suggest", seen.get("path"));
        // URLDecoder turns both + and %20 into a space, so either way of encoding the space
        // passes.
        assertEquals("red dress", URLDecoder.decode(seen.get("query").replace("searchKey=", ""), "UTF-8"));
        assertEquals("42", seen.get("cid"));
        assertEquals("EUR", seen.get("currency"));
    }

    @Test
    public void postSendsFormAndType6SendsRawJsonAsParam() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "a@b.co");
        // With type 1 the params travel as a form body, which is why @ appears as %40.
        call("/passport/forget", 1, params);
        assertEquals("POST", seen.get("method"));
        assertEquals("email=a%40b.co", seen.get("body"));

        params.clear();
        // With type 6 the JSON text is still sent as the value of a form field named param, not as
        // a raw JSON body.
        params.put("param", "{\"sku\":\"S1\"}");
        call("/cart/add", 6, params);
        assertEquals("{\"sku\":\"S1\"}", URLDecoder.decode(seen.get("body").replace("param=", ""), "UTF-8"));
    }

    @Test
    public void absoluteUrlIsUsedAsItIsAndAFailureReachesOnReqFailed() throws Exception {
        // A path that is already a full URL must be used unchanged; the check on the server's path
        // shows that MainURL was not put in front of it a second time.
        String[] result = call(UrlManager.MainURL + "/broken", 5, new HashMap<String, String>());
        assertNull(result[0]);
        // Only the presence of the status code in the message is checked, not the message's exact
        // wording.
        assertTrue(result[1].contains("500"));
        assertEquals("/broken", seen.get("path"));
    }

    @Test
    public void encodingsRoundTrip() throws Exception {
        assertEquals("12", UrlUtils.getValueByName("myclient://ProductDetail?sku=12&utm=x", "sku"));
        assertEquals("x", UrlUtils.getValueByName("myclient://ProductDetail?sku=12&utm=x", "utm"));
        // A parameter that is absent from the link gives an empty string, not null.
        assertEquals("", UrlUtils.getValueByName("myclient://ProductDetail?sku=12", "navigationTitle"));

        // The text includes a non-ASCII character, so the round trip also shows that the UTF-8
        // bytes survive.
        String encoded = Base64Utils.encodeToString("{\"a\":\"é\"}".getBytes("UTF-8"), "UTF-8");
        assertEquals("{\"a\":\"é\"}", Base64Utils.decodeToString(encoded));

        // aesEncrypt takes the plain text, the key and the IV. Its output is checked by decrypting
        // it with AES/CBC/PKCS5Padding, using the UTF-8 bytes of the same key and IV strings and a
        // standard Base64 decode.
        String secret = AESUtil.aesEncrypt("p@ssw0rd", "YOUR_AES_KEY_16B", "0000000000000000");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes("UTF-8"), "AES"),
                new IvParameterSpec("0000000000000000".getBytes("UTF-8")));
        assertEquals("p@ssw0rd", new String(cipher.doFinal(Base64.getDecoder().decode(secret)), "UTF-8"));

        // fromJsonList keeps the array's order, so index 1 is the second element.
        List<CurrencyEntity> list = JsonUtils.fromJsonList("[{\"label\":\"USD\"},{\"label\":\"EUR\"}]", CurrencyEntity.class);
        assertEquals("EUR", list.get(1).getLabel());
        // An empty JSON string maps to null instead of throwing.
        assertNull(JsonUtils.fromJsonObject("", CurrencyEntity.class));
    }
}
