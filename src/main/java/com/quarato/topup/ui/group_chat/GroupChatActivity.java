package com.quarato.topup.ui.group_chat;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from a home shortcut; nothing in the code says yet what it shows. */
public class GroupChatActivity extends AppCompatActivity {
}
