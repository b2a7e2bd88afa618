/*
 * Fills an adapter-backed list with one TextView per language, showing its full name. getView
 * reuses recycled rows through a holder kept in the view's tag, so inflating and looking up the
 * view happen only when no recycled view is passed in.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.model.SimpleLanguageBean;

import java.util.List;

public class CopyLanguageAdapter extends BaseAdapter {

    private List<SimpleLanguageBean> languages;

    private LayoutInflater inflater;

    public CopyLanguageAdapter(Context context, List<SimpleLanguageBean> languages) {
        this.languages = languages;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CopyLanguageHolder holder;
        // A null convertView means there is no row to reuse: inflate one, attach a fresh holder as
        // its tag and find the name view once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_copy_choose_language, parent, false);
            holder = new CopyLanguageHolder();
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_copy_choose_language);
        } else {
            holder = (CopyLanguageHolder) convertView.getTag();
        }
        holder.nameView.setText(languages.get(position).getFullName());
        return convertView;
    }

    public class CopyLanguageHolder {
        TextView nameView;
    }
}
