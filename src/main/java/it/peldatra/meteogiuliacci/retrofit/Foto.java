/*
 * Gson model that holds a Localita string, a NomeLocalita string and the list of image URLs read
 * from ImageUrls, each exposed through a getter and setter.
 */
package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Foto {

    @SerializedName("Localita")
    private String localita;

    /**
     * Null when ImageUrls is missing from the JSON, so check it before iterating.
     */
    @SerializedName("ImageUrls")
    private List<String> urls;

    @SerializedName("NomeLocalita")
    private String nomeLocalita;

    public String getLocalita() {
        return localita;
    }

    public void setLocalita(String localita) {
        this.localita = localita;
    }

    public String getNomeLocalita() {
        return nomeLocalita;
    }

    public void setNomeLocalita(String nomeLocalita) {
        this.nomeLocalita = nomeLocalita;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
