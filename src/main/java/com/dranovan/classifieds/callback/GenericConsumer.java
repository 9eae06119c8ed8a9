package com.dranovan.classifieds.callback;

/**
 * Takes a value once it is ready, such as a search query that first needs a zip looked up.
 */
public interface GenericConsumer<T> {
    void accept(T value);
}
