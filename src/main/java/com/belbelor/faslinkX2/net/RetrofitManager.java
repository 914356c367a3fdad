package com.belbelor.faslinkX2.net;

import android.os.Handler;
import android.os.Looper;

import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.utils.PreferencesUtil;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The web API's Retrofit service. The base URL is the "api_base_url" setting (the server's address
 * by default); answers are delivered on the main thread.
 */
public class RetrofitManager {
    private static final String BASE_URL = "https://api.faslinkx.example/";

    private static String sBaseUrl;
    private static ApiService sService;

    public static synchronized ApiService getAPIService() {
        String baseUrl = (String) PreferencesUtil.get(FlApplication.sInstance, "api_base_url", BASE_URL);
        // Built again only when the setting changed.
        if (sService == null || !baseUrl.equals(sBaseUrl)) {
            final Handler handler = new Handler(Looper.getMainLooper());
            sService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(handler::post)
                    .build()
                    .create(ApiService.class);
            sBaseUrl = baseUrl;
        }
        return sService;
    }
}
