package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the photo upload: the URI under which the server stored the file.
 */
public class UploadFotoResult {

    @SerializedName("Uri")
    private String uri;

    public String getUri() {
        return uri;
    }
}
