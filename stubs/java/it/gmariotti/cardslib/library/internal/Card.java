/*
 * Stand-in for the card library that the forum screens call; no served package has it. Written
 * from the screens' calls only: a card, which knows its context.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    /** The card's context. */
    protected final Context mContext;

    public Card(Context context) {
        this.mContext = context;
    }
}
