/*
 * Stand-in for the card library's card view, as the forum screens call it: shows a card with a
 * list, its header first (inflated, then filled by the header's setupInnerViewElements(View)),
 * then one row per child (the card's getChildLayoutId() layout, filled by setupChildView(child,
 * view)); a click on a row reaches the row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        if (!(card instanceof CardWithList)) {
            return;
        }
        final CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(list.header.layoutId, this, false);
        list.header.setupInnerViewElements(headerView);
        addView(headerView);
        if (list.collapsed) {
            return;
        }
        for (final CardWithList.ListObject row : list.rows) {
            View rowView = list.setupChildView(row, inflater.inflate(list.getChildLayoutId(), this, false));
            if (row instanceof CardWithList.DefaultListObject && ((CardWithList.DefaultListObject) row).listener != null) {
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((CardWithList.DefaultListObject) row).listener.onItemClick(row);
                    }
                });
            }
            addView(rowView);
        }
    }

    /** Replaces the card shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
