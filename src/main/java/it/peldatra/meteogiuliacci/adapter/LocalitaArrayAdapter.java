/*
 * Supplies location suggestions for an ArrayAdapter-backed text field. nameFilter matches names by
 * case-insensitive prefix against itemsAll, a full copy taken at construction, and publishes the
 * matches into items. getView then draws rows from items, and convertResultToString puts the
 * chosen location's name into the text field.
 */
package it.peldatra.meteogiuliacci.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.retrofit.Localita;

import java.util.ArrayList;

public class LocalitaArrayAdapter extends ArrayAdapter<Localita> {

    /**
     * items is the latest filter result read by getView; itemsAll is the unfiltered copy that
     * every filtering pass starts from.
     */
    private ArrayList<Localita> items;
    private ArrayList<Localita> itemsAll;
    private int viewResourceId;

    public LocalitaArrayAdapter(Context context, ArrayList<Localita> items) {
        super(context, R.layout.item_localita_text, items);
        // The copy keeps the filter's base list independent of the list handed to ArrayAdapter.
        this.itemsAll = new ArrayList<>(items);
        this.viewResourceId = R.layout.item_localita_text;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(this.viewResourceId, null);
        }

        Log.d("METEO_TAG","FILTER PUBLISH POSITION: "+position);

        // The position is checked against items, the filtered list that getCount also counts.
        if (position < items.size()) {

            final Localita localita = items.get(position);
            if (localita != null) {
                final TextView nome = v.findViewById(R.id.item_localita_nome);
                if (nome != null) {
                    nome.setText(localita.getNome());
                }
            }
        }

        return v;
    }

    /**
     * The rows and the picked item come from items, the latest filter result; none before the
     * first filtering pass.
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Localita getItem(int position) {
        return items.get(position);
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Localita)(resultValue)).getNome();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            Log.d("METEO_TAG","FILTER CONSTRAINT: "+constraint);

            FilterResults filterResults;
            if(constraint != null) {
                ArrayList<Localita> suggestions = new ArrayList<>();
                suggestions.clear();
                for (Localita localita : itemsAll) {
                    if (localita.getNome().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(localita);
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                filterResults = new FilterResults();
            }
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces items with whatever the filtering produced, then
            // redraws.
            items = (ArrayList<Localita>)results.values;
            notifyDataSetChanged();
            Log.d("METEO_TAG","FILTER PUBLISH: "+results.count);
        }
    };
}
