package com.belbelor.faslinkX2.net;

import com.belbelor.faslinkX2.Bean.BaseEntity;
import com.belbelor.faslinkX2.net.response.CauseResponse;
import com.belbelor.faslinkX2.net.response.ModelResponse;
import com.belbelor.faslinkX2.net.response.PriceResponse;
import com.belbelor.faslinkX2.net.response.UpgradeResponse;
import com.belbelor.faslinkX2.net.response.VinInfoResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The web API's calls: look-ups are GETs with the parameters in the query, uploads are form POSTs.
 */
public interface ApiService {

    /** The adapter's latest firmware version. */
    @GET("api/firmware/version")
    Call<UpgradeResponse> getFirmwareVersion();

    /** Usage upload: "setstr", DES-encrypted. */
    @FormUrlEncoded
    @POST("api/usage")
    Call<BaseEntity> updateInfo(@FieldMap Map<String, String> params);

    /** "vin" -> make, model and year. */
    @GET("api/vin/model")
    Call<ModelResponse> getModelAndYear(@QueryMap Map<String, String> params);

    /** "code" (dash-joined codes) and "car" (a model, optional) -> definition and causes of each code. */
    @GET("api/code/info")
    Call<CauseResponse> getCodeInfo(@QueryMap Map<String, String> params);

    /** "vin" -> configuration, recalls and service bulletins. */
    @GET("api/vin/info")
    Call<VinInfoResponse> getVinInfo(@QueryMap Map<String, String> params);

    /** Feedback: type, description, contact, platform and version. */
    @FormUrlEncoded
    @POST("api/feedback")
    Call<BaseEntity> sendFeedback(@FieldMap Map<String, String> params);

    /** The adapter's price and the page that sells it. */
    @GET("api/price")
    Call<PriceResponse> getPrice();
}
