package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A forum screen that the account screen opens; what it shows is not part of this app yet. */
public class ForumSearchActivity extends AppCompatActivity {
}
