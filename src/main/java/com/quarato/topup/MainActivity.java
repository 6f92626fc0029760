/*
 * Hosts the two main tabs in one container: each bottom button builds a fresh fragment and swaps
 * it in with a replace transaction, and the first Home is added only on a fresh start.
 */
package com.quarato.topup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quarato.topup.ui.home.fragments.HomeFragment;
import com.quarato.topup.ui.home.fragments.InboxFragment;

import unnamed.R;

/** The launcher: shows HomeFragment first; the bottom buttons switch between Home and Inbox. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.navHome).setOnClickListener(v -> show(new HomeFragment()));
        findViewById(R.id.navInbox).setOnClickListener(v -> show(new InboxFragment()));
        // On recreation the fragment manager restores the shown fragment itself, so adding Home
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
