/*
 * Central singleton holding app-wide weather state and helpers: it keeps the day and week forecast
 * lists, current location, selected date, config and UI heights, turns server timestamps into
 * display strings, and issues Retrofit calls. initRetrofit must run before chiamataHome or
 * chiamataDettaglioSettimana, because it builds the service those calls use and adds deviceId and
 * os headers to every request. Server timestamps all pass through one shared parser, while the
 * formatting methods build their own output format in the default locale. Parse failures are
 * printed and replaced by a fallback that differs by method: empty text, null, the current time or
 * false.
 */
package it.peldatra.meteogiuliacci.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.Config;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.retrofit.MeteoBase;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.retrofit.MeteoGiuliacciService;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Controller
{
    /**
     * Output patterns for SimpleDateFormat; EEEE yields the full weekday name and EEE the short
     * one, both in the default locale.
     */
    private static final String DAY_NAME = "EEEE";
    private static final String DATE = "yyyyMMdd";
    private static final String HOUR = "HH:mm";
    private static final String DATE_HOME = "EEEE - dd/MM/yyyy";
    private static final String DATE_METEO_ESTESO = "dd/MM/yyyy";
    private static final String DATE_PREVISIONI_METEO = "EEE - dd/MM/yyyy - HH:mm";
    /**
     * Server timestamp pattern: the quoted 'T' and 'Z' are matched as literal text, so the time is
     * read in the device's default time zone, not as UTC.
     */
    private static final String SERVER = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /* Object instance */
    private static Controller instance = null;

    /* Lista giorno */
    private List<MeteoBase> currentDay = new LinkedList<>();

    /* Lista settimana */
    private List<MeteoEsteso> currentWeek = new LinkedList<>();

    /* Parser server date */
    private final SimpleDateFormat parser = new SimpleDateFormat(SERVER, Locale.getDefault());

    /* Mappa eventi-Icone */
    private Config config;

    /* Localita corrente */
    private Localita currentLocalita;
    /**
     * Selected date used by the getCurrentDate* and getCurrentOrario formatters, which need it set
     * through setCurrentDate first.
     */
    private Date currentDate;

    /* Localita push notification */
    private Localita localitaPushNotification;

    /**
     * Stays null until initRetrofit runs.
     */
    private MeteoGiuliacciService meteoGiuliacciService;

    /**
     * Sunrise and sunset heights start at 0, which their setters treat as not yet set.
     */
    private int altezza = 0;
    private int sunRiseHeight = 0;
    private int sunSetHeight = 0;

    /**
     * Created lazily on the first call; later calls return the same instance, so all state here is
     * shared by every caller.
     */
    public static Controller getInstance()
    {
        if (instance == null)
            instance = new Controller();

        return instance;
    }

    private Controller()
    {

    }

    /**
     * Today as an eight-digit yyyyMMdd string in the default time zone.
     */
    public String getToday()
    {
        SimpleDateFormat format = new SimpleDateFormat(Controller.DATE, Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Reformats a server timestamp to yyyyMMdd, the same shape as getToday; returns an empty
     * string when parsing fails.
     */
    public String getDay(String date)
    {
        String ret;
        SimpleDateFormat format = new SimpleDateFormat(Controller.DATE, Locale.getDefault());
        try
        {
            ret = format.format(parser.parse(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * On parse failure returns the current time, so callers never receive null here, unlike parse.
     */
    public Date getDate(String date)
    {
        try
        {
            return parser.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return new Date();
    }

    /**
     * Time of day as HH:mm, e.g. a value ending T14:05:00Z gives 14:05; empty on failure.
     */
    public String getHour(String date)
    {
        String ret;
        SimpleDateFormat format = new SimpleDateFormat(Controller.HOUR, Locale.getDefault());
        try
        {
            ret = format.format(parser.parse(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * Same empty-text fallback, set before the try instead of in the catch.
     */
    public String getDateMeteoEsteso(String date)
    {
        String ret = "";
        SimpleDateFormat format = new SimpleDateFormat(Controller.DATE_METEO_ESTESO, Locale.getDefault());
        try
        {
            ret = format.format(parser.parse(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Full weekday name in the default locale; empty on failure.
     */
    public String getDayName(String date)
    {
        String ret;
        SimpleDateFormat format = new SimpleDateFormat(Controller.DAY_NAME, Locale.getDefault());
        try
        {
            ret = format.format(parser.parse(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * Returns null on failure, so callers must check the result.
     */
    public Date parse(String date)
    {
        Date ret = null;

        try
        {
            ret = parser.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    public List<MeteoBase> getCurrentDay()
    {
        return currentDay;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list are
     * seen here.
     */
    public void setCurrentDay(List<MeteoBase> currentDay)
    {
        this.currentDay = currentDay;
    }

    public List<MeteoEsteso> getCurrentWeek()
    {
        return currentWeek;
    }

    public void setCurrentWeek(List<MeteoEsteso> currentWeek)
    {
        this.currentWeek = currentWeek;
    }

    /**
     * Runs asynchronously through enqueue; needs initRetrofit first, otherwise the service
     * reference is null.
     */
    public void chiamataDettaglioSettimana(String codiceIstat, Callback<APIResult<List<MeteoEsteso>>> callback)
    {
        meteoGiuliacciService.getDettagliSettimana(codiceIstat).enqueue(callback);
    }

    public void chiamataHome(String codiceIstat, String giorno, Callback<APIResult<List<MeteoBase>>> callback)
    {
        // Query values go in as a map keyed loc and giorno and are passed to the service's
        // getHome.
        HashMap<String, String> params = new HashMap<>();
        params.put("loc", codiceIstat);
        params.put("giorno", giorno);
        meteoGiuliacciService.getHome(params).enqueue(callback);
    }

    public void initRetrofit()
    {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The interceptor runs for every request sent by this client.
        httpClient.addInterceptor(new Interceptor()
        {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                // header replaces any same-named header, and method keeps the original verb and
                // body; DEVICE_ID is read at each request, so a value assigned after initRetrofit
                // still goes out.
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .header("deviceId", Ids.DEVICE_ID)
                        .header("os", "Android")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // The Gson converter maps JSON bodies onto the APIResult model types; the base URL comes
        // from Ids.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Ids.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        meteoGiuliacciService = retrofit.create(MeteoGiuliacciService.class);
    }

    public MeteoGiuliacciService getMeteoGiuliacciService()
    {
        return meteoGiuliacciService;
    }

    /**
     * True only when the timestamp lies in the future; false when it is past, equal to now, or
     * unparsable.
     */
    public boolean isBefore(String data)
    {
        boolean ret = false;

        try
        {
            Date date = parser.parse(data);
            if (new Date().before(date))
                ret = true;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    public boolean isBeforeHour(String data)
    {
        boolean ret = false;

        try
        {
            Date date = parser.parse(data);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Calendar now = Calendar.getInstance();
            // Moves now onto the parsed date's day while keeping the current time of day, so only
            // times of day are compared: at 15:00, a value at 18:00 on any day gives true and one
            // at 09:00 gives false.
            now.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            if (now.before(calendar))
                ret = true;

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Current time as HH:mm.
     */
    public String getNow()
    {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat(Controller.HOUR, Locale.getDefault());
        return format.format(now);
    }

    public Localita getCurrentLocalita()
    {
        return currentLocalita;
    }

    public void setCurrentLocalita(Localita currentLocalita)
    {
        this.currentLocalita = currentLocalita;
    }

    public void setCurrentDate(Date currentDate)
    {
        this.currentDate = currentDate;
    }

    /**
     * Each currentDate formatter throws if setCurrentDate has not been given a date.
     */
    public String getCurrentDateHome()
    {
        SimpleDateFormat format = new SimpleDateFormat(Controller.DATE_HOME, Locale.getDefault());
        return format.format(currentDate);
    }

    public String getCurrentDateMappa()
    {
        SimpleDateFormat format = new SimpleDateFormat(Controller.DATE_METEO_ESTESO, Locale.getDefault());
        return format.format(currentDate);
    }

    public String getCurrentOrario()
    {
        SimpleDateFormat format = new SimpleDateFormat(Controller.HOUR, Locale.getDefault());
        return format.format(currentDate);
    }

    public String getCurrentDatePrevisioniMeteo()
    {
        SimpleDateFormat format = new SimpleDateFormat(Controller.DATE_PREVISIONI_METEO, Locale.getDefault());
        return format.format(currentDate);
    }

    public void setLocalitaPushNotification(Localita localitaPushNotification)
    {
        this.localitaPushNotification = localitaPushNotification;
    }

    public Localita getLocalitaPushNotification()
    {
        return localitaPushNotification;
    }

    /**
     * Converts a time written in the caller's pattern to HH:mm, e.g. pattern h:mm a with 2:30 PM
     * gives 14:30 when the default locale uses PM; empty on failure.
     */
    public String parsaOra(String pattern, String ora)
    {
        SimpleDateFormat parserOra = new SimpleDateFormat(pattern, Locale.getDefault());
        SimpleDateFormat converterOra = new SimpleDateFormat(Controller.HOUR, Locale.getDefault());
        String ret;

        try
        {
            Date date = parserOra.parse(ora);
            ret = converterOra.format(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * Hour only, two digits, e.g. a value at 07:40 gives 07.
     */
    public String getOra(String data)
    {
        String ret;

        SimpleDateFormat format = new SimpleDateFormat("HH", Locale.getDefault());
        try
        {
            Date date = parser.parse(data);
            ret = format.format(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * Same calendar day in the default time zone, compared by year and day of year.
     */
    public boolean isSameDay(Date date1, Date date2)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public void setConfig(Config config)
    {
        this.config = config;
    }

    public Config getConfig()
    {
        return config;
    }

    /**
     * Looks up the icon for an event key in the config's map; setConfig must have run first, since
     * config is dereferenced here.
     */
    public String getIcon(String icona)
    {
        return config.getEventiMeteo().get(icona);
    }

    /**
     * Hex MD5 of the string's bytes in the platform default charset, 32 lowercase characters;
     * returns empty text if MD5 is unavailable.
     */
    public static String md5(String s)
    {
        String ret;
        try
        {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
            {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving ff; the loop
                // then pads single digits, so byte 10 becomes 0a rather than a.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            ret = hexString.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    public void setAltezza(int altezza)
    {
        this.altezza = altezza;
    }

    public int getAltezza()
    {
        return altezza;
    }

    /**
     * Does nothing for a null view; otherwise hides the soft keyboard tied to that view's window.
     */
    public void closeKeyboard(Context context, View view)
    {
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Accepts only the first nonzero value and ignores later calls, e.g. 120 then 80 leaves 120;
     * passing 0 keeps it open for a later value.
     */
    public void setSunRiseHeight(int sunRiseHeight)
    {
        if (this.sunRiseHeight == 0)
            this.sunRiseHeight = sunRiseHeight;
    }

    public void setSunSetHeight(int sunSetHeight)
    {
        if (this.sunSetHeight == 0)
            this.sunSetHeight = sunSetHeight;
    }

    public int getSunRiseHeight()
    {
        return sunRiseHeight;
    }

    public int getSunSetHeight()
    {
        return sunSetHeight;
    }
}
