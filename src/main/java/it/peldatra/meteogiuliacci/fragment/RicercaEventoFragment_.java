/*
 * Hosts the event-search screen, which receives one MeteoBase argument. onCreate unwraps that
 * argument into currentMeteoBase and registers this fragment with its own notifier. onViewCreated
 * then fires that notifier, so onViewChanged looks up the nine view fields through findViewById,
 * wires the back control and calls viewInjected. onDestroyView clears those same fields, and the
 * next onCreateView and onViewCreated pass binds them again. FragmentBuilder_ packs the argument
 * into the Bundle that onCreate later unpacks.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.retrofit.MeteoBase;
import it.peldatra.meteogiuliacci.tools.CircleLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.parceler.Parcels;

/**
 * Subclass of RicercaEventoFragment that binds the views, wires the clicks and reads the
 * arguments; build it through builder() so that this subclass is what gets instantiated.
 */
public final class RicercaEventoFragment_
        extends RicercaEventoFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle key used by both the builder's setter and injectFragmentArguments_, so the two sides
     * stay in step only through this constant.
     */
    public final static String CURRENT_METEO_BASE_ARG = "currentMeteoBase";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that the registration inside init_ lands on
        // this fragment's own notifier. The previous notifier is restored afterwards, so the swap
        // lasts only for this call. Arguments are injected before super.onCreate, so the parent
        // already sees currentMeteoBase there.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Resolves ids against the view kept from onCreateView. It returns null before that call
        // and after onDestroyView, and onViewChanged reaches views only through it via HasViews.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence. The default layout is inflated only when
        // the parent returns null, with attachToRoot false so the container supplies only layout
        // parameters.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ricerca_evento_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping these references lets the old view hierarchy be collected while the fragment
        // instance itself survives. They are bound again on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        circleLayout = null;
        caricamento = null;
        temperatura = null;
        image = null;
        arrow = null;
        tempMin = null;
        tempMax = null;
        orarioCorrente = null;
        baloon = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the view under that id has another type, and an
        // id absent from the layout leaves its field null.
        circleLayout = ((CircleLayout) hasViews.findViewById(R.id.circle_layout));
        caricamento = hasViews.findViewById(R.id.caricamento);
        temperatura = ((TextView) hasViews.findViewById(R.id.ricerca_evento_temperatura_corrente));
        image = ((TextView) hasViews.findViewById(R.id.ricerca_evento_immagine_corrente));
        arrow = ((TextView) hasViews.findViewById(R.id.ricerca_evento_arrow));
        tempMin = ((TextView) hasViews.findViewById(R.id.ricerca_evento_temp_min));
        tempMax = ((TextView) hasViews.findViewById(R.id.ricerca_evento_temp_max));
        orarioCorrente = ((TextView) hasViews.findViewById(R.id.ricerca_evento_orario_corrente));
        baloon = ((ImageView) hasViews.findViewById(R.id.baloon));
        View view_back = hasViews.findViewById(R.id.back);
        // Layouts without a back view simply get no listener.
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RicercaEventoFragment_.this.back();
                }
            });
        }
        // Called last, so the parent's hook sees every field already bound.
        viewInjected();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The key check keeps the field's existing value when the argument was never set. The
            // stored Parcelable is the Parcels wrapper built in currentMeteoBase(), and unwrap
            // returns the MeteoBase inside it.
            if (args_.containsKey(CURRENT_METEO_BASE_ARG)) {
                currentMeteoBase = ((MeteoBase) Parcels.unwrap(args_.getParcelable(CURRENT_METEO_BASE_ARG)));
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RicercaEventoFragment> {

        @Override
        public RicercaEventoFragment build() {
            // The declared return type is the parent, but the instance is this subclass, which is
            // what performs the binding and argument injection.
            RicercaEventoFragment_ fragment_ = new RicercaEventoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ currentMeteoBase(MeteoBase currentMeteoBase) {
            // MeteoBase travels wrapped by Parcels. Calling this again replaces the earlier value
            // under the same key, and returning the builder lets calls chain.
            args.putParcelable(CURRENT_METEO_BASE_ARG, Parcels.wrap(currentMeteoBase));
            return this;
        }
    }
}
