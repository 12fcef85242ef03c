/*
 * Stand-in for Job of the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher),
 * which no registry serves: the service that runs the job and the job's tag.
 */
package com.firebase.jobdispatcher;

public class Job {

    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    String getTag() {
        return tag;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
