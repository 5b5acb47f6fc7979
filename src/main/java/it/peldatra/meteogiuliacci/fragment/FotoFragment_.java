/*
 * Binds FotoFragment's photo search field, photo RecyclerView, loading and empty views from
 * foto_fragment, and wires its back and add-photo buttons. Each instance registers on its own
 * OnViewChangedNotifier in onCreate, is bound when onViewCreated fires that notifier, and releases
 * all four references in onDestroyView. findViewById only looks inside the view kept from
 * onCreateView, so it returns null while no view exists.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import it.peldatra.meteogiuliacci.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of FotoFragment that binds the views and wires the clicks; build it through builder()
 * so that this subclass is what gets instantiated.
 */
public final class FotoFragment_
        extends FotoFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the static registration in init_ reach
        // onViewChangedNotifier_. The returned notifier is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs after registration, with no views bound yet.
        super.onCreate(savedInstanceState);
        // Reinstating the earlier notifier stops later registrations from landing on this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the base class is used as is. Otherwise foto_fragment is inflated
        // without attaching it, because the fragment manager attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.foto_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All four bound views are released so a fragment without a view no longer keeps the old
        // hierarchy alive.
        contentView_ = null;
        cercaFoto = null;
        fotoRecycler = null;
        loadingView = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing after super.onViewCreated means the base class has seen the view before the
        // fields are bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cercaFoto = ((AutoCompleteTextView) hasViews.findViewById(R.id.foto_cerca));
        fotoRecycler = ((RecyclerView) hasViews.findViewById(R.id.foto_recycler));
        // loadingView and emptyView are kept as plain Views, so the base class can only use View
        // methods on them, such as visibility.
        loadingView = hasViews.findViewById(R.id.loading_view);
        emptyView = hasViews.findViewById(R.id.empty_view);
        View view_back = hasViews.findViewById(R.id.back);
        View view_add_photo = hasViews.findViewById(R.id.add_photo);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FotoFragment_.this.back();
                }
            });
        }
        // The two buttons are wired independently, so a layout lacking one still gets the other
        // listener.
        if (view_add_photo != null) {
            view_add_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FotoFragment_.this.addPhoto();
                }
            });
        }
        // Runs after both optional listeners are set, even if neither button was found.
        viewInjected();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FotoFragment> {

        @Override
        public FotoFragment build() {
            FotoFragment_ fragment_ = new FotoFragment_();
            // args holds whatever the builder collected. setArguments must run before the fragment
            // is added.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
