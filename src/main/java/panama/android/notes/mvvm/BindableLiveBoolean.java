/*
 * Keeps a Boolean LiveData and a CompoundButton in step both ways. The observer copies each value
 * into the button. The checked-change listener writes each user toggle back through setValue, so
 * any mediator or after-set callback from BindableLiveData also runs for clicks.
 */
package panama.android.notes.mvvm;

import android.widget.CompoundButton;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public class BindableLiveBoolean extends BindableLiveData<Boolean> {
    public BindableLiveBoolean() {
        super();
    }

    public BindableLiveBoolean(Boolean value) {
        super(value);
    }

    public void bind(LifecycleOwner owner, CompoundButton compoundButton) {
        observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Skipping setChecked when the state already matches stops the echo: setChecked
                // would fire the listener, which calls setValue again.
                if (compoundButton.isChecked() != aBoolean) {
                    compoundButton.setChecked(aBoolean);
                }
            }
        });
        compoundButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            BindableLiveBoolean.this.setValue(isChecked);
        });
    }

    /**
     * Detaches only the listener. The observer added in bind stays until the owner's lifecycle
     * ends or the observers are removed.
     */
    public void unbind(CompoundButton compoundButton) {
        compoundButton.setOnCheckedChangeListener(null);
    }

    public void unbind(LifecycleOwner owner, CompoundButton compoundButton) {
        BindingUtil.unbind(owner, this, compoundButton);
    }
}
