package unnamed;

/**
 * Text helpers for labels and for matching place names from different sources.
 */
public class StringFormatter {

    /**
     * A display label trimmed and starting with a capital letter.
     */
    public static String format(String label) {
        String trimmed = label.trim();
        if (trimmed.isEmpty()) return trimmed;
        return trimmed.substring(0, 1).toUpperCase() + trimmed.substring(1);
    }

    /**
     * The edit distance of two names: the fewest single-character insertions, deletions and
     * substitutions that turn one into the other, so 0 means equal.
     */
    public static int distance(String first, String second) {
        int[] previous = new int[second.length() + 1];
        int[] current = new int[second.length() + 1];
        for (int j = 0; j <= second.length(); j++) previous[j] = j;
        for (int i = 1; i <= first.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= second.length(); j++) {
                int substitution = previous[j - 1] + (first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1);
                current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[second.length()];
    }
}
