package com.quarato.topup.ui.customer_care;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from a home shortcut; nothing in the code says yet what it shows. */
public class CustomerCareActivity extends AppCompatActivity {
}
