/*
 * Gson model for a remote configuration JSON document, mapping each key named in @SerializedName
 * onto a private field exposed through a plain getter and setter. It holds three ADVItem slots, a
 * RadarVirtualeItem, a RadarPrecipitazioniItem, lists of SatelliteItem and MappaItem, a string map
 * and an EventoMeteo list, a news URL, a Localita and the UltimoAggiornamentoComuni string. Any
 * key absent from the JSON leaves its field null, so callers must check before use.
 */
package it.peldatra.meteogiuliacci.retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Config {

    /**
     * The SerializedName strings must match the JSON keys exactly, case included; renaming a Java
     * field is harmless, but changing an annotation value stops that key from being read.
     */
    @SerializedName("ScrollBanner")
    private ADVItem scrollBanner;

    @SerializedName("BottomBanner")
    private ADVItem bottomBanner;

    @SerializedName("RadarVirtuale")
    private RadarVirtualeItem radarVirtuale;

    /**
     * Null when the key is absent, while an empty JSON array gives an empty list.
     */
    @SerializedName("Satelliti")
    private List<SatelliteItem> listaSatelliti;

    @SerializedName("RadarPrecipitazioni")
    private RadarPrecipitazioniItem radarPrecipitazioni;

    @SerializedName("Mappe")
    private List<MappaItem> listaMappe;

    @SerializedName("SplashInterstitial")
    private ADVItem splashInterstitial;

    @SerializedName("UltimoAggiornamentoComuni")
    private String ultimoAggiornamentoComuni;

    /**
     * Read from a JSON object into string keys and string values; Gson picks the concrete Map
     * class.
     */
    @SerializedName("EventiMeteo")
    private Map<String, String> eventiMeteo;

    @SerializedName("NewsUrl")
    private String newsUrl;

    /**
     * A whole nested Localita object, parsed by the same Gson rules as Localita itself.
     */
    @SerializedName("LocalitaPushNotification")
    private Localita localitaPushNotification;

    /**
     * A list of EventoMeteo objects, separate from the string map read under EventiMeteo.
     */
    @SerializedName("EventiMeteoSearch")
    private List<EventoMeteo> eventiMeteoSearch;

    /**
     * Accessors neither validate nor copy: a caller changing a returned list or map changes this
     * Config.
     */
    public RadarVirtualeItem getRadarVirtuale() {
        return radarVirtuale;
    }

    public void setRadarVirtuale(RadarVirtualeItem radarVirtuale) {
        this.radarVirtuale = radarVirtuale;
    }

    public List<SatelliteItem> getListaSatelliti() {
        return listaSatelliti;
    }

    public void setListaSatelliti(List<SatelliteItem> listaSatelliti) {
        this.listaSatelliti = listaSatelliti;
    }

    public RadarPrecipitazioniItem getRadarPrecipitazioni() {
        return radarPrecipitazioni;
    }

    public void setRadarPrecipitazioni(RadarPrecipitazioniItem radarPrecipitazioni) {
        this.radarPrecipitazioni = radarPrecipitazioni;
    }

    public List<MappaItem> getListaMappe() {
        return listaMappe;
    }

    public void setListaMappe(List<MappaItem> listaMappe) {
        this.listaMappe = listaMappe;
    }

    public ADVItem getScrollBanner() {
        return scrollBanner;
    }

    public void setScrollBanner(ADVItem scrollBanner) {
        this.scrollBanner = scrollBanner;
    }

    public ADVItem getBottomBanner() {
        return bottomBanner;
    }

    public void setBottomBanner(ADVItem bottomBanner) {
        this.bottomBanner = bottomBanner;
    }

    public ADVItem getSplashInterstitial() {
        return splashInterstitial;
    }

    public void setSplashInterstitial(ADVItem splashInterstitial) {
        this.splashInterstitial = splashInterstitial;
    }

    public String getUltimoAggiornamentoComuni() {
        return ultimoAggiornamentoComuni;
    }

    public void setUltimoAggiornamentoComuni(String ultimoAggiornamentoComuni) {
        this.ultimoAggiornamentoComuni = ultimoAggiornamentoComuni;
    }

    public Localita getLocalitaPushNotification() {
        return localitaPushNotification;
    }

    public void setLocalitaPushNotification(Localita localitaPushNotification) {
        this.localitaPushNotification = localitaPushNotification;
    }

    public Map<String, String> getEventiMeteo() {
        return eventiMeteo;
    }

    public void setEventiMeteo(Map<String, String> eventiMeteo) {
        this.eventiMeteo = eventiMeteo;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public List<EventoMeteo> getEventiMeteoSearch() {
        return eventiMeteoSearch;
    }

    public void setEventiMeteoSearch(List<EventoMeteo> eventiMeteoSearch) {
        this.eventiMeteoSearch = eventiMeteoSearch;
    }
}
