/*
 * Stand-in for the card library's card with a list, as the forum screens call it. init() builds
 * the card: the header from initCardHeader(), then initCard(), then the rows from initChildren();
 * CardViewNative shows the header and one getChildLayoutId() layout per row, filled by
 * setupChildView(row, view), and passes a row's clicks to its OnItemClickListener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> rows;
    /** The rows are hidden, only the header shows. */
    public boolean collapsed;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    /** Whether the card shows only its header. */
    protected void a(boolean collapsed) {
        this.collapsed = collapsed;
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** The layout of one row. */
    public abstract int getChildLayoutId();

    /** Fills a row's inflated layout. */
    public abstract View setupChildView(ListObject row, View convertView);

    /** A row of the list. */
    public interface ListObject {
    }

    /** Told of a click on a row. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    /** A row that may have a click listener. */
    public static class DefaultListObject implements ListObject {
        public OnItemClickListener listener;

        public DefaultListObject(Card parent) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
