/*
 * Stand-in for JobParameters of the Firebase JobDispatcher library
 * (com.firebase:firebase-jobdispatcher), which no registry serves: the tag of the job being run.
 */
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
