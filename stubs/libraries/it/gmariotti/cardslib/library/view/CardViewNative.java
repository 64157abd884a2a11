// Stand-in for the cards library, which no registry serves under these names: the view that shows
// a card, its header and then one row per list object.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        setElevation(card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View header = inflater.inflate(card.header.layout, this, false);
            card.header.a(header);
            addView(header);
        }
        for (final a_2.c_2 object : card.list) {
            View row = card.a(object, inflater.inflate(card.d(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    object.listener().a(object);
                }
            });
            addView(row);
        }
    }

    /** Shows a new card in place of the one shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
