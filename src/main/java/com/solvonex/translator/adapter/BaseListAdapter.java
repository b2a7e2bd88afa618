/*
 * Feeds an adapter-backed list from an in-memory list of T. Count, item and id come from items,
 * and getView hands each row to the subclass's getItemView. replaceItems changes the list and
 * notifies observers so the list redraws.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items;

	protected Context context;

	protected LayoutInflater inflater;

	public BaseListAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<T>();
        inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * With clear false the new items are appended after the existing ones; with true they replace
     * them.
     */
    public void replaceItems(List<T> items,boolean clear) {
        if(clear){
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
	}
}
