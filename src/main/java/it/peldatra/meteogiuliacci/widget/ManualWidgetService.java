/*
 * Refreshes the home-screen weather widget on demand with the forecast for the first stored
 * location. onHandleIntent reads the saved locations from DbHelper and, if there are any, passes
 * the first one's code to chiamataAggiornaWidget. That method requests the widget data through
 * Retrofit, and the asynchronous callback builds RemoteViews and pushes them to the widget
 * provider. When no location is saved, or the request reports an error or a network failure, the
 * widget is left unchanged.
 */
package it.peldatra.meteogiuliacci.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.SplashActivity;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.retrofit.MeteoWidget;
import it.peldatra.meteogiuliacci.retrofit.test.CustomCallBack;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.Ids;

import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Response;

public class ManualWidgetService extends IntentService {

    public ManualWidgetService() {
        // The name passed to IntentService labels its worker thread; intents are handled one at a
        // time off the main thread.
        super("METEO");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(Ids.LOG_TAG, "UPDATE METEO WIDGET MANUALE");
        // Aggiorna il widget con la prima localita salvata
        LinkedList<Localita> localitas = DbHelper.getInstance(getApplicationContext()).queryLocalitaJoin();
        if (localitas.size() > 0) {
            Localita first = localitas.getFirst();
            chiamataAggiornaWidget(getApplicationContext(), first.getCodice(), intent);
        }
    }

    private void chiamataAggiornaWidget(final Context context, String codice, Intent intent) {
        // initRetrofit is called before getMeteoGiuliacciService, so the service is fetched only
        // after Controller's Retrofit setup.
        Controller.getInstance().initRetrofit();
        Call<APIResult<MeteoWidget>> apiResultCall = Controller.getInstance().getMeteoGiuliacciService().updateWidget(codice);
        // enqueue returns at once and the callback runs later, possibly after onHandleIntent has
        // already returned.
        apiResultCall.enqueue(new CustomCallBack<MeteoWidget>() {
            @Override
            public void onResponseOK(Response<APIResult<MeteoWidget>> response) {

                MeteoWidget data = response.body().getData();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Targeting the provider's ComponentName updates every placed instance of this
                // widget with the same views.
                ComponentName me = new ComponentName(context, MeteoGiuliacciAppWidgetProvider.class);

                Intent currentIntent = new Intent(ManualWidgetService.this, SplashActivity.class);
                // Tapping the widget opens SplashActivity through this PendingIntent.
                PendingIntent pi = PendingIntent.getActivity(ManualWidgetService.this, 0, currentIntent, 0);


                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.meteo_giuliacci_appwidget);
                views.setTextViewText(R.id.widget_loc_name, data.getComune());
                Double temp = Double.parseDouble(data.getTemperatura());
                Double tempMax = Double.parseDouble(data.getTemperaturaMax());
                Double tempMin = Double.parseDouble(data.getTemperaturaMin());

                // The icon name from the API is lowercased and looked up as a drawable; an unknown
                // name yields 0, so the sereno drawable is shown instead.
                int i = checkIcon(data.getIcona().toLowerCase());
                if (i != 0) {
                    views.setImageViewResource(R.id.widget_loc_temp_img, i);
                } else {
                    views.setImageViewResource(R.id.widget_loc_temp_img, R.drawable.sereno);
                }

                // intValue truncates toward zero, so a temperature of 12.7 shows as "12°" and -3.9
                // shows as "-3°".
                views.setTextViewText(R.id.widget_loc_temp, String.format("%s°", temp.intValue()));
                views.setTextViewText(R.id.widget_loc_min, String.format("%s°", tempMin.intValue()));
                views.setTextViewText(R.id.widget_loc_max, String.format("%s°", tempMax.intValue()));
                // The rain probability is shown as received, followed by a percent sign ("%%" is
                // the escaped literal), e.g. "40" becomes "40%".
                views.setTextViewText(R.id.widget_prob, String.format("%s%%", data.getProbabilitaPioggia()));
                views.setTextViewText(R.id.widget_loc_testuale, data.getPrevisione());
                views.setOnClickPendingIntent(R.id.widget_click, pi);

                appWidgetManager.updateAppWidget(me, views);

            }

            @Override
            public void onResponseError(String message) {

            }

            @Override
            public void onNetError() {

            }
        });





    }

    /**
     * Maps an icon key to a drawable ID by resource name within this app's package.
     */
    private int checkIcon(String chiave) {
        Log.d(Ids.LOG_TAG, "CHIAVE: "+chiave);
        return getResources().getIdentifier(chiave, "drawable", getPackageName());
    }
}
