package com.quarato.topup.ui.remittance;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from a home shortcut; nothing in the code says yet what it shows. */
public class RemittanceRequestActivity extends AppCompatActivity {
}
