/*
 * A RecyclerView adapter for a multi-day forecast made of one header row, one row per day and an
 * optional footer that loads more days. setData builds the list: it puts a header first and adds a
 * footer last only when exactly 7 days are given. getItemViewType picks the layout from the
 * runtime class of each entry, and onBindViewHolder casts the holder and entry to match. Tapping
 * the footer requests the 15-day detail for the Controller's current location. On success the
 * footer is replaced in place by the returned days, which also go into the Controller's current
 * week. On failure the footer is bound again and an alert is shown.
 */
package it.peldatra.meteogiuliacci.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.interfacce.OnMeteoEstesoItemClick;
import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.MeteoBase;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso15Giorni;
import it.peldatra.meteogiuliacci.retrofit.MeteoEstesoBaseClass;
import it.peldatra.meteogiuliacci.retrofit.MeteoEstesoHeader;
import it.peldatra.meteogiuliacci.retrofit.test.CustomCallBack;
import it.peldatra.meteogiuliacci.tools.Controller;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MeteoEstesoAdapter extends RecyclerView.Adapter<MeteoEstesoAdapter.MeteoEstesoBaseHolder> {

    /**
     * These values are what getItemViewType returns and what onCreateViewHolder switches on.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int FOOTER = 2;
    private OnMeteoEstesoItemClick onListItemClick;

    /**
     * Backs every position; a LinkedList so the footer can be dropped with removeLast.
     */
    private LinkedList<MeteoEstesoBaseClass> listaMeteoEsteso = new LinkedList<>();

    /** True while the 15-day request runs, so a second tap on the footer starts no other. */
    private boolean loading15Giorni = false;

    /**
     * The listener may be null; day taps are then ignored.
     */
    public MeteoEstesoAdapter(OnMeteoEstesoItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }

    @Override
    public MeteoEstesoBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MeteoEstesoBaseHolder holder;
        switch (viewType) {
            case ITEM:
                holder = new MeteoEstesoHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_meteo_esteso, parent, false));
                break;
            case FOOTER:
                holder = new MeteoEstesoFooterHolder15Giorni(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_meteo_esteso_15_giorni, parent, false));
                break;
            case HEADER:
                holder = new MeteoEstesoHeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_meteo_esteso_header, parent, false));
                break;
            // getItemViewType returns only the three types above, so this falls back to a day row.
            default:
                holder = new MeteoEstesoHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_meteo_esteso, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks header, then day, then footer; an entry of none of these classes keeps ITEM.
        int viewType = ITEM;
        if (listaMeteoEsteso.get(position) instanceof MeteoEstesoHeader)
            viewType = HEADER;
        else if (listaMeteoEsteso.get(position) instanceof MeteoEsteso)
            viewType = ITEM;
        else if (listaMeteoEsteso.get(position) instanceof MeteoEsteso15Giorni)
            viewType = FOOTER;
        return viewType;
    }

    @Override
    public void onBindViewHolder(MeteoEstesoBaseHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                MeteoEstesoHolder myHolder = (MeteoEstesoHolder) holder;
                // Final so the click listener holds this binding's entry; the listener is set
                // again on each bind, so a recycled row reports its current day.
                final MeteoEsteso obj = (MeteoEsteso) listaMeteoEsteso.get(position);
                myHolder.nome.setText(Controller.getInstance().getDayName(obj.getData()));
                myHolder.data.setText(Controller.getInstance().getDateMeteoEsteso(obj.getData()));
                myHolder.max.setText(String.format("%s°", obj.getTemperaturaMax()));
                myHolder.min.setText(String.format("%s°", obj.getTemperaturaMin()));
                myHolder.immagine.setText(Controller.getInstance().getIcon(obj.getIcona()));
                myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onListItemClick != null) {
                            onListItemClick.onClick(view, obj);
                        }
                    }
                });
                break;
            case FOOTER:
                final MeteoEstesoFooterHolder15Giorni footerHolder = (MeteoEstesoFooterHolder15Giorni) holder;
                // Reset on every bind, because the footer may still show the progress wheel from a
                // failed request; the error callbacks rely on this through notifyItemChanged.
                footerHolder.container.setVisibility(View.VISIBLE);
                footerHolder.progress.setVisibility(View.GONE);
                footerHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Hides the footer content and shows the progress wheel until the request
                        // ends; on error the footer is bound again, with its content back.
                        if (loading15Giorni)
                            return;
                        loading15Giorni = true;
                        footerHolder.container.setVisibility(View.GONE);
                        footerHolder.progress.setVisibility(View.VISIBLE);
                        // Uses the footer view's context, which the error callbacks need to build
                        // their dialogs.
                        callDettaglio15Giorni(footerHolder.itemView.getContext());
                    }
                });
                break;
            case HEADER:
                MeteoEstesoHeaderHolder myHolderHeader = (MeteoEstesoHeaderHolder) holder;
                myHolderHeader.nome.setText(Controller.getInstance().getCurrentLocalita().getNome());
                myHolderHeader.data.setText(Controller.getInstance().getCurrentDatePrevisioniMeteo());
                MeteoBase meteoBase = checkCurrentMeteo();
                if (meteoBase != null) {
                    myHolderHeader.immagine.setText(Controller.getInstance().getIcon(meteoBase.getIcona()));
                    // intValue drops any fraction, so 12.7 shows as 12°.
                    myHolderHeader.temp.setText(String.format("%s°", meteoBase.getTemperatura().intValue()));
                } else
                    myHolderHeader.immagine.setText(" - ");
                break;

        }
    }

    private void callDettaglio15Giorni(final Context context) {
        // The request is keyed by the code of the Controller's current location.
        Call<APIResult<List<MeteoEsteso>>> dettagli15Giorni = Controller.getInstance().getMeteoGiuliacciService().getDettagli15Giorni(Controller.getInstance().getCurrentLocalita().getCodice());

        dettagli15Giorni.enqueue(new CustomCallBack<List<MeteoEsteso>>() {
            @Override
            public void onResponseOK(Response<APIResult<List<MeteoEsteso>>> response) {
                loading15Giorni = false;
                List<MeteoEsteso> arrayList = response.body().getData();
                // The footer is the last entry, so its index must be read before removeLast.
                // Example: header, 7 days and footer make 9 entries, so the footer is at 8, and
                // the new days are inserted starting at 8.
                final int positionRemove = listaMeteoEsteso.size() - 1;
                listaMeteoEsteso.removeLast();
                notifyItemRemoved(positionRemove);
                listaMeteoEsteso.addAll(arrayList);
                // Keeps the Controller's current week in step with the days this adapter now
                // shows.
                Controller.getInstance().getCurrentWeek().addAll(arrayList);
                notifyItemRangeInserted(positionRemove, arrayList.size());
            }

            @Override
            public void onResponseError(String errorMsg) {
                loading15Giorni = false;
                // Rebinds the footer, which makes it visible again and hides the progress wheel.
                notifyItemChanged(listaMeteoEsteso.size() - 1);

                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
                myAlertDialog.setMessage(errorMsg);
                myAlertDialog.setPositiveButton(android.R.string.yes,
                        null);
                // With no cancel and a null button listener, the dialog closes only through its
                // button.
                myAlertDialog.setCancelable(false);
                myAlertDialog.create().show();

            }

            @Override
            public void onNetError() {
                loading15Giorni = false;
                notifyItemChanged(listaMeteoEsteso.size() - 1);

                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
                myAlertDialog.setMessage(context.getString(R.string.net_error));
                myAlertDialog.setPositiveButton(android.R.string.yes,
                        null);
                myAlertDialog.setCancelable(false);
                myAlertDialog.create().show();
            }
        });
    }

    /**
     * Returns the forecast slot in effect now: the one just before the first slot later than the
     * current time. Example: with slots at 9, 12 and 15 and the time 13:00, the first later slot
     * is 15, so 12 is returned. If the first slot is already later, the last slot of the day is
     * used. If no slot is later, the last slot, begun last, is the one in effect; only an empty
     * day gives null, and the header shows " - ".
     */
    private MeteoBase checkCurrentMeteo() {

        boolean found = false;
        MeteoBase currentMeteoBase = null;

        // The current day's forecast slots, read from the Controller in the order it holds them.
        List<MeteoBase> currentDay = Controller.getInstance().getCurrentDay();

        //cerco il primo orario di previsione superiore all'ora attuale
        for (int i = 0; i < currentDay.size(); i++) {
            MeteoBase meteoBase = currentDay.get(i);

            // found keeps only the first slot for which isBefore holds; the loop still runs to the
            // end without changing the result.
            if (!found && Controller.getInstance().isBefore(meteoBase.getData())) {
                if (i == 0) {
                    // When the first slot already matches, the day's last slot is taken.
                    currentMeteoBase = Controller.getInstance().getCurrentDay().get(Controller.getInstance().getCurrentDay().size() - 1);
                } else {
                    currentMeteoBase = Controller.getInstance().getCurrentDay().get(i - 1);
                }
                found = true;
            }
        }
        if (!found && !currentDay.isEmpty())
            currentMeteoBase = currentDay.get(currentDay.size() - 1);
        return currentMeteoBase;
    }

    /**
     * Inserts the header into the caller's list itself and appends everything to the entries
     * already held; nothing is cleared. Example: 7 days give 9 entries with a footer, and 5 days
     * give 6 entries with no footer.
     */
    public void setData(List<MeteoEstesoBaseClass> returnedMeteoEsteso) {

        // Exactly 7 days is the only case in which the footer that loads 15 days is offered.
        boolean dettagli15giorniPresenti = (returnedMeteoEsteso.size() == 7) ? true : false;

        MeteoEstesoHeader header = new MeteoEstesoHeader();
        returnedMeteoEsteso.add(0, header);
        if (dettagli15giorniPresenti) {
            MeteoEsteso15Giorni footer = new MeteoEsteso15Giorni();
            returnedMeteoEsteso.add(footer);
        }
        listaMeteoEsteso.addAll(returnedMeteoEsteso);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listaMeteoEsteso.size();
    }


    /**
     * A shared base lets one adapter type parameter cover all three holder kinds.
     */
    static class MeteoEstesoBaseHolder extends RecyclerView.ViewHolder {

        MeteoEstesoBaseHolder(View v) {
            super(v);

        }
    }

    /**
     * Looks up the day row's views once per holder, so binding only sets text.
     */
    private static class MeteoEstesoHolder extends MeteoEstesoBaseHolder {
        TextView immagine;
        TextView nome;
        TextView data;
        TextView min;
        TextView max;

        MeteoEstesoHolder(View v) {
            super(v);
            immagine = (TextView) v.findViewById(R.id.item_meteo_esteso_img);
            nome = (TextView) v.findViewById(R.id.item_meteo_esteso_nome);
            data = (TextView) v.findViewById(R.id.item_meteo_esteso_data);
            min = (TextView) v.findViewById(R.id.item_meteo_esteso_temp_min);
            max = (TextView) v.findViewById(R.id.item_meteo_esteso_temp_max);
        }
    }

    /**
     * container holds the footer's tappable content, and progress replaces it while the request
     * runs.
     */
    private static class MeteoEstesoFooterHolder15Giorni extends MeteoEstesoBaseHolder {
        LinearLayout container;
        ProgressWheel progress;

        MeteoEstesoFooterHolder15Giorni(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.container);
            progress = (ProgressWheel) v.findViewById(R.id.progress);
        }
    }

    /**
     * Header views for the location name, the forecast date, and the current slot's icon and
     * temperature.
     */
    private static class MeteoEstesoHeaderHolder extends MeteoEstesoBaseHolder {

        TextView immagine;
        TextView nome;
        TextView data;
        TextView temp;


        MeteoEstesoHeaderHolder(View v) {
            super(v);
            immagine = (TextView) v.findViewById(R.id.meteo_esteso_header_immagine);
            nome = (TextView) v.findViewById(R.id.meteo_esteso_header_nome_localita);
            data = (TextView) v.findViewById(R.id.meteo_esteso_header_data);
            temp = (TextView) v.findViewById(R.id.meteo_esteso_header_temperatura);
        }
    }
}
