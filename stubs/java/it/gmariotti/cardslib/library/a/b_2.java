/*
 * Stand-in for the card library that the forum screens call under these names; no served package
 * has them. Written from the screens' calls only: a card, which knows its context.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    /** The card's context. */
    protected final Context v;

    public b_2(Context context) {
        this.v = context;
    }
}
