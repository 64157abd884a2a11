/*
 * Collects a user name and password and hands them to the shared application state without
 * contacting the server itself. The module's account comes from the forum session, and the pair is
 * written to the credential store under that module and copied into the session. The activity then
 * finishes with RESULT_OK. Signing in happens later, when the caller reloads and the session's
 * initSession uses the credentials.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.Net.Dev.inc.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;

/**
 * Takes the user name and password of the ARG_MODULE_ID forum account; the caller signs in with them.
 */
public class ForumSignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                ApplicationContext appContext = (ApplicationContext) getApplicationContext();
                // A missing ARG_MODULE_ID extra reads as module 0. getAccount creates an account
                // for any id, so the value here is never null.
                ForumAccount account = appContext.forumSession.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                appContext.credentialStore.setUserName(account, userName);
                appContext.credentialStore.setPassword(account, password);
                // Nothing is checked against the server at this point, so a wrong password also
                // ends with RESULT_OK; it is only refused when initSession runs on the next load.
                appContext.forumSession.setCredentials(userName, password);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
