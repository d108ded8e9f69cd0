// Stand-in for com.timetac.library.mvvm.LiveEvent (a private library, not on any registry), written
// from its callers: a LiveData carrying one-shot events. Each value set or posted as an event is
// handed once to the handler registered with handle(); re-observing (e.g. after a configuration
// change) does not deliver it again.
package com.timetac.library.mvvm;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class LiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    /** Sets the event on the main thread. */
    public void setEventValue(T value) {
        pending.set(true);
        setValue(value);
    }

    /** The last event value, handled or not. */
    public T getEventValue() {
        return getValue();
    }

    /** Posts the event from any thread. */
    public void postEventValue(T value) {
        pending.set(true);
        postValue(value);
    }

    /** Calls handler once for every event not handled yet, while owner is active. */
    public void handle(LifecycleOwner owner, Observer<T> handler) {
        observe(owner, value -> {
            if (pending.compareAndSet(true, false)) {
                handler.onChanged(value);
            }
        });
    }
}
