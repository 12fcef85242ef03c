/*
 * Checks that ListenerRegistry.dispatch calls each registered listener once per round and ignores
 * a repeated registration. A listener that unregisters itself and registers another during a
 * dispatch changes only the next round.
 */
package com.uc.base.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerRegistryTest {

    private final List<String> heard = new ArrayList<>();
    private final ListenerRegistry<Runnable> registry = new ListenerRegistry<>(false);

    private void notifyAll(String round) {
        heard.add(round);
        registry.dispatch(Runnable::run);
        // Runs whatever the dispatch posted to the main looper, so each round finishes before the
        // next starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachListenerHearsOnceAndChangesDuringADispatchTakeEffectAfterIt() {
        Runnable late = () -> heard.add("late");
        Runnable[] self = new Runnable[1];
        self[0] = () -> {
            heard.add("once");
            registry.unregister(self[0]);
            registry.register(late);
        };
        Runnable steady = () -> heard.add("steady");
        registry.register(self[0]);
        registry.register(steady);
        registry.register(steady);

        notifyAll("1:");
        notifyAll("2:");
        // Round 1 hears once and steady, not late. Round 2 hears steady and late, with once gone
        // and steady heard only once despite two registrations.
        assertEquals("[1:, once, steady, 2:, steady, late]", heard.toString());
    }
}
