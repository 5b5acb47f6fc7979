package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * Image of the precipitation radar, from the config.
 */
public class RadarPrecipitazioniItem {

    @SerializedName("Url")
    private String url;

    public String getUrl() {
        return url;
    }
}
