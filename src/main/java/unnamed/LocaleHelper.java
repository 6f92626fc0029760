/*
 * Reads the first locale of the current resource configuration, which NetworkHelper sends as
 * Accept-Language.
 */
package unnamed;

import android.content.Context;

public class LocaleHelper {

    /** The language code in use, such as "bn" or "en". */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
