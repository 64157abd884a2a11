package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.Net.Dev.inc.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.manager.MetadataManager;

/**
 * The launcher: shows the forum module's account screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(metadata().ActionBarBgColor)));
        if (savedInstanceState == null) {
            refresh();
        }
    }

    /** Puts a new account fragment in place of the shown one, so the account reloads. */
    public void refresh() {
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", metadata().ForumModuleId);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private MetadataManager.Metadata metadata() {
        return ((ApplicationContext) getApplicationContext()).metadataManager.metadata;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign in (3) and sign up (7) are started from the account fragment through this activity.
        if (requestCode == 3 || requestCode == 7) {
            refresh();
        }
    }
}
