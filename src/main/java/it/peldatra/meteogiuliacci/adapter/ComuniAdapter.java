/*
 * Shows a list of locations as "name - province" rows and passes each tap to the
 * OnLocalitaItemClick callback given at construction. setData replaces the whole list.
 */
package it.peldatra.meteogiuliacci.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.interfacce.OnLocalitaItemClick;
import it.peldatra.meteogiuliacci.retrofit.Localita;

import java.util.LinkedList;
import java.util.List;

public class ComuniAdapter extends RecyclerView.Adapter<ComuniAdapter.ComuniHolder> {

    private LinkedList<Localita> localita = new LinkedList<>();
    private OnLocalitaItemClick onListItemClick;

    public ComuniAdapter(OnLocalitaItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }

    @Override
    public ComuniHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ComuniHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comune, parent, false));
    }

    @Override
    public void onBindViewHolder(ComuniHolder holder, int position) {
        final Localita obj = localita.get(position);
        // For a location named Siena in province SI, the row reads "Siena - SI".
        holder.nome.setText(String.format("%s - %s", obj.getNome(), obj.getProvincia()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onListItemClick != null) {
                    // The location bound to the row is reported, the one the user sees, even
                    // before a new list has been laid out. With a null callback, taps do nothing.
                    onListItemClick.onClick(view, obj);
                }
            }
        });
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not shown until setData is called again.
     */
    public void setData(List<Localita> data) {
        localita.clear();
        notifyDataSetChanged();
        localita.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return localita.size();
    }

    static class ComuniHolder extends RecyclerView.ViewHolder {
        TextView nome;

        ComuniHolder(View v) {
            super(v);
            nome = v.findViewById(R.id.item_comune_nome);
        }
    }

}
