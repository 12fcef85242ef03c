/*
 * Turns a list of upload tasks into UGCVideoUploadItem rows. It reuses a recycled row when
 * ListView passes one and binds it to the task at that position with the shared success listener.
 */
package com.uc.vmlite.ui.ugc.uploadhead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;

import java.util.List;

class UploadItemAdapter extends BaseAdapter {

    private List<UgcVideoInfo> videos;
    private UGCVideoUploadItem.SuccessClickListener listener;

    public UploadItemAdapter(List<UgcVideoInfo> info, UGCVideoUploadItem.SuccessClickListener listener) {
        this.videos = info;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index the list directly.
        return videos != null ? videos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot, not the task.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UGCVideoUploadItem item;
        if (convertView == null) {
            item = new UGCVideoUploadItem(parent.getContext());
        } else {
            // The cast relies on every recycled view having come from this adapter.
            item = (UGCVideoUploadItem) convertView;
        }


        item.bind(videos.get(position), position, listener);

        return item;
    }
}
