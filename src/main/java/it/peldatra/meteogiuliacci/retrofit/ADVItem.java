package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * One ad slot of the config: its ad unit id and whether it is shown.
 */
public class ADVItem {

    @SerializedName("Id")
    private String id;

    @SerializedName("Visible")
    private boolean visible;

    public String getId() {
        return id;
    }

    public boolean isVisible() {
        return visible;
    }
}
