/*
 * Shows a voice-translation conversation in a RecyclerView with three row kinds, chosen by each
 * bean's displayLocation: 0 is a left bubble, 1 a right bubble and 2 a native ad slot.
 * getItemViewType maps the bean to a type, buildViewHolder inflates the matching layout, and
 * onBindViewHolder fills the row according to its holder class. Bubble rows show a flag letter and
 * the source and result text. Their play button passes the button and the current bean to the
 * OnPlayClickListener.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.VoiceHistoryBean;
import com.solvonex.translator.util.AdUtils;

import java.util.List;

public class VoiceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VoiceHistoryBean> items;
    private LayoutInflater inflater;

    /**
     * Optional; with none set, taps on the play button do nothing.
     */
    private OnPlayClickListener listener;

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.listener = listener;
    }

    public VoiceHistoryAdapter(Context context, List<VoiceHistoryBean> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Left rows take the flag letter from the source language and right rows from the target
        // language, in both cases its first character upper-cased, so a value starting with "d"
        // shows "D". Both kinds show the source above the result.
        if (holder instanceof LeftViewHolder) {
            ((LeftViewHolder) holder).flagView
                    .setText(items.get(position).getFromLanguage()
                            .substring(0, 1).toUpperCase());
            ((LeftViewHolder) holder).topView.setText(items.get(position).getSource());
            ((LeftViewHolder) holder).belowView.setText(items.get(position).getResult());
            ((LeftViewHolder) holder).playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row being removed or rebound has no position (NO_POSITION) and is skipped.
                    if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The bean is fetched by the holder's position at the time of the tap, not
                        // the position it was bound at.
                        listener.onPlayClick(((LeftViewHolder) holder).playButton, items.get(holder.getAdapterPosition()));
                    }
                }
            });
        } else if (holder instanceof RightViewHolder) {
            ((RightViewHolder) holder).flagView.setText(items.get(position).getToLanguage()
                    .substring(0, 1).toUpperCase());
            ((RightViewHolder) holder).topView.setText(items.get(position).getSource());
            ((RightViewHolder) holder).belowView.setText(items.get(position).getResult());
            ((RightViewHolder) holder).playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same position rule as the left row.
                    if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onPlayClick(((RightViewHolder) holder).playButton, items.get(holder.getAdapterPosition()));
                    }
                }
            });
        } else if (holder instanceof AdsViewHolder) {
            // Ad rows hand their container to AdUtils.showNativeAd on every bind; nothing from the
            // bean is used.
            AdUtils.showNativeAd(0, 250, ((AdsViewHolder) holder).adsContainer);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Values 0, 1 and 2 pass through unchanged, and any other value falls back to 0, so an
        // unknown bean renders as a left bubble; for example, 5 gives 0.
        int type = items.get(position).getDisplayLocation();
        if (type == 0) {
            return 0;
        } else if (type == 1) {
            return 1;
        } else if (type == 2) {
            return 2;
        }
        return 0;
    }

    /**
     * Each case matches a type from getItemViewType, which returns only 0, 1 or 2, so the holder
     * is never left null.
     */
    private RecyclerView.ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_left_voice_translate, parent, false);
                holder = new LeftViewHolder(view);
                break;

            case 1:
                view = inflater.inflate(R.layout.item_right_voice_translate, parent, false);
                holder = new RightViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_voice_add_ads, parent, false);
                holder = new AdsViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the FrameLayout that the native ad is placed into.
     */
    class AdsViewHolder extends RecyclerView.ViewHolder {

        FrameLayout adsContainer;

        public AdsViewHolder(View itemView) {
            super(itemView);
            adsContainer = (FrameLayout) itemView.findViewById(R.id.fl_item_voice_add_ads);
        }
    }

    /**
     * The left and right holders have the same fields over different layout ids, which is why
     * onBindViewHolder casts to each separately.
     */
    public class LeftViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView flagView;
        TextView topView;
        TextView belowView;
        ImageButton playButton;

        public LeftViewHolder(View itemView) {
            super(itemView);
            // rootView is the whole row itself, not a child looked up by id.
            rootView = itemView;
            flagView = (TextView) itemView.findViewById(R.id.tv_item_left_voice_translate_flag);
            topView = (TextView) itemView.findViewById(R.id.tv_item_left_voice_translate_top);
            belowView = (TextView) itemView.findViewById(R.id.tv_item_left_voice_translate_below);
            playButton = (ImageButton) itemView.findViewById(R.id.ib_item_left_voice_translate_play);
        }
    }

    public class RightViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView flagView;
        TextView topView;
        TextView belowView;
        ImageButton playButton;

        public RightViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            flagView = (TextView) itemView.findViewById(R.id.tv_item_right_voice_translate_flag);
            topView = (TextView) itemView.findViewById(R.id.tv_item_right_voice_translate_top);
            belowView = (TextView) itemView.findViewById(R.id.tv_item_right_voice_translate_below);
            playButton = (ImageButton) itemView.findViewById(R.id.ib_item_right_voice_translate_play);
        }
    }

    /**
     * Receives the tapped play button and the bean of its row.
     */
    public interface OnPlayClickListener {
        void onPlayClick(ImageButton button, VoiceHistoryBean bean);
    }
}
