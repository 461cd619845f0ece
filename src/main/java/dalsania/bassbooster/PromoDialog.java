/*
 * Is fully set up in the constructor, so its buttons can be wired right after construction;
 * nothing appears until the caller calls show().
 */
package dalsania.bassbooster;

import android.app.Activity;
import android.app.Dialog;

/**
 * Dialog that shows the given layout, so its views can be found with findViewById.
 */
public class PromoDialog extends Dialog {

    // cancelable: whether Back or a tap outside closes the dialog
    public PromoDialog(Activity activity, int layoutRes, boolean cancelable) {
        super(activity);
        setContentView(layoutRes);
        setCancelable(cancelable);
    }
}
