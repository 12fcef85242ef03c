package com.uc.vmlite.ui.ugc.videodetail.pager;

import com.uc.elverix.api.pool.ItemFilter;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceBase;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceListener;

/**
 * View of a DataSource that starts at the first item the filter accepts, and maps page positions
 * back to source positions.
 */
public class FilteredPageList<T> extends DataSourceBase<T> implements DataSourceListener, PageChangeListener {
    private DataSource<T> source;
    private ItemFilter<T> filter;
    private PageChangeListener listener;
    private int position;
    private int offset;
    private boolean reachedLast = false;

    public FilteredPageList(DataSource<T> source, ItemFilter<T> filter, PageChangeListener listener) {
        this.source = source;
        this.filter = filter;
        this.listener = listener;
        position = -1;
    }

    // Offset becomes the index of the first accepted item, or the source size if none is accepted.
    private void recomputeOffset() {
        offset = source.getSize();
        // Only indices below source.getSize() are scanned, so offset stays within
        // 0..source.getSize().
        for (int i = 0, size = source.getSize(); i < size; i++) {
            if (filter.accept(source.getItem(i))) {
                offset = i;
                break;
            }
        }
    }

    @Override public int getSize() {
        // Example: a source size of 5 with the first accepted item at index 2 gives 3, and
        // getItem(0) returns source item 2.
        return source.getSize() - offset;
    }

    @Override public T getItem(int position) {
        return source.getItem(position + offset);

    }

    @Override public int getPosition() {
        return position;
    }

    @Override public void onResume() {
        source.onResume();

        // Recomputed after the source resumes, so offset reflects the resumed data.
        recomputeOffset();

        if (source.getPosition() >= source.getSize() || source.getPosition() < offset) {
            position = 0;
        } else {
            position = source.getPosition() - offset;
        }
        // The listener is added last, after offset and position are set.
        source.addListener(this);
    }

    @Override public void onPause() {
        source.removeListener(this);
        source.onPause();
    }

    @Override public void onLoadStarted() {
        recomputeOffset();
        notifyLoadStarted();
    }

    @Override public void onProgress(int progress, int total) {
        recomputeOffset();
        notifyProgress(progress, total);
    }

    @Override public void notifyDataChanged() {
        recomputeOffset();
        notifyDataChangedSafe();
    }

    @Override public void onError(Exception e) {
        notifyError(e);
    }

    @Override public boolean hasMore() {
        if (source != null) {
            return source.hasMore();
        }

        return super.hasMore();
    }

    @Override public void onPageChanged(int oldPosition, int newPosition) {
        if (listener == null) {
            return;
        }

        // Positions arrive relative to the first accepted item and leave as source positions. An
        // old position of -1 means no previous page and passes through unchanged.
        newPosition = newPosition + offset;

        // A new position equal to source.getPosition() is forwarded only when reachedLast is already
        // set, so the first report, of the page the list opened at, is not.
        if (newPosition != source.getPosition() || reachedLast) {
            if (oldPosition != -1) {
                oldPosition = oldPosition + offset;
            }
            listener.onPageChanged(oldPosition, newPosition);
        }
        reachedLast = true;
    }

}
