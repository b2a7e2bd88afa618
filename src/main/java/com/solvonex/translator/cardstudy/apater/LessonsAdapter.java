/*
 * Supplies lesson item views with the same convertView-and-tag holder pattern and gives each
 * lesson one of three looks: locked, finished or in progress. Views are recycled, so every branch
 * sets the icon, the visibility of the title and bar, and the card elevation itself. That way
 * nothing from the lesson last bound to the view carries over.
 */
package com.solvonex.translator.cardstudy.apater;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.cardstudy.bean.LessonsBean;

import java.util.List;

public class LessonsAdapter extends BaseAdapter{

    private Context context;
    private List<LessonsBean> lessons;

    public LessonsAdapter(Context context, List<LessonsBean> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the lesson, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LessonsBean lesson = lessons.get(position);
        LessonViewHolder holder;

        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.card_list_item, parent, false);

            ImageView icon      = (ImageView) convertView.findViewById(R.id.iv_cards);
            TextView titleView  = (TextView)convertView.findViewById(R.id.tv_cards_title);
            ProgressBar bar     = (ProgressBar) convertView.findViewById(R.id.pb_total_card_progress);
            CardView card       = (CardView) convertView.findViewById(R.id.cv_card);
            holder = new LessonViewHolder(icon, titleView, bar, card);
            convertView.setTag(holder);
        } else {
            holder = (LessonViewHolder) convertView.getTag();
        }

        // The locked check comes first, so a locked lesson at progress 100 still shows the lock
        // icon, with no elevation.
        if (lesson.getLocked() == 1) {
            holder.icon.setImageResource(R.drawable.icon_cards_lock);
            holder.titleView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.card.setCardElevation(0);
        } else {
            // Back to the layout's 4dp, which a row recycled from a locked lesson lost.
            holder.card.setCardElevation(4 * context.getResources().getDisplayMetrics().density);
            // Only exactly 100 counts as finished: 99 shows the normal icon with a 99% bar. Values
            // above 100 also fall to the in-progress branch, where the bar clamps them to its max.
            if (lesson.getProgress() == 100) {
                holder.icon.setImageResource(R.drawable.icon_cards_finnish);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.titleView.setVisibility(View.INVISIBLE);
            }else{
                holder.titleView.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.icon_cards_normal);
                holder.progressBar.setMax(100);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(lesson.getProgress());
            }
        }
        // The text is set even in branches that hid the title, so the view always carries this
        // lesson's title.
        holder.titleView.setText(lesson.getTitle());

        return convertView;
    }

    /**
     * Caches the four child views of card_list_item, found once when the view is inflated.
     */
    static class LessonViewHolder {
        private ImageView icon;
        private TextView titleView;
        private ProgressBar progressBar;
        private CardView card;
        public LessonViewHolder(ImageView icon, TextView titleView, ProgressBar progressBar, CardView card) {
            this.icon = icon;
            this.titleView = titleView;
            this.progressBar = progressBar;
            this.card = card;
        }
    }
}
