// Stand-in for the cards library, which no registry serves under these names: a card with a
// header and a list of rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> list;
    /** Whether the card view casts a shadow. */
    public boolean shadow = true;

    public a_2(Context context) {
        super(context);
    }

    /** The card's header. */
    protected abstract i a();

    /** The card's setup, before its list is built. */
    protected abstract void b();

    /** The card's list objects, one row each. */
    protected abstract List<c_2> c();

    /** Fills a row's inflated layout from its list object. */
    public abstract View a(c_2 object, View view);

    /** The row layout. */
    public abstract int d();

    public void a(boolean shadow) {
        this.shadow = shadow;
    }

    /** Builds the card: header, setup, list objects. */
    public void w() {
        header = a();
        b();
        list = c();
    }

    /** A list object. */
    public interface c_2 {
        d_2 listener();
    }

    /** A row's click listener. */
    public interface d_2 {
        void a(c_2 object);
    }

    /** A default list object of a card. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 listener() {
            return listener;
        }
    }
}
