// Stand-in for the cards library, which no registry serves under these names: a card's header.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The header's title. */
    public String A;
    /** The layout the card view inflates for the header. */
    public final int layout;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    /** Fills the inflated header layout. */
    public void a(View view) {
    }
}
