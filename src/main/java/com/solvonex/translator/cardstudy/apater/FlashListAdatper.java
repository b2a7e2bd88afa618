/*
 * Shows a vertical list of groups, each row holding a group title above a nested list of that
 * group's decks. Each bind gives the row a new LinearLayoutManager and a new FlashListItemAdatper
 * built from the group's deck list, so every bound row has its own nested adapter.
 */
package com.solvonex.translator.cardstudy.apater;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.cardstudy.bean.FlashListBean;

import java.util.List;

public class FlashListAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<FlashListBean> items;
    /**
     * Applied to every group title at bind time.
     */
    private Typeface typeface;

    public FlashListAdatper(Context context, List<FlashListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlashListViewHolder(LayoutInflater.from
                (context).inflate(R.layout.flash_card_list,parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FlashListBean item = items.get(position);
        // A null entry returns before anything is set, so a recycled row keeps the title and
        // nested list from the position it last showed.
        if (item == null) return;
        FlashListViewHolder fViewHolder  = (FlashListViewHolder) holder;
        fViewHolder.title.setTypeface(typeface);
        fViewHolder.title.setText(item.getTitle());
        // A new layout manager and adapter are set on every bind, replacing the ones left from the
        // row's earlier position when the holder is recycled.
        fViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        FlashListItemAdatper adatper = new FlashListItemAdatper(context, item.getDecks());
        fViewHolder.recyclerView.setAdapter(adatper);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FlashListViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private RecyclerView recyclerView;

        /**
         * Looks up the title and nested list in flash_card_list once per holder, so later binds
         * reuse them without searching again.
         */
        public FlashListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_grop_title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_item_recycler_view);
        }
    }
}
