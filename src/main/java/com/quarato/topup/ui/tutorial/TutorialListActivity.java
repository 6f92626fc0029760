package com.quarato.topup.ui.tutorial;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from a home shortcut; nothing in the code says yet what it shows. */
public class TutorialListActivity extends AppCompatActivity {
}
