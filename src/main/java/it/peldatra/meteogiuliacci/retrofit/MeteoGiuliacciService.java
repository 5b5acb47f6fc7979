package it.peldatra.meteogiuliacci.retrofit;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit API: each method returns a Call that does nothing until executed or enqueued, and every
 * response is wrapped in APIResult.
 */
public interface MeteoGiuliacciService {

    /**
     * An absolute URL overrides the Retrofit base URL for this call only; the query parameters
     * come from the map.
     */
    @GET("https://weather-api.example/api/Meteo/DettaglioGiornata")
    Call<APIResult<List<MeteoBase>>> getHome(@QueryMap Map<String, String> options);

    @GET("/api/Meteo/Sintesi15gg")
    Call<APIResult<List<MeteoEsteso>>> getDettagli15Giorni(@Query(value = "loc") String location);

    @GET("/api/Meteo/SintesiSettimana")
    Call<APIResult<List<MeteoEsteso>>> getDettagliSettimana(@Query(value = "loc") String location);

    @GET("/api/Meteo/RicercaEvento")
    Call<APIResult<List<MeteoEsteso>>> ricercaEventoMeteo(@Query(value = "loc") String location, @Query(value = "evento") String evento);

    /**
     * Sent as a form-encoded POST with the push token in the PushToken field, again to an absolute
     * URL.
     */
    @FormUrlEncoded
    @POST("https://weather-api.example/api/config/init")
    Call<APIResult<Config>> getConfig(@Field(value = "PushToken") String pushToken);

    @GET("/api/config/ListaComuni")
    Call<APIResult<List<Localita>>> getListaComuni();

    @GET("/api/Config/ComuniByPosizione")
    Call<APIResult<List<Localita>>> getListaComuniByPosizione(@Query(value = "latLng") String latLng);

    @GET("/api/Foto/ByLocalita")
    Call<APIResult<Foto>> getFotoByLocalita(@Query(value = "loc") String localita);

    @Multipart
    @POST("/api/Foto/Upload")
    Call<APIResult<UploadFotoResult>> upload(@Part MultipartBody.Part file);

    @POST("/api/Foto/Metadata")
    Call<APIResult<Void>> fotoMetadata(@Body Map<String, String> metadata);

    @GET("/api/Notification/Set")
    Call<APIResult<Void>> setNotification(@Query(value = "loc") String location);

    @GET("/api/Notification/Remove")
    Call<APIResult<Void>> removeNotification(@Query(value = "loc") String location);

    /**
     * With no leading slash, this path is resolved relative to the base URL's path, not its root
     * as with "/api/...".
     */
    @GET("api/meteo/widget")
    Call<APIResult<MeteoWidget>> updateWidget(@Query(value = "loc") String location);

    @GET("api/meteo/errore")
    Call<APIResult<MeteoWidget>> errore();

}
