/*
 * A RecyclerView adapter that lists the days on which an event is forecast, under a header showing
 * the current location and a sentence naming the event. setData puts a header entry first and then
 * the given days. getItemViewType chooses between the header and the day rows from each entry's
 * runtime class. Day rows are bound as in MeteoEstesoAdapter, but there is no footer and nothing
 * is loaded later.
 */
package it.peldatra.meteogiuliacci.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.interfacce.OnMeteoEstesoItemClick;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.retrofit.MeteoEstesoBaseClass;
import it.peldatra.meteogiuliacci.retrofit.MeteoEstesoRicercaEventoHeader;
import it.peldatra.meteogiuliacci.tools.Controller;

import java.util.LinkedList;
import java.util.List;

public class MeteoEstesoRicercaEventoAdapter extends RecyclerView.Adapter<MeteoEstesoRicercaEventoAdapter.MeteoEstesoBaseHolder> {

    private static final int HEADER = 0;
    private static final int ITEM = 1;
    /**
     * May be null; day taps are then ignored.
     */
    private OnMeteoEstesoItemClick onListItemClick;

    private LinkedList<MeteoEstesoBaseClass> listaMeteoEsteso = new LinkedList<>();

    /**
     * Event name fixed at construction and shown only in the header sentence.
     */
    private String evento;

    public MeteoEstesoRicercaEventoAdapter(String evento, OnMeteoEstesoItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
        this.evento = evento;
    }

    @Override
    public MeteoEstesoBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MeteoEstesoBaseHolder holder;
        switch (viewType) {
            case HEADER:
                holder = new MeteoEstesoRicercaEventoHeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_meteo_esteso_ricerca_evento_header, parent, false));
                break;
            case ITEM:
                holder = new MeteoEstesoHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_meteo_esteso, parent, false));
                break;
            // getItemViewType returns only HEADER or ITEM, so this falls back to a day row.
            default:
                holder = new MeteoEstesoHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_meteo_esteso, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry that is neither a header nor a MeteoEsteso keeps ITEM.
        int viewType = ITEM;
        if (listaMeteoEsteso.get(position) instanceof MeteoEstesoRicercaEventoHeader)
            viewType = HEADER;
        else if (listaMeteoEsteso.get(position) instanceof MeteoEsteso)
            viewType = ITEM;
        return viewType;
    }

    @Override
    public void onBindViewHolder(MeteoEstesoBaseHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                MeteoEstesoHolder myHolder = (MeteoEstesoHolder) holder;
                // Final so the click listener reports the entry bound at this position; it is set
                // again on each bind, so recycled rows stay correct.
                final MeteoEsteso obj = (MeteoEsteso) listaMeteoEsteso.get(position);
                myHolder.nome.setText(Controller.getInstance().getDayName(obj.getData()));
                myHolder.data.setText(Controller.getInstance().getDateMeteoEsteso(obj.getData()));
                // The value is appended with a degree sign, so 21 shows as 21°.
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
            case HEADER:
                MeteoEstesoRicercaEventoHeaderHolder myHolderHeader = (MeteoEstesoRicercaEventoHeaderHolder) holder;
                // The name is read from the Controller at bind time, not stored in the adapter.
                myHolderHeader.nome.setText(Controller.getInstance().getCurrentLocalita().getNome());
                // With evento "pioggia", this shows "L'evento pioggia è previsto per:".
                myHolderHeader.testo.setText("L'evento " + evento + " è previsto per:");
                break;

        }
    }

    /**
     * Inserts the header into the caller's list itself and appends to any entries already held.
     * Example: 3 days give 4 entries, with the header at position 0.
     */
    public void setData(List<MeteoEstesoBaseClass> returnedMeteoEsteso) {
        MeteoEstesoRicercaEventoHeader header = new MeteoEstesoRicercaEventoHeader();
        returnedMeteoEsteso.add(0, header);
        listaMeteoEsteso.addAll(returnedMeteoEsteso);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listaMeteoEsteso.size();
    }


    /**
     * A shared base lets one adapter type parameter cover both holder kinds.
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
     * Holds the location name view and the event sentence view.
     */
    private static class MeteoEstesoRicercaEventoHeaderHolder extends MeteoEstesoBaseHolder {

        TextView testo;
        TextView nome;


        MeteoEstesoRicercaEventoHeaderHolder(View v) {
            super(v);
            nome = (TextView) v.findViewById(R.id.meteo_esteso_header_ricerca_evento_nome_localita);
            testo = (TextView) v.findViewById(R.id.meteo_esteso_header_ricerca_evento_testo);
        }
    }
}
