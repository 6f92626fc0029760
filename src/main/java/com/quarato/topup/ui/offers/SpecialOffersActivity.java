package com.quarato.topup.ui.offers;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from a home shortcut; nothing in the code says yet what it shows. */
public class SpecialOffersActivity extends AppCompatActivity {
}
