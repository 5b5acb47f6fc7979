/*
 * Hosts a single-image screen that receives a url String. onCreate reads url from the arguments
 * and registers this fragment with its own notifier, and onViewCreated fires that notifier.
 * onViewChanged then binds the ImageView and calls injected(), the parent's hook. This screen
 * wires no clicks, and onDestroyView clears the image field along with the stored root view.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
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
 * Subclass of ViewImage that binds the views and reads the arguments; build it through builder()
 * so that this subclass is what gets instantiated.
 */
public final class ViewImage_
        extends ViewImage
        implements HasViews, OnViewChangedListener {

    /**
     * Key written by FragmentBuilder_.url and read by injectFragmentArguments_.
     */
    public final static String URL_ARG = "url";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are in place before super.onCreate. Restoring the previous notifier afterwards
        // keeps the swap local to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null outside the span between onCreateView and onDestroyView, so a binding attempted
        // then would find nothing.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the default layout only when the parent's onCreateView returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing image releases the destroyed view; the next onViewChanged sets it again.
        super.onDestroyView();
        contentView_ = null;
        image = null;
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
        // This is the only binding. injected() runs after it so that the parent can already use
        // image.
        image = ((ImageView) hasViews.findViewById(R.id.image));
        injected();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without the key, url keeps its previous value.
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ViewImage> {

        @Override
        public ViewImage build() {
            // Builds this subclass, which is what the binding needs, even though the signature
            // names ViewImage.
            ViewImage_ fragment_ = new ViewImage_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }
    }
}
