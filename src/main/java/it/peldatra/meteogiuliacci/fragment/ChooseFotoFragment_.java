/*
 * Subclass of ChooseFotoFragment that does at runtime what its annotations declare. It reads the
 * fragment arguments, inflates choose_foto_fragment, binds the two view fields and the four click
 * handlers, then calls afterView. onCreate registers this instance with its own notifier, and
 * onViewCreated fires it, which runs onViewChanged once per created view. FragmentBuilder_
 * collects the arguments into a Bundle that injectFragmentArguments_ reads back under the same
 * keys.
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

public final class ChooseFotoFragment_
    extends ChooseFotoFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this
        // instance's notifier is installed first. The previous one is restored afterwards, leaving
        // other fragments' registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view exists or after it is destroyed, so lookups then yield no
        // view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the layout when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.choose_foto_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view and its bound fields keeps no reference to a destroyed view; they are
        // rebound in the next onViewChanged.
        contentView_ = null;
        myImage = null;
        commandContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after every view creation, so fields and listeners are rebound each time the
        // fragment's view is rebuilt.
        myImage = (ImageView) hasViews.findViewById(R.id.my_image);
        commandContainer = (View) hasViews.findViewById(R.id.command_container);
        {
            View view = hasViews.findViewById(R.id.scegli);
            // A button missing from the layout is skipped without error.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChooseFotoFragment_.this.fotoScelta();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChooseFotoFragment_.this.back();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.galleria);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChooseFotoFragment_.this.choosePhoto();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.nuova_foto);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChooseFotoFragment_.this.takePhoto();
                    }

                }
                );
            }
        }
        // afterView runs only after all fields and listeners are in place.
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A key missing from the arguments leaves its field at its current value, which is null
        // for a new fragment.
        if (args_!= null) {
            if (args_.containsKey("localitaScelta")) {
                localitaScelta = args_.getString("localitaScelta");
            }
            if (args_.containsKey("codiceLocalitaScelta")) {
                codiceLocalitaScelta = args_.getString("codiceLocalitaScelta");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ChooseFotoFragment>
    {


        @Override
        public ChooseFotoFragment build() {
            ChooseFotoFragment_ fragment_ = new ChooseFotoFragment_();
            // The fragment receives the builder's Bundle as its arguments, read back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * These keys match those read in injectFragmentArguments_; renaming one side silently
         * loses the value.
         */
        public FragmentBuilder_ localitaScelta(String localitaScelta) {
            args.putString("localitaScelta", localitaScelta);
            return this;
        }

        public FragmentBuilder_ codiceLocalitaScelta(String codiceLocalitaScelta) {
            args.putString("codiceLocalitaScelta", codiceLocalitaScelta);
            return this;
        }

    }

}
