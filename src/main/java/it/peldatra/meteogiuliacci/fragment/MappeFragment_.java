/*
 * Binds MappeFragment's CircleLayout, time and date labels, balloon image and arrow label from
 * mappe_fragment, and wires the back button. The fragment registers on its own
 * OnViewChangedNotifier in onCreate. onViewCreated triggers binding through that notifier, and
 * onDestroyView clears all five references. findViewById consults only the view returned from
 * onCreateView, so it yields null outside the view's lifetime. builder() returns this subclass
 * with the collected arguments.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.tools.CircleLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MappeFragment that binds the views and wires the clicks; build it through builder()
 * so that this subclass is what gets instantiated.
 */
public final class MappeFragment_
        extends MappeFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier becomes the current static one, so init_'s static registration
        // targets it. The displaced notifier is held for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate runs with registration already done and before any view is created.
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier keeps registrations made by other components separate
        // from this fragment's.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is preferred. mappe_fragment is inflated only when that view is
        // null, and it is not attached here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.mappe_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fragment that outlives its view, as on the back stack, would otherwise keep these five
        // views and their hierarchy reachable.
        contentView_ = null;
        circleLayout = null;
        orarioCorrente = null;
        giornoCorrente = null;
        baloon = null;
        arrow = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding is triggered only after super.onViewCreated, when contentView_ has been set by
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast to CircleLayout requires circle_layout in the layout to be that custom view. A
        // view of another type would throw ClassCastException here.
        circleLayout = ((CircleLayout) hasViews.findViewById(R.id.circle_layout));
        orarioCorrente = ((TextView) hasViews.findViewById(R.id.mappa_orario_corrente));
        giornoCorrente = ((TextView) hasViews.findViewById(R.id.mappa_data));
        baloon = ((ImageView) hasViews.findViewById(R.id.baloon));
        // arrow is a TextView, not an image, so it is cast accordingly.
        arrow = ((TextView) hasViews.findViewById(R.id.ricerca_evento_arrow));
        View view_back = hasViews.findViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MappeFragment_.this.back();
                }
            });
        }
        viewInjected();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MappeFragment> {

        @Override
        public MappeFragment build() {
            MappeFragment_ fragment_ = new MappeFragment_();
            // The arguments go on before the fragment is returned, which must happen before it is
            // added.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
