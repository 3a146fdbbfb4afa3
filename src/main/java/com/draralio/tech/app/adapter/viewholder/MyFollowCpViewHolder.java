/*
 * Binds CpListEntity.Cp rows for MultiAdapter. The constructor passes Cp.class, so the adapter
 * picks this binder for Cp items. onCreateViewHolder inflates item_follow_cp into a Holder, and
 * onBindViewHolder sets the avatar and name. Subclasses call super and then set up Holder.follow
 * themselves.
 */
package com.draralio.tech.app.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.tech.app.R;
import com.draralio.tech.app.adapter.MultiAdapter;
import com.draralio.tech.common.image.ImageLoader;
import com.draralio.tech.provider.net.entity.CpListEntity;

/**
 * Binds a creator row: round avatar and name. The follow button stays hidden unless a subclass
 * shows it.
 */
public class MyFollowCpViewHolder extends MultiAdapter.ItemBinder<CpListEntity.Cp> {

    public MyFollowCpViewHolder() {
        super(CpListEntity.Cp.class);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_cp, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, CpListEntity.Cp cp) {
        Holder h = (Holder) holder;
        ImageLoader.loadCpRound(h.avatar, cp.getAvatar());
        h.name.setText(cp.getName());
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView name;
        public final TextView follow;

        /**
         * The views are found once here and kept, so binding does no lookups.
         */
        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            follow = itemView.findViewById(R.id.tv_follow);
        }
    }
}
