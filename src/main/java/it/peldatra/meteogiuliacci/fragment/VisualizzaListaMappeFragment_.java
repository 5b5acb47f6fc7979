/*
 * Hosts a map-list screen configured by a MappaItem and a String name. onCreate pulls both from
 * the arguments, mappa as a Serializable and nome as a String, and registers this fragment with
 * its own notifier. onViewCreated then triggers onViewChanged, which binds the RecyclerView and
 * title, attaches the back handler and calls viewInjected. The builder writes the same two keys
 * that the injection reads, and onDestroyView clears the two view fields.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.retrofit.MappaItem;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of VisualizzaListaMappeFragment that binds the views, wires the clicks and reads the
 * arguments; build it through builder() so that this subclass is what gets instantiated.
 */
public final class VisualizzaListaMappeFragment_
        extends VisualizzaListaMappeFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Keys paired with the builder setters mappa() and nome(). Renaming only one side would leave
     * the matching field unset.
     */
    public final static String MAPPA_ARG = "mappa";
    public final static String NOME_ARG = "nome";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ targets this fragment's notifier only because it is made current
        // first. Both arguments are read before super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever no root view is held.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the default layout is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.visualizza_lista_mappe_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Both view references are dropped so the fragment does not hold the destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        recycler = null;
        titolo = null;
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
        // A view of the wrong type under either id makes its cast throw ClassCastException.
        recycler = ((RecyclerView) hasViews.findViewById(R.id.lista_mappe_recycler));
        titolo = ((TextView) hasViews.findViewById(R.id.titolo));
        View view_back = hasViews.findViewById(R.id.back);
        // The null check lets layouts without a back view work without a listener.
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VisualizzaListaMappeFragment_.this.back();
                }
            });
        }
        viewInjected();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each argument is checked separately, so either may be omitted, and an omitted one
            // leaves its field as it was. The cast expects the Serializable under MAPPA_ARG to be
            // the MappaItem that mappa() stored.
            if (args_.containsKey(MAPPA_ARG)) {
                mappa = ((MappaItem) args_.getSerializable(MAPPA_ARG));
            }
            if (args_.containsKey(NOME_ARG)) {
                nome = args_.getString(NOME_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, VisualizzaListaMappeFragment> {

        @Override
        public VisualizzaListaMappeFragment build() {
            VisualizzaListaMappeFragment_ fragment_ = new VisualizzaListaMappeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mappa(MappaItem mappa) {
            // MappaItem goes into the Bundle as a Serializable, matching getSerializable on the
            // reading side.
            args.putSerializable(MAPPA_ARG, mappa);
            return this;
        }

        public FragmentBuilder_ nome(String nome) {
            // A second call overwrites the earlier name, and returning the builder lets calls
            // chain.
            args.putString(NOME_ARG, nome);
            return this;
        }
    }
}
