/*
 * Lists the user's collected videos in a RecyclerView and loads them from UserRest when the view
 * is created. The host switches edit mode, selects or clears all, and deletes. These calls change
 * shared state, mIsEditMode and mSelectedIds, which the adapter reads on every bind. Selections
 * are kept by video id, and rows are removed only after the server confirms the delete. After a
 * load or a delete, the OnCollectionDataClearListener is told whether the list is empty. A
 * ViewReporter is given each row as it attaches and detaches, and it is destroyed with the view.
 */
package com.draralio.tech.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.tech.app.R;
import com.draralio.tech.app.adapter.viewholder.ViewPropertyHolder;
import com.draralio.tech.app.utils.ViewReporter;
import com.draralio.tech.app.utils.listener.OnCollectionDataClearListener;
import com.draralio.tech.provider.net.entity.Page;
import com.draralio.tech.provider.net.entity.VideoListEntity;
import com.draralio.tech.provider.net.rest.UserRest;
import com.draralio.tech.provider.net.subscriber.NSubscriber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 视频收藏: the user's collected videos; in edit mode rows can be selected and deleted.
 */
public class MyCollectionFragment extends BaseFragment {
    /**
     * Null until the first load succeeds; the adapter treats null as zero rows, and getList
     * returns null until then.
     */
    private List<VideoListEntity.Video> mList;
    /**
     * Holds video ids rather than positions, so removing rows does not change which videos are
     * selected.
     */
    private final Set<String> mSelectedIds = new HashSet<>();
    private boolean mIsEditMode;
    private OnCollectionDataClearListener mListener;
    private ViewReporter mViewReporter;
    private final VideoAdapter mAdapter = new VideoAdapter();

    public List<VideoListEntity.Video> getList() {
        return mList;
    }

    public void setOnCollectionDataClearListener(OnCollectionDataClearListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_my_collection, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created with each view and destroyed in onDestroyView, so it lives only as long as the
        // rows it reports.
        mViewReporter = new ViewReporter();
        recyclerView.setAdapter(mAdapter);
        UserRest.instance().getCollectionList(new NSubscriber<VideoListEntity>(getContext()) {
            @Override
            protected void onSuccess(VideoListEntity entity) {
                mList = entity.getData();
                updateView();
            }
        });
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewReporter.destroy();
    }

    /**
     * Rebinds every row so each check icon is shown or hidden; the selection set is kept when the
     * mode changes.
     */
    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears first, so false empties the selection and true selects exactly the loaded ids; for
     * example, three videos give three ids. Before the list has loaded, nothing is selected in
     * either case.
     */
    public void setAllSelected(boolean isSelect) {
        mSelectedIds.clear();
        if (isSelect && mList != null) {
            for (VideoListEntity.Video video : mList) {
                mSelectedIds.add(video.getId());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the selected videos on the server, then from the list.
     */
    public void deleteSelected() {
        // Sends no request when nothing is selected.
        if (mSelectedIds.isEmpty()) {
            return;
        }
        // A snapshot of the selection at request time; the user may change mSelectedIds before the
        // reply arrives, and only these ids are removed then.
        final Set<String> ids = new HashSet<>(mSelectedIds);
        UserRest.instance().deleteCollection(new ArrayList<>(ids), new NSubscriber<VideoListEntity>(getContext()) {
            @Override
            protected void onSuccess(VideoListEntity entity) {
                // Walks backwards so that removing at i does not shift indexes still to be
                // visited; for example, removing index 2 of 4 leaves 0 and 1 where they were.
                for (int i = mList.size() - 1; i >= 0; i--) {
                    if (ids.contains(mList.get(i).getId())) {
                        mList.remove(i);
                    }
                }
                // Drops only the deleted ids, so ids selected after the request stay selected.
                mSelectedIds.removeAll(ids);
                updateView();
            }
        });
    }

    /**
     * Dereferences mList, which is set by the time either of its two callers, the success
     * callbacks, runs.
     */
    private void updateView() {
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onDataCleared(mList.isEmpty());
        }
    }

    /**
     * As a ViewPropertyHolder, the row gives the ViewReporter its video id and the collection page
     * name.
     */
    class VideoHolder extends RecyclerView.ViewHolder implements ViewPropertyHolder {
        final ImageView check;
        final TextView title;
        /**
         * Set in onBindViewHolder, so the click handler and getId always use the row's current
         * binding.
         */
        VideoListEntity.Video video;

        VideoHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.iv_check);
            title = itemView.findViewById(R.id.tv_title);
            // Toggles the selection: remove returns false when the id was not selected, so the id
            // is added instead. Then only this row is redrawn.
            check.setOnClickListener(v -> {
                if (!mSelectedIds.remove(video.getId())) {
                    mSelectedIds.add(video.getId());
                }
                mAdapter.notifyItemChanged(getAdapterPosition());
            });
        }

        @Override
        public String getId() {
            return video.getId();
        }

        @Override
        public String getPage() {
            return Page.COLLECTION_PAGE.getName();
        }
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_video, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            // Every bind reads edit mode and the selection again, so the notify calls are how the
            // other methods refresh the rows.
            holder.video = mList.get(position);
            holder.title.setText(holder.video.getTitle());
            holder.check.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
            holder.check.setBackgroundResource(mSelectedIds.contains(holder.video.getId())
                    ? R.drawable.icon_collect_selected : R.drawable.icon_collect_unselected);
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public void onViewAttachedToWindow(VideoHolder holder) {
            // Reports the row when it attaches to the window; disReport undoes this when it
            // detaches.
            mViewReporter.report(holder);
        }

        @Override
        public void onViewDetachedFromWindow(VideoHolder holder) {
            mViewReporter.disReport(holder);
        }
    }
}
