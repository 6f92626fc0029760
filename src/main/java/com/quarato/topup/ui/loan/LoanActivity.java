package com.quarato.topup.ui.loan;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from a home shortcut; nothing in the code says yet what it shows. */
public class LoanActivity extends AppCompatActivity {
}
