/*
 * Static wrappers for View calls that callers make only behind SDK_INT checks for newer API
 * levels.
 */
package hu.velritor.mobile;

import android.view.View;
import android.view.WindowInsetsController;

class ApiModelHelper {
    public static WindowInsetsController getInsetsController(View v) {
        return v.getWindowInsetsController();
    }
    public static void setAutofillImportance(View v, int mode) {
        v.setImportantForAutofill(mode);
    }
}
