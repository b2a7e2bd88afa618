/*
 * Supplies home-card item views through the BaseAdapter convertView pattern. A view is inflated
 * once, its child views are cached in a HomeCardViewHolder stored as the view's tag, and later
 * calls for a recycled view take that holder instead of searching again. Each call then sets the
 * badge, loads the picture with Glide, shows or hides the progress bar and sets the title text.
 * All of these values come from the HomeCardBean at that position.
 */
package com.solvonex.translator.cardstudy.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvonex.translator.R;
import com.solvonex.translator.cardstudy.bean.HomeCardBean;

import java.util.List;

public class HomeCardAdapter extends BaseAdapter{

    private List<HomeCardBean> cards;
    private Context context;

    public HomeCardAdapter(Context context, List<HomeCardBean> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the card, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeCardViewHolder viewHolder = null;
        // Read before any view work, so an out-of-range position throws here from List.get.
        final HomeCardBean card = cards.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_card_item, parent, false);

            ImageView label = (ImageView) convertView.findViewById(R.id.iv_label);
            ImageView icon  = (ImageView) convertView.findViewById(R.id.iv_home_card);
            ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.pb_home_progress);
            TextView descView = (TextView) convertView.findViewById(R.id.tv_home_card_desc);

            viewHolder = new HomeCardViewHolder(label, icon, bar, descView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HomeCardViewHolder) convertView.getTag();
        }

        // A hot_visible of 0 hides the badge. Otherwise the badge shows icon_new for hot_flag 1 or
        // icon_hot for hot_flag 0. Any other hot_flag value leaves the drawable the recycled view
        // already had, for example icon_new from a card shown earlier.
        if (card.getHot_visible() == 0)
            viewHolder.label.setVisibility(View.GONE);
        else {
            viewHolder.label.setVisibility(View.VISIBLE);
            if (card.getHot_flag() == 1) {
                viewHolder.label.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.icon_new));
            } else if (card.getHot_flag() == 0) {
                viewHolder.label.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.icon_hot));
            }
        }

        // Glide cancels any earlier request into the same ImageView, so a recycled view ends up
        // with this card's picture.
        Glide.with(context).load(card.getPicture()).asBitmap().into(viewHolder.cardIcon);

        // Only progress_visible 1 shows the bar. Any other value hides it with INVISIBLE, which
        // still keeps its space in the layout.
        if (card.getProgress_visible() == 1) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setMax(100);
            viewHolder.progressBar.setProgress(card.getProgress());
        } else {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
        }

        // The card's title goes into the view held as descView.
        viewHolder.descView.setText(card.getTitle());

        return convertView;
    }

    static class HomeCardViewHolder {
        private ImageView label;
        private ImageView cardIcon;
        private ProgressBar progressBar;
        private TextView descView;

        public HomeCardViewHolder(ImageView label, ImageView cardIcon, ProgressBar progressBar, TextView descView) {
            this.label = label;
            this.cardIcon = cardIcon;
            this.progressBar = progressBar;
            this.descView = descView;
        }
    }
}
