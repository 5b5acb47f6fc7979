/*
 * Hosts a satellite image screen configured by a name and a link, both Strings. onCreate copies
 * whichever of the two arguments is present and registers this fragment with its own notifier.
 * onViewCreated fires that notifier, so onViewChanged binds the map image, the name label and the
 * background image, wires the back control and calls viewInjected. onDestroyView clears those
 * three fields.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of VisualizzaSatelliteFragment that binds the views, wires the clicks and reads the
 * arguments; build it through builder() so that this subclass is what gets instantiated.
 */
public final class VisualizzaSatelliteFragment_
        extends VisualizzaSatelliteFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Keys shared between the builder setters nome() and link() and injectFragmentArguments_.
     */
    public final static String NOME_ARG = "nome";
    public final static String LINK_ARG = "link";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making onViewChangedNotifier_ current first routes the registration in init_ to it. The
        // previous notifier is restored after super.onCreate, by which time both arguments are
        // set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView stores a root and after onDestroyView clears it.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default layout is used only when the parent's onCreateView returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.visualizza_satellite_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The three view references are released so the destroyed hierarchy is not kept alive by
        // the fragment.
        super.onDestroyView();
        contentView_ = null;
        mappaImage = null;
        nomeSatellite = null;
        background = null;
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
        // Two ImageView casts and one TextView cast; a view of another type under any of these ids
        // makes its cast throw.
        mappaImage = ((ImageView) hasViews.findViewById(R.id.mappa_image));
        nomeSatellite = ((TextView) hasViews.findViewById(R.id.nome_satellite));
        background = ((ImageView) hasViews.findViewById(R.id.background_satellite));
        View view_back = hasViews.findViewById(R.id.back);
        // Without a back view the layout simply gets no listener.
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VisualizzaSatelliteFragment_.this.back();
                }
            });
        }
        // Called after every field and the listener are in place.
        viewInjected();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each key is tested separately, so passing only nome leaves link at its prior value.
            if (args_.containsKey(NOME_ARG)) {
                nome = args_.getString(NOME_ARG);
            }
            if (args_.containsKey(LINK_ARG)) {
                link = args_.getString(LINK_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, VisualizzaSatelliteFragment> {

        @Override
        public VisualizzaSatelliteFragment build() {
            // Builds this subclass, which performs the injection, under the parent's declared
            // type.
            VisualizzaSatelliteFragment_ fragment_ = new VisualizzaSatelliteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ nome(String nome) {
            // Repeated calls overwrite the key, and the builder is returned for chaining.
            args.putString(NOME_ARG, nome);
            return this;
        }

        public FragmentBuilder_ link(String link) {
            args.putString(LINK_ARG, link);
            return this;
        }
    }
}
