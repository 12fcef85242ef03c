/*
 * Carries one push through the pipeline: the adapter with the message content, a LegacyPushInfo
 * policy and a tag. Instances are made through builder(), and the fields have no setters
 * afterwards.
 */
package com.uc.base.push.legacy;

import com.uc.base.push.legacy.queue.LegacyPushInfo;

public class PushRequest {

    private Object tag;

    private PushAdapter adapter;

    private LegacyPushInfo policy;

    /**
     * Package-private, so code outside this package builds requests through builder().
     */
    PushRequest(Object tag, PushAdapter adapter, LegacyPushInfo policy) {
        this.tag = tag;
        this.adapter = adapter;
        this.policy = policy;
    }

    public static PushRequestBuilder builder() {
        return new PushRequestBuilder();
    }

    public PushAdapter getAdapter() {
        return adapter;
    }

    public LegacyPushInfo getPolicy() {
        return policy;
    }

    public static class PushRequestBuilder {

        private Object tag;
        private PushAdapter adapter;
        private LegacyPushInfo policy;

        PushRequestBuilder() {
        }

        public PushRequestBuilder setPolicy(LegacyPushInfo policy) {
            this.policy = policy;
            return this;
        }

        public PushRequestBuilder setAdapter(PushAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Each build makes a new request from the builder's current values; fields never set are
         * passed as null.
         */
        public PushRequest build() {
            return new PushRequest(tag, adapter, policy);
        }

        /**
         * Describes the builder's pending values, not a built request.
         */
        @Override
        public String toString() {
            return "PushRequest.PushRequestBuilder(tag=" + this.tag + ", adapter=" + this.adapter + ", policy=" + this.policy + ")";
        }
    }
}
