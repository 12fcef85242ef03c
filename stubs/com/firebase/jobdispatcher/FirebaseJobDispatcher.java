/*
 * Stand-in for FirebaseJobDispatcher of the Firebase JobDispatcher library
 * (com.firebase:firebase-jobdispatcher), which no registry serves: it hands jobs to its driver.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
