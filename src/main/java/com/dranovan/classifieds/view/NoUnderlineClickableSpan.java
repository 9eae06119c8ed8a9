package com.dranovan.classifieds.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable span drawn in the link colour but without the underline. */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
    }
}
