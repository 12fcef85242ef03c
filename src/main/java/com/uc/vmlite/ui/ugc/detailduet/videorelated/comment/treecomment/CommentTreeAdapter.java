/*
 * Shows a flat list of comment rows in a RecyclerView, picking each row's layout from the item's
 * own type: 0 is a top comment, 1 a reply, 2 and 3 a more or close row, and 4 the bottom hint.
 * Comment and reply rows are bound with the types of the rows just before and after them, and both
 * they and the more/close rows report actions to the CommentActionListener with their data
 * position. insertItem, removeItems and refreshItem take data positions and add the header count
 * before notifying, and the registered observer then rebinds the rows whose positions shifted.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.ReplyItem;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.item.UGCCommentItemView;
import com.uc.vmlite.widgets.item.UGCCommentReplyItemView;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

public class CommentTreeAdapter extends BaseRecyclerAdapter<CommentItem> {
    /**
     * When false, the footer is dropped, but only while the data list is empty.
     */
    private boolean showFooter = true;
    private DisplayImageOptions imageOptions;
    private CommentActionListener actionListener;
    /**
     * Passed to every comment and reply row on bind.
     */
    private String userId;

    /**
     * Takes effect only for rows bound afterwards; rows already on screen keep the old id until
     * they are rebound.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CommentTreeAdapter(CommentActionListener actionListener) {
        this.actionListener = actionListener;
        // One set of placeholder image options is created here and shared by all rows.
        imageOptions = ImageLoaderManager.createPlaceholderOptions(0);
        // Rows act on the position they were bound at, so the rows that an insert or a removal
        // moves are bound again.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Example: with 10 rows, inserting 2 at position 3 leaves 12 rows, so positions 5
                // to 11 (7 rows) are rebound; the inserted rows themselves are bound as new rows.
                notifyItemRangeChanged(start + count, getItemCount() - start - count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                // After a removal, every row from start to the end has moved up, so all of them
                // are rebound; with 12 rows left and start 4, that is 8 rows.
                notifyItemRangeChanged(start, getItemCount() - start);
            }
        });
    }

    @Override
    protected int getDataViewType(int position) {
        // Each entry's own type selects its layout; a null entry maps to -1.
        if (dataList.get(position) != null) {
            return dataList.get(position).getType();
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // Types 2 and 3 share one layout; the text is picked on bind.
        switch (viewType) {
            case 0:
                return new CommentViewHolder(new UGCCommentItemView(parent.getContext()));
            case 1:
                return new ReplyViewHolder(new UGCCommentReplyItemView(parent.getContext()));
            case 2:
            case 3:
                return new MoreCloseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ugc_video_comment_more_close_layout, parent, false));
            case 4:
                return new BottomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ugc_video_comment_bottom_layout, parent, false));
        }
        return null;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            // Neighbour types are -1 at either end of the list, so the first row gets -1 as its
            // previous type and the last row gets -1 as its next type.
            CommentItem preItem = position < 1 ? null : dataList.get(position - 1);
            CommentItem nextItem = position < dataList.size() - 1 ? dataList.get(position + 1) : null;
            ((CommentViewHolder) holder).commentItemView.bind(dataList.get(position), position, userId, imageOptions, actionListener, preItem == null ? -1 : preItem.getType(), nextItem == null ? -1 : nextItem.getType());
        } else if (holder instanceof ReplyViewHolder) {
            CommentItem preItem = position < 1 ? null : dataList.get(position - 1);
            CommentItem nextItem = position < dataList.size() - 1 ? dataList.get(position + 1) : null;
            ((ReplyViewHolder) holder).replyItemView.bind((ReplyItem) dataList.get(position), position, userId, imageOptions, actionListener, preItem == null ? -1 : preItem.getType(), nextItem == null ? -1 : nextItem.getType());
        } else if (holder instanceof BottomViewHolder) {
            TextView bottomHint = ((BottomViewHolder) holder).hintView;
            // A bottom row at data position 0 has no comments above it, so the empty-list text is
            // shown; at any later position it shows the no-more-comments text.
            bottomHint.setText(bottomHint.getContext().getResources().getString(position == 0 ? R.string.comment_empty : R.string.comment_no_more_comment));
        } else if (holder instanceof MoreCloseViewHolder) {
            TextView moreCloseView = ((MoreCloseViewHolder) holder).moreCloseView;
            Resources resources = moreCloseView.getContext().getResources();
            // Type 2 shows the more text; any other type reaching here (3) shows the close text.
            if (dataList.get(position).getType() == 2) {
                moreCloseView.setText(resources.getText(R.string.ugc_comment_more));
            } else {
                moreCloseView.setText(resources.getText(R.string.ugc_comment_close));
            }
            // The listener keeps the position from this bind (a row that moves is bound again) and
            // passes that item to onCommentAction.
            moreCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onCommentAction(position, dataList.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getFooterCount() {
        if (!showFooter && dataList.size() == 0) {
            return 0;
        }
        return super.getFooterCount();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The listener receives the adapter position as returned, not a data index, and only when
        // isDataPosition accepts it.
        int position = holder.getAdapterPosition();
        if (isDataPosition(position) && attachListener != null) {
            attachListener.onAttached(position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Read again at detach time, so the position reported here can differ from the one
        // reported at attach if rows moved in between.
        int position = holder.getAdapterPosition();
        if (isDataPosition(position) && attachListener != null) {
            attachListener.onDetached(position);
        }
    }

    /**
     * index is a data index; adding the header offset turns it into the adapter position, and the
     * observer then rebinds every row after the new one.
     */
    public void insertItem(int index, CommentItem item) {
        dataList.add(index, item);
        notifyItemInserted(index + getHeaderCount());
    }

    /**
     * Removes count rows from the data position start on.
     */
    public void removeItems(int start, int count) {
        // Removes data indices start through start+count-1; if start+count exceeds the list size,
        // subList throws IndexOutOfBoundsException before anything is notified.
        dataList.subList(start, start + count).clear();
        notifyItemRangeRemoved(start + getHeaderCount(), count);
    }

    /*刷新单个item*/
    public void refreshItem(int position) {
        // position is a data index; for example, with one header, data row 3 is adapter row 4.
        notifyItemChanged(position + getHeaderCount());
    }

    /**
     * Stays null unless assigned; both window hooks skip reporting while it is null.
     */
    private ViewAttachListener attachListener;

    /**
     * Told when a data row's view is attached to or detached from the window.
     */
    public interface ViewAttachListener {
        void onAttached(int position);

        void onDetached(int position);
    }

    private class BottomViewHolder extends RecyclerView.ViewHolder {
        TextView hintView;

        BottomViewHolder(View v) {
            super(v);
            hintView = (TextView) v.findViewById(R.id.comment_bottom_hint);
        }
    }

    private class MoreCloseViewHolder extends RecyclerView.ViewHolder {
        TextView moreCloseView;

        MoreCloseViewHolder(View v) {
            super(v);
            moreCloseView = (TextView) v.findViewById(R.id.comment_more_close);
        }
    }

    /**
     * The row view is itself the holder's view, so the cast always matches the view created for
     * type 1; the same holds for type 0 below.
     */
    private class ReplyViewHolder extends RecyclerView.ViewHolder {
        UGCCommentReplyItemView replyItemView;

        ReplyViewHolder(View itemView) {
            super(itemView);
            replyItemView = (UGCCommentReplyItemView) itemView;
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        UGCCommentItemView commentItemView;

        CommentViewHolder(View itemView) {
            super(itemView);
            commentItemView = (UGCCommentItemView) itemView;
        }
    }

}
