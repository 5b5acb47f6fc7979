/*
 * Drives a forecast home screen: a rotating wheel of the day's time slots and a scrollable panel
 * showing details of the slot brought to the wheel's centre. The data lives in the shared
 * Controller instance. viewInjected and the broadcast handlers either build straight from that
 * data through normalStart, or first fetch a day (updateHome) or a new place with its week
 * (changeLocalita), store the result in Controller, and then rebuild. normalStart fills the wheel,
 * picks the starting slot, sizes the layout, fills the min/max and rain boxes, and wires the
 * scroll, touch and rotation listeners. From then on, onRotationFinished maps the centred child
 * back to its slot and refreshes the panel through updateCurrentMeteo.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pnikosis.materialishprogress.ProgressWheel;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.interfacce.OnMyTouch;
import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.retrofit.MeteoBase;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.tools.CircleLayout;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.GraphicTools;
import it.peldatra.meteogiuliacci.view.LockedScrollView;
import it.peldatra.meteogiuliacci.view.SemiCircleDrawable;
import it.peldatra.meteogiuliacci.widget.ManualWidgetService;

import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.home_fragment)
public class HomeFragment extends Fragment implements CircleLayout.OnItemSelectedListener, CircleLayout.OnItemClickListener, CircleLayout.OnRotationFinishedListener {
    /**
     * Action names for local broadcasts. updateHomeFragmentReceiver listens for both: this one
     * asks for another date at the current place, and the next one asks for another place.
     */
    public static final String GIULIACCI_UPDATE_HOME = "giuliacci-update-home";
    public static final String GIULIACCI_CHANGE_LOCALITA = "giuliacci-change-localita";

    /**
     * When this argument is given, viewInjected first loads the slots for this entry's date, and
     * normalStart uses this entry for the min and max instead of searching the week. normalStart
     * then clears it, so later rebuilds take the normal path.
     */
    @FragmentArg
    MeteoEsteso meteoEstesoTest = null;
    @ViewById(R.id.circle_layout)
    CircleLayout circleLayout;
    @ViewById(R.id.home_temperatura_corrente)
    TextView temperatura;
    @ViewById(R.id.home_orario_corrente)
    TextView orarioCorrente;
    @ViewById(R.id.home_immagine_corrente_lvl_0)
    TextView imageLevel0;
    @ViewById(R.id.home_immagine_corrente_lvl_1)
    TextView imageLevel1;
    @ViewById(R.id.progress_wheel)
    ProgressWheel progress;
    @ViewById(R.id.home_temp_min)
    TextView tempMin;
    @ViewById(R.id.home_temp_max)
    TextView tempMax;
    @ViewById(R.id.test_freccia)
    View freccia;
    @ViewById(R.id.dettaglio_previsioni_immagine)
    TextView previsioneImmagine;
    @ViewById(R.id.dettaglio_previsioni_testuali)
    TextView previsioneTestuale;
    @ViewById(R.id.dettaglio_previsioni_temperatura)
    TextView previsioneTemperatura;
    @ViewById(R.id.dettaglio_previsioni_umidità)
    TextView previsioneUmidità;
    @ViewById(R.id.dettaglio_previsioni_uv)
    TextView previsioneUV;
    @ViewById(R.id.dettaglio_previsioni_pressione)
    TextView previsionePressione;
    @ViewById(R.id.dettaglio_previsioni_zero_termico)
    TextView previsioneZeroTermico;
    @ViewById(R.id.dettaglio_previsioni_sunrise)
    TextView previsioneSunrise;
    @ViewById(R.id.dettaglio_previsioni_sunset)
    TextView previsioneSunset;
    @ViewById(R.id.dettaglio_previsioni_vento)
    TextView previsioneVento;
    @ViewById(R.id.dettaglio_previsioni_scroll)
    LockedScrollView scrollView;
    @ViewById(R.id.dettaglio_previsioni_quantita_mattina)
    TextView previsioneQuantitaMattina;
    @ViewById(R.id.dettaglio_previsioni_quantita_pomeriggio)
    TextView previsioneQuantitaPomeriggio;
    @ViewById(R.id.dettaglio_previsioni_quantita_sera)
    TextView previsioneQuantitaSera;
    @ViewById(R.id.dettaglio_previsioni_quantita_notte)
    TextView previsioneQuantitaNotte;
    @ViewById(R.id.dettaglio_previsioni_percentuale_mattina)
    TextView previsionePercentualeMattina;
    @ViewById(R.id.dettaglio_previsioni_percentuale_notte)
    TextView previsionePercentualeNotte;
    @ViewById(R.id.dettaglio_previsioni_percentuale_sera)
    TextView previsionePercentualeSera;
    @ViewById(R.id.dettaglio_previsioni_percentuale_pomeriggio)
    TextView previsionePercentualePomeriggio;
    @ViewById(R.id.dettaglio_previsioni_percentuale_pomeriggio_icon)
    TextView previsionePercentualePomeriggioIcon;
    @ViewById(R.id.dettaglio_previsioni_percentuale_sera_icon)
    TextView previsionePercentualeSeraIcon;
    @ViewById(R.id.dettaglio_previsioni_percentuale_mattina_icon)
    TextView previsionePercentualeMattinaIcon;
    @ViewById(R.id.dettaglio_previsioni_percentuale_notte_icon)
    TextView previsionePercentualeNotteIcon;
    @ViewById(R.id.baloon)
    ImageView baloon;
    @ViewById(R.id.dettaglio_previsioni_sun_set_icon)
    TextView sunSetIcon;
    @ViewById(R.id.dettaglio_previsioni_sun_rise_icon)
    TextView sunRiseIcon;
    @ViewById(R.id.dettaglio_previsioni_vento_direzione)
    TextView previsioneVentoDirezione;
    @ViewById(R.id.detail_ad_container)
    LinearLayout adContainer;
    @ViewById(R.id.space)
    LinearLayout sblocca;
    @ViewById(R.id.scroll)
    RelativeLayout scrollLayout;
    @ViewById(R.id.home_probabilità_container)
    LinearLayout probabilitàContainer;
    @ViewById(R.id.home_probabilita)
    TextView probabilità;
    /**
     * Holds one entry per wheel child, in child order, so a child's index is also its slot's index
     * here. Because normalStart adds the day twice, the list holds 2n entries for n slots.
     */
    private LinkedList<MeteoBase> listaFasce;
    /**
     * Index of the child that the delayed rotation in normalStart centres. It stays -1 until the
     * first build.
     */
    private int rotationPos = -1;
    /**
     * The slot the panel is showing. ricercaEvento passes it on to the next screen.
     */
    private MeteoBase currentMeteoBase;
    /**
     * Slots for the 06, 09, 15 and 21 hours, which feed the four rain boxes. Each is null when the
     * day has no entry at that hour.
     */
    private MeteoBase meteoBase6;
    private MeteoBase meteoBase9;
    private MeteoBase meteoBase15;
    private MeteoBase meteoBase21;
    /**
     * Kept in a field so that a rebuild can remove the previous listener before adding a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;


    @Click(R.id.space)
    void ricercaEvento() {
        ((Home) getActivity()).setOtherFragment(RicercaEventoFragment_.builder().currentMeteoBase(currentMeteoBase).build());
    }

    @Click(R.id.cerca_comune)
    void cercaComune() {
        ((Home) getActivity()).setOtherFragment(CercaComuneFragment_.builder().build());
    }

    @AfterViews
    void viewInjected() {
        // The spinner shows and the panel hides until normalStart, run directly or after a fetch,
        // swaps them back.
        progress.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        // With a test entry, the day is fetched first, and normalStart runs from updateHome's
        // callback once Controller holds the new day.
        if (meteoEstesoTest != null) {
            updateHome(meteoEstesoTest.getData());
        } else {
            normalStart();
        }
    }

    /**
     * Builds the wheel and the detail panel from Controller's current day and week. The current
     * day must not be empty, because slot indiceFascia is read from it unguarded. This also
     * registers the broadcast receiver once (a rebuild replaces the registration), which onPause
     * unregisters and onResume registers again.
     */
    private void normalStart() {

        registerUpdateReceiver();

        if (circleLayout != null) {

            circleLayout.removeAllViews();
            circleLayout.setOnItemSelectedListener(this);
            circleLayout.setOnItemClickListener(this);


            List<MeteoBase> currentDay = Controller.getInstance().getCurrentDay();

            int indiceFascia = 0;

            // Scans from the last slot backwards and stops at the first one for which isBeforeHour
            // is false. For example, with four slots where indices 0 and 1 give false and indices
            // 2 and 3 give true, the scan hits index 1 first, so the wheel starts there. If every
            // slot gives true, the index stays 0.
            for (int i = currentDay.size() - 1; i >= 0; i--) {
                MeteoBase meteoBase = currentDay.get(i);
                if (!Controller.getInstance().isBeforeHour(meteoBase.getData())) {
                    indiceFascia = i;
                    break;
                }
            }

            Log.d("METEO_TAG", "INDICE FASCIA: " + indiceFascia);

            listaFasce = new LinkedList<>();
            rotationPos = indiceFascia;

            // The first pass adds one wheel item per slot, showing its icon, its hour and its
            // temperature truncated by intValue, so 21.8 shows as 21°.
            for (int i = 0; i < currentDay.size(); i++) {
                MeteoBase meteoBase = currentDay.get(i);
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_home, circleLayout, false);

                TextView hour = (TextView) item.findViewById(R.id.item_hour);
                TextView temp = (TextView) item.findViewById(R.id.item_temp);
                TextView img1 = (TextView) item.findViewById(R.id.item_img_level_1);

                img1.setText(Controller.getInstance().getIcon(meteoBase.getIcona()));
                hour.setText(Controller.getInstance().getHour(meteoBase.getData()));
                temp.setText(String.format("%s°", String.valueOf(meteoBase.getTemperatura().intValue())));


                circleLayout.addView(item);
                listaFasce.add(meteoBase);

            }

            // The second pass adds the same slots again, so the wheel holds each one twice. With 8
            // slots there are 16 children, and child 11 maps to listaFasce index 11, which is slot
            // 3. rotationPos points into the first copy.
            for (int i = 0; i < currentDay.size(); i++) {
                MeteoBase meteoBase = currentDay.get(i);
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_home, circleLayout, false);

                TextView hour = (TextView) item.findViewById(R.id.item_hour);
                TextView temp = (TextView) item.findViewById(R.id.item_temp);
                TextView img1 = (TextView) item.findViewById(R.id.item_img_level_1);

                img1.setText(Controller.getInstance().getIcon(meteoBase.getIcona()));
                hour.setText(Controller.getInstance().getHour(meteoBase.getData()));
                temp.setText(String.format("%s°", String.valueOf(meteoBase.getTemperatura().intValue())));


                circleLayout.addView(item);
                listaFasce.add(meteoBase);

            }


            currentMeteoBase = Controller.getInstance().getCurrentDay().get(indiceFascia);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleLayout.getLayoutParams();

            // This is 80dp in pixels; at density 3 it is 240px.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics());
            float pxRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics());

            // The wheel is pushed mostly off the left edge and made twice as wide as the screen is
            // tall. On a 1080x1920 screen at density 3: leftMargin = -1080 + 240 = -840, height =
            // 1920 - 240 = 1680, and width = 3840.
            layoutParams.leftMargin = (int) (-GraphicTools.getScreenWidth(getActivity()) + px);
            layoutParams.height = (int) (GraphicTools.getScreenHeight(getActivity()) - px);
            layoutParams.width = GraphicTools.getScreenHeight(getActivity()) * 2;
            circleLayout.setLayoutParams(layoutParams);


            // The radius is half the screen height less 80dp. In the same example, 960 - 240 =
            // 720px. The halving is integer division on the int height.
            circleLayout.setRadius(GraphicTools.getScreenHeight(getActivity()) / 2 - pxRadius);


            List<MeteoEsteso> currentWeek = Controller.getInstance().getCurrentWeek();

            MeteoEsteso currentMeteoEsteso = null;

            // The balloon gets a semi-circle drawable facing right.
            baloon.setImageDrawable(new SemiCircleDrawable(Color.parseColor("#89757575"), SemiCircleDrawable.Direction.RIGHT));


            if (meteoEstesoTest == null) {
                // Takes the first day of the week whose date falls on the same day as the starting
                // slot. If no day matches, currentMeteoEsteso stays null and both min and max show
                // "-".
                for (int i = 0; i < currentWeek.size(); i++) {
                    MeteoEsteso meteoEsteso = currentWeek.get(i);
                    Controller.getInstance().parse(meteoEsteso.getData()).compareTo(Controller.getInstance().parse(currentMeteoBase.getData()));
                    if (Controller.getInstance().isSameDay(Controller.getInstance().parse(meteoEsteso.getData()), Controller.getInstance().parse(currentMeteoBase.getData()))) {
                        currentMeteoEsteso = meteoEsteso;
                        break;
                    }
                }
            } else {
                currentMeteoEsteso = meteoEstesoTest;
                // Clearing the test entry here means that the viewInjected call at the end of
                // changeLocalita goes straight to normalStart instead of fetching the test date
                // again.
                meteoEstesoTest = null;
            }

            if (currentMeteoEsteso != null) {
                tempMax.setText(String.format("%s°", String.valueOf(currentMeteoEsteso.getTemperaturaMax().intValue())));
                tempMin.setText(String.format("%s°", String.valueOf(currentMeteoEsteso.getTemperaturaMin().intValue())));
            } else {
                tempMax.setText(String.format("%s", "-"));
                tempMin.setText(String.format("%s", "-"));
            }

            ((Home) getActivity()).updateHome();
            ((Home) getActivity()).updateBackground(currentMeteoBase);
            // The listener is set only after the wheel is filled, so a rotation event always finds
            // listaFasce populated.
            circleLayout.setOnRotationFinishedListener(this);
            // Fills the header and the panel from the starting slot before the wheel turns.
            // onRotationFinished refreshes them again once the delayed rotation lands.
            updateCurrentMeteo(currentMeteoBase);

            // Picks the 06, 09, 15 and 21 slots for the morning, afternoon, evening and night rain
            // boxes. If an hour appears twice, the later entry wins; an hour the day lacks shows "-".
            meteoBase6 = meteoBase9 = meteoBase15 = meteoBase21 = null;
            for (int i = 0; i < currentDay.size(); i++) {
                MeteoBase base = currentDay.get(i);
                if (Controller.getInstance().getOra(base.getData()).equalsIgnoreCase("06")) {
                    meteoBase6 = base;
                }

                if (Controller.getInstance().getOra(base.getData()).equalsIgnoreCase("09")) {
                    meteoBase9 = base;
                }

                if (Controller.getInstance().getOra(base.getData()).equalsIgnoreCase("15")) {
                    meteoBase15 = base;
                }

                if (Controller.getInstance().getOra(base.getData()).equalsIgnoreCase("21")) {
                    meteoBase21 = base;
                }
            }

            // The percent is shown as "40 %" for 40. The amount is the value followed by its unit,
            // and the icon comes from setPioggiaIcon. A missing hour gets "-" in both boxes and
            // the 0–20 band glyph.
            if (meteoBase6 != null) {
                previsionePercentualeMattina.setText(String.format("%s %%", meteoBase6.getProbabilitaPioggia().intValue()));
                previsioneQuantitaMattina.setText(String.format("%s %s", meteoBase6.getPrecipitazioniCorretto(), meteoBase6.getPrecipitazioniUnitaCorretto()));
                setPioggiaIcon(previsionePercentualeMattinaIcon, meteoBase6.getProbabilitaPioggia().intValue());
            } else {
                previsionePercentualeMattina.setText(String.format("%s", "-"));
                previsioneQuantitaMattina.setText(String.format("%s", "-"));
                previsionePercentualeMattinaIcon.setText("\ue1af");
            }

            if (meteoBase9 != null) {
                previsionePercentualePomeriggio.setText(String.format("%s %%", meteoBase9.getProbabilitaPioggia().intValue()));
                previsioneQuantitaPomeriggio.setText(String.format("%s %s", meteoBase9.getPrecipitazioniCorretto(), meteoBase9.getPrecipitazioniUnitaCorretto()));
                setPioggiaIcon(previsionePercentualePomeriggioIcon, meteoBase9.getProbabilitaPioggia().intValue());
            } else {
                previsionePercentualePomeriggio.setText(String.format("%s", "-"));
                previsioneQuantitaPomeriggio.setText(String.format("%s", "-"));
                previsionePercentualePomeriggioIcon.setText("\ue1af");
            }

            if (meteoBase15 != null) {
                previsionePercentualeSera.setText(String.format("%s %%", meteoBase15.getProbabilitaPioggia().intValue()));
                previsioneQuantitaSera.setText(String.format("%s %s", meteoBase15.getPrecipitazioniCorretto(), meteoBase15.getPrecipitazioniUnitaCorretto()));
                setPioggiaIcon(previsionePercentualeSeraIcon, meteoBase15.getProbabilitaPioggia().intValue());
            } else {
                previsionePercentualeSera.setText(String.format("%s", "-"));
                previsioneQuantitaSera.setText(String.format("%s", "-"));
                previsionePercentualeSeraIcon.setText("\ue1af");
            }

            if (meteoBase21 != null) {
                previsionePercentualeNotte.setText(String.format("%s %%", meteoBase21.getProbabilitaPioggia().intValue()));
                previsioneQuantitaNotte.setText(String.format("%s %s", meteoBase21.getPrecipitazioniCorretto(), meteoBase21.getPrecipitazioniUnitaCorretto()));
                setPioggiaIcon(previsionePercentualeNotteIcon, meteoBase21.getProbabilitaPioggia().intValue());
            } else {
                previsionePercentualeNotte.setText(String.format("%s", "-"));
                previsioneQuantitaNotte.setText(String.format("%s", "-"));
                previsionePercentualeNotteIcon.setText("\ue1af");
            }


            // aggiusto le altezze delle icone di alba e tramonto

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check skips the work when the view fields are null once the delay ends.
                    if (sunRiseIcon != null && sunSetIcon != null) {
                        Controller.getInstance().setSunRiseHeight(sunRiseIcon.getHeight());
                        Controller.getInstance().setSunSetHeight(sunSetIcon.getHeight());
                        if (sunRiseIcon != null)
                            sunRiseIcon.setPadding(0, 0, 0, -Controller.getInstance().getSunRiseHeight() / 2);
                        if (sunSetIcon != null)
                            sunSetIcon.setPadding(0, -Controller.getInstance().getSunSetHeight() / 2, 0, 0);
                    }
                }
            }, 100);

            // Both helpers read Controller's config: the scroll banner drives the ad slot, and the
            // bottom banner drives the panel height.
            initBanner();
            checkHeight();
            // Fades the header as the panel scrolls. Alpha is scrollY / 1000, capped at 1, so
            // 250px gives 0.25, and the arrow gets the complement, 0.75.
            // The listener of an earlier build is removed first, so a rebuild does not add another.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (scrollView != null) {
                        int scrollY = scrollView.getScrollY();
                        float alpha = scrollY / 1000f;

                        if (alpha > 1) {
                            alpha = 1;
                        }

                        ((Home) getActivity()).applyAlpha(alpha);

                        ViewCompat.setAlpha(freccia, (1f - alpha));
                    }

                }
            };
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            // The spinner gives way to the panel, which returns to the top so that the header and
            // arrow fades restart from scrollY 0.
            progress.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, 0);

            sblocca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Giving the balloon a listener makes it clickable, so taps on it stop there and do
            // not reach the views beneath it.
            baloon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The panel's scrolling is off while a finger is down on the wheel and back on when it
            // lifts. Without this, a drag on the wheel would also scroll the panel.
            circleLayout.setOnMyTouch(new OnMyTouch() {
                @Override
                public void onUp() {
                    Log.d("METEO_TAG", "UP");
                    scrollView.setScrollingEnabled(true);

                }

                @Override
                public void onDown() {
                    Log.d("METEO_TAG", "DOWN");
                    scrollView.setScrollingEnabled(false);
                }
            });

            // After 100 ms, the child at rotationPos is turned to the centre. When that rotation
            // ends, onRotationFinished updates the panel.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (circleLayout != null)
                        circleLayout.rotateViewToCenter(circleLayout.getChildAt(rotationPos));
                }
            }, 100);


        }


    }

    /**
     * Fills the header and the detail panel from one slot. The numbers are truncated by intValue,
     * so a pressure of 1013.6 shows as "1013hpa" and a humidity of 70 shows as "70%".
     */
    private void updateCurrentMeteo(MeteoBase meteoBase) {
        temperatura.setText(String.format("%s°", String.valueOf(meteoBase.getTemperatura().intValue())));
        // The header clock shows the current time from Controller, not the slot's own hour.
        orarioCorrente.setText(Controller.getInstance().getNow());
        imageLevel1.setText(Controller.getInstance().getIcon(meteoBase.getIcona()));
        previsioneImmagine.setText(Controller.getInstance().getIcon(meteoBase.getIcona()));
        previsioneTestuale.setText(meteoBase.getPrevisione());
        previsioneTemperatura.setText(String.format("%s°", meteoBase.getTemperatura().intValue()));
        previsioneUmidità.setText(String.format("%s%%", meteoBase.getUmidita().intValue()));
        previsioneUV.setText(String.format("%s", meteoBase.getIndiceUV().intValue()));
        previsionePressione.setText(String.format("%shpa", meteoBase.getPressione().intValue()));
        previsioneZeroTermico.setText(String.format("%s m", meteoBase.getZeroTermico().intValue()));

        previsioneSunrise.setText(Controller.getInstance().parsaOra("HH:mm:SS", meteoBase.getOraAlba()));
        previsioneSunset.setText(Controller.getInstance().parsaOra("HH:mm:SS", meteoBase.getOraTramonto()));

        previsioneVento.setText(String.format("%s km/h %s", meteoBase.getVentoVelocitaMax(), meteoBase.getVentoDirezione()));
        previsioneVentoDirezione.setText("\ue299");

        // The direction code sets the arrow's angle; see getWindIconRotation.
        previsioneVentoDirezione.setRotation(getWindIconRotation(meteoBase.getVentoDirezione()));

        probabilità.setText(String.format(" PROBABILITÀ %s%%",meteoBase.getProbabilitaPioggia().intValue()));
        // The rain-probability strip is hidden only at exactly 0 after truncation, so 0.9 hides it
        // while 1 shows " PROBABILITÀ 1%".
        if(meteoBase.getProbabilitaPioggia().intValue() == 0){
            probabilitàContainer.setVisibility(View.GONE);
        }else{
            probabilitàContainer.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Maps the eight direction codes, matched without regard to case, to degrees for the arrow
     * glyph. O gives 0, NO gives 45, N gives 90, NE gives 135, E gives 180, SE gives 225, S gives
     * 270 and SO gives 315. Any other code, such as "NNE" or an empty string, falls through to 0,
     * the same as O. A null code throws.
     */
    private int getWindIconRotation(String ventoDirezione) {
        int rotation = 0;
        if (ventoDirezione.equalsIgnoreCase("N")) {
            rotation = 90;
        } else if (ventoDirezione.equalsIgnoreCase("O")) {
            rotation = 0;
        } else if (ventoDirezione.equalsIgnoreCase("S")) {
            rotation = 270;
        } else if (ventoDirezione.equalsIgnoreCase("E")) {
            rotation = 180;
        } else if (ventoDirezione.equalsIgnoreCase("NO")) {
            rotation = 45;
        } else if (ventoDirezione.equalsIgnoreCase("NE")) {
            rotation = 135;
        } else if (ventoDirezione.equalsIgnoreCase("SO")) {
            rotation = 315;
        } else if (ventoDirezione.equalsIgnoreCase("SE")) {
            rotation = 225;
        }
        return rotation;
    }

    /**
     * Sets the scroll area's height to Controller's altezza, less 50dp when the bottom banner is
     * visible. For example, 1800 - 150 = 1650px at density 3.
     */
    private void checkHeight() {
        if (Controller.getInstance().getConfig().getBottomBanner().isVisible()) {
            LinearLayout.LayoutParams paramsScroll = (LinearLayout.LayoutParams) scrollLayout.getLayoutParams();
            paramsScroll.height = (int) (Controller.getInstance().getAltezza() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getActivity().getResources().getDisplayMetrics()));
        } else {
            LinearLayout.LayoutParams paramsScroll = (LinearLayout.LayoutParams) scrollLayout.getLayoutParams();
            paramsScroll.height = Controller.getInstance().getAltezza();
        }
    }

    /**
     * Selection and clicks need no handling here. The shown slot changes only in
     * onRotationFinished.
     */
    @Override
    public void onItemSelected(View view) {


    }

    @Override
    public void onItemClick(View view) {

    }

    @Override
    public void onRotationFinished(View view) {
        Log.d("METEO_TAG", "ROTATION FINISHED");
        if (circleLayout != null) {
            // Finds the index of the centred child and reads the slot at the same index in
            // listaFasce, which mirrors the children. Both copies of a slot lead to the same data.
            // The loop does not stop at the match, but each child appears once, so at most one
            // update runs.
            for (int i = 0; i < circleLayout.getChildCount(); i++) {
                if (circleLayout.getChildAt(i).equals(view)) {
                    Log.d("METEO_TAG", "FOUND");
                    currentMeteoBase = listaFasce.get(i);
                    updateCurrentMeteo(currentMeteoBase);

                }
            }
        }
    }

    /**
     * Loads the hourly slots for the given date at the current place. On success, Controller's
     * date and day are stored first, because normalStart reads them back. On a KO status (or an
     * HTTP error) a toast is shown and the spinner stays visible; on a network failure the
     * connection error is shown and the screen as it was comes back.
     */
    private void updateHome(String date) {
        Log.d("METEO_TAG", "UPDATE HOME");
        progress.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        // The fetch uses the current place's code and the day derived from the date string. The
        // spinner stays up until the callback rebuilds or reports an error.
        Controller.getInstance().chiamataHome(Controller.getInstance().getCurrentLocalita().getCodice(), Controller.getInstance().getDay(date),
                new Callback<APIResult<List<MeteoBase>>>() {
                    @Override
                    public void onResponse(Call<APIResult<List<MeteoBase>>> call, Response<APIResult<List<MeteoBase>>> response) {
                        if (response.body() != null && response.body().isStatusOk()) {
                            Controller.getInstance().setCurrentDate(Controller.getInstance().getDate(date));
                            Controller.getInstance().setCurrentDay(response.body().getData());
                            normalStart();
                        } else {
                            Toast.makeText(getActivity(), "KO", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResult<List<MeteoBase>>> call, Throwable t) {
                        t.printStackTrace();
                        showNetError();
                    }
                }
        );
    }

    private BroadcastReceiver updateHomeFragmentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter registered in registerUpdateReceiver admits only these two actions, so
            // one branch always runs. The date or place travels in the "date" or "code" extra.
            if (intent.getAction().equalsIgnoreCase(GIULIACCI_UPDATE_HOME)) {
                updateHome(intent.getStringExtra("date"));
            } else if (intent.getAction().equalsIgnoreCase(GIULIACCI_CHANGE_LOCALITA)) {
                changeLocalita(intent.getStringExtra("code"));
            }
        }
    };


    /**
     * Switches to the place with this code, starting from today. The steps run in this order:
     * store the day, record the place in history, set it as current, refresh the widget, fetch
     * the week, then rebuild the screen with that week.
     */
    public void changeLocalita(final String istat) {

        progress.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        Controller.getInstance().chiamataHome(istat, Controller.getInstance().getToday(),
                new Callback<APIResult<List<MeteoBase>>>() {
                    @Override
                    public void onResponse(Call<APIResult<List<MeteoBase>>> call, Response<APIResult<List<MeteoBase>>> response) {
                        if (response.body() != null && response.body().isStatusOk()) {
                            Controller.getInstance().setCurrentDate(Controller.getInstance().getDate(Controller.getInstance().getToday()));
                            Controller.getInstance().setCurrentDay(response.body().getData());

                            // The place is written to history before being looked up again. This
                            // gives setCurrentLocalita the stored entry for the code.
                            DbHelper.getInstance(getActivity()).insertOrUpdateComuneStorico(istat, false, true);
                            Localita localita = DbHelper.getInstance(getActivity()).queryLocalitaByIstat(istat);

                            Controller.getInstance().setCurrentLocalita(localita);
                            // The widget service is started so that the widget follows the new
                            // place.
                            getActivity().startService(new Intent(getActivity(), ManualWidgetService.class));

                            Controller.getInstance().chiamataDettaglioSettimana(istat, new Callback<APIResult<List<MeteoEsteso>>>() {
                                @Override
                                public void onResponse(Call<APIResult<List<MeteoEsteso>>> call, Response<APIResult<List<MeteoEsteso>>> response) {
                                    if (response.body() != null && response.body().isStatusOk()) {
                                        Controller.getInstance().setCurrentWeek(response.body().getData());
                                        // viewInjected runs the full build again. meteoEstesoTest
                                        // was cleared in the first build, so the build goes
                                        // straight to normalStart with the new day and week.
                                        viewInjected();
                                    } else {
                                        Toast.makeText(HomeFragment.this.getActivity(), "KO", Toast.LENGTH_LONG).show();
                                    }

                                }

                                @Override
                                public void onFailure(Call<APIResult<List<MeteoEsteso>>> call, Throwable t) {
                                    t.printStackTrace();
                                    showNetError();
                                }
                            });


                        } else {
                            Toast.makeText(getActivity(), "KO", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResult<List<MeteoBase>>> call, Throwable t) {
                        t.printStackTrace();
                        showNetError();
                    }
                }
        );

    }

    /**
     * Pairs with the registration in normalStart and onResume. Broadcasts sent while paused are
     * not received.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateHomeFragmentReceiver);
    }

    /**
     * Registers the receiver again after a pause that did not rebuild the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerUpdateReceiver();
    }

    /**
     * Registers the receiver for the two actions, replacing an earlier registration, so each
     * broadcast is handled once.
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(GIULIACCI_UPDATE_HOME);
        filter.addAction(GIULIACCI_CHANGE_LOCALITA);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateHomeFragmentReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateHomeFragmentReceiver, filter);
    }

    /**
     * A load that failed for the network: the spinner gives way to the screen as it was, and the
     * connection error is shown. Nothing is left to show once the view is gone.
     */
    private void showNetError() {
        if (progress == null)
            return;
        progress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Chooses the rain glyph from the percent in bands of 20. 0–20, 21–40, 41–60 and 61–80 each
     * get their own glyph in the line4 typeface. Above 80, the 0–20 glyph is drawn in the fill5
     * typeface instead. So 35 gives the second glyph, and 95 gives the filled one.
     */
    private void setPioggiaIcon(TextView textView, int percentuale) {

        // The typeface is set before the checks. A negative percent matches no band, so only the
        // typeface changes and the text stays as it was.
        textView.setTypeface(GraphicTools.line4);

        if (percentuale >= 0 && percentuale <= 20) {
            textView.setText("\ue1af");
        } else if (percentuale > 20 && percentuale <= 40) {
            textView.setText("\ue27d");
        } else if (percentuale > 40 && percentuale <= 60) {
            textView.setText("\ue27e");
        } else if (percentuale > 60 && percentuale <= 80) {
            textView.setText("\ue27f");
        } else if (percentuale > 80) {
            textView.setTypeface(GraphicTools.fill5);
            textView.setText("\ue1af");
        }

    }

    private void initBanner() {
        // The ad view is created and sized to a medium rectangle on every build, but it is
        // attached and loaded only when the config marks the scroll banner visible.
        PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());
        mPublisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        mPublisherAdView.setAdUnitId(Controller.getInstance().getConfig().getScrollBanner().getId());
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        // Keeps focus out of the ad's child views.
        mPublisherAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Controller.getInstance().getConfig().getScrollBanner().isVisible()) {
            adContainer.setVisibility(View.VISIBLE);
            // A rebuild replaces the banner of the earlier build instead of adding another.
            adContainer.removeAllViews();
            adContainer.addView(mPublisherAdView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));


            mPublisherAdView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }

    }


}
