/*
 * Describes the app's HTTP endpoints for Retrofit, which builds the implementation. Each method
 * returns a Call that the caller executes or enqueues. The response is converted into an APIResult
 * wrapping the payload type. Most paths come from Ids constants, while getHome and getConfig use
 * absolute URLs that Retrofit requests as written.
 */
package it.peldatra.meteogiuliacci.retrofit;

import it.peldatra.meteogiuliacci.tools.Ids;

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

public interface MeteoGiuliacciService {

    @GET("https://weather-api.example/api/Meteo/DettaglioGiornata")
    Call<APIResult<List<MeteoBase>>> getHome(@QueryMap Map<String, String> options);

    @GET(Ids.DETTAGLIO_15_GIORNI)
    Call<APIResult<List<MeteoEsteso>>> getDettagli15Giorni(@Query(value = "loc") String location);

    @GET(Ids.DETTAGLIO_SETTIMANA)
    Call<APIResult<List<MeteoEsteso>>> getDettagliSettimana(@Query(value = "loc") String location);

    @GET(Ids.RICERCA_EVENTO_METEO)
    Call<APIResult<List<MeteoEsteso>>> ricercaEventoMeteo(@Query(value = "loc") String location, @Query(value = "evento") String evento);

    @FormUrlEncoded
    @POST("https://weather-api.example/api/config/init")
    Call<APIResult<Config>> getConfig(@Field(value = "PushToken") String pushToken);

    @GET(Ids.LISTA_COMUNI)
    Call<APIResult<List<Localita>>> getListaComuni();

    @GET(Ids.LISTA_COMUNI_BY_POSIZIONE)
    Call<APIResult<List<Localita>>> getListaComuniByPosizione(@Query(value = "latLng") String latLng);

    @GET(Ids.LISTA_FOTO_BY_LOCALITA)
    Call<APIResult<Foto>> getFotoByLocalita(@Query(value = "loc") String localita);

    @Multipart
    @POST(Ids.UPLOAD_FOTO)
    Call<APIResult<UploadFotoResult>> upload(@Part MultipartBody.Part file);

    @POST(Ids.FOTO_METADATA)
    Call<APIResult<Void>> fotoMetadata(@Body Map<String, String> metadata);

    @GET(Ids.NOTIFICATION_SET)
    Call<APIResult<Void>> setNotification(@Query(value = "loc") String location);

    @GET(Ids.NOTIFICATION_REMOVE)
    Call<APIResult<Void>> removeNotification(@Query(value = "loc") String location);

    @GET(Ids.WIDGET)
    Call<APIResult<MeteoWidget>> updateWidget(@Query(value = "loc") String location);

    @GET(Ids.ERRORE)
    Call<APIResult<MeteoWidget>> errore();

}
