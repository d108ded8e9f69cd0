/*
 * Provides static helpers that wire LiveData to TextViews and CompoundButtons in both directions.
 * Observers push values into views through setText and setChecked, which skip writes when the view
 * already shows the value, so a view-to-data-to-view round trip stops after one pass. Text input
 * goes through a single SimpleTextWatcher per view, stored in a view tag so that a later bind or
 * unbind can find and remove it. The unbind overloads remove an owner's observers, the view
 * listener, or both.
 */
package panama.android.notes.mvvm;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.text.NumberFormat;

import panama.android.notes.R;

public class BindingUtil {
    public static void bindString(LifecycleOwner owner, MutableLiveData<String> liveData, TextView textView) {
        bindString(owner, liveData, textView, liveData::setValue);
    }

    public static void bindString(LifecycleOwner owner, LiveData<String> liveData, TextView textView, @NonNull Consumer<String> setter) {
        liveData.observe(owner, value -> BindingUtil.setText(textView, value));
        BindingUtil.bindTextInput(textView, setter);
    }

    public static void bindBoolean(LifecycleOwner owner, MutableLiveData<Boolean> liveData, CompoundButton compoundButton) {
        // A null value shows as unchecked.
        liveData.observe(owner, value -> BindingUtil.setChecked(compoundButton, value == null ? false : value));
        bindBooleanInput(compoundButton, liveData::setValue);
    }

    /**
     * Removes every observer this owner has on the LiveData, not only the one added by a bind
     * call.
     */
    public static void unbind(LifecycleOwner owner, MutableLiveData liveData) {
        liveData.removeObservers(owner);
    }

    public static void unbind(TextView textView) {
        setTextWatcher(textView, null);
    }

    public static void unbind(CompoundButton compoundButton) {
        compoundButton.setOnCheckedChangeListener(null);
    }

    public static void unbind(LifecycleOwner owner, MutableLiveData liveData, TextView textView) {
        liveData.removeObservers(owner);
        setTextWatcher(textView, null);
    }

    public static void unbind(LifecycleOwner owner, MutableLiveData liveData, CompoundButton compoundButton) {
        liveData.removeObservers(owner);
        compoundButton.setOnCheckedChangeListener(null);
    }

    public static void setText(@NonNull TextView view, @Nullable CharSequence text) {
        final CharSequence oldText = view.getText();
        // Same reference, or null text on an empty view, counts as unchanged. Null text on a
        // non-empty view falls through and clears it.
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Spanned text is compared with equals, so span differences count. Other text is compared
        // char by char, so a String "abc" against an Editable showing "abc" sets nothing.
        if (text instanceof Spanned) {
            if (text.equals(oldText)) {
                return; // No change in the spans, so don't set anything.
            }
        } else if (!haveContentsChanged(text, oldText)) {
            return; // No content changes, so don't set anything.
        }
        view.setText(text);
    }

    public static void setChecked(@NonNull CompoundButton compoundButton, boolean checked) {
        if (compoundButton.isChecked() != checked) {
            compoundButton.setChecked(checked);
        }
    }

    static void bindTextInput(@NonNull TextView textView, @NonNull final Consumer<String> setter) {
        // A null setter passes a null watcher, which only removes the current one.
        setTextWatcher(textView, setter == null ? null : new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setter.accept(s.toString());
            }
        });
    }

    private static void bindDoubleInput(@NonNull TextView textView, @NonNull final Consumer<Double> setter, @NonNull final NumberFormat format) {
        setTextWatcher(textView, setter == null ? null : new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String source = s.toString();
                Object result = source;
                // Tries the locale format first. NumberFormat.parse reads a leading number, so
                // "12abc" gives 12.0. If it throws, Double.parseDouble is tried. If both fail, as
                // with an empty field, the setter gets null.
                try {
                    result = format.parse(source).doubleValue();
                } catch (Exception ignore) {
                    try {
                        result = Double.parseDouble(source);
                    } catch (Exception ignore2) {
                        result = null;
                    }
                }
                setter.accept((Double)result);
            }
        });
    }

    private static void bindIntegerInput(@NonNull TextView textView, @NonNull final Consumer<Integer> setter, @NonNull final NumberFormat format) {
        setTextWatcher(textView, setter == null ? null : new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String source = s.toString();
                Object result = source;
                try {
                    // If the format parses a fraction, intValue drops it, so "3.7" gives 3.
                    // Otherwise Integer.parseInt is tried, and failures give null.
                    result = format.parse(source).intValue();
                } catch (Exception ignore) {
                    try {
                        result = Integer.parseInt(source);
                    } catch (Exception ignore2) {
                        result = null;
                    }
                }
                setter.accept((Integer) result);
            }
        });
    }

    private static void bindBooleanInput(@NonNull CompoundButton compoundButton, @NonNull final Consumer<Boolean> setter) {
        compoundButton.setOnCheckedChangeListener(setter == null ? null : (buttonView, isChecked) -> setter.accept(isChecked));
    }

    private static void setTextWatcher(TextView textView, SimpleTextWatcher watcher) {
        // The tag holds the watcher added here, so at most one bound watcher per view is active.
        // Watchers added elsewhere are not tracked or removed.
        SimpleTextWatcher oldWatcher = (SimpleTextWatcher) textView.getTag(R.id.mvvm_textwatcher_binding_tag);
        if (oldWatcher != null) {
            textView.setTag(R.id.mvvm_textwatcher_binding_tag, null);
            textView.removeTextChangedListener(oldWatcher);
        }
        if (watcher != null) {
            textView.setTag(R.id.mvvm_textwatcher_binding_tag, watcher);
            textView.addTextChangedListener(watcher);
        }
    }

    private static boolean haveContentsChanged(CharSequence str1, CharSequence str2) {
        // Exactly one null counts as changed and two nulls as unchanged. Then lengths are
        // compared, then each char.
        if ((str1 == null) != (str2 == null)) {
            return true;
        } else if (str1 == null) {
            return false;
        }
        final int length = str1.length();
        if (length != str2.length()) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (str1.charAt(i) != str2.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No-op TextWatcher, so the bindings override only afterTextChanged.
     */
    static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
