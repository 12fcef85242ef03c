/*
 * Checks how NoticeManager stores pushes in the push cache, with one row per erase id and a cap on
 * each type, and how markStatus changes the rows of a type. Saves land asynchronously, so each
 * test waits for its last save to show up before it asserts on the earlier ones.
 */
package com.uc.base.push.notice;

import static com.uc.base.LooperWait.until;
import static com.uc.base.push.PushTestSupport.cached;
import static org.junit.Assert.assertEquals;

import com.uc.base.push.PushConstants;
import com.uc.base.push.PushTestSupport;
import com.uc.base.push.bean.CommonPushData;
import com.uc.base.push.provider.cache.PushCacheRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules of the push cache that every channel saves its pushes through. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {

    @Rule
    public final TestRule cache = PushTestSupport.emptyCache();

    /**
     * The erase id comes from generateEraseId after the type and id are set, so an equal bizType
     * and bizId map to one row; the assertions read the title back as the record's msgId.
     */
    private static void save(int bizType, String bizId, String title, int status) {
        CommonPushData data = new CommonPushData();
        data.setBizType(bizType);
        data.setBizId(bizId);
        data.setEraseId(data.generateEraseId());
        data.setTitle(title);
        data.setStatus(status);
        NoticeManager.getInstance().saveNotice(data);
    }

    /**
     * Returns the row of the type whose tag is the erase id, or null while that save has not
     * landed.
     */
    private static PushCacheRecord row(String type, String eraseId) {
        for (PushCacheRecord record : cached(type)) {
            if (eraseId.equals(record.getTag())) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void oneRowPerEraseIdAndARowMarkedNewIsKept() {
        // The second save of f-1 replaces the first, while f-2 stays new although it is saved
        // again as delivered.
        save(21, "f-1", "first", PushConstants.STATUS_DELIVERED);
        save(21, "f-1", "again", PushConstants.STATUS_READ);
        save(21, "f-2", "seen", PushConstants.STATUS_NEW);
        save(21, "f-2", "redelivered", PushConstants.STATUS_DELIVERED);
        save(21, "f-3", "last", PushConstants.STATUS_DELIVERED);

        until("the last save", () -> row("21", "f-3") != null);
        assertEquals(3, cached("21").size());
        assertEquals("again", row("21", "f-1").getMsgId());
        assertEquals(PushConstants.STATUS_READ, row("21", "f-1").getStatus());
        assertEquals("seen", row("21", "f-2").getMsgId());
        assertEquals(PushConstants.STATUS_NEW, row("21", "f-2").getStatus());
    }

    @Test
    public void aTypeKeepsItsNewest128Rows() {
        // 130 saves put the type two over the cap and drop c-0 and c-1; rows come newest first,
        // from c-129 down to c-2.
        for (int i = 0; i < 130; i++) {
            save(22, "c-" + i, "comment " + i, PushConstants.STATUS_DELIVERED);
        }
        // This save is queued after those saves, so its row appearing means they and their trims
        // have run.
        save(23, "s-1", "other type", PushConstants.STATUS_DELIVERED);

        until("the saves and their trims", () -> row("23", "s-1") != null);
        List<PushCacheRecord> rows = cached("22");
        assertEquals(128, rows.size());
        assertEquals("c-129", rows.get(0).getTag());
        assertEquals("c-2", rows.get(127).getTag());
    }

    @Test
    public void openingTheNoticeListMarksItsTypeNew() {
        save(20, "l-1", "like", PushConstants.STATUS_DELIVERED);
        save(20, "l-2", "like", PushConstants.STATUS_READ);
        save(21, "f-9", "follow", PushConstants.STATUS_DELIVERED);

        // Both likes of type 20, one delivered and one read, become new, while the follow of type
        // 21 stays delivered.
        NoticeManager.getInstance().markStatus("20");

        until("the likes marked new", () -> cached("20").size() == 2
                && cached("20").stream().allMatch(r -> r.getStatus() == PushConstants.STATUS_NEW));
        assertEquals(PushConstants.STATUS_DELIVERED, row("21", "f-9").getStatus());
    }
}
