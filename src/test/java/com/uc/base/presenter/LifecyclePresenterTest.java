/*
 * Checks which lifecycle state LifecyclePresenter reports inside each of its Impl callbacks when
 * driven through create, start, stop and destroy.
 */
package com.uc.base.presenter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LifecyclePresenterTest {

    @Test
    public void observersSeeTheStartedStateThroughoutStartAndStop() {
        List<String> seen = new ArrayList<>();
        LifecyclePresenter presenter = new LifecyclePresenter() {
            private void see(String step) {
                // Records the step together with the state current at the moment the callback
                // runs.
                seen.add(step + ":" + getLifecycle().getCurrentState());
            }

            @Override
            protected void onCreateImpl(Bundle savedInstanceState) {
                see("create");
            }

            @Override
            protected void onStartImpl() {
                see("start");
            }

            @Override
            protected void onStopImpl() {
                see("stop");
            }

            @Override
            protected void onDestroyImpl() {
                see("destroy");
            }
        };
        presenter.onCreate(null);
        presenter.onStart();
        presenter.onStop();
        presenter.onDestroy();
        // The state rises before onCreateImpl and onStartImpl and falls only after onStopImpl and
        // onDestroyImpl, so stop still sees STARTED and destroy sees CREATED.
        assertEquals("[create:CREATED, start:STARTED, stop:STARTED, destroy:CREATED]", seen.toString());
        assertEquals("DESTROYED", presenter.getLifecycle().getCurrentState().name());
    }
}
