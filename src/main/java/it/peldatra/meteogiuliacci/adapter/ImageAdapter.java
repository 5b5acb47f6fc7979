/*
 * Shows photo urls as grid cells loaded with Picasso and passes each tap, with the cell's url, to
 * the OnImageItemClick callback given at construction. setData replaces the whole list.
 */
package it.peldatra.meteogiuliacci.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.interfacce.OnImageItemClick;

import java.util.LinkedList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    /**
     * The adapter owns this list, and setData clears and refills it, so later changes to a
     * caller's list do not reach the grid.
     */
    private LinkedList<String> urls = new LinkedList<>();
    private OnImageItemClick onImageItemClick;

    public ImageAdapter(OnImageItemClick onImageItemClick) {
        this.onImageItemClick = onImageItemClick;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to itself.
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // The url is final so the listener below captures it. On a LinkedList, get(position) walks
        // the nodes, so its cost grows with position.
        final String url = urls.get(position);
        Picasso.with(holder.itemView.getContext()).load(url).into(holder.image);
        // The listener is replaced on every bind, so a recycled holder reports the url it now
        // shows, not the url it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null callback, taps do nothing.
                if (onImageItemClick != null) {
                    onImageItemClick.onClick(view, url);
                }
            }
        });
    }

    public void setData(List<String> data) {
        urls.clear();
        // data must not be null: addAll on null throws after clear has already emptied the list.
        urls.addAll(data);
        // No finer change information is kept, so every visible cell rebinds.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View v) {
            super(v);
            image = v.findViewById(R.id.item_image);
        }
    }

}
