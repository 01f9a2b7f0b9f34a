/*
 * Stand-in for the card library's card header, as the forum screens call it: a title and a layout
 * that CardViewNative inflates and then hands to a(View) to fill.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The title. */
    public String A;
    /** The header's layout. */
    public final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills the inflated header layout; this plain header shows nothing more. */
    public void a(View view) {
    }
}
