/*
 * Renders favorites as flat list rows on top of the items list from BaseListAdapter. Each row
 * shows the input, the output and a from-to language pair, plus a star that toggles the item's
 * favorite flag. Items arrive through replaceItems, and rows only read them except for the star,
 * which writes the flag and asks for a full redraw.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.NotebookMarkItem;

public class FavoriteGroupAdapter extends BaseListAdapter<NotebookMarkItem> {

    public FavoriteGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder holder = null;
        // A fresh row is inflated without a parent and gets its holder as its tag; reused rows
        // already carry one, so the tag read below works in both cases.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_favorite_group, null);
            holder = new FavoriteViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder = (FavoriteViewHolder) convertView.getTag();

        NotebookMarkItem item = items.get(position);
        holder.inputView.setText(item.getInput());
        holder.translateView.setText(item.getOutput());
        // The two language values are joined with a hyphen, so languages A and B show as "A-B".
        holder.directionView
                .setText(item.getLanguageFrom() + "-" + item.getLanguageTo());

        if (items.get(position).isFavorite()) {
            holder.favoriteIcon.setImageResource(R.drawable.favorites_click);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.favorites);
        }
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time; the flip changes the shared list item, and
                // notifyDataSetChanged rebinds the rows so the star redraws.
                items.get(position).setFavorite(!items.get(position).isFavorite());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class FavoriteViewHolder {
        TextView inputView;
        ImageView favoriteIcon;
        TextView translateView;
        TextView directionView;
        RelativeLayout rootLayout;

        public FavoriteViewHolder(View view) {
            inputView = (TextView) view.findViewById(R.id.tv_item_favorite_group_input);
            rootLayout = (RelativeLayout) view.findViewById(R.id.ll_item_favorite_group);
            favoriteIcon = (ImageView) view.findViewById(R.id.ib_item_favorite_group);
            translateView = (TextView) view.findViewById(R.id.tv_item_favorite_group_translate);
            directionView = (TextView) view.findViewById(R.id.tv_translate_form_to);
        }
    }
}
