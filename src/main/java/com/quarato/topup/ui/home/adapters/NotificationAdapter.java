/*
 * Turns a list of NotificationModel into RecyclerView rows: the adapter counts and reads the
 * caller's list directly, inflates one item_notification row per holder and fills its three text
 * views from the model's title, body and sent time.
 */
package com.quarato.topup.ui.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarato.topup.ui.home.model.NotificationModel;

import java.util.List;

import unnamed.R;

/** Shows the list it is given, one row per notification: title, body and sent time. */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {

    private final Context context;
    /**
     * The caller's list itself, not a copy, so rows reflect whatever the owner puts in it once the
     * RecyclerView rebinds.
     */
    private final List<NotificationModel> list;

    public NotificationAdapter(Context context, List<NotificationModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while still using
        // the parent's layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        NotificationModel item = list.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvBody.setText(item.getBody());
        holder.tvTime.setText(item.getSentAt());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks the three text views up once per row view, so binding only sets text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvTitle, tvBody, tvTime;

        Holder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvBody = itemView.findViewById(R.id.tvBody);
            tvTime = itemView.findViewById(R.id.tvTime);
        }
    }
}
