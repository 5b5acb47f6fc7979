/*
 * Lets the user pick a weather event from a rotating ring of items and searches for upcoming dates
 * with that event at the current location. viewInjected fills the ring from the configured event
 * list and sizes it so the circle reaches far past the left edge of the screen. It also shows the
 * temperature, hour and icon of the MeteoBase passed as argument, plus that day's min and max. A
 * click on a ring item starts the ricercaEventoMeteo call, and the rotation callbacks hide and
 * show the arrow. The answer either opens a video dialog when nothing is found or hands the
 * results to RisultatiRicercaEventoFragment through Home.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.EventoMeteo;
import it.peldatra.meteogiuliacci.retrofit.MeteoBase;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.retrofit.MeteoEstesoBaseClass;
import it.peldatra.meteogiuliacci.retrofit.test.CustomCallBack;
import it.peldatra.meteogiuliacci.tools.CircleLayout;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.GraphicTools;
import it.peldatra.meteogiuliacci.tools.Ids;
import it.peldatra.meteogiuliacci.view.SemiCircleDrawable;

import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@EFragment(R.layout.ricerca_evento_fragment)
public class RicercaEventoFragment extends BaseFragment implements CircleLayout.OnItemSelectedListener, CircleLayout.OnItemClickListener, CircleLayout.OnRotationFinishedListener, CircleLayout.OnRotationListener {

    @ViewById(R.id.circle_layout)
    CircleLayout circleLayout;

    @ViewById(R.id.caricamento)
    View caricamento;

    @ViewById(R.id.ricerca_evento_temperatura_corrente)
    TextView temperatura;

    @ViewById(R.id.ricerca_evento_immagine_corrente)
    TextView image;

    @ViewById(R.id.ricerca_evento_arrow)
    TextView arrow;

    @ViewById(R.id.ricerca_evento_temp_min)
    TextView tempMin;

    @ViewById(R.id.ricerca_evento_temp_max)
    TextView tempMax;

    @ViewById(R.id.ricerca_evento_orario_corrente)
    TextView orarioCorrente;

    @ViewById(R.id.baloon)
    ImageView baloon;

    /**
     * Set through the generated builder. viewInjected reads its date, temperature and icon without
     * a null check, so it must be supplied.
     */
    @FragmentArg
    MeteoBase currentMeteoBase;

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected() {
        // Clears any children left from a previous view injection before the items are added
        // again.
        circleLayout.removeAllViews();
        circleLayout.setOnItemSelectedListener(this);
        circleLayout.setOnItemClickListener(this);
        circleLayout.setOnRotationFinishedListener(this);
        circleLayout.setOnRotationListener(this);
        LinkedList<EventoMeteo> listaEventiMeteo = new LinkedList<>(Controller.getInstance().getConfig().getEventiMeteoSearch());

        // Each item stores the event's code in item_value and its display name, with underscores
        // shown as spaces, in item_text. onItemClick reads both back from the view.
        for (int i = 0; i < listaEventiMeteo.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ricerca_evento_meteo, circleLayout, false);
            TextView img = (TextView) view.findViewById(R.id.item_img);
            TextView text = (TextView) view.findViewById(R.id.item_text);
            TextView value = (TextView) view.findViewById(R.id.item_value);
            text.setText(listaEventiMeteo.get(i).getNome().replace("_", " "));
            img.setText(listaEventiMeteo.get(i).getIcona());
            value.setText(listaEventiMeteo.get(i).getCodice());
            circleLayout.addView(view);
        }
        // This second pass adds the same events again, so the ring holds two copies of each: for N
        // configured events there are 2N children.
        for (int i = 0; i < listaEventiMeteo.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ricerca_evento_meteo, circleLayout, false);
            TextView img = (TextView) view.findViewById(R.id.item_img);
            TextView text = (TextView) view.findViewById(R.id.item_text);
            TextView value = (TextView) view.findViewById(R.id.item_value);
            text.setText(listaEventiMeteo.get(i).getNome().replace("_", " "));
            img.setText(listaEventiMeteo.get(i).getIcona());
            value.setText(listaEventiMeteo.get(i).getCodice());
            circleLayout.addView(view);
        }
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) circleLayout.getLayoutParams());
        // The 85dp offset and the 80dp radius inset are converted to pixels for this screen
        // density.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getActivity().getResources().getDisplayMetrics());
        float pxRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics());
        // Example on a 1080×1920 screen at density 3 (px 255, pxRadius 240): leftMargin is -825,
        // height 1665, width 3840 and radius 720, so the circle is far wider than the screen and
        // extends well past its left edge.
        layoutParams.leftMargin = (int) (-GraphicTools.getScreenWidth(getActivity()) + px);
        layoutParams.height = (int) (GraphicTools.getScreenHeight(getActivity()) - px);
        layoutParams.width = GraphicTools.getScreenHeight(getActivity()) * 2;
        circleLayout.setLayoutParams(layoutParams);
        circleLayout.setRadius(GraphicTools.getScreenHeight(getActivity()) / 2 - pxRadius);


        // A semi-circle pointing right, drawn in a translucent grey given as ARGB hex.
        baloon.setImageDrawable(new SemiCircleDrawable(Color.parseColor("#89757575"), SemiCircleDrawable.Direction.RIGHT));

        List<MeteoEsteso> settimanaCorrente = Controller.getInstance().getCurrentWeek();
        MeteoEsteso meteoCorrente = null;


        // Takes the first day of the current week whose date falls on the same day as the passed
        // MeteoBase. If none matches, meteoCorrente stays null.
        for (int i = 0; i < settimanaCorrente.size(); i++) {
            MeteoEsteso meteoEstesoCicle = settimanaCorrente.get(i);
            Controller.getInstance().parse(meteoEstesoCicle.getData()).compareTo(Controller.getInstance().parse(currentMeteoBase.getData()));
            boolean sameDay = Controller.getInstance().isSameDay(Controller.getInstance().parse(meteoEstesoCicle.getData()), Controller.getInstance().parse(currentMeteoBase.getData()));
            if (sameDay) {
                meteoCorrente = meteoEstesoCicle;
                break;
            }
        }


        // intValue truncates, so 21.7 shows as 21° and -0.5 as 0°.
        temperatura.setText(String.format("%s°", String.valueOf(currentMeteoBase.getTemperatura().intValue())));
        orarioCorrente.setText(Controller.getInstance().getHour(String.valueOf(currentMeteoBase.getData())));
        image.setText(Controller.getInstance().getIcon(currentMeteoBase.getIcona()));

        // Without a matching day, the min and max labels keep their layout text.
        if (meteoCorrente != null) {
            tempMax.setText(String.format("%s°", String.valueOf(meteoCorrente.getTemperaturaMax().intValue())));
            tempMin.setText(String.format("%s°", String.valueOf(meteoCorrente.getTemperaturaMin().intValue())));
        }

    }

    /**
     * The display name becomes the results title, and the code becomes the search key sent to the
     * service.
     */
    @Override
    public void onItemClick(View view) {
        arrow.setVisibility(View.VISIBLE);
        TextView value = (TextView) view.findViewById(R.id.item_value);
        TextView text = (TextView) view.findViewById(R.id.item_text);
        Log.d(Ids.LOG_TAG, "POLDO: " + text.getText().toString());
        callRicercaEventoMeteo(text.getText().toString(), value.getText().toString());
    }

    @Override
    public void onItemSelected(View view) {

    }

    /**
     * Shows the arrow again once the ring stops; onRotation hides it while the ring turns.
     */
    @Override
    public void onRotationFinished(View view) {
        if (arrow != null) {
            arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRotation() {
        arrow.setVisibility(View.GONE);
    }

    /**
     * Requests dates at the current location that match the event code, showing the loading view
     * until one of the three callbacks answers.
     */
    private void callRicercaEventoMeteo(final String title, final String evento) {
        caricamento.setVisibility(View.VISIBLE);
        Call<APIResult<List<MeteoEsteso>>> apiResultCall = Controller.getInstance().getMeteoGiuliacciService().ricercaEventoMeteo(
                Controller.getInstance().getCurrentLocalita().getCodice(),
                evento
        );

        apiResultCall.enqueue(new CustomCallBack<List<MeteoEsteso>>() {
            @Override
            public void onResponseOK(Response<APIResult<List<MeteoEsteso>>> response) {
                // The views are gone when the user left before the answer.
                if (caricamento != null)
                    caricamento.setVisibility(View.GONE);
                // An empty data list means no match, so a video keyed by the event is shown
                // instead of results.
                if (response.body().getData().size() == 0) {
                    if (getActivity() != null) {
                        String chiaveVideo = "";
                        // Codes are compared case-insensitively. temporali and pioggia share the
                        // no_pioggia video, and any other code keeps chiaveVideo as initialised.
                        if (evento.equalsIgnoreCase("neve")) {
                            chiaveVideo = "no_neve";
                        } else if (evento.equalsIgnoreCase("sole")) {
                            chiaveVideo = "no_sole";
                        } else if (evento.equalsIgnoreCase("nebbia")) {
                            chiaveVideo = "no_nebbia";
                        } else if (evento.equalsIgnoreCase("temporali")) {
                            chiaveVideo = "no_pioggia";
                        } else if (evento.equalsIgnoreCase("pioggia")) {
                            chiaveVideo = "no_pioggia";
                        }
                        VideoFragment myVideoFragment = VideoFragment_.builder().chiaveVideo(chiaveVideo).build();
                        myVideoFragment.show(getActivity().getSupportFragmentManager(), "TAG");
                    }
                } else {
                    // Results are copied into a base-class list because the results fragment takes
                    // MeteoEstesoBaseClass items.
                    LinkedList<MeteoEstesoBaseClass> lista = new LinkedList<>();
                    lista.addAll(response.body().getData());
                    RisultatiRicercaEventoFragment risultatiRicercaEventoFragment = RisultatiRicercaEventoFragment_.builder().evento(title).build();
                    // The list is handed over by setter, not as a fragment argument. It must be
                    // set before the fragment's views are injected, since viewInjected reads it
                    // then.
                    risultatiRicercaEventoFragment.setList(lista);
                    if (getActivity() != null) {
                        ((Home) getActivity()).setSecondLevelFragment(risultatiRicercaEventoFragment);
                    }
                }
            }

            @Override
            public void onResponseError(String message) {
                // As on the success path, nothing is shown once the user left the fragment.
                if (caricamento == null || getActivity() == null)
                    return;
                caricamento.setVisibility(View.GONE);
                // A non-cancelable dialog, so only the positive button dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.yes, null);
                builder.setCancelable(false);
                builder.create().show();
            }

            // Works like onResponseError but shows the app's fixed network-error text.
            @Override
            public void onNetError() {
                if (caricamento == null || getActivity() == null)
                    return;
                caricamento.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.net_error));
                builder.setPositiveButton(android.R.string.yes, null);
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }
}
