/*
 * Binds a String LiveData two ways to a TextView: observed values go into the view, and each edit
 * is passed to setValue.
 */
package panama.android.notes.mvvm;

import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

public class BindableLiveString extends BindableLiveData<String> {
    public void bind(LifecycleOwner owner, TextView textView) {
        // setText skips unchanged content, so text that came from typing is not written back into
        // the view.
        observe(owner,  value -> BindingUtil.setText(textView, value));
        BindingUtil.bindTextInput(textView, BindableLiveString.this::setValue);
    }

    public void unbind(LifecycleOwner owner, TextView textView) {
        BindingUtil.unbind(owner, this, textView);
    }
}
