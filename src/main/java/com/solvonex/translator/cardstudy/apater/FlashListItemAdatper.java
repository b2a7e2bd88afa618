/*
 * Shows the decks of one group as rows with a picture, title, short description and progress bar,
 * and opens CardListActivity for a deck when its row is tapped. FlashListAdatper creates one
 * instance per group row and passes in that group's deck list. Each bind loads the picture through
 * Glide and replaces the row's click listener. On a tap the listener logs an event through
 * EventTracker and then starts the activity with the deck id.
 */
package com.solvonex.translator.cardstudy.apater;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.cardstudy.activities.CardListActivity;
import com.solvonex.translator.cardstudy.bean.FlashListItemBean;

import java.util.List;

public class FlashListItemAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<FlashListItemBean> items;

    public FlashListItemAdatper(Context context, List<FlashListItemBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlashListItemViewHolder(LayoutInflater.from(context)
                            .inflate(R.layout.flash_card_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final because the anonymous click listener captures it, and the listener is replaced on
        // each bind, so a tap opens the deck last bound to that row.
        final FlashListItemBean item = items.get(position);
        // A null entry returns before the listener is set, so a recycled row keeps the previous
        // deck's content and click target.
        if (item == null) return;
        FlashListItemViewHolder fHolder = (FlashListItemViewHolder) holder;
        Glide.with(context).load(item.getPicture()).asBitmap().into(fHolder.icon);
        fHolder.titleView.setText(item.getTitle());
        fHolder.descView.setText(item.getDesc_small());
        // Progress is read as a percentage: with max 100, a value of 40 fills 40% of the bar.
        fHolder.progressBar.setMax(100);
        fHolder.progressBar.setProgress(item.getProgress());
        fHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开CardListActivity
                Intent intent = new Intent(context, CardListActivity.class);
                // CardListActivity receives the deck under the "deck_id" extra.
                intent.putExtra("deck_id", item.getId());
                EventTracker.getInstance(context).logEvent(
                        "FlashListActivity", "item点击", "id = " + item.getId());
                // Started from the context passed to the constructor, after the event is logged.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FlashListItemViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView titleView;
        private TextView descView;
        private ProgressBar progressBar;

        public FlashListItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_type);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_title);
            descView = (TextView) itemView.findViewById(R.id.tv_item_describe);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_study_progress);
        }
    }
}
