package com.dranovan.classifieds.view;

/** A form field whose value, emptiness and error state the form checks. */
public interface FormFieldObservable {
    boolean hasError();

    void setError(boolean hasError, String errorMsg);

    boolean hasEmptyValue();

    void clear();

    boolean hasValueChanged();

    /** Marks the value as changed (or not) and tells the field's listener. */
    void setValueChanged(boolean valueChanged);

    boolean isVisible();
}
