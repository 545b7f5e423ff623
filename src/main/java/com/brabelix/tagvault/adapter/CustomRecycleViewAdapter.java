package com.brabelix.tagvault.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Base of the app's RecyclerView adapters. It gives them ListView-style item click and long-click
 * listeners: a tap or long press on a row calls the listener with a null parent, the row's root
 * view and the row's adapter position at the time of the tap.
 */
public abstract class CustomRecycleViewAdapter extends RecyclerView.Adapter<CustomRecycleViewAdapter.CustomRecycleViewHolder> {

    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Subclasses bind their rows in the two-argument onBindViewHolder; the row listeners are
     * attached here afterwards, so they are set on every bind whatever the subclass does. A row
     * gets a listener only when one was given, so rows of adapters without listeners keep their own
     * click handling.
     */
    @Override
    public void onBindViewHolder(final CustomRecycleViewHolder holder, int position, List<Object> payloads) {
        onBindViewHolder(holder, position);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(null, holder.itemView, adapterPosition, getItemId(adapterPosition));
                    }
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    return adapterPosition != RecyclerView.NO_POSITION
                            && onItemLongClickListener.onItemLongClick(null, holder.itemView, adapterPosition, getItemId(adapterPosition));
                }
            });
        }
    }

    /**
     * Holder of one row; subclasses extend it with their view references.
     */
    public static class CustomRecycleViewHolder extends RecyclerView.ViewHolder {

        public CustomRecycleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
