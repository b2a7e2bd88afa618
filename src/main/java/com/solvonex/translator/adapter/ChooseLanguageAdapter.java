/*
 * Shows a RecyclerView of languages and reports the bean behind a tapped name to the registered
 * listener. Row 0 is labelled as recently used, and the other rows may carry a header letter above
 * the name. displayMode affects only row 0: mode 0 shows its full name and any other value hides
 * it.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.SimpleLanguageBean;

import java.util.List;

public class ChooseLanguageAdapter extends RecyclerView.Adapter<ChooseLanguageAdapter.ViewHolder> {

    private List<SimpleLanguageBean> languages;
    private LayoutInflater inflater;
    private Context context;

    private OnLanguageChosenListener listener;

    public void setOnLanguageChosenListener(OnLanguageChosenListener listener) {
        this.listener = listener;
    }

    /**
     * Only consulted when binding position 0.
     */
    private int displayMode = 0;// 1:只显示语言标记  0.语言

    public ChooseLanguageAdapter(Context context, List<SimpleLanguageBean> languages,
                                 int displayMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.languages = languages;
        this.displayMode =displayMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_choose_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Beans flagged as tags show the tip view as a section header above the name; other beans
        // hide it.
        if (languages.get(position).isTag()) {
            holder.languageView.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
        } else {
            holder.tipView.setVisibility(View.GONE);
            holder.languageView.setVisibility(View.VISIBLE);
        }
        // 最近使用
        if (position == 0) {
            // Row 0 shows its full name only in mode 0; otherwise only the recently-used tip can
            // remain, and only when the bean is a tag.
            if (displayMode == 0) {
                holder.languageView.setText(languages.get(position).getFullName());
            } else {
                holder.languageView.setVisibility(View.GONE);
            }
            holder.tipView.setText(context.getResources().getString(R.string.recently_used));
        } else {
            holder.languageView.setText(languages.get(position).getFullName());
            // The header letter is the first character of the full name, upper-cased, so a name
            // starting with "e" gives "E".
            holder.tipView.setText(languages.get(position).getFullName().substring(0,1).toUpperCase());
        }
        // A new click listener is set on every bind, replacing the one left from the holder's
        // previous item.
        holder.languageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener !=null){
                    // The position is read when the tap happens, not when the row was bound, so a
                    // row that moved after binding still reports its current bean.
                    listener.onLanguageChosen(languages.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return languages != null ? languages.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tipView;
        TextView languageView;

        public ViewHolder(View itemView) {
            super(itemView);
            tipView = (TextView) itemView.findViewById(R.id.tv_item_language_tip);
            languageView = (TextView) itemView.findViewById(R.id.tv_item_language);
        }
    }

    public interface OnLanguageChosenListener {
        void onLanguageChosen(SimpleLanguageBean language);
    }
}
