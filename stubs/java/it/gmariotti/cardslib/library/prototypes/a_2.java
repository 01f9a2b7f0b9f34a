/*
 * Stand-in for the card library's card with a list, as the forum screens call it. w() builds the
 * card: the header from a(), then b(), then the rows from c(); CardViewNative shows the header and
 * one d() layout per row, filled by a(row, view), and passes a row's clicks to its d_2.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> rows;
    /** The rows are hidden, only the header shows. */
    public boolean collapsed;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        header = a();
        b();
        rows = c();
    }

    /** Whether the card shows only its header. */
    protected void a(boolean collapsed) {
        this.collapsed = collapsed;
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    /** The layout of one row. */
    public abstract int d();

    /** Fills a row's inflated layout. */
    public abstract View a(c_2 row, View convertView);

    /** A row of the list. */
    public interface c_2 {
    }

    /** Told of a click on a row. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row that may have a click listener. */
    public static class a_3 implements c_2 {
        public d_2 listener;

        public a_3(b_2 parent) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}
