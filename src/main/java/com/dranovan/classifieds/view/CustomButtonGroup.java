/*
 * Ties separate CompoundButtons into one form field. Each added button reports its check changes
 * to onCheckedChanged, which in single-choice groups unchecks the rest, clears a standing error
 * once something is checked, marks the value changed and forwards the change to every added check
 * listener. Values are the buttons' tags as text, read in the order the buttons were added, and
 * saveValue and loadValue keep them in a Bundle as a string list under the given name. The
 * updating flag, shared by onCheckedChanged and clear, keeps the group's own unchecking from being
 * handled as a user change.
 */
package com.dranovan.classifieds.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * A group of checkable buttons laid out anywhere in a form; each button's tag is the value it
 * stands for. The radio and checkbox groups differ only in how many may be checked at once.
 */
public abstract class CustomButtonGroup implements FormFieldObservable, FormFieldPersistable, CompoundButton.OnCheckedChangeListener {

    protected final Context context;
    protected final ArrayList<CompoundButton> buttons = new ArrayList<>();
    private final ArrayList<CompoundButton.OnCheckedChangeListener> checkChangedListeners = new ArrayList<>();
    private OnValueChangedListener valueChangedListener;
    private boolean hasError;
    private boolean valueChanged;
    private boolean updating;

    CustomButtonGroup(Context context) {
        this.context = context;
    }

    /** Only one button checked at a time. */
    protected abstract boolean isSingleChoice();

    protected void add(CompoundButton button) {
        if (button == null) return;
        buttons.add(button);
        // The group takes the button's single check listener, so outside code listens through
        // addOnCheckChangedListener instead.
        button.setOnCheckedChangeListener(this);
    }

    public void addOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        checkChangedListeners.add(listener);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    public int getButtonCount() {
        return buttons.size();
    }

    public CompoundButton getButtonAtIndex(int index) {
        return buttons.get(index);
    }

    public void checkButtonAtIndex(int index) {
        buttons.get(index).setChecked(true);
    }

    private static String tagOf(CompoundButton button) {
        return button.getTag() != null ? button.getTag().toString() : null;
    }

    /** The tag of the first checked button, or {@code defaultValue} when none is checked. */
    public String getSelectedValueTag(String defaultValue) {
        for (CompoundButton button : buttons) {
            // A checked button without a tag is passed over, so the next checked button that has a
            // tag is returned.
            if (button.isChecked() && tagOf(button) != null) return tagOf(button);
        }
        return defaultValue;
    }

    public ArrayList<String> getAllSelectedValueTags() {
        ArrayList<String> tags = new ArrayList<>();
        for (CompoundButton button : buttons) {
            if (button.isChecked() && tagOf(button) != null) tags.add(tagOf(button));
        }
        return tags;
    }

    /** Checks the button whose tag is {@code tag} (ignoring case); an unknown tag checks nothing. */
    public void selectWithValueTag(String tag) {
        if (tag == null) return;
        for (CompoundButton button : buttons) {
            // Passing the button's tag as the argument means an untagged button gives null and
            // never matches. Only the first match is checked, and in a single-choice group that
            // unchecks the others through onCheckedChanged.
            if (tag.equalsIgnoreCase(tagOf(button))) {
                button.setChecked(true);
                return;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton changed, boolean isChecked) {
        // Uncheckings made by the group itself stop here, so they fire no listeners and do not
        // mark the value changed.
        if (updating) return;
        if (isChecked && isSingleChoice()) {
            updating = true;
            for (CompoundButton button : buttons) {
                if (button != changed) button.setChecked(false);
            }
            updating = false;
        }
        // The error clears as soon as some button is checked; unchecking the last one leaves it in
        // place.
        if (hasError && !hasEmptyValue()) setError(false, null);
        setValueChanged(true);
        for (CompoundButton.OnCheckedChangeListener listener : checkChangedListeners) {
            listener.onCheckedChanged(changed, isChecked);
        }
    }

    @Override
    public boolean hasError() {
        return hasError;
    }

    /** Marks the buttons with the error (the message shows on the first one). */
    @Override
    public void setError(boolean hasError, String errorMsg) {
        this.hasError = hasError;
        for (int i = 0; i < buttons.size(); i++) {
            // Only the first button carries a message, and a null message becomes empty text so
            // that button is still given an error rather than cleared. The other buttons always
            // have theirs removed.
            buttons.get(i).setError(hasError && i == 0 ? (errorMsg != null ? errorMsg : "") : null);
        }
    }

    @Override
    public boolean hasEmptyValue() {
        for (CompoundButton button : buttons) {
            if (button.isChecked()) return false;
        }
        return true;
    }

    @Override
    public void clear() {
        // Unchecking here does not mark the value changed or notify the listeners.
        updating = true;
        for (CompoundButton button : buttons) button.setChecked(false);
        updating = false;
    }

    @Override
    public boolean hasValueChanged() {
        return valueChanged;
    }

    @Override
    public void setValueChanged(boolean valueChanged) {
        this.valueChanged = valueChanged;
        if (valueChangedListener != null) valueChangedListener.onValueChanged(valueChanged, this);
    }

    /** Shown while any of its buttons is. */
    @Override
    public boolean isVisible() {
        for (CompoundButton button : buttons) {
            if (button.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    @Override
    public void saveValue(String name, Bundle bundle) {
        bundle.putStringArrayList(name, getAllSelectedValueTags());
    }

    @Override
    public void loadValue(String name, Bundle bundle) {
        ArrayList<String> tags = bundle.getStringArrayList(name);
        // Clearing first drops checks that are not in the saved list, and a missing entry leaves
        // the group empty. Each restored check does go through onCheckedChanged, so it marks the
        // value changed and reaches the listeners.
        clear();
        if (tags == null) return;
        for (String tag : tags) selectWithValueTag(tag);
    }
}
