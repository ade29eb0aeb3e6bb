/*
 * Binds a list of Label objects to item_label rows, each with the label's name and a check box
 * that writes back into the same Label object. Because row views are recycled, binding detaches
 * the old listener, sets the box from the label, then attaches a listener for this row's label.
 */
package com.example.dascompda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.dascompda.R;
import com.example.dascompda.entity.Label;

import java.util.List;

/**
 * Lists the tags of the light screen with a check box each; ticking a row sets its Label's check
 * to "1", unticking to "0".
 */
public class LabelItemAdapter extends RecyclerView.Adapter<LabelItemAdapter.ViewHolder> {
    private final List<Label> list;
    private final Context context;

    public LabelItemAdapter(List<Label> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_label, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Label label = list.get(position);
        holder.name.setText(label.getName());
        // Without this, setChecked below would fire the listener left over from a recycled row and
        // overwrite that other Label's check.
        holder.check.setOnCheckedChangeListener(null);
        // Any check value other than "1", including null or "0", shows the box unticked.
        holder.check.setChecked("1".equals(label.getCheck()));
        holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> label.setCheck(isChecked ? "1" : "0"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_label_name);
            check = itemView.findViewById(R.id.cb_isCheck);
        }
    }
}
