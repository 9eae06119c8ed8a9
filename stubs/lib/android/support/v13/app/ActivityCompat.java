// Stand-in for support-v13's android.support.v13.app.ActivityCompat (support-v13 is not served):
// the served support-compat ActivityCompat does the work, its static calls reached through this
// subclass.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
