/*
 * Stand-in for the app's web API server (the maker's server can't be had). An HTTP server on
 * 127.0.0.1 and a free port that answers the paths of net.ApiService from the small data files in
 * stubs/host/data, computing each answer from the request: code definitions and causes (narrowed by
 * "car" where the data has an entry for it), make/model/year and the configuration of a VIN (world
 * maker code, model-year character and a small model table), the recalls and bulletins of that
 * vehicle, the adapter's latest firmware, the price and buy link. Feedback and usage uploads are
 * recorded (the usage "setstr" DES-decrypted with the key utils.DES uses) and answered code 0.
 * Point the app at it with the "api_base_url" setting: PreferencesUtil.put(ctx, "api_base_url", server.url()).
 */
package com.belbelor.faslinkX2.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ApiServer {
    /** The key utils.DES encrypts the usage upload with. */
    private static final String DES_KEY = "fLx2Usg8";
    /** Model-year characters (VIN position 10) from 1980 on; 30 years a round. */
    private static final String YEARS = "ABCDEFGHJKLMNPRSTVWXY123456789";
    /** The check digit's values of the letters A to Z. */
    private static final String LETTERS = "12345678012345070923456789";
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    private final HttpServer mServer;
    private final JsonArray mCodes;
    private final JsonObject mVehicles;
    private final JsonObject mCampaigns;
    private final JsonObject mProducts;
    private final List<Map<String, String>> mFeedback = new CopyOnWriteArrayList<>();
    private final List<String> mUsage = new CopyOnWriteArrayList<>();

    /** Starts it with the data of stubs/host/data (the project's root is the working directory). */
    public static ApiServer start() throws IOException {
        return new ApiServer(new File("stubs/host/data"));
    }

    public ApiServer(File dataDir) throws IOException {
        mCodes = read(new File(dataDir, "codes.json")).getAsJsonArray();
        mVehicles = read(new File(dataDir, "vehicles.json")).getAsJsonObject();
        mCampaigns = read(new File(dataDir, "campaigns.json")).getAsJsonObject();
        mProducts = read(new File(dataDir, "products.json")).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The feedback received, one map of form fields each. */
    public List<Map<String, String>> feedback() {
        return mFeedback;
    }

    /** The usage uploads received, decrypted. */
    public List<String> usage() {
        return mUsage;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex);
        Object answer;
        switch (path) {
            case "/api/code/info": answer = codeInfo(q.get("code"), q.get("car")); break;
            case "/api/vin/model": answer = model(q.get("vin")); break;
            case "/api/vin/info": answer = vinInfo(q.get("vin")); break;
            case "/api/firmware/version": answer = firmware(); break;
            case "/api/price": answer = price(ex.getRequestHeaders().getFirst("Host")); break;
            case "/api/feedback": mFeedback.add(q); answer = result(0); break;
            case "/api/usage": answer = usage(q.get("setstr")); break;
            default:
                if (path.startsWith("/shop/")) {
                    send(ex, 200, "text/html", "<html><body><h1>" + path.substring(6) + "</h1><p>$"
                            + mProducts.get("price").getAsString() + " USD</p></body></html>");
                    return;
                }
                answer = null;
        }
        if (answer == null) {
            send(ex, 404, "text/plain", "not found");
        } else {
            send(ex, 200, "application/json", new Gson().toJson(answer));
        }
    }

    /** Each code of the dash-joined list that the data knows, its entry for the car first. */
    private Object codeInfo(String codes, String car) {
        List<Map<String, String>> data = new ArrayList<>();
        for (String code : codes == null ? new String[0] : codes.split("-")) {
            JsonObject found = null;
            for (JsonElement e : mCodes) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("code").getAsString().equalsIgnoreCase(code)) continue;
                if (o.has("car")) {
                    if (o.get("car").getAsString().equalsIgnoreCase(car)) { found = o; break; }
                } else if (found == null) {
                    found = o;
                }
            }
            if (found == null) continue;
            Map<String, String> bean = new LinkedHashMap<>();
            bean.put("code", found.get("code").getAsString());
            bean.put("description", found.get("description").getAsString());
            bean.put("cause", found.get("cause").getAsString());
            data.add(bean);
        }
        Map<String, Object> answer = result(0);
        answer.put("data", data);
        return answer;
    }

    /** make, model and year of a VIN whose world maker code the data knows; else none. */
    private Map<String, String> model(String vin) {
        if (vin == null || !vin.toUpperCase().matches("[A-HJ-NPR-Z0-9]{17}")) return null;
        vin = vin.toUpperCase();
        JsonElement make = mVehicles.getAsJsonObject("makers").get(vin.substring(0, 3));
        if (make == null) return null;
        JsonObject model = modelOf(vin);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("make", make.getAsString());
        answer.put("model", model == null ? "" : model.get("model").getAsString());
        int year = YEARS.indexOf(vin.charAt(9));
        // A letter in position 7 marks the 2010 round.
        answer.put("year", year < 0 ? "" : String.valueOf(1980 + year + (Character.isLetter(vin.charAt(6)) ? 30 : 0)));
        return answer;
    }

    private JsonObject modelOf(String vin) {
        for (JsonElement e : mVehicles.getAsJsonArray("models")) {
            JsonObject o = e.getAsJsonObject();
            if (vin.startsWith(o.get("wmi").getAsString() + o.get("vds").getAsString())) return o;
        }
        return null;
    }

    /** The configuration, recalls and bulletins of a known VIN; code 1 without them else. */
    private Object vinInfo(String vin) {
        Map<String, String> car = model(vin);
        if (car == null) return result(1);
        vin = vin.toUpperCase();
        List<Map<String, String>> info = new ArrayList<>();
        pair(info, "VIN", vin);
        pair(info, "Make", car.get("make"));
        pair(info, "Model", car.get("model"));
        pair(info, "Model Year", car.get("year"));
        JsonObject model = modelOf(vin);
        if (model != null) {
            pair(info, "Engine", model.get("engine").getAsString());
            pair(info, "Body Style", model.get("body").getAsString());
            pair(info, "Drive Type", model.get("drive").getAsString());
            pair(info, "Fuel Type", model.get("fuel").getAsString());
        }
        pair(info, "Plant Code", vin.substring(10, 11));
        pair(info, "Serial Number", vin.substring(11));
        pair(info, "Check Digit", checkDigit(vin) == vin.charAt(8) ? "Valid" : "Invalid");
        Map<String, Object> answer = result(0);
        answer.put("vininfo", info);
        answer.put("recall", campaigns("recalls", car));
        answer.put("serviceBulletins", campaigns("bulletins", car));
        return answer;
    }

    private static void pair(List<Map<String, String>> info, String label, String value) {
        Map<String, String> bean = new LinkedHashMap<>();
        bean.put("label", label);
        bean.put("value", value);
        info.add(bean);
    }

    private static char checkDigit(String vin) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = vin.charAt(i);
            sum += (Character.isDigit(c) ? c - '0' : LETTERS.charAt(c - 'A') - '0') * WEIGHTS[i];
        }
        return sum % 11 == 10 ? 'X' : (char) ('0' + sum % 11);
    }

    /** The entries for this make, model and year, grouped by name in the data's order. */
    private List<Map<String, Object>> campaigns(String kind, Map<String, String> car) {
        Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();
        int year = car.get("year").isEmpty() ? 0 : Integer.parseInt(car.get("year"));
        for (JsonElement e : mCampaigns.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("make").getAsString().equals(car.get("make"))
                    || !o.get("model").getAsString().equals(car.get("model"))
                    || year < o.get("from").getAsInt() || year > o.get("to").getAsInt()) continue;
            Map<String, String> item = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("item").entrySet()) {
                item.put(f.getKey(), f.getValue().getAsString());
            }
            groups.computeIfAbsent(o.get("name").getAsString(), k -> new ArrayList<>()).add(item);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> g : groups.entrySet()) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("name", g.getKey());
            group.put("data", g.getValue());
            list.add(group);
        }
        return list;
    }

    /** The highest of the released firmware versions. */
    private Object firmware() {
        String latest = null;
        for (JsonElement e : mProducts.getAsJsonArray("firmware")) {
            if (latest == null || compare(e.getAsString(), latest) > 0) latest = e.getAsString();
        }
        Map<String, String> bean = new LinkedHashMap<>();
        bean.put("version", latest);
        Map<String, Object> answer = result(0);
        answer.put("data", java.util.Collections.singletonList(bean));
        return answer;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** The price, and the shop page on this server that sells the product. */
    private Object price(String host) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("price", mProducts.get("price").getAsString());
        answer.put("link", "http://" + host + "/shop/" + mProducts.get("sku").getAsString());
        return answer;
    }

    private Object usage(String setstr) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            mUsage.add(new String(cipher.doFinal(Base64.getDecoder().decode(setstr)), StandardCharsets.UTF_8));
            return result(0);
        } catch (Exception e) {
            return result(1);
        }
    }

    private static Map<String, Object> result(int code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", code == 0 ? "ok" : "no data");
        return answer;
    }

    /** The query's parameters and, for a form POST, the form's fields. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
