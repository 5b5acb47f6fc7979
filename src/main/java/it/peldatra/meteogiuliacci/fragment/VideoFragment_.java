/*
 * Hosts a video screen driven by one String argument, chiaveVideo. onCreate copies that argument
 * into the field and registers this fragment with its own notifier before the parent's onCreate
 * runs. After onViewCreated fires the notifier, onViewChanged binds the VideoView, routes taps on
 * the close control to the parent's onClick(), and finally calls viewInjected. onDestroyView
 * releases the VideoView reference.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import it.peldatra.meteogiuliacci.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of VideoFragment that binds the views, wires the clicks and reads the arguments; build
 * it through builder() so that this subclass is what gets instantiated.
 */
public final class VideoFragment_
        extends VideoFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key shared by the builder's chiaveVideo setter and injectFragmentArguments_.
     */
    public final static String CHIAVE_VIDEO_ARG = "chiaveVideo";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without the swap, init_ would register with whatever notifier was current at that moment
        // instead of onViewChangedNotifier_. onViewCreated would then have no listener to call,
        // and the view fields would stay unbound.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null outside the span between onCreateView and onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it returns one; otherwise the default layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.video_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Releasing the VideoView reference keeps the old hierarchy collectable while the fragment
        // stays alive.
        super.onDestroyView();
        contentView_ = null;
        video = null;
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
        video = ((VideoView) hasViews.findViewById(R.id.video));
        // The close control calls the parent's no-argument onClick, not back(). A layout without
        // that control gets no listener.
        View view_close_video = hasViews.findViewById(R.id.close_video);
        if (view_close_video != null) {
            view_close_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoFragment_.this.onClick();
                }
            });
        }
        viewInjected();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // An absent key leaves chiaveVideo untouched, while a key stored with a null value
            // sets it to null.
            if (args_.containsKey(CHIAVE_VIDEO_ARG)) {
                chiaveVideo = args_.getString(CHIAVE_VIDEO_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, VideoFragment> {

        @Override
        public VideoFragment build() {
            VideoFragment_ fragment_ = new VideoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ chiaveVideo(String chiaveVideo) {
            // Repeated calls overwrite the same key, and the builder is returned for chaining.
            args.putString(CHIAVE_VIDEO_ARG, chiaveVideo);
            return this;
        }
    }
}
