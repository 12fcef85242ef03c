/*
 * Sends chat requests through ImRequest, whose parse keeps the whole JSON answer and reduces its
 * status to 1 or 0. Reads go out at once, while sends wait in outbox and each send's completion,
 * success or error, starts the next one. A fetch holds the single fetching slot that connect fills
 * and that disconnect or the fetch's own callbacks clear. The fetch cursor lives in preferences
 * under a key built from the owner's uid, so each signed-in account keeps its own position. Send
 * and read results reach the caller's SendCallback through answer.
 */
package com.uc.vmlite.ui.ugc.im.service;

import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.im.callback.SendCallback;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.utils.PrefUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat transport on the app's API host, in the way of its other requests: a message goes to
 * /v1/im/send, a chat read up to its latest message to /v1/im/read, and connect fetches what other
 * users sent the signed-in owner after the last message fetched (/v1/im/fetch), which a type-14
 * notice announces; the manager stores it. Answers come on the main thread; disconnect mutes a
 * fetch still on its way, so that its messages come again with the owner's next fetch.
 */
public class ImRequestSender implements ImMessageSender {
    /**
     * Set by connect and cleared by disconnect or by either of the fetch's callbacks; null means
     * no fetch is running.
     */
    private ImRequest fetching;
    /** The messages to send, the first on its way: one at a time, so the server takes them in order. */
    private final LinkedList<ImRequest> outbox = new LinkedList<>();

    @Override
    public void sendConversation(ImUserInfo conversation, SendCallback callback) {
        BaseRequest2 params = BaseRequest2.create();
        // Reads are not queued behind pending sends, so one may run while a send is still on its
        // way.
        params.addQueryParam("chat_uid", conversation.getUserId());
        ImRequest.create("/v1/im/read", params, answer(callback)).execute();
    }

    @Override
    public void sendMessage(ImMessage message, SendCallback callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("chat_uid", message.getReceiveUserId());
        params.addQueryParam("content", message.getContent());
        // A message without a type goes out as type 0.
        params.addIntParam("type", message.getMsgType() == null ? 0 : message.getMsgType());
        // Wrapped so the caller hears each answer before the queue moves on.
        final BaseRequest.Callback2 answer = answer(callback);
        outbox.add(ImRequest.create("/v1/im/send", params, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                answer.onSuccess(result);
                // Both outcomes advance the queue, so a failed send does not hold up the ones
                // after it.
                sendNext();
            }

            @Override
            public void onError(Exception e) {
                answer.onError(e);
                sendNext();
            }
        }));
        // A size of 1 means the queue was empty and nothing is running, so this send starts now;
        // otherwise it waits for the running send's callback to reach sendNext. Sending A then B:
        // A starts, B waits, and A's answer removes A and starts B.
        if (outbox.size() == 1) {
            outbox.peek().execute();
        }
    }

    private void sendNext() {
        // Removes the head, which is the send that just finished; the next one, if any, becomes
        // the head and runs.
        outbox.poll();
        if (!outbox.isEmpty()) {
            outbox.peek().execute();
        }
    }

    @Override
    public void connect() {
        // Cancels any earlier fetch, so at most one is in flight and an older answer cannot move
        // the cursor.
        disconnect();
        final String owner = LoginHelper.getUid();
        // Each account has its own cursor: the highest message id stored so far for that uid.
        final String seqKey = "im_fetch_seq_" + owner;
        BaseRequest2 params = BaseRequest2.create();
        params.addLongParam("since", PrefUtils.getLong(seqKey));
        fetching = ImRequest.create("/v1/im/fetch", params, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                fetching = null;
                JSONArray items = ((JSONObject) result.data).optJSONArray("data");
                // Drops the answer on a failed status, on a missing data array, or when the
                // signed-in user changed while the fetch ran, so one account's messages never
                // reach another's inbox; the cursor stays put, so the next fetch asks for them
                // again.
                if (result.statusCode != 1 || items == null || !owner.equals(LoginHelper.getUid())) {
                    return;
                }
                List<ImUserInfo> senders = new ArrayList<>();
                List<ImMessage> messages = new ArrayList<>();
                // Starts from the stored cursor and keeps the maximum, so the cursor never moves
                // back: with the cursor at 40 and items with ids 41, 43 and 42, it ends at 43.
                long seq = PrefUtils.getLong(seqKey);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    JSONObject user = item.optJSONObject("user");
                    ImUserInfo sender = new ImUserInfo();
                    sender.setUserId(user.optString("uid"));
                    sender.setUserName(user.optString("nickname"));
                    sender.setUserAvatar(user.optString("avatar_url"));
                    sender.setUserGender(user.optString("gender"));
                    sender.setHasFollow(user.optInt("follow_flag") == 1);
                    ImMessage message = new ImMessage();
                    message.setSendUserId(sender.getUserId());
                    message.setContent(item.optString("content"));
                    message.setMsgType(item.optInt("type"));
                    senders.add(sender);
                    messages.add(message);
                    seq = Math.max(seq, item.optLong("id"));
                }
                // Saved before the hand-off, so the next connect asks only for messages after
                // these.
                PrefUtils.putLong(seqKey, seq);
                ImMessageManager.getInstance().receiveMessages(senders, messages);
            }

            @Override
            public void onError(Exception e) {
                // A failed fetch leaves the cursor unchanged, so its messages are requested again
                // next time.
                fetching = null;
            }
        });
        fetching.execute();
    }

    @Override
    public void disconnect() {
        if (fetching != null) {
            fetching.setCancelled(true);
            fetching = null;
        }
    }

    /**
     * Adapts a SendCallback to the network callback; with a null callback both outcomes do
     * nothing. A status other than 1 reports the server's errmsg, and a transport error reports
     * the exception's string form.
     */
    private static BaseRequest.Callback2 answer(final SendCallback callback) {
        return new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                if (callback == null) {
                    return;
                }
                if (result.statusCode == 1) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(result.errorMessage);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onFailure(String.valueOf(e));
                }
            }
        };
    }

    /** One call to the chat server; its Result has the answer's status, reason and whole JSON. */
    static class ImRequest extends BaseRequest {

        static ImRequest create(String path, BaseRequest2 params, Callback2 callback) {
            // Every chat call skips the cache and goes to the network, on the path resolved
            // against the API host.
            Config config = new Config()
                    .setUrl(ApiUrls.buildApiUrl(path))
                    .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                    .setParams(params)
                    .setMode(2)
                    .setCallback(callback);
            return new ImRequest(config);
        }

        private ImRequest(Config config) {
            super(config);
        }

        @Override
        protected Result parse(String json) throws JSONException {
            JSONObject answer = new JSONObject(json);
            Result<JSONObject> result = new Result<>();
            // Only a status of exactly "1" maps to 1; any other value, or a missing field, gives
            // 0. The whole answer becomes data, from which connect reads its "data" array.
            result.statusCode = "1".equals(answer.optString("status")) ? 1 : 0;
            result.errorMessage = answer.optString("errmsg");
            result.data = answer;
            return result;
        }
    }
}
