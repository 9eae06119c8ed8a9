package com.dranovan.classifieds.view;

import android.os.Bundle;

/** A form field that keeps its value across a saved instance state. */
public interface FormFieldPersistable {
    void saveValue(String name, Bundle bundle);

    void loadValue(String name, Bundle bundle);
}
