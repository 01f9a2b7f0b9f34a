/*
 * Stand-in for the card library's card view, as the forum screens call it: shows a card with a
 * list, its header first (inflated, then filled by the header's a(View)), then one row per child
 * (the card's d() layout, filled by a(child, view)); a click on a row reaches the row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        if (!(card instanceof a_2)) {
            return;
        }
        final a_2 list = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(list.header.layoutId, this, false);
        list.header.a(headerView);
        addView(headerView);
        if (list.collapsed) {
            return;
        }
        for (final a_2.c_2 row : list.rows) {
            View rowView = list.a(row, inflater.inflate(list.d(), this, false));
            if (row instanceof a_2.a_3 && ((a_2.a_3) row).listener != null) {
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((a_2.a_3) row).listener.a(row);
                    }
                });
            }
            addView(rowView);
        }
    }

    /** Replaces the card shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
