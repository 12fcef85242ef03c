package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment;

public interface SubmitCallback {

    /**
     * cid comes from the result's errorMessage field on a status-1 response.
     */
    void onSuccess(String cid);

    /**
     * @param status if -1 represent client error
     */
    void onFailure(Exception e, int status, String message);
}
