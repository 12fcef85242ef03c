/*
 * Callback contract through which a blocked-users row reports block taps, unblock taps and
 * whole-row taps back to its owner.
 */
package com.uc.vmlite.ui.me.blocked;

import com.uc.vmlite.entity.UGCUserDetail;

public interface BlockedItemListener {

    void onBlock(UGCUserDetail user, int position);

    void onUnblock(UGCUserDetail user, int position);

    void onItemClick(UGCUserDetail user);
}
