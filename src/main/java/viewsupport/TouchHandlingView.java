package viewsupport;

/**
 * A view inside a scroll view that handles some touches itself (a horizontal photo strip), so
 * the scroll view leaves those to it. Its position in the scroll view is getX and getY.
 */
public interface TouchHandlingView {
    float getX();

    float getY();
}
