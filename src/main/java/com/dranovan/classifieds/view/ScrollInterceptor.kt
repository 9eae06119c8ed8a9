package com.dranovan.classifieds.view

/**
 * A child of a CustomScrollView that handles some touches itself (a horizontal photo strip); the
 * scroll view leaves those touches to it. getX/getY are the child view's own.
 */
interface ScrollInterceptor {
    fun getX(): Float
    fun getY(): Float
}
