package it.peldatra.meteogiuliacci.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget: every update is left to ManualWidgetService, which fills all instances.
 */
public class MeteoGiuliacciAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, ManualWidgetService.class));
    }
}
