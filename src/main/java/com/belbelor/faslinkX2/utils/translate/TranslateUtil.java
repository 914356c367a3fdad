package com.belbelor.faslinkX2.utils.translate;

import android.content.Context;
import android.os.Handler;

import com.belbelor.faslinkX2.utils.LogUtil;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Translates a text through the translation service, whose address is the "translate_url" setting.
 * The service answers a JSON array whose first element lists the translated segments, each an
 * array led by its translation. The callback runs on the main thread; when the service can't be
 * reached it gets the text untranslated.
 */
public class TranslateUtil {
    private static final String TRANSLATE_URL = "https://translate.googleapis.com/translate_a/single";
    private static final OkHttpClient sClient = new OkHttpClient();

    public void translate(Context context, String from, String to, final String text, final TranslateCallback callback) {
        final Handler handler = new Handler(context.getMainLooper());
        String url = (String) PreferencesUtil.get(context, "translate_url", TRANSLATE_URL);
        HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                .addQueryParameter("client", "gtx")
                .addQueryParameter("sl", from)
                .addQueryParameter("tl", to)
                .addQueryParameter("dt", "t")
                .addQueryParameter("q", text)
                .build();
        sClient.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e.toString());
                handler.post(() -> callback.onTranslateDone(text));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = text;
                try {
                    JsonArray segments = JsonParser.parseString(response.body().string()).getAsJsonArray().get(0).getAsJsonArray();
                    StringBuilder builder = new StringBuilder();
                    for (JsonElement segment : segments) {
                        builder.append(segment.getAsJsonArray().get(0).getAsString());
                    }
                    result = builder.toString();
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                } finally {
                    response.close();
                }
                final String translated = result;
                handler.post(() -> callback.onTranslateDone(translated));
            }
        });
    }
}
