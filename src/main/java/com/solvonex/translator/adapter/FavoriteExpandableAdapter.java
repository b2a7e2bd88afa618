/*
 * Drives an ExpandableListView of saved translations. Each group row shows the input text with a
 * favorite star, and its single child row shows the output with a play button that speaks it. A
 * group drawn expanded gets a highlight and records its position in selectedGroup, which the play
 * button then uses to pick the item to speak. Star taps flip the item's favorite flag in place and
 * redraw through notifyDataSetChanged.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.Translator;
import com.solvonex.translator.api.VoiceListener;
import com.solvonex.translator.model.NotebookMarkItem;

import java.util.List;

public class FavoriteExpandableAdapter extends BaseExpandableListAdapter {
    private List<NotebookMarkItem> items;
    private LanguageRepository languageRepository;
    private Translator translator;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays -1 until a group is drawn expanded; it is set in getGroupView and read by the child
     * play button.
     */
    private int selectedGroup = -1;

    public FavoriteExpandableAdapter(Context context,
            List<NotebookMarkItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        languageRepository = new LanguageRepository(context);
        translator = new Translator(context);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    /**
     * Every group has exactly one child, the row that shows the translation output.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the input text, not the item itself.
        return items.get(groupPosition).getInput();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0, which matches hasStableIds reporting false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Reuses the holder of the recycled view when one is passed; otherwise it inflates the
        // group layout and looks its views up once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_favorite_group, parent,
                    false);
            holder = new GroupViewHolder();
            convertView.setTag(holder);
            holder.inputView = (TextView) convertView
                    .findViewById(R.id.tv_item_favorite_group_input);
            holder.rootLayout = (RelativeLayout) convertView
                    .findViewById(R.id.ll_item_favorite_group);
            holder.favoriteIcon = (ImageView) convertView
                    .findViewById(R.id.ib_item_favorite_group);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.inputView.setText(items.get(position).getInput());
        // The background is set in both branches because a recycled view keeps whatever background
        // it last had.
        if (isExpanded) {
            // The last group drawn expanded wins: with several groups open, selectedGroup holds
            // whichever one was rendered most recently.
            selectedGroup = position;
            holder.rootLayout
                    .setBackgroundResource(R.color.favorites_group_selected_color);
        } else {
            holder.rootLayout.setBackgroundResource(android.R.color.white);
        }
        // Both branches set the star, since a recycled row would otherwise show the previous
        // item's state.
        if (items.get(position).isFavorite()) {
            holder.favoriteIcon.setImageResource(R.drawable.favorites_click);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.favorites);
        }
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured at bind time; the flip changes the item
                // in the list, and notifyDataSetChanged rebinds all rows so the star redraws.
                items.get(position)
                        .setFavorite(!items.get(position).isFavorite());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        final NotebookMarkItem item = items.get(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_favorite_child, parent,
                    false);
            holder = new ChildViewHolder();
            convertView.setTag(holder);
            holder.outputView = (TextView) convertView
                    .findViewById(R.id.tv_item_favorite_child_output);
            holder.playButton = (ImageButton) convertView
                    .findViewById(R.id.ib_item_favorite_child);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.outputView.setText(items.get(groupPosition).getOutput());
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton button = (ImageButton) v;
                // The button's image is swapped for an animation drawable and started; it is
                // stopped in both the completion and the failure callbacks, so playback ends the
                // animation either way.
                button.setImageResource(R.drawable.animator_play_voice);
                final AnimationDrawable animation = (AnimationDrawable) button.getDrawable();
                animation.start();
                // The spoken item is taken from selectedGroup, the group last drawn expanded. Its
                // target language is converted with toServiceCode before it is passed to
                // playVoice.
                NotebookMarkItem item = items.get(selectedGroup);
                translator.playVoice("", languageRepository.toServiceCode(item.getLanguageTo()), item.getOutput(), 0,
                        new VoiceListener() {
                            @Override
                            public void onPlaybackComplete(String lang, String text, MediaPlayer mediaPlayer) {
                                animation.stop();
                            }

                            @Override
                            public void onPlaybackFailed() {
                                animation.stop();
                            }
                        });
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable so that click events on child rows are delivered.
        return true;
    }

    public class GroupViewHolder {
        TextView inputView;
        ImageView favoriteIcon;
        RelativeLayout rootLayout;

    }

    public class ChildViewHolder {
        TextView outputView;
        ImageButton playButton;
    }
}
