package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class RtlUtils {
    /**
     * Holds both the old and new codes, "iw"/"he" and "ji"/"yi", so Hebrew and Yiddish match under
     * either form.
     */
    private static final Set<String> rtlLanguages;

    static {
        Set<String> set = new HashSet<>();
        set.add("ar");
        set.add("dv");
        set.add("fa");
        set.add("ha");
        set.add("he");
        set.add("iw");
        set.add("ji");
        set.add("ps");
        set.add("ur");
        set.add("yi");

        rtlLanguages = Collections.unmodifiableSet(set);
    }

    public static boolean isRtlLocale(Locale locale) {
        if (locale != null) {
            Log.record(locale.getLanguage());
            // Exact, case-sensitive match on the language code. A null locale counts as
            // left-to-right.
            return rtlLanguages.contains(locale.getLanguage());
        }
        return false;
    }

    public static boolean isRtlView(View view) {
        // 1 is the right-to-left layout direction
        return view != null && ViewCompat.getLayoutDirection(view) == 1;
    }

    public static boolean isRtlContext(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Below API 17 this is always false, and getLayoutDirection is never called there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * True when the text holds a right-to-left letter (Hebrew, Arabic and the like).
     */
    public static boolean isRightToLeft(String text) {
        for (int i = 0; i < text.length(); i++) {
            byte direction = Character.getDirectionality(text.charAt(i));
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverses the order of the words, so that drawing them one by one from left to right shows
     * a right-to-left text in reading order. Applying it twice gives the text back.
     */
    public static String toVisualOrder(String text) {
        String[] words = text.trim().split(" ");
        StringBuilder reversed = new StringBuilder();
        for (int i = words.length - 1; i >= 0; i--) {
            reversed.append(words[i]);
            if (i > 0) reversed.append(' ');
        }
        return reversed.toString();
    }
}
