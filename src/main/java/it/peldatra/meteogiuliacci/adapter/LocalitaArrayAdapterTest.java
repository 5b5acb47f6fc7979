/*
 * An ArrayAdapter that suggests Localita entries as the user types. getView shows each entry's
 * name, and the filter keeps the entries whose name starts with the typed text, ignoring case.
 * itemsAll is a copy taken at construction and is the only list searched. items is the list handed
 * to super, so the clear() and add() calls in publishResults change it, and it is what getView
 * reads. The Filter framework runs performFiltering on a worker thread and publishResults on the
 * UI thread.
 */
package it.peldatra.meteogiuliacci.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.retrofit.Localita;

import java.util.ArrayList;

public class LocalitaArrayAdapterTest extends ArrayAdapter<Localita> {

        private ArrayList<Localita> items;
        private ArrayList<Localita> itemsAll;
        private ArrayList<Localita> suggestions;
        /**
         * Layout inflated for new rows; it must contain R.id.item_localita_nome, or the name is
         * not shown.
         */
        private int viewResourceId;

        public LocalitaArrayAdapterTest(Context context, int viewResourceId, ArrayList<Localita> items) {
            super(context, viewResourceId, items);
            this.items = items;
            // Shallow copy taken before any filtering, so later clear() calls on items never empty
            // the search source; items must not be null.
            this.itemsAll = (ArrayList<Localita>) this.items.clone();
            this.suggestions = new ArrayList<Localita>();
            this.viewResourceId = viewResourceId;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; otherwise inflates a new one without a
            // parent.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(viewResourceId, null);
            }
            // Indexes items, which holds the last published suggestions, not itemsAll.
            Localita localita = items.get(position);
            if (localita != null) {
                TextView nome = (TextView) v.findViewById(R.id.item_localita_nome);
                if (nome != null) {
                    nome.setText(localita.getNome());
                }
            }
            return v;
        }

        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        private Filter nameFilter = new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                // Puts the chosen suggestion's name into the text field.
                return ((Localita)(resultValue)).getNome();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults;
                // A null constraint yields empty results with count 0, which publishResults treats
                // as "leave the list unchanged".
                // Each pass fills a new list, so a list already handed to publishResults on the
                // UI thread is never changed from this worker thread.
                if(constraint != null) {
                    suggestions = new ArrayList<Localita>();
                    for (Localita localita : itemsAll) {
                        // Both sides are lower-cased, so typing "ro" matches "Roma" and "ROVIGO"
                        // but not "Padova".
                        if(localita.getNome().toLowerCase().startsWith(constraint.toString().toLowerCase())){
                            suggestions.add(localita);
                        }
                    }
                    filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }else{
                    filterResults = new FilterResults();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<Localita> filteredList = (ArrayList<Localita>) results.values;
                // With no matches the shown list is left as it was, so the previous suggestions
                // stay visible.
                if(results.count > 0) {
                    clear();
                    for (Localita c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }
