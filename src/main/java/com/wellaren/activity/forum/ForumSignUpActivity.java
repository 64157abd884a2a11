package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A forum screen reached from the account screen; titled by its label in the manifest. */
public class ForumSignUpActivity extends AppCompatActivity {
}
