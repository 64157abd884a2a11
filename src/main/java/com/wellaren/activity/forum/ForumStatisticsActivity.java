/*
 * Hosts the statistics fragment in the same activity_main container that MainActivity uses, with
 * the action bar coloured from the metadata. The launching intent's extras, ARG_MODULE_ID among
 * them, pass straight through as the fragment's arguments.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.Net.Dev.inc.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows the statistics of the forum module named by ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Color.parseColor throws IllegalArgumentException for a string it can't read, so
        // ActionBarBgColor must hold a valid colour.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(
                ((ApplicationContext) getApplicationContext()).metadataManager.metadata.ActionBarBgColor)));
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // only on a fresh start keeps two from stacking in the container.
        if (savedInstanceState == null) {
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
