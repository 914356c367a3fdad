/*
 * Stand-in for the translation service that utils.translate.TranslateUtil calls (an outside
 * service that can't be had): an HTTP server on 127.0.0.1 and a free port. It answers each request
 * (query sl, tl, q) in the service's form, [[["translation","text",null,null,1]],null,"sl"], with
 * the text put word by word into the target language through the small glossary in
 * stubs/host/data/glossary.txt (language|english|translation, longer phrases first); words it
 * doesn't hold stay as they are. Point the app at it with the "translate_url" setting:
 * PreferencesUtil.put(ctx, "translate_url", server.url()).
 */
package com.belbelor.faslinkX2.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateServer {
    private final HttpServer mServer;
    private final List<String[]> mGlossary = new ArrayList<>();

    /** Starts it with stubs/host/data/glossary.txt (the project's root is the working directory). */
    public static TranslateServer start() throws IOException {
        return new TranslateServer(new File("stubs/host/data/glossary.txt"));
    }

    public TranslateServer(File glossary) throws IOException {
        for (String line : Files.readAllLines(glossary.toPath(), StandardCharsets.UTF_8)) {
            String[] entry = line.split("\\|");
            if (entry.length == 3) mGlossary.add(entry);
        }
        mGlossary.sort((a, b) -> b[1].length() - a[1].length());
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", ex -> {
            Map<String, String> q = ApiServer.params(ex);
            String text = q.getOrDefault("q", "");
            List<Object> segment = Arrays.asList(translate(text, q.get("tl")), text, null, null, 1);
            String json = new Gson().toJson(Arrays.asList(Collections.singletonList(segment), null, q.get("sl")));
            ApiServer.send(ex, 200, "application/json", json);
        });
        mServer.start();
    }

    /** The service's URL, e.g. http://127.0.0.1:40124/translate_a/single */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/translate_a/single";
    }

    public void stop() {
        mServer.stop(0);
    }

    private String translate(String text, String to) {
        for (String[] entry : mGlossary) {
            if (!entry[0].equals(to)) continue;
            Matcher m = Pattern.compile("\\b" + Pattern.quote(entry[1]) + "\\b", Pattern.CASE_INSENSITIVE).matcher(text);
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                // The translation takes the case of the word's first letter.
                String word = Character.isUpperCase(m.group().charAt(0))
                        ? Character.toUpperCase(entry[2].charAt(0)) + entry[2].substring(1) : entry[2];
                m.appendReplacement(out, Matcher.quoteReplacement(word));
            }
            m.appendTail(out);
            text = out.toString();
        }
        return text;
    }
}
