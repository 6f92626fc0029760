/*
 * Picks one of four greeting strings from the current hour of the device clock.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

public class GreetingHelper {

    /** A greeting for the time of day. */
    public static String getGreeting(Context context) {
        // HOUR_OF_DAY runs 0 to 23 in the default time zone; for example 12 takes the afternoon
        // branch, while 21 or 4 fall through to the night greeting.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) {
            return context.getString(R.string.greeting_morning);
        } else if (hour >= 12 && hour < 17) {
            return context.getString(R.string.greeting_afternoon);
        } else if (hour >= 17 && hour < 21) {
            return context.getString(R.string.greeting_evening);
        }
        return context.getString(R.string.greeting_night);
    }
}
