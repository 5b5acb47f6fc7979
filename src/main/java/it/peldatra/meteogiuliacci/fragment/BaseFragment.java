package it.peldatra.meteogiuliacci.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Base class per tutti i fragment
 *
 */
public class BaseFragment extends Fragment{

    /**
     * Di default il drawer resta bloccato chiuso
     */
    public int getDrawerLockMode(){
        // Subclasses override these methods to unlock the drawer or show the toolbar.
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    /**
     * Di default la toolbar non e visibile
     */
    public int getToolBarVisibility(){
        return View.GONE;
    }

    /**
     * By default the toolbar is also disabled.
     */
    public boolean getToolBarEnabled() {
        return false;
    }
}
