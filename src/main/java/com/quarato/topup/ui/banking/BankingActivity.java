package com.quarato.topup.ui.banking;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from a home shortcut; nothing in the code says yet what it shows. */
public class BankingActivity extends AppCompatActivity {
}
