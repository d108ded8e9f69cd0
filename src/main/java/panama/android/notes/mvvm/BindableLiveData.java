/*
 * Extends MutableLiveData with two optional hooks. One is a mediator that may replace each
 * incoming value before it is stored. The other is a callback that receives the previous and the
 * final value after storing. Each hook field holds one function, and a later call replaces the
 * earlier one.
 */
package panama.android.notes.mvvm;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;

import panama.android.notes.support.BiConsumer;

public class BindableLiveData<T> extends MutableLiveData<T> {
    private Function<T, T> mOnSetValueMediator;
    private BiConsumer<T, T> mAfterSetValueCallback;

    public BindableLiveData() {
        super();
    }

    public BindableLiveData(T value) {
        super(value);
    }

    public void onSetValue(Function<T, T> mediator) {
        mOnSetValueMediator = mediator;
    }
    public void afterSetValue(BiConsumer<T, T> callback) {
        mAfterSetValueCallback = callback;
    }

    @Override
    public void setValue(T value) {
        // Read before the mediator runs, so the callback sees the value stored before this call,
        // not the raw argument.
        T oldValue = super.getValue();
        if (mOnSetValueMediator != null) {
            value = mOnSetValueMediator.apply(value);
        }
        super.setValue(value);
        if (mAfterSetValueCallback != null) {
            mAfterSetValueCallback.accept(oldValue, value);
        }
    }

    @Override
    public void postValue(T value) {
        T oldValue = super.getValue();
        if (mOnSetValueMediator != null) {
            value = mOnSetValueMediator.apply(value);
        }
        // postValue stores the value later on the main thread, so the callback runs before
        // getValue returns the new value.
        super.postValue(value);
        if (mAfterSetValueCallback != null) {
            mAfterSetValueCallback.accept(oldValue, value);
        }
    }
}
