// Stand-in for the cards library, which no registry serves under these names: a card.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    /** The context the card was built with. */
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
