/*
 * Keeps one list of items and shows each as a row with the name getName gives it. The list is
 * filled through getList, and notifyDataSetChanged redraws the rows. setEdit only sets a flag;
 * each row reads it when it is bound, which shows or hides that row's delete button. A tap on
 * delete reports only the row's position; the listener removes the item and then refreshes the
 * list.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of named rows for the home screen's map and plan dialogs. In edit mode each row shows a
 * delete button that reports the row's position. Fill the list from getList() and call
 * notifyDataSetChanged.
 */
public abstract class EditListAdapter<T> extends BaseAdapter {

    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }

    private final LayoutInflater mInflater;
    /**
     * Final and only ever handed out by getList, so the list a caller fills is the one the rows
     * read.
     */
    private final List<T> mList = new ArrayList<>();
    private boolean mIsEdit;
    private OnDeleteClickListener mOnDeleteClickListener;

    protected EditListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The text a row shows for its item.
     */
    protected abstract String getName(T item);

    public List<T> getList() {
        return mList;
    }

    /**
     * Has no effect on rows already shown until notifyDataSetChanged binds them again.
     */
    public void setEdit(boolean edit) {
        mIsEdit = edit;
    }

    public boolean getIsEdit() {
        return mIsEdit;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when rows above it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled row comes back with its old text and listener; all of them are set again
        // below.
        if (itemView == null) {
            itemView = mInflater.inflate(R.layout.item_edit_list, parent, false);
        }
        TextView nameText = itemView.findViewById(R.id.edit_list_item_name);
        TextView deleteText = itemView.findViewById(R.id.edit_list_item_delete);
        nameText.setText(getName(mList.get(position)));
        deleteText.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so a recycled row reports its new position. That
        // position is fixed at bind time, so change the list only with a refresh after it.
        deleteText.setOnClickListener(v -> {
            // Without a listener, a tap on delete does nothing.
            if (mOnDeleteClickListener != null) {
                mOnDeleteClickListener.onDeleteClick(position);
            }
        });
        return itemView;
    }
}
