/*
 * Lists translation history in a RecyclerView; each row shows the input, the output and a favorite
 * star. A plain tap or a long press on the row hands the current item to its listener when one is
 * set. The star flips the item's favorite flag and redraws the whole list. onCreateViewHolder and
 * onBindViewHolder only delegate to the public buildViewHolder and bindItem.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.NotebookMarkItem;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private LayoutInflater inflater;
    private List<NotebookMarkItem> items;
    /**
     * Optional; long presses are still consumed when it is null.
     */
    private OnTextChosenListener chooseTextListener;
    private OnItemClickListener itemClickListener;

    public HistoryAdapter(Context context, List<NotebookMarkItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }


    public void setOnChooseTextHistoryListener(OnTextChosenListener listener) {
        chooseTextListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * viewType is ignored, and every row uses the history layout.
     */
    public HistoryViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * Listeners are attached again on every bind, so a recycled holder never keeps the handlers
     * from its previous row.
     */
    public void bindItem(final HistoryViewHolder holder, final int position) {
        holder.inputView.setText(items.get(position).getInput());
        holder.outputView.setText(items.get(position).getOutput());

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (chooseTextListener != null) {
                    // NO_POSITION: the holder is no longer tied to an item, so there is nothing to
                    // report.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        chooseTextListener.onTextChosen(v, items.get(holder.getAdapterPosition()));
                    }
                }
                // Returning true marks the long press as handled even when no listener is set, so
                // no plain click follows it.
                return true;
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up through getAdapterPosition when the tap happens, so rows
                // that shifted after binding report the right item; NO_POSITION skips the call.
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, items.get(holder.getAdapterPosition()));
                }
            }
        });

        // Both branches set the star, so a recycled row drops the previous item's state.
        if (items.get(position).isFavorite()) {
            holder.favoriteIcon.setImageResource(R.drawable.favorites_click);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.favorites);
        }
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the row handlers, this uses the position captured at bind time rather
                // than getAdapterPosition; notifyDataSetChanged then rebinds every row.
                items.get(position)
                        .setFavorite(!items.get(position).isFavorite());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        ImageView favoriteIcon;
        TextView inputView;
        TextView outputView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rl_item_history);
            icon = (ImageView) itemView.findViewById(R.id.iv_item_history_icon);
            inputView = (TextView) itemView.findViewById(R.id.tv_item_history_input);
            outputView = (TextView) itemView.findViewById(R.id.tv_item_history_output);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_home_history_start);
        }
    }

    /**
     * Fired on a long press with the row view and its current item.
     */
    public interface OnTextChosenListener {
        void onTextChosen(View view, NotebookMarkItem item);
    }

    /**
     * Fired on a plain tap with the row view and its current item.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, NotebookMarkItem item);
    }

}
