/*
 * Clickable row with a text label and an icon, built entirely from XML attributes in the
 * constructor. A direction attribute picks the inflated layout and the icon's rotation. Further
 * attributes give the text, text color, icon drawable and icon tint. When those are absent, the
 * row keeps the layout's icon and uses a default text color.
 */
package com.dranovan.classifieds.ui.views;

import styleable.StyleableAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.classifieds.R;

import widgets.Direction;

public class DisclosureTextButton extends LinearLayout {

    public Direction direction = Direction.Forward;
    public final TextView label;
    public final ImageView icon;

    public void setText(CharSequence text) {
        this.label.setText(text);
    }

    public void setText(int textRes) {
        this.label.setText(textRes);
    }

    public DisclosureTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.DISCLOSURE_TEXT_BUTTON);
        // The attribute is an index into Direction.values(), so the order of the enum constants
        // decides its meaning; a missing attribute gives index 0.
        setDirection(Direction.values()[a.getInt(5, 0)]);
        // The attribute's gravity bits are OR-ed onto vertical centering, which stays set whatever
        // the attribute holds.
        setGravity(Gravity.CENTER_VERTICAL | a.getInt(1, Gravity.CENTER_VERTICAL));

        // Only ordinal 1 inflates a different layout; ordinals 0, 2 and 3 share one.
        switch (getDirection().ordinal()) {
            case 0:
                inflate(context, 2131558771, this);
                break;
            case 1:
                inflate(context, 2131558772, this);
                break;
            case 2:
                inflate(context, 2131558771, this);
                break;
            case 3:
                inflate(context, 2131558771, this);
                break;
        }

        // The label and icon exist only after inflation, so they are looked up here and not
        // earlier.
        label = findViewById(R.id.label);
        icon = findViewById(R.id.icon);

        label.setText(a.getString(4));

        // -1 marks an absent attribute, which selects the default color state list.
        int textColor = a.getResourceId(0, -1);
        if(textColor == -1){
            label.setTextColor(getResources().getColorStateList(2131100884));
        } else{
            label.setTextColor(getResources().getColor(textColor));
        }

        Drawable iconDrawable = a.getDrawable(2);
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        }

        // Each of Backward, Down and Up turns the icon a fixed amount; any other direction leaves
        // it unrotated.
        if (getDirection() == Direction.Backward) {
            icon.setRotation(-180);
        }

        if (getDirection() == Direction.Down) {
            icon.setRotation(90);
        }

        if (getDirection() == Direction.Up) {
            icon.setRotation(-90);
        }

        int iconColor = a.getResourceId(3, -1);
        if (iconColor != -1) {
            icon.setImageTintList(getResources().getColorStateList(iconColor));
        }

        // The TypedArray must not be read after recycle, so this comes last.
        a.recycle();
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Only stores the value. The layout and rotation were fixed in the constructor and do not
     * follow later changes.
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }


}
