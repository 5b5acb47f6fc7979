package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * A searchable weather event of the config: name, icon glyph and the code sent to the search.
 */
public class EventoMeteo {

    @SerializedName("Nome")
    private String nome;

    /**
     * The glyph itself, shown as text.
     */
    @SerializedName("Icona")
    private String icona;

    @SerializedName("Codice")
    private String codice;

    public String getNome() {
        return nome;
    }

    public String getIcona() {
        return icona;
    }

    public String getCodice() {
        return codice;
    }
}
