/*
 * Subclass of HomeFragment that does its view and argument wiring. Before the base onCreate runs
 * it registers itself with its own view-change notifier and reads the MeteoEsteso argument from
 * the bundle. Once the view exists, onViewCreated fires the notifier, which calls onViewChanged to
 * look up every view field by id, attach the two click handlers and finally call viewInjected.
 * onDestroyView clears every view reference again. The nested builder creates this subclass with
 * the argument wrapped in the bundle.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.tools.CircleLayout;
import it.peldatra.meteogiuliacci.view.LockedScrollView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.parceler.Parcels;

public final class HomeFragment_
        extends HomeFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder, which writes the argument, and injectFragmentArguments_,
     * which reads it back.
     */
    public final static String METEO_ESTESO_TEST_ARG = "meteoEstesoTest";

    /**
     * Belongs to this instance only; onViewCreated notifies it, which reaches the listener
     * registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the one it
        // replaces, so the registration in init_ goes here; restoring the old one afterwards stops
        // later registrations from landing on this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the argument field is already filled when the base class's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held;
        // onViewChanged relies on this lookup.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is kept as is; only a null result leads to inflating
        // home_fragment here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.home_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base class runs its own teardown first, while the fields still point at the views.
        super.onDestroyView();
        // Dropping every reference lets the old view tree be freed while the fragment instance
        // itself stays alive, for example on the back stack; onViewChanged fills them again for
        // the next view.
        contentView_ = null;
        circleLayout = null;
        orarioCorrente = null;
        tempMax = null;
        probabilità = null;
        tempMin = null;
        imageLevel0 = null;
        imageLevel1 = null;
        temperatura = null;
        baloon = null;
        probabilitàContainer = null;
        progress = null;
        previsioneImmagine = null;
        previsioneTemperatura = null;
        previsioneTestuale = null;
        previsioneUV = null;
        previsionePressione = null;
        previsioneUmidità = null;
        previsioneZeroTermico = null;
        previsioneSunrise = null;
        previsioneSunset = null;
        previsioneVento = null;
        previsioneVentoDirezione = null;
        previsionePercentualeMattina = null;
        previsionePercentualeMattinaIcon = null;
        previsioneQuantitaMattina = null;
        previsionePercentualePomeriggio = null;
        previsionePercentualePomeriggioIcon = null;
        previsioneQuantitaPomeriggio = null;
        previsionePercentualeSera = null;
        previsionePercentualeSeraIcon = null;
        previsioneQuantitaSera = null;
        previsionePercentualeNotte = null;
        previsionePercentualeNotteIcon = null;
        previsioneQuantitaNotte = null;
        sunRiseIcon = null;
        sunSetIcon = null;
        adContainer = null;
        scrollView = null;
        scrollLayout = null;
        freccia = null;
        sblocca = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated and after onCreateView has stored contentView_, so
        // onViewChanged finds the views through findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Looks up each field by id in the content view; an id missing from the layout leaves that
     * field null instead of failing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        circleLayout = ((CircleLayout) hasViews.findViewById(R.id.circle_layout));
        orarioCorrente = ((TextView) hasViews.findViewById(R.id.home_orario_corrente));
        tempMax = ((TextView) hasViews.findViewById(R.id.home_temp_max));
        probabilità = ((TextView) hasViews.findViewById(R.id.home_probabilita));
        tempMin = ((TextView) hasViews.findViewById(R.id.home_temp_min));
        imageLevel0 = ((TextView) hasViews.findViewById(R.id.home_immagine_corrente_lvl_0));
        imageLevel1 = ((TextView) hasViews.findViewById(R.id.home_immagine_corrente_lvl_1));
        temperatura = ((TextView) hasViews.findViewById(R.id.home_temperatura_corrente));
        baloon = ((ImageView) hasViews.findViewById(R.id.baloon));
        probabilitàContainer = ((LinearLayout) hasViews.findViewById(R.id.home_probabilità_container));
        progress = ((ProgressWheel) hasViews.findViewById(R.id.progress_wheel));
        previsioneImmagine = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_immagine));
        previsioneTemperatura = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_temperatura));
        previsioneTestuale = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_testuali));
        previsioneUV = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_uv));
        previsionePressione = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_pressione));
        previsioneUmidità = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_umidità));
        previsioneZeroTermico = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_zero_termico));
        previsioneSunrise = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_sunrise));
        previsioneSunset = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_sunset));
        previsioneVento = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_vento));
        previsioneVentoDirezione = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_vento_direzione));
        previsionePercentualeMattina = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_percentuale_mattina));
        previsionePercentualeMattinaIcon = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_percentuale_mattina_icon));
        previsioneQuantitaMattina = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_quantita_mattina));
        previsionePercentualePomeriggio = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_percentuale_pomeriggio));
        previsionePercentualePomeriggioIcon = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_percentuale_pomeriggio_icon));
        previsioneQuantitaPomeriggio = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_quantita_pomeriggio));
        previsionePercentualeSera = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_percentuale_sera));
        previsionePercentualeSeraIcon = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_percentuale_sera_icon));
        previsioneQuantitaSera = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_quantita_sera));
        previsionePercentualeNotte = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_percentuale_notte));
        previsionePercentualeNotteIcon = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_percentuale_notte_icon));
        previsioneQuantitaNotte = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_quantita_notte));
        sunRiseIcon = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_sun_rise_icon));
        sunSetIcon = ((TextView) hasViews.findViewById(R.id.dettaglio_previsioni_sun_set_icon));
        adContainer = ((LinearLayout) hasViews.findViewById(R.id.detail_ad_container));
        scrollView = ((LockedScrollView) hasViews.findViewById(R.id.dettaglio_previsioni_scroll));
        scrollLayout = ((RelativeLayout) hasViews.findViewById(R.id.scroll));
        // Kept as a plain View, with no cast.
        freccia = hasViews.findViewById(R.id.test_freccia);
        sblocca = ((LinearLayout) hasViews.findViewById(R.id.space));
        View view_ricerca_evento = hasViews.findViewById(R.id.ricerca_evento);
        View view_cerca_comune = hasViews.findViewById(R.id.cerca_comune);
        // Click handlers are attached only when the view exists in the layout; a missing id just
        // leaves that action unbound.
        if (view_ricerca_evento != null) {
            view_ricerca_evento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.ricercaEvento();
                }
            });
        }
        if (view_cerca_comune != null) {
            view_cerca_comune.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment_.this.cercaComune();
                }
            });
        }
        // Called last, so every field above is set before the base class's setup uses it.
        viewInjected();
    }

    /**
     * Without arguments or without the key, meteoEstesoTest keeps whatever value it already had.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(METEO_ESTESO_TEST_ARG)) {
                // Parcels.unwrap turns back the Parcelable that Parcels.wrap made in the builder
                // into a MeteoEsteso.
                meteoEstesoTest = ((MeteoEsteso) Parcels.unwrap(args_.getParcelable(METEO_ESTESO_TEST_ARG)));
            }
        }
    }

    /**
     * Collects arguments into the bundle of the FragmentBuilder base and hands it to each fragment
     * it builds.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, HomeFragment> {

        @Override
        public HomeFragment build() {
            // Builds this subclass rather than HomeFragment so that the wiring above runs; the
            // declared type stays HomeFragment.
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Wraps the value with Parceler because MeteoEsteso is stored as a Parcelable; returns the
         * builder for chaining.
         */
        public FragmentBuilder_ meteoEstesoTest(MeteoEsteso meteoEstesoTest) {
            args.putParcelable(METEO_ESTESO_TEST_ARG, Parcels.wrap(meteoEstesoTest));
            return this;
        }
    }
}
