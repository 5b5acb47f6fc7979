/*
 * Drives a navigation drawer list that mixes three kinds of rows: feature entries, saved locations
 * and separators. The kind of each row comes from the runtime type of its Item in lista. setData
 * replaces lista wholesale, getItemViewType maps each position to one of three view types,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row and attaches
 * its listeners. Feature rows close the drawer in Home, then swap the main fragment or open a
 * browser. Location rows switch the HomeFragment's location, delete a saved location on long
 * press, or toggle its notification. Toggles first rewrite every stored location's flag through
 * update, then send a service call; a failed enable puts back the location enabled before, a
 * failed disable resets all flags through updateBack.
 */
package it.peldatra.meteogiuliacci.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.fragment.CercaComuneFragment_;
import it.peldatra.meteogiuliacci.fragment.FotoFragment_;
import it.peldatra.meteogiuliacci.fragment.HomeFragment;
import it.peldatra.meteogiuliacci.fragment.MappeFragment_;
import it.peldatra.meteogiuliacci.fragment.MenuListFragment;
import it.peldatra.meteogiuliacci.fragment.RadarFragment_;
import it.peldatra.meteogiuliacci.fragment.RadarVirtualeFragment_;
import it.peldatra.meteogiuliacci.fragment.SatelliteFragment_;
import it.peldatra.meteogiuliacci.holder.Item;
import it.peldatra.meteogiuliacci.holder.LocalitaItem;
import it.peldatra.meteogiuliacci.holder.MenuItem;
import it.peldatra.meteogiuliacci.holder.SeparatoreItem;
import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.retrofit.test.CustomCallBack;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.GraphicTools;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ClassicMenuAdapter extends RecyclerView.Adapter<ClassicMenuAdapter.MenuHolderbase> {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct.
     */
    private static final int ITEM = 0;
    private static final int LOCALITA = 1;
    private static final int SEPARATORE = 2;

    /**
     * Values compared with MenuItem.code in both the icon switch and the click switch. A code
     * outside 0 to 7 leaves the icon text untouched and makes a tap only close the drawer.
     */
    private static final int NEWS = 0;
    private static final int FOTO = 1;
    private static final int VIDEO = 2;
    private static final int RADAR = 3;
    private static final int SATELLITE = 4;
    private static final int MAPPE = 5;
    private static final int PREFERITI = 6;
    private static final int RADAR_VIRTUALE = 7;

    /**
     * Backing list for every row; RecyclerView positions index straight into it.
     */
    private LinkedList<Item> lista = new LinkedList<>();
    /**
     * Host activity used to close the drawer, replace fragments, start activities and look up
     * fragments by id.
     */
    private Home home;

    public ClassicMenuAdapter(Home home) {
        this.home = home;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at ITEM, so an Item of any other subclass falls back to the feature row type.
        int tipo = ITEM;
        if (lista.get(position) instanceof MenuItem) {
            tipo = ITEM;
        } else if (lista.get(position) instanceof LocalitaItem) {
            tipo = LOCALITA;
        } else if (lista.get(position) instanceof SeparatoreItem) {
            tipo = SEPARATORE;
        }
        return tipo;
    }

    @Override
    public MenuHolderbase onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three holder classes extend MenuHolderbase, which is what lets the cast on return
        // hold; unknown view types fall back to the feature layout.
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case ITEM:
                holder = new MenuItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false));
                break;
            case LOCALITA:
                holder = new MenuLocationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_localita_item, parent, false));
                break;
            case SEPARATORE:
                holder = new MenuSeparatoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_separatore_item, parent, false));
                break;
            default:
                holder = new MenuItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false));
                break;
        }
        return (MenuHolderbase) holder;
    }

    @Override
    public void onBindViewHolder(final MenuHolderbase holder, int position) {
        // The type is recomputed from lista rather than read from the holder, so the casts below
        // rely on the list not having changed between creating and binding this position.
        switch (getItemViewType(position)) {
            case ITEM:
                final MenuItem item = (MenuItem) lista.get(position);
                final MenuItemHolder myHolder = (MenuItemHolder) holder;
                myHolder.name.setText(item.name);
                // Each code gets a fixed glyph string as icon text; MAPPE alone reads its glyph
                // from a string resource.
                switch (item.code) {
                    case NEWS:
                        myHolder.icon.setText("\uE170");
                        break;
                    case FOTO:
                        myHolder.icon.setText("\uE015");
                        break;
                    case VIDEO:
                        myHolder.icon.setText("\uE023");
                        break;
                    case RADAR:
                        myHolder.icon.setText("\uE249");
                        break;
                    case SATELLITE:
                        myHolder.icon.setText("\uE24E");
                        break;
                    case MAPPE:
                        myHolder.icon.setText(myHolder.icon.getContext().getString(R.string.mappe_icon));
                        break;
                    case PREFERITI:
                        myHolder.icon.setText("\uE017");
                        break;
                    case RADAR_VIRTUALE:
                        myHolder.icon.setText("\uE27A");
                        break;
                }
                // The listener captures this binding's item; when the holder is recycled and
                // rebound, a new listener replaces it.
                myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigate to the right fragment
                        home.closeDrawer();
                        // Navigation runs 150 ms later through a Handler on the current (UI)
                        // thread, so it happens after the closeDrawer call instead of inside the
                        // same click. VIDEO has no case here, so tapping it only closes the
                        // drawer.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switch (item.code) {
                                    case FOTO:
                                        home.setOtherFragment(FotoFragment_.builder().build());
                                        break;

                                    case NEWS:
                                        // NEWS opens the configured news URL with an ACTION_VIEW
                                        // intent instead of replacing a fragment.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Controller.getInstance().getConfig().getNewsUrl()));
                                        home.startActivity(browserIntent);
                                        break;

                                    case SATELLITE:
                                        home.setOtherFragment(SatelliteFragment_.builder().build());
                                        break;

                                    case RADAR:
                                        home.setOtherFragment(RadarFragment_.builder().build());
                                        break;

                                    case MAPPE:
                                        home.setOtherFragment(MappeFragment_.builder().build());
                                        break;

                                    case PREFERITI:
                                        home.setOtherFragment(CercaComuneFragment_.builder().build());
                                        break;

                                    case RADAR_VIRTUALE:
                                        home.setOtherFragment(RadarVirtualeFragment_.builder().build());
                                        break;
                                }
                            }
                        }, 150);
                    }
                });
                break;
            case LOCALITA:
                final LocalitaItem localitaItem = (LocalitaItem) lista.get(position);
                final MenuLocationHolder localitaHolder = (MenuLocationHolder) holder;
                // The typeface of the notification icon is the only thing that shows whether
                // notifications are enabled for this location; the icon text itself is not changed
                // here.
                localitaHolder.name.setText(localitaItem.localita.getNome());
                if (localitaItem.localita.isNotificationEnabledForThisLocation()) {
                    localitaHolder.icon.setTypeface(GraphicTools.getTypeFace("3"));
                } else {
                    localitaHolder.icon.setTypeface(GraphicTools.getTypeFace("2"));
                }

                localitaHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        home.closeDrawer();

                        // The location switch only happens when the main content currently holds a
                        // HomeFragment; otherwise the tap just closes the drawer.
                        Fragment mf = home.getSupportFragmentManager().findFragmentById(R.id.main_content);
                        if (mf instanceof HomeFragment) {
                            ((HomeFragment) mf).changeLocalita(localitaItem.localita.getCodice());
                        }

                    }
                });

                localitaHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press asks for confirmation before deleting. Returning true
                        // consumes the event, so a normal click does not also fire.
                        new AlertDialog.Builder(holder.itemView.getContext())
                                .setIcon(R.mipmap.app_icon_round)
                                .setTitle("Attenzione")
                                .setMessage("Vuoi eliminare questa località?")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A location without notifications is deleted from the db
                                        // and the list at once. With notifications, the server
                                        // must drop the notification first, and the local delete
                                        // happens only in onResponseOK. A failed call leaves both
                                        // the row and the db as they were and shows a dialog.
                                        if (!localitaItem.localita.isNotificationEnabledForThisLocation()) {
                                            Log.d("METEO_TAG", "RIMOZIONE DIRETTA");
                                            DbHelper.getInstance(holder.itemView.getContext()).removeLocalita(localitaItem.localita.getCodice());
                                            // The holder's current adapter position is used rather
                                            // than the bound position, because earlier insertions
                                            // or removals may have shifted this row.
                                            lista.remove(holder.getAdapterPosition());
                                            notifyItemRemoved(holder.getAdapterPosition());
                                        } else {
                                            Log.d("METEO_TAG", "RIMOZIONE PRIMA CHIAMATA");
                                            final Call<APIResult<Void>> apiResultCall = Controller.getInstance().getMeteoGiuliacciService().removeNotification(localitaItem.localita.getCodice());
                                            apiResultCall.enqueue(new CustomCallBack<Void>() {
                                                @Override
                                                public void onResponseOK(Response<APIResult<Void>> response) {
                                                    DbHelper.getInstance(holder.itemView.getContext()).removeLocalita(localitaItem.localita.getCodice());
                                                    // The menu may have been refreshed or the row
                                                    // recycled while the call ran, so it is rebuilt
                                                    // from the db rather than by this holder's position.
                                                    ((MenuListFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_fragment)).update();
                                                }

                                                @Override
                                                public void onResponseError(String message) {
                                                    // The server's error text is shown in a dialog that
                                                    // can only be closed with its button.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                                                    builder.setMessage(message);
                                                    builder.setPositiveButton(android.R.string.yes, null);
                                                    builder.setCancelable(false);
                                                    builder.create().show();
                                                }

                                                @Override
                                                public void onNetError() {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                                                    builder.setMessage(holder.itemView.getContext().getString(R.string.net_error));
                                                    builder.setPositiveButton(android.R.string.yes, null);
                                                    builder.setCancelable(false);
                                                    builder.create().show();
                                                }
                                            });

                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .create().show();

                        return true;
                    }
                });

                // Tapping the notification icon toggles notifications for this location. update
                // rewrites the stored flags and refreshes the menu before the server answers; a
                // failed enable puts back the location that was enabled before, a failed disable
                // calls updateBack to reset every flag.
                localitaHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String enabled = null;
                        for (Localita stored : DbHelper.getInstance(holder.itemView.getContext()).queryLocalitaJoin())
                            if (stored.isNotificationEnabledForThisLocation())
                                enabled = stored.getCodice();
                        final String previous = enabled;
                        update(holder.itemView.getContext(), localitaItem.localita.getCodice());
                        // The branch depends on the flag captured when the row was bound, not on a
                        // fresh db read.
                        if (!localitaItem.localita.isNotificationEnabledForThisLocation()) {

                            // Enabling: on success nothing more is done, since update already
                            // stored this location as the only enabled one.
                            final Call<APIResult<Void>> apiResultCall = Controller.getInstance().getMeteoGiuliacciService().setNotification(localitaItem.localita.getCodice());
                            apiResultCall.enqueue(new CustomCallBack<Void>() {
                                @Override
                                public void onResponseOK(Response<APIResult<Void>> response) {
                                }

                                @Override
                                public void onResponseError(String message) {
                                    update(holder.itemView.getContext(), previous);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                                    builder.setMessage(message);
                                    builder.setPositiveButton(android.R.string.yes, null);
                                    builder.setCancelable(false);
                                    builder.create().show();
                                }

                                @Override
                                public void onNetError() {
                                    update(holder.itemView.getContext(), previous);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                                    builder.setMessage(holder.itemView.getContext().getString(R.string.net_error));
                                    builder.setPositiveButton(android.R.string.yes, null);
                                    builder.setCancelable(false);
                                    builder.create().show();
                                }
                            });

                        } else {

                            // Disabling: update with a null code clears every stored flag before
                            // removeNotification is sent; the error callbacks clear them again.
                            update(holder.itemView.getContext(), null);
                            final Call<APIResult<Void>> apiResultCall = Controller.getInstance().getMeteoGiuliacciService().removeNotification(localitaItem.localita.getCodice());
                            apiResultCall.enqueue(new CustomCallBack<Void>() {
                                @Override
                                public void onResponseOK(Response<APIResult<Void>> response) {
                                }

                                @Override
                                public void onResponseError(String message) {
                                    // On failure every stored flag is reset to false, then the
                                    // server's message is shown.
                                    updateBack(holder.itemView.getContext());
                                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                                    builder.setMessage(message);
                                    builder.setPositiveButton(android.R.string.yes, null);
                                    builder.setCancelable(false);
                                    builder.create().show();
                                }

                                @Override
                                public void onNetError() {
                                    updateBack(holder.itemView.getContext());
                                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                                    builder.setMessage(holder.itemView.getContext().getString(R.string.net_error));
                                    builder.setPositiveButton(android.R.string.yes, null);
                                    builder.setCancelable(false);
                                    builder.create().show();
                                }
                            });

                        }
                    }
                });
                break;
        }
    }

    /**
     * Reads all stored locations, sets each flag to false, and sets it back to true only where the
     * code matches istat ignoring case. Each location is then written back through
     * insertOrUpdateComuneStorico, so at most one location ends up enabled. For example, with
     * codes A, B and C and istat "b", only B is stored as true. A null istat disables all of them.
     */
    private void update(Context context, @Nullable String istat) {
        LinkedList<Localita> comuniSalvati;
        comuniSalvati = DbHelper.getInstance(context).queryLocalitaJoin();
        for (int i = 0; i < comuniSalvati.size(); i++) {
            Localita oldLoc = comuniSalvati.get(i);
            // AZZERO TUTTE LE NOTIFICHE DI APPOGGIO A FALSE
            oldLoc.setNotificationEnabledForThisLocation(false);
            // SE NON ERA NULLO MI ASSICURO CHE CHIEDE DI ATTIVARE LA NOTIFICA
            if (istat != null && oldLoc.getCodice().equalsIgnoreCase(istat))
                oldLoc.setNotificationEnabledForThisLocation(true);

            // Writes every location, not only the changed ones, so flags left true on other
            // locations are cleared in the db.
            DbHelper.getInstance(context).insertOrUpdateComuneStorico(oldLoc.getCodice(), oldLoc.isNotificationEnabledForThisLocation(), false);

            // Runs once per stored location, so the menu is refreshed once for each row in the db
            // and not at all when the db is empty. The context must be a Home whose fragment at
            // menu_fragment is a MenuListFragment.
            final MenuListFragment myFragment = (MenuListFragment) ((Home) context).getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
            myFragment.update();

        }
    }

    /**
     * Same effect as update with a null code: every stored location's flag is written as false,
     * and the menu is refreshed once per location.
     */
    private void updateBack(Context context) {
        LinkedList<Localita> comuniSalvati;
        comuniSalvati = DbHelper.getInstance(context).queryLocalitaJoin();
        for (int i = 0; i < comuniSalvati.size(); i++) {
            Localita oldLoc = comuniSalvati.get(i);
            // AZZERO TUTTE LE NOTIFICHE DI APPOGGIO A FALSE
            oldLoc.setNotificationEnabledForThisLocation(false);
            DbHelper.getInstance(context).insertOrUpdateComuneStorico(oldLoc.getCodice(), oldLoc.isNotificationEnabledForThisLocation(), false);

            final MenuListFragment myFragment = (MenuListFragment) ((Home) context).getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
            myFragment.update();

        }
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * Clears and notifies before adding, then notifies again. lista holds the same Item objects as
     * data, but not the data list itself.
     */
    public void setData(List<Item> data) {
        lista.clear();
        notifyDataSetChanged();
        lista.addAll(data);
        notifyDataSetChanged();
    }

    private static class MenuItemHolder extends MenuHolderbase {
        TextView name;
        TextView icon;

        MenuItemHolder(View v) {
            super(v);
            name = v.findViewById(R.id.menu_name);
            icon = v.findViewById(R.id.menu_icon);
        }
    }

    /**
     * The icon view here is menu_icon_notification: it shows the notification state and is also
     * the toggle's click target.
     */
    private static class MenuLocationHolder extends MenuHolderbase {
        TextView name;
        TextView icon;

        MenuLocationHolder(View v) {
            super(v);
            name = v.findViewById(R.id.menu_name);
            icon = v.findViewById(R.id.menu_icon_notification);
        }
    }

    private static class MenuSeparatoreHolder extends MenuHolderbase {

        MenuSeparatoreHolder(View v) {
            super(v);
        }
    }

    /**
     * Common base type, so onCreateViewHolder can return any of the three holders under one
     * adapter type parameter.
     */
    static class MenuHolderbase extends RecyclerView.ViewHolder {

        MenuHolderbase(View v) {
            super(v);
        }
    }

}
