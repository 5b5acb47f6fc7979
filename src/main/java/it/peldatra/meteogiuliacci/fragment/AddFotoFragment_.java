/*
 * Subclass that binds AddFotoFragment's views, click handlers and fragment arguments to its
 * fields. onCreate reads the arguments and registers the fragment for view-change notification
 * before super.onCreate runs. onViewCreated then fires onViewChanged, which looks up each view,
 * attaches click listeners that call the parent's handlers, and finally calls viewInjected. The
 * nested builder stores arguments under the same keys that injectFragmentArguments_ reads back.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import it.peldatra.meteogiuliacci.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddFotoFragment_
    extends AddFotoFragment
    implements HasViews, OnViewChangedListener
{

    public final static String LOCALITA_SCELTA_ARG = "localitaScelta";
    public final static String CODICE_LOCALITA_SCELTA_ARG = "codiceLocalitaScelta";
    public final static String FILE_ARG = "file";
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed while init_ runs, so
        // registerOnViewChangedListener attaches this fragment to it; the previous notifier is put
        // back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through contentView_, so they return null before onCreateView and after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // If the parent supplies no view, the layout is inflated without attaching it to
            // container.
            contentView_ = inflater.inflate(R.layout.add_foto_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields drops references to the destroyed hierarchy; onViewChanged
        // assigns them again when a new view is created.
        contentView_ = null;
        cercaLocalita = null;
        progressView = null;
        myImage = null;
        original = null;
        invert = null;
        sepia = null;
        gray = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notification runs once the view exists, so the findViewById calls in onViewChanged
        // resolve against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Each listener is attached only when its view exists in the layout. viewInjected runs last,
     * after every field has been assigned, because it uses cercaLocalita, progressView and
     * myImage.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        cercaLocalita = ((AutoCompleteTextView) hasViews.findViewById(R.id.add_photo_luogo));
        progressView = ((ProgressWheel) hasViews.findViewById(R.id.upload_progress));
        myImage = ((GPUImageView) hasViews.findViewById(R.id.my_image));
        original = ((GPUImageView) hasViews.findViewById(R.id.original));
        invert = ((GPUImageView) hasViews.findViewById(R.id.invert));
        sepia = ((GPUImageView) hasViews.findViewById(R.id.sepia));
        gray = ((GPUImageView) hasViews.findViewById(R.id.gray));
        View view_image_send = hasViews.findViewById(R.id.image_send);
        View view_back = hasViews.findViewById(R.id.back);
        if (original!= null) {
            original.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddFotoFragment_.this.original();
                }
            });
        }
        if (invert!= null) {
            invert.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddFotoFragment_.this.invert();
                }
            });
        }
        if (sepia!= null) {
            sepia.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddFotoFragment_.this.sepia();
                }
            });
        }
        if (gray!= null) {
            gray.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddFotoFragment_.this.gray();
                }
            });
        }
        if (view_image_send!= null) {
            view_image_send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddFotoFragment_.this.caricaFoto();
                }
            });
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddFotoFragment_.this.back();
                }
            });
        }
        viewInjected();
    }

    /**
     * Only keys present in the bundle overwrite the fields, so a missing key leaves its field at
     * null.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(LOCALITA_SCELTA_ARG)) {
                localitaScelta = args_.getString(LOCALITA_SCELTA_ARG);
            }
            if (args_.containsKey(CODICE_LOCALITA_SCELTA_ARG)) {
                codiceLocalitaScelta = args_.getString(CODICE_LOCALITA_SCELTA_ARG);
            }
            if (args_.containsKey(FILE_ARG)) {
                file = args_.getString(FILE_ARG);
            }
        }
    }

    /**
     * Chained setters put each value into args under the *_ARG keys, e.g.
     * builder().file(path).localitaScelta(name).build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AddFotoFragment_.FragmentBuilder_, AddFotoFragment>
    {


        @Override
        public AddFotoFragment build() {
            // The subclass is what gets created, so the view binding runs while callers receive
            // the AddFotoFragment type.
            AddFotoFragment_ fragment_ = new AddFotoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AddFotoFragment_.FragmentBuilder_ localitaScelta(String localitaScelta) {
            args.putString(LOCALITA_SCELTA_ARG, localitaScelta);
            return this;
        }

        public AddFotoFragment_.FragmentBuilder_ codiceLocalitaScelta(String codiceLocalitaScelta) {
            args.putString(CODICE_LOCALITA_SCELTA_ARG, codiceLocalitaScelta);
            return this;
        }

        public AddFotoFragment_.FragmentBuilder_ file(String file) {
            args.putString(FILE_ARG, file);
            return this;
        }

    }

}
