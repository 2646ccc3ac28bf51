package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payment server behind pay.example and pay.paycenter.example, and for Alipay's
 * update server msp.alipay.com: the JDK's HTTPS server on 127.0.0.1:443 (key store from
 * -Dstub.keystore, made by keytool at build time) and its HTTP server on 127.0.0.1:80; update
 * downloads (files from -Dstub.assets) are GETs on either. The host names reach it through
 * -Djdk.net.hosts.file.
 * Every answer is worked out from the parameters sent; missing or bad ones get respCode 400.
 * Card orders stay unpaid unless a test sets cardPaid itself.
 */
public final class PayServer {
    /** Card orders' payment state: only a test's own call may set it. */
    public static volatile boolean cardPaid;
    /** The Alipay plug-in's current version; an older one sent to x.htm needs an update. */
    public static volatile String alipayVersion;
    /** The update file offered for download, in -Dstub.assets. */
    public static volatile String updateFile;
    /** The update download's scheme: http unless a test sets https. */
    public static volatile String updateScheme;
    /** Minimum amounts per channel, as queryMinFee answers them. */
    public static final Map<String, String> minFees = new ConcurrentHashMap<>();
    /** The last parameters received on each path. */
    public static final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();

    private static final String[] ORDER_KEYS = {"version", "imei", "model", "packageName", "signature",
            "signMethod", "vivoOrder", "orderAmount"};
    private static final Set<String> cardOrders = ConcurrentHashMap.newKeySet();
    private static final AtomicLong sequence = new AtomicLong();
    private static boolean started;

    static {
        reset();
    }

    public static void reset() {
        cardPaid = false;
        alipayVersion = "1.0";
        updateFile = "alipay_plugin.apk";
        updateScheme = "http";
        for (String channel : new String[] {"alipay", "unionpay", "tenpay", "cardpay"}) {
            minFees.put(channel, "0.01");
        }
        received.clear();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", PayServer::answer);
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", PayServer::download);
        http.start();
        started = true;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            download(exchange);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty()) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        received.put(path, params);
        JSONObject json;
        try {
            switch (path) {
                case "/pay/submitOrder":
                    json = submitOrder(params, "1", "2");
                    break;
                case "/pay/tenpay/submitOrder":
                    json = submitOrder(params, "3");
                    break;
                case "/pay/card/submitOrder":
                    json = submitOrder(params, "4");
                    break;
                case "/pay/card/queryStatus":
                    json = queryStatus(params);
                    break;
                case "/pay/voidOrder":
                    String missing = missing(params, "orderFrom");
                    json = missing != null ? error(missing) : ok();
                    break;
                case "/payCenter/queryMinFee":
                    json = queryMinFee(params);
                    break;
                case "/x.htm":
                    json = checkUpdate(params.get("requestData"));
                    break;
                default:
                    json = new JSONObject().put("respCode", 404).put("respMsg", "no such path");
            }
        } catch (JSONException | RuntimeException e) {
            json = null;
        }
        String reply = json == null ? "{\"respCode\":400,\"respMsg\":\"bad parameters\"}" : json.toString();
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject submitOrder(Map<String, String> p, String... orderFroms) throws JSONException {
        String missing = missing(p, "orderFrom", "test", "sdkver");
        if (missing != null) {
            return error(missing);
        }
        String orderFrom = p.get("orderFrom");
        if (!java.util.Arrays.asList(orderFroms).contains(orderFrom) || !p.get("test").matches("[01]")) {
            return error("orderFrom or test");
        }
        String transNo = p.get("vivoOrder");
        switch (orderFrom) {
            case "1":
                return ok().put("payInfo", "partner=\"pay.example\"&out_trade_no=\"" + transNo + "\"&subject=\""
                        + p.get("packageName") + "\"&total_fee=\"" + p.get("orderAmount") + "\"");
            case "2":
                // The UnionPay trade number is only the current time in milliseconds followed by a
                // six-digit counter; a real merchant server gets its trade number from UnionPay's
                // backend, which this stub never asks.
                return ok().put("payInfo", String.format("%d%06d", System.currentTimeMillis(), sequence.incrementAndGet()));
            case "3":
                return ok().put("payInfo", Long.toHexString(transNo.hashCode()) + "-" + sequence.incrementAndGet());
            default:
                if (!p.getOrDefault("cardNo", "").matches("\\d{8,}") || !p.getOrDefault("cardPwd", "").matches("\\d{8,}")
                        || !p.getOrDefault("cardAmt", "").matches("\\d+(\\.\\d+)?")
                        || !p.getOrDefault("frpid", "").matches("10000[1-4]")) {
                    return error("card");
                }
                cardOrders.add(transNo);
                return ok();
        }
    }

    private static JSONObject queryStatus(Map<String, String> p) throws JSONException {
        String missing = missing(p, "sdkver");
        if (missing != null) {
            return error(missing);
        }
        if (!cardOrders.contains(p.get("vivoOrder"))) {
            return new JSONObject().put("respCode", 404).put("respMsg", "no such order");
        }
        return ok().put("payResult", cardPaid ? "0" : "2");
    }

    private static JSONObject queryMinFee(Map<String, String> p) throws JSONException {
        for (String key : new String[] {"version", "imei", "model"}) {
            if (!p.containsKey(key)) {
                return error(key);
            }
        }
        JSONObject json = ok();
        for (Map.Entry<String, String> fee : minFees.entrySet()) {
            json.put(fee.getKey(), fee.getValue());
        }
        return json;
    }

    private static JSONObject checkUpdate(String requestData) throws JSONException {
        JSONObject request = new JSONObject(requestData);
        JSONObject data = request.getJSONObject("data");
        if (!"update".equals(request.getString("action")) || !"android".equals(data.getString("platform"))) {
            return error("action");
        }
        if (compareVersions(data.getString("version"), alipayVersion) >= 0) {
            return new JSONObject().put("needUpdate", "false");
        }
        return new JSONObject().put("needUpdate", "true").put("updateUrl", updateScheme + "://pay.example/" + updateFile);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** The first of the common order keys and the given ones that is missing, or null. */
    private static String missing(Map<String, String> p, String... more) {
        for (String key : ORDER_KEYS) {
            if (!p.containsKey(key)) {
                return key;
            }
        }
        for (String key : more) {
            if (!p.containsKey(key)) {
                return key;
            }
        }
        try {
            return Double.parseDouble(p.get("orderAmount")) > 0 ? null : "orderAmount";
        } catch (NumberFormatException e) {
            return "orderAmount";
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("respCode", 200);
    }

    private static JSONObject error(String param) throws JSONException {
        return new JSONObject().put("respCode", 400).put("respMsg", "bad or missing " + param);
    }

    private static void download(HttpExchange exchange) throws IOException {
        File file = new File(System.getProperty("stub.assets"), exchange.getRequestURI().getPath());
        if (file.isFile()) {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
