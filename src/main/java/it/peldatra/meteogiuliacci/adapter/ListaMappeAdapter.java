/*
 * Shows map entries by title and passes taps to the OnMappaItemClick callback given at
 * construction. Each call to setData appends its entries to those already shown.
 */
package it.peldatra.meteogiuliacci.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.interfacce.OnMappaItemClick;
import it.peldatra.meteogiuliacci.retrofit.MappaItem;

import java.util.LinkedList;
import java.util.List;

public class ListaMappeAdapter extends RecyclerView.Adapter<ListaMappeAdapter.MappaItemHolder> {

    private LinkedList<MappaItem> listaMappe = new LinkedList<>();
    private OnMappaItemClick onListItemClick;

    public ListaMappeAdapter(OnMappaItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }

    @Override
    public MappaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MappaItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mappa_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MappaItemHolder holder, int position) {
        final MappaItem obj = listaMappe.get(position);
        holder.nome.setText(obj.getTitolo());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onListItemClick != null) {
                    // Passes the MappaItem captured at bind time; a null callback makes taps do
                    // nothing.
                    onListItemClick.onClick(view, obj);
                }
            }
        });
    }

    /**
     * Appends without clearing: nothing in this class ever removes entries, so calling it twice
     * with the same list shows each entry twice.
     */
    public void setData(List<MappaItem> data) {
        listaMappe.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listaMappe.size();
    }

    static class MappaItemHolder extends RecyclerView.ViewHolder {
        TextView nome;

        MappaItemHolder(View v) {
            super(v);
            nome = v.findViewById(R.id.mappa_item_name);
        }
    }

}
