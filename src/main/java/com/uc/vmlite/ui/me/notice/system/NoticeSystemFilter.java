/*
 * Narrows fetched notices to the system list: a new list keeps, in their original order, only
 * messages whose biz type is 6, 7, 11, 12 or 13, and comes back empty for null or empty input.
 */
package com.uc.vmlite.ui.me.notice.system;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.ui.me.notice.NoticeFetcher;

import java.util.ArrayList;
import java.util.List;

public class NoticeSystemFilter extends NoticeFetcher {

  public NoticeSystemFilter(String moduleName) {
    super(moduleName);
  }

  @Override
  protected List<NoticeMsg> filterMessages(List<NoticeMsg> list) {
    List<NoticeMsg> data = new ArrayList<>();
    if (list == null || list.size() <= 0) {
      return data;
    }
    for (NoticeMsg msg : list) {
      if (msg.getBizType() == 11
          || msg.getBizType() == 7
          || msg.getBizType() == 13
          || msg.getBizType() == 12
          || msg.getBizType() == 6) {
        data.add(msg);
      }
    }
    return data;
  }
}
