/*
 * Binds MenuListFragment's menu RecyclerView and background image from menu_list_fragment, then
 * calls afterInjection. No click listeners are wired here. Registration on the fragment's own
 * OnViewChangedNotifier happens in onCreate, binding runs when onViewCreated fires that notifier,
 * and onDestroyView drops both references. findViewById looks only inside the view kept from
 * onCreateView.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.peldatra.meteogiuliacci.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MenuListFragment that binds the views; it is the class the <fragment> tag of
 * activity_home instantiates, so it keeps the public no-argument constructor.
 */
public final class MenuListFragment_
        extends MenuListFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current lets the static registration in init_ attach to
        // it. The notifier it replaces is kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The displaced notifier is put back so that only this fragment's creation uses the
        // swapped one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class is used if it exists. Otherwise menu_list_fragment is
        // inflated unattached, because the host attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.menu_list_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the views stops a fragment without a view from keeping the old hierarchy
        // alive.
        contentView_ = null;
        recycler = null;
        background = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding is deferred until the view exists, so afterInjection sees both fields set, or
        // null if the layout lacks them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recycler = ((RecyclerView) hasViews.findViewById(R.id.menu_recycler));
        background = ((ImageView) hasViews.findViewById(R.id.background));
        // The hook here is afterInjection, unlike the viewInjected call used by the other
        // fragments.
        afterInjection();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MenuListFragment> {

        @Override
        public MenuListFragment build() {
            // The builder still returns this subclass, so fragments created in code are bound the
            // same way.
            MenuListFragment_ fragment_ = new MenuListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
