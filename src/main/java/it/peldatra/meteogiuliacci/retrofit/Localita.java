package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * A town (ISTAT code, name, province), read by Gson and stored in the local DB.
 */
public class Localita {

    @SerializedName("Codice")
    private String codice;

    @SerializedName("Nome")
    private String nome;

    @SerializedName("Provincia")
    private String provincia;

    /**
     * Local DB state only: transient keeps it out of the JSON.
     */
    private transient boolean notificationEnabledForThisLocation;

    public Localita() {
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public boolean isNotificationEnabledForThisLocation() {
        return notificationEnabledForThisLocation;
    }

    public void setNotificationEnabledForThisLocation(boolean notificationEnabledForThisLocation) {
        this.notificationEnabledForThisLocation = notificationEnabledForThisLocation;
    }
}
