/*
 * Controls drag-reordering of a RecyclerView through ItemTouchHelper. Items may be dragged in any
 * of four directions but are never swiped. Long press does not start a drag, so a drag begins only
 * when one is started explicitly. onMove decides whether one item may take another's place and,
 * when it may, passes both adapter positions to the OnChannelListener, which performs the move.
 */
package com.draralio.tech.app.utils.listener;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.draralio.tech.app.adapter.viewholder.ChannelViewHolder;
import com.draralio.tech.provider.net.entity.channel.Channel;

public class ItemDragHelperCallBack extends ItemTouchHelper.Callback {

    private OnChannelListener onChannelListener;


    public ItemDragHelperCallBack(OnChannelListener onChannelListener){
        this.onChannelListener=onChannelListener;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Items of different view types never trade places.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // For two channel inner holders, the move is refused when the source is stable, or when
        // the target is unselected or stable; a null channel skips its own checks.
        if (source instanceof ChannelViewHolder.InnerViewHolder && target instanceof ChannelViewHolder.InnerViewHolder) {
            ChannelViewHolder.InnerViewHolder sourceViewHolder = (ChannelViewHolder.InnerViewHolder) source;
            ChannelViewHolder.InnerViewHolder targetViewHolder = (ChannelViewHolder.InnerViewHolder) target;

            Channel sourceChannel = sourceViewHolder.channel;
            if (sourceChannel != null) {
                if (sourceChannel.isStable()) return false;
            }
            Channel targetChannel = targetViewHolder.channel;
            if (targetChannel != null) {
                if (!targetChannel.isSelected()) return false;
                if (targetChannel.isStable()) return false;
            }
        }
        // True is returned even when there is no listener, which tells ItemTouchHelper that the
        // move was made.
        if (onChannelListener!=null)
        onChannelListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
