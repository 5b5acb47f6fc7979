/*
 * Holds one set of weather readings as Gson builds it from JSON, matching each field to the key in
 * its @SerializedName. Numeric readings are boxed Double, so a missing value stays null rather
 * than 0. Text values such as times, wind direction, icon and colour are Strings. Most members are
 * plain getters and setters. The two methods at the end turn precipitation and its unit into
 * display text. @Parcel lets the matching Parcelable wrapper carry an instance between Android
 * components.
 */
package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * The fields are package-private so the wrapper in this package can read and assign them directly;
 * renaming or retyping a field requires the same change in its write and read code.
 */
@Parcel
public class MeteoBase {

    @SerializedName("ChiaveVideo")
    String chiaveVideo;

    @SerializedName("ChiaveSfondo")
    String chiaveSfondo;

    // region Testata
    @Expose
    @SerializedName("Icona")
    String icona;

    @Expose
    @SerializedName("Data")
    String data;

    /**
     * Kept as Double instead of double so an absent JSON value stays null, which the parcel
     * wrapper preserves with its -1 marker.
     */
    @Expose
    @SerializedName("Temperatura")
    Double temperatura;

    @Expose
    @SerializedName("TemperaturaPercepita")
    Double temperaturaPercepita;

    @Expose
    @SerializedName("Previsione")
    String previsione;
    // endregion

    // region Variabili Meteo

    @Expose
    @SerializedName("Umidita")
    Double umidita;


    @Expose
    @SerializedName("ZeroTermico")
    Double zeroTermico;

    @Expose
    @SerializedName("CAPE")
    Double cAPE;

    @Expose
    @SerializedName("ProbabilitaPioggia")
    Double probabilitaPioggia;

    @Expose
    @SerializedName("ProbabilitaPioggiaColore")
    String probabilitaPioggiaColore;

    @Expose
    @SerializedName("Pressione")
    Double pressione;

    @Expose
    @SerializedName("VentoVelocitaMax")
    Double ventoVelocitaMax;

    @Expose
    @SerializedName("VentoIntesita")
    String ventoIntesita;

    @Expose
    @SerializedName("VentoDirezione")
    String ventoDirezione;

    @Expose
    @SerializedName("Altitudine")
    Double altitudine;

    @Expose
    @SerializedName("PrecipitazioniUnita")
    String precipitazioniUnita;

    @Expose
    @SerializedName("Precipitazioni")
    Double precipitazioni;

    @Expose
    @SerializedName("OraAlba")
    String oraAlba;

    @Expose
    @SerializedName("OraTramonto")
    String oraTramonto;

    @Expose
    @SerializedName("TipoPrecipitazioni")
    String tipoPrecipitazioni;

    @Expose
    @SerializedName("IndiceUV")
    Double indiceUV;

    @Expose
    @SerializedName("Visibilita")
    String visibilita;


    // endregion

    // region Getter Setter

    public String getChiaveVideo() {
        return chiaveVideo;
    }

    public void setChiaveVideo(String chiaveVideo) {
        this.chiaveVideo = chiaveVideo;
    }

    public String getChiaveSfondo() {
        return chiaveSfondo;
    }

    public void setChiaveSfondo(String chiaveSfondo) {
        this.chiaveSfondo = chiaveSfondo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getIcona() {
        return icona;
    }

    public void setIcona(String icona) {
        this.icona = icona;
    }

    public Double getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(Double temperatura) {
        this.temperatura = temperatura;
    }

    public Double getUmidita() {
        return umidita;
    }

    public void setUmidita(Double umidita) {
        this.umidita = umidita;
    }

    public Double getTemperaturaPercepita() {
        return temperaturaPercepita;
    }

    public void setTemperaturaPercepita(Double temperaturaPercepita) {
        this.temperaturaPercepita = temperaturaPercepita;
    }

    public String getVentoIntesita() {
        return ventoIntesita;
    }

    public void setVentoIntesita(String ventoIntesita) {
        this.ventoIntesita = ventoIntesita;
    }

    public String getVentoDirezione() {
        return ventoDirezione;
    }

    public void setVentoDirezione(String ventoDirezione) {
        this.ventoDirezione = ventoDirezione;
    }

    public Double getVentoVelocitaMax() {
        return ventoVelocitaMax;
    }

    public void setVentoVelocitaMax(Double ventoVelocitaMax) {
        this.ventoVelocitaMax = ventoVelocitaMax;
    }

    /**
     * Private; only getPrecipitazioniCorretto in this class calls it, so callers outside receive
     * precipitation as formatted text.
     */
    private Double getPrecipitazioni() {
        return precipitazioni;
    }

    public void setPrecipitazioni(Double precipitazioni) {
        this.precipitazioni = precipitazioni;
    }

    /**
     * Private; read by getPrecipitazioniUnitaCorretto below, which substitutes an empty string for
     * null.
     */
    private String getPrecipitazioniUnita() {
        return precipitazioniUnita;
    }

    public void setPrecipitazioniUnita(String precipitazioniUnita) {
        this.precipitazioniUnita = precipitazioniUnita;
    }

    public Double getPressione() {
        return pressione;
    }

    public void setPressione(Double pressione) {
        this.pressione = pressione;
    }

    public String getVisibilita() {
        return visibilita;
    }

    public void setVisibilita(String visibilita) {
        this.visibilita = visibilita;
    }

    public Double getZeroTermico() {
        return zeroTermico;
    }

    public void setZeroTermico(Double zeroTermico) {
        this.zeroTermico = zeroTermico;
    }

    public Double getIndiceUV() {
        return indiceUV;
    }

    public void setIndiceUV(Double indiceUV) {
        this.indiceUV = indiceUV;
    }

    public String getPrevisione() {
        return previsione;
    }

    public void setPrevisione(String previsione) {
        this.previsione = previsione;
    }

    public String getTipoPrecipitazioni() {
        return tipoPrecipitazioni;
    }

    public void setTipoPrecipitazioni(String tipoPrecipitazioni) {
        this.tipoPrecipitazioni = tipoPrecipitazioni;
    }

    public Double getcAPE() {
        return cAPE;
    }

    public void setcAPE(Double cAPE) {
        this.cAPE = cAPE;
    }

    public String getOraAlba() {
        return oraAlba;
    }

    public void setOraAlba(String oraAlba) {
        this.oraAlba = oraAlba;
    }

    public String getOraTramonto() {
        return oraTramonto;
    }

    public void setOraTramonto(String oraTramonto) {
        this.oraTramonto = oraTramonto;
    }

    public String getProbabilitaPioggiaColore() {
        return probabilitaPioggiaColore;
    }

    public void setProbabilitaPioggiaColore(String probabilitaPioggiaColore) {
        this.probabilitaPioggiaColore = probabilitaPioggiaColore;
    }

    public Double getProbabilitaPioggia() {
        return probabilitaPioggia;
    }

    public void setProbabilitaPioggia(Double probabilitaPioggia) {
        this.probabilitaPioggia = probabilitaPioggia;
    }

    public Double getAltitudine() {
        return altitudine;
    }

    public void setAltitudine(Double altitudine) {
        this.altitudine = altitudine;
    }

    //endregion

    public String getPrecipitazioniCorretto(){
        // Yields "-" when the value is null or exactly -1. Any other value is truncated toward
        // zero by intValue, so 3.8 gives "3", 0.4 gives "0" and -2.5 gives "-2". The comparison
        // with -1 unboxes the Double and compares numerically, and the null check must come first
        // or the unboxing would throw.
        Double precipitazioni = getPrecipitazioni();
        String result = "-";

        if(precipitazioni != null && precipitazioni != -1) {
            result = String.valueOf(precipitazioni.intValue());
        }

        return result;
    }

    public String getPrecipitazioniUnitaCorretto(){
        // A null unit becomes "", so string concatenation with the amount shows nothing instead of
        // the text "null".
        return getPrecipitazioniUnita() == null ? "" : precipitazioniUnita;
    }
}
