/*
 * Writes to the private "account" preferences file under the keys "user_id" and "currency", one
 * edit per save.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the signed-in account's id and currency in SharedPreferences. */
public class AccountStore {

    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public void saveUserId(int userId) {
        // apply() writes to disk in the background and returns at once, and a later read in this
        // process already sees the value.
        prefs.edit().putInt("user_id", userId).apply();
    }

    public void saveCurrency(String currencyCode) {
        prefs.edit().putString("currency", currencyCode).apply();
    }
}
