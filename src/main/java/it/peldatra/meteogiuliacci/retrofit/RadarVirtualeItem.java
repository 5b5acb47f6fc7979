package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * Page of the virtual radar, from the config.
 */
public class RadarVirtualeItem {

    @SerializedName("Url")
    private String url;

    public String getUrl() {
        return url;
    }
}
