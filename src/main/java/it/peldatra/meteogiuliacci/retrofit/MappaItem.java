package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A map of the config, or a group of maps when ListaMappe is present. Serializable because it
 * travels as a fragment argument.
 */
public class MappaItem implements Serializable {

    @SerializedName("Titolo")
    private String titolo;

    /**
     * May contain {{t}}, replaced by each frame number from RangeStart to RangeEnd.
     */
    @SerializedName("Url")
    private String url;

    @SerializedName("RangeStart")
    private int rangeStart;

    @SerializedName("RangeEnd")
    private int rangeEnd;

    /**
     * Null for a leaf map.
     */
    @SerializedName("ListaMappe")
    private List<MappaItem> listaMappe;

    public String getTitolo() {
        return titolo;
    }

    public String getUrl() {
        return url;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public List<MappaItem> getListaMappe() {
        return listaMappe;
    }
}
