package com.quarato.topup.ui.auth.registration;

import androidx.appcompat.app.AppCompatActivity;

/** Registration step three, opened by RegStepTwo; nothing in the code says yet what it shows. */
public class RegStepThree extends AppCompatActivity {
}
