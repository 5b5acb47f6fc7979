package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server answer, read by Gson: Status is "OK" or "KO", Message explains a KO,
 * Data holds the payload (null for calls that return nothing).
 */
public class APIResult<T> {

    @SerializedName("Status")
    private String status;

    @SerializedName("Message")
    private String message;

    @SerializedName("Data")
    private T data;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatusOk() {
        return "OK".equals(status);
    }
}
