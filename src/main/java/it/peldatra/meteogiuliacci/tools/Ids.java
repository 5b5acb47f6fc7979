/*
 * Shared constants: log tag, server base URL, API endpoint paths, and the device id that
 * Controller's interceptor sends as a header.
 */
package it.peldatra.meteogiuliacci.tools;

public class Ids
{
    public static final String LOG_TAG = "GIULIACCI_TAG";

    /**
     * Package-private; Controller's Retrofit setup uses it as the base URL.
     */
    static final String BASE_URL = "https://forecast-api.example";

    /**
     * BY_ISTAT and CONFIG are full URLs built on BASE_URL; the endpoints below are paths only.
     */
    public static final String BY_ISTAT = BASE_URL + "/api/Meteo/DettaglioGiornata";

    public static final String CONFIG = BASE_URL + "/api/config/init";

    public static final String DETTAGLIO_SETTIMANA = "/api/Meteo/SintesiSettimana";
    public static final String DETTAGLIO_15_GIORNI = "/api/Meteo/Sintesi15gg";
    public static final String LISTA_COMUNI = "/api/config/ListaComuni";
    public static final String LISTA_COMUNI_BY_POSIZIONE = "/api/Config/ComuniByPosizione";
    public static final String RICERCA_EVENTO_METEO = "/api/Meteo/RicercaEvento";

    public static final String NOTIFICATION_SET = "/api/Notification/Set";
    public static final String NOTIFICATION_REMOVE = "/api/Notification/Remove";

    public static final String LISTA_FOTO_BY_LOCALITA = "/api/Foto/ByLocalita";
    public static final String FOTO_METADATA = "/api/Foto/Metadata";
    public static final String UPLOAD_FOTO = "/api/Foto/Upload";

    /**
     * Mutable and starts empty; Controller's header interceptor reads it on every request.
     */
    public static String DEVICE_ID = "";

    /**
     * These two paths have no leading slash, unlike the paths above.
     */
    public static final String ERRORE = "api/meteo/errore";
    public static final String WIDGET = "api/meteo/widget";
}
