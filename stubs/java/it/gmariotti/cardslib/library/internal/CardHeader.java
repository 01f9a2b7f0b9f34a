/*
 * Stand-in for the card library's card header, as the forum screens call it: a title and a layout
 * that CardViewNative inflates and then hands to setupInnerViewElements(View) to fill.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    /** The title. */
    public String mTitle;
    /** The header's layout. */
    public final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills the inflated header layout; this plain header shows nothing more. */
    public void setupInnerViewElements(View view) {
    }
}
