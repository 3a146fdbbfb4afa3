/*
 * Only wraps InnerViewHolder, a RecyclerView holder whose public channel field is set by whoever
 * binds the row.
 */
package com.draralio.tech.app.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralio.tech.provider.net.entity.channel.Channel;

/**
 * 频道格子的 ViewHolder; ItemDragHelperCallBack reads the bound channel.
 */
public class ChannelViewHolder {

    public static class InnerViewHolder extends RecyclerView.ViewHolder {
        public Channel channel;

        public InnerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
