/*
 * Shows a list of strings in a RecyclerView, one inventory_item row each, with the row's position
 * beside its text. The adapter holds the caller's own list, so changes to that list appear only
 * once the RecyclerView is told about them.
 */
package com.example.dascompda.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.dascompda.R;

import java.util.List;

/**
 * Lists the inventory lines, numbered from 1.
 */
public class InventoryViewAdapter extends RecyclerView.Adapter<InventoryViewAdapter.ViewHolder> {
    private final List<String> list;

    public InventoryViewAdapter(List<String> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inventory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions start at 0, so position 0 shows "1" and position 4 shows "5".
        holder.index.setText(String.valueOf(position + 1));
        holder.epcData.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly.
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView index;
        final TextView epcData;

        ViewHolder(View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.index);
            epcData = itemView.findViewById(R.id.epcData);
        }
    }
}
