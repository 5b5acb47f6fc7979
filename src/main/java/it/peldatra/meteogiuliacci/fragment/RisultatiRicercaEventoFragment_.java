/*
 * Hosts the event-results screen, which takes a single String argument, evento. onCreate copies
 * evento out of the arguments and registers this fragment with a notifier of its own, and
 * onViewCreated fires that notifier. onViewChanged then binds titolo and the RecyclerView, hooks
 * the back control and calls viewInjected. onDestroyView clears both view fields so that the next
 * view pass can bind them again.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of RisultatiRicercaEventoFragment that binds the views, wires the clicks and reads the
 * arguments; build it through builder() so that this subclass is what gets instantiated.
 */
public final class RisultatiRicercaEventoFragment_
        extends RisultatiRicercaEventoFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key used both by FragmentBuilder_.evento and by injectFragmentArguments_.
     */
    public final static String EVENTO_ARG = "evento";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replacing the notifier first is what routes the registration in init_ to
        // onViewChangedNotifier_, and restoring it afterwards leaves the previous notifier current
        // again. evento is already set when super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null until onCreateView has stored a root view, and null again once onDestroyView clears
        // it.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default layout is inflated only when the parent supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.risultati_ricerca_evento_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment does not keep the destroyed hierarchy reachable while it waits
        // on a new view.
        super.onDestroyView();
        contentView_ = null;
        titolo = null;
        recycler = null;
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
        // Both lookups go through findViewById above, so they search the root from onCreateView. A
        // view of the wrong type under either id makes the cast throw.
        titolo = ((TextView) hasViews.findViewById(R.id.titolo));
        recycler = ((RecyclerView) hasViews.findViewById(R.id.dettaglio_settimana_recycler));
        View view_back = hasViews.findViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RisultatiRicercaEventoFragment_.this.back();
                }
            });
        }
        viewInjected();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // When evento was never passed, the field keeps the value it already had instead of
            // becoming null.
            if (args_.containsKey(EVENTO_ARG)) {
                evento = args_.getString(EVENTO_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RisultatiRicercaEventoFragment> {

        @Override
        public RisultatiRicercaEventoFragment build() {
            // build() declares the parent type yet returns this subclass, so injection and binding
            // still happen.
            RisultatiRicercaEventoFragment_ fragment_ = new RisultatiRicercaEventoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ evento(String evento) {
            args.putString(EVENTO_ARG, evento);
            return this;
        }
    }
}
