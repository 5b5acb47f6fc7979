/*
 * Binds the Home activity's view fields and click handlers whenever a layout resource is set
 * through setContentView(int), then passes control to viewInjected. onCreate lets Home run its own
 * onCreate first and only then sets the layout, so every bound field is still null while the base
 * onCreate runs. Only the int overload of setContentView is overridden, so only that overload
 * triggers the binding.
 */
package it.peldatra.meteogiuliacci;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Subclass of Home that sets activity_home as content, binds the views and wires the clicks. It
 * does not implement HasViews, whose findViewById(int) clashes with the activity's generic one, so
 * the binding runs directly from setContentView.
 */
public final class Home_
        extends Home {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must follow the inflation, because findViewById can only find views of the
        // layout that is already installed.
        onViewChanged();
    }

    private void onViewChanged() {
        blurred = ((ImageView) findViewById(R.id.blurred_background));
        background = ((ImageView) findViewById(R.id.background));
        drawer = ((DrawerLayout) findViewById(R.id.drawer_layout));
        nomeComuneCorrente = ((TextView) findViewById(R.id.home_nome_comune));
        cambiaGiorno = ((TextView) findViewById(R.id.cambia_giorno));
        dataCorrente = ((TextView) findViewById(R.id.home_data));
        homeToolbar = ((LinearLayout) findViewById(R.id.home_toolbar));
        adContainer = ((LinearLayout) findViewById(R.id.home_ad_container));
        // The menu button is kept only as a local, so the activity holds no reference to it beyond
        // its listener.
        View view_menu_button = findViewById(R.id.menu_button);
        if (view_menu_button != null) {
            view_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Home_.this.openMenu();
                }
            });
        }
        // If cambia_giorno is missing, the field stays null and no listener is set. The name means
        // the TextView field here and the Home method inside onClick.
        if (cambiaGiorno != null) {
            cambiaGiorno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Home_.this.cambiaGiorno();
                }
            });
        }
        // Runs after every field is assigned and every listener is wired, even when some of the
        // views were not found.
        viewInjected();
    }
}
