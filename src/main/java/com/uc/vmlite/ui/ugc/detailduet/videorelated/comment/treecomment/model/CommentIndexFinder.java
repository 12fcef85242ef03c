/*
 * Scans from the start for the first type-0 row whose comment id equals rootCommentId and returns
 * its index, or -1 when no row matches.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

import java.util.List;

class CommentIndexFinder {

    static int findRootIndex(String rootCommentId, List<CommentItem> commentLists) {
        for (int i = 0; i < commentLists.size(); ++i) {
            CommentItem commentUI = commentLists.get(i);
            if (commentUI.getType() == 0 && commentUI.getCommentId().equals(rootCommentId)) {
                return i;
            }
        }
        return -1;
    }

}
