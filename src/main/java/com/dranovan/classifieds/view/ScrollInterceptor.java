package com.dranovan.classifieds.view;

import viewsupport.TouchHandlingView;

/** A view that a form's CustomScrollView lets handle its own touches (the form's photo strip). */
public interface ScrollInterceptor extends TouchHandlingView {
}
