/*
 * One day's forecast as the server sends it; Gson fills the fields by their serialized names, and
 * @Parcel lets it travel in a Parcel through MeteoEsteso$$Parcelable.
 */
package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Forecast summary of one day, read by Gson; fields are package-private for
 * MeteoEsteso$$Parcelable.
 */
@Parcel
public class MeteoEsteso extends MeteoEstesoBaseClass {

    @SerializedName("Data")
    String data;

    /**
     * Double rather than double, so a missing temperature stays null; the parcel keeps that null
     * with a -1 marker.
     */
    @SerializedName("TemperaturaMax")
    Double temperaturaMax;

    @SerializedName("TemperaturaMin")
    Double temperaturaMin;

    @SerializedName("Icona")
    String icona;

    public String getData() {
        return data;
    }

    public Double getTemperaturaMax() {
        return temperaturaMax;
    }

    public Double getTemperaturaMin() {
        return temperaturaMin;
    }

    public String getIcona() {
        return icona;
    }
}
