package arn.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List of E. Subclasses bind rows in bindView; clicks on views inside a row
 * go to the listener set for that view's id, with the row's position and item.
 */
public abstract class BaseListAdapter<E> extends BaseAdapter {

    public interface OnInsideClickListener {
        void onClick(View parent, View inside, int position, Object data);
    }

    protected LayoutInflater inflater;
    protected List<E> list;
    private final SparseArray<OnInsideClickListener> insideListeners = new SparseArray<OnInsideClickListener>();

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<E>());
    }

    public BaseListAdapter(Context context, List<E> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list == null ? new ArrayList<E>() : list;
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);

    /** The number of rows; by default one per item. */
    public int getDataSize() {
        return list.size();
    }

    /** Part which of the item at position, for rows that show more than one item. */
    public E getSubItem(int position, int which) {
        return getItem(position);
    }

    @Override
    public int getCount() {
        return getDataSize();
    }

    @Override
    public E getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row = bindView(position, convertView, parent);
        for (int i = 0; i < insideListeners.size(); i++) {
            final OnInsideClickListener listener = insideListeners.valueAt(i);
            View inside = row.findViewById(insideListeners.keyAt(i));
            if (inside != null) {
                inside.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(row, v, position, position < list.size() ? list.get(position) : null);
                    }
                });
            }
        }
        return row;
    }

    public void setOnInsideClickListener(int viewId, OnInsideClickListener listener) {
        insideListeners.put(viewId, listener);
    }

    public List<E> getData() {
        return list;
    }

    /** Shows data (kept, not copied); null shows an empty list. */
    public void setData(List<E> data) {
        list = data == null ? new ArrayList<E>() : data;
        notifyDataSetChanged();
    }

    public void add(E item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void addAll(List<E> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }
}
