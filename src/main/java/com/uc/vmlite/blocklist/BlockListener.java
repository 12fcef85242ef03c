/*
 * Receives notification when the current user blocks or unblocks another user.
 */
package com.uc.vmlite.blocklist;

import com.uc.vmlite.entity.UGCUserDetail;

public interface BlockListener {

    void onBlocked(UGCUserDetail userDetail);

    void onUnblocked(String userId);
}
