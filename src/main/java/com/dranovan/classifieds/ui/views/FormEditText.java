/*
 * Builds a form text field by inflating a layout that holds an EditText and a remaining-characters
 * label, then applies any styled XML attributes to the EditText. One error flag and the focus and
 * empty states decide the background and hint color, and updateAppearance redraws them after each
 * change. Text and focus watchers are attached in the constructor. saveState and restoreState move
 * the text through a Bundle under a key the caller gives. setCharacterLimitText adds a length cap
 * with a live count.
 */
package com.dranovan.classifieds.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.classifieds.R;

import com.dranovan.classifieds.fragment.FormFragment;

import com.dranovan.classifieds.view.OnValueChangedListener;

import widgets.CharacterLimitWatcher;
import widgets.FormField;
import widgets.StatefulField;

import attrs.ViewAttrs;

import handlers.FocusChangeHandler;

import watchers.TextChangeWatcher;

public class FormEditText extends RelativeLayout implements FormField, StatefulField {

    public static final int INITIAL_STATE = 0;

    public final View rootView;
    public final EditText editText;
    public final TextView remainingText;
    public boolean hasError;

    public OnValueChangedListener valueChangedListener;

    public FormEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        inflate(getContext(), R.layout.view_form_edit_text, this);
        // Turns off the framework's automatic state saving for this layout; the form moves the
        // text through saveState and restoreState.
        setSaveEnabled(false);

        rootView = findViewById(R.id.root_view);
        editText = (EditText) findViewById(R.id.text);
        remainingText = (TextView) findViewById(R.id.remaining_text);

        // Attributes are read, and the background is first drawn, only when the view comes from
        // XML. A field built in code keeps the layout's default look until something calls
        // updateAppearance.
        if (attributeSet != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, ViewAttrs.FORM_EDIT_TEXT);

            final int indexCount = attributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                // getIndex gives positions within ViewAttrs.FORM_EDIT_TEXT, and only attributes
                // set in XML are visited, so each case number matches one entry of that array.
                int index = attributes.getIndex(i);
                switch (index) {
                    case 0:
                        // The size is read already in pixels and applied with COMPLEX_UNIT_PX, so
                        // it is not scaled a second time. The current size is the default.
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getDimensionPixelSize(
                                index, (int) editText.getTextSize()));
                        break;
                    case 1:
                        editText.setHintTextColor(attributes.getColor(index, 0));
                        break;
                    case 2:
                        editText.setGravity(attributes.getInt(index, editText.getGravity()));
                        break;
                    case 3:
                        editText.setHint(attributes.getString(index));
                        break;
                    case 4:
                        editText.setMinLines(attributes.getInt(index, 1));
                        break;
                    case 5:
                        editText.setSingleLine(attributes.getBoolean(index, true));
                        break;
                    case 6:
                        // setFilters replaces every existing filter with this single length cap.
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(attributes.getInt(index, editText.getGravity()));
                        editText.setFilters(filterArray);
                        break;
                    case 7:
                        editText.setInputType(attributes.getInt(index, editText.getInputType()));
                        break;
                }
            }

            attributes.recycle();

            updateAppearance();
        }

        editText.addTextChangedListener(new TextChangeWatcher(9, this));
        editText.setOnFocusChangeListener(new FocusChangeHandler(2, this));
    }

    /**
     * Background precedence is error, then focus, then empty, then filled. A focused field with an
     * error shows the error background, and an unfocused field with no text shows the empty shape.
     */
    public final void updateAppearance() {
        editText.setHintTextColor((hasError
                ? getResources().getColor(R.color.red)
                : getResources().getColor(R.color.text_default)));

        if (hasError) {
            rootView.setBackgroundResource(R.drawable.input_background_error);
        } else if (editText.hasFocus()) {
            rootView.setBackgroundResource(R.drawable.shape_input_focused);
        } else if (isEmpty()) {
            rootView.setBackgroundResource(R.drawable.shape_input_empty_default);
        } else {
            rootView.setBackgroundResource(R.drawable.shape_input_default);
        }
    }

    /**
     * Only a true value is passed on, so this never clears the fragment's changed flag. A null
     * listener makes this do nothing, and a listener that is not a FormFragment makes the cast
     * throw ClassCastException.
     */
    public void setValueChanged(boolean valueChanged) {
        if (valueChangedListener != null) {
            FormFragment formFragment = (FormFragment) valueChangedListener;
            if (valueChanged) {
                formFragment.setValuesChanged(true);
            }
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    @Override
    public final boolean hasError() {
        return hasError;
    }

    @Override
    public final void showError(String error, boolean setTextVisibile) {
        hasError = true;
        updateAppearance();
    }

    @Override
    public final void restoreState(String key, Bundle bundle) {
        // A missing key gives null from the Bundle, and EditText shows that as empty text.
        editText.setText(bundle.getString(key));
    }

    @Override
    public final void saveState(String key, Bundle bundle) {
        bundle.putString(key, editText.getText().toString());
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * This replaces any filters, including a cap set through XML, and shows the count at once.
     * Each call adds another CharacterLimitWatcher, so repeated calls stack watchers.
     */
    public void setCharacterLimitText(final int maxCharacters) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxCharacters);
        editText.setFilters(filters);
        editText.addTextChangedListener(new CharacterLimitWatcher(this, maxCharacters));
        remainingText.setVisibility(VISIBLE);
        updateRemainingText(maxCharacters);
    }

    /**
     * A field with more than one line, or a minimum above one line, pins the label to the bottom;
     * otherwise the label is centered vertically. Passing 0 to addRule drops the opposite rule.
     * With a limit of 140 and 25 characters typed, the label reads "115 Characters Left".
     */
    public final void updateRemainingText(int maxCharacters) {
        if ((editText.getLineCount() > 1 || editText.getMinLines() > 1)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remainingText.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remainingText.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        }
        remainingText.setText((maxCharacters - editText.getText().length())
                + " Characters Left");
    }

    @Override
    public final boolean isVisible() {
        // INVISIBLE and GONE both count as not visible.
        return getVisibility() == VISIBLE;
    }

    @Override
    public final boolean isEmpty() {
        return editText.getText().length() == 0;
    }

    // used by widgets.FormField: the form's names for the error state
    @Override
    public boolean hasErrorState() {
        return hasError;
    }

    @Override
    public void setError(String message, boolean hasError) {
        this.hasError = hasError;
        updateAppearance();
    }
}
