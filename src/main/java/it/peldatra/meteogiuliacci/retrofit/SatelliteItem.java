package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * One satellite image of the config: title and image url.
 */
public class SatelliteItem {

    @SerializedName("Titolo")
    private String titolo;

    @SerializedName("Url")
    private String url;

    public String getTitolo() {
        return titolo;
    }

    public String getUrl() {
        return url;
    }
}
