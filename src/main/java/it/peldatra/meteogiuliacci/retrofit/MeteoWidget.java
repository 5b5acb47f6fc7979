/*
 * What the widget shows for one town: name, current, highest and lowest temperature, icon,
 * forecast text and rain chance, each held as the raw string Gson reads.
 */
package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * Current forecast for the home-screen widget. The temperatures come as strings (e.g. "12.5")
 * that the widget service parses.
 */
public class MeteoWidget {

    /**
     * Gson leaves a field null when its key is absent from the JSON, so every getter here may
     * return null.
     */
    @SerializedName("Comune")
    private String comune;

    @SerializedName("Temperatura")
    private String temperatura;

    @SerializedName("TemperaturaMax")
    private String temperaturaMax;

    @SerializedName("TemperaturaMin")
    private String temperaturaMin;

    @SerializedName("Icona")
    private String icona;

    @SerializedName("Previsione")
    private String previsione;

    /**
     * Kept as received, so any unit or formatting in it reaches the widget unchanged.
     */
    @SerializedName("ProbabilitaPioggia")
    private String probabilitaPioggia;

    public String getComune() {
        return comune;
    }

    public String getTemperatura() {
        return temperatura;
    }

    public String getTemperaturaMax() {
        return temperaturaMax;
    }

    public String getTemperaturaMin() {
        return temperaturaMin;
    }

    public String getIcona() {
        return icona;
    }

    public String getPrevisione() {
        return previsione;
    }

    public String getProbabilitaPioggia() {
        return probabilitaPioggia;
    }
}
