/*
 * A RecyclerView adapter that shows mixed item classes. The view type of a row is the index of the
 * first registered binder whose class accepts the item. That same binder then creates the holder
 * and binds the item, so binders must be registered before the list is shown. One shared listener
 * receives row clicks.
 */
package com.draralio.tech.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list (itself, not a copy); each registered binder makes and binds the rows of one data
 * class.
 */
public class MultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ItemBinder> mBinders = new ArrayList<>();
    /**
     * Starts empty, so getItemCount is 0 before set; set keeps the caller's list, so later changes
     * to it show after a notify.
     */
    private List<?> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public abstract static class ItemBinder<T> {
        private final Class<T> mType;

        protected ItemBinder(Class<T> type) {
            mType = type;
        }

        protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

        protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T item);
    }

    /**
     * Order matters: a binder for a superclass registered earlier wins over a later one for a
     * subclass.
     */
    public void register(ItemBinder<?> binder) {
        mBinders.add(binder);
    }

    public void set(List<?> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Every item must be an instance of some registered type. Example: with binders for Cp
        // then String, the item "x" fails index 0 and gets type 1.
        while (!mBinders.get(type).mType.isInstance(mList.get(position))) {
            type++;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = mBinders.get(viewType).onCreateViewHolder(parent);
        // Set once per created holder. The position is read at click time because rows move after
        // creation, and clicks on a holder with no position are skipped.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, holder, position);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type is the binder index, so the binder that created this holder also
        // binds it; the unchecked call passes the item as that binder's T.
        mBinders.get(holder.getItemViewType()).onBindViewHolder(holder, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
