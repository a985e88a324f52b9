/*
 * Formats second counts as clock strings, returns a link's decoded path, and scores search
 * matches. The score is the best Jaro-Winkler similarity between the query and either the whole
 * field or any single word in it, after both are lower-cased and trimmed.
 */
package com.calrelio.amp_library.utils.handlers;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public class StringUtils {

    /**
     * The decoded path of a link, e.g. "/2/123/Name", also where a name holds a space.
     */
    public static String getPath(Uri uri) {
        return uri.getPath();
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String makeTimeString(Context context, long seconds) {
        // For 3725 seconds: 1 hour, 62 % 60 = 2 minutes and 5 seconds, giving "1:02:05". Below an
        // hour the minutes are not wrapped, so 3599 gives "59:59".
        long hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Jaro-Winkler similarity (0 to 1) of the query to the field or to its best-matching word,
     * ignoring case, so "beat" finds "The Beatles" as well as "Beat It".
     */
    public static double getAdjustedJaroWinklerSimilarity(String field, String query) {
        String f = field.toLowerCase(Locale.getDefault()).trim();
        String q = query.toLowerCase(Locale.getDefault()).trim();
        double best = jaroWinkler(f, q);
        for (String word : f.split("\\s+")) {
            best = Math.max(best, jaroWinkler(word, q));
        }
        return best;
    }

    private static double jaroWinkler(String a, String b) {
        // Two empty strings score 1 and one empty string scores 0, which also keeps the divisions
        // below away from a zero length.
        if (a.isEmpty() || b.isEmpty()) {
            return a.equals(b) ? 1 : 0;
        }
        // Characters match only within this distance of each other's position; for two six-letter
        // strings it is 6 / 2 - 1 = 2.
        int window = Math.max(0, Math.max(a.length(), b.length()) / 2 - 1);
        boolean[] matchedA = new boolean[a.length()];
        boolean[] matchedB = new boolean[b.length()];
        int matches = 0;
        for (int i = 0; i < a.length(); i++) {
            for (int j = Math.max(0, i - window); j <= Math.min(b.length() - 1, i + window); j++) {
                // Each character of b can be matched once, and the first free equal one inside the
                // window is taken.
                if (!matchedB[j] && a.charAt(i) == b.charAt(j)) {
                    matchedA[i] = matchedB[j] = true;
                    matches++;
                    break;
                }
            }
        }
        if (matches == 0) {
            return 0;
        }
        int transpositions = 0;
        for (int i = 0, j = 0; i < a.length(); i++) {
            if (matchedA[i]) {
                // Walks the matched characters of both strings in order; each pair that differs
                // counts as half a transposition.
                while (!matchedB[j]) {
                    j++;
                }
                if (a.charAt(i) != b.charAt(j++)) {
                    transpositions++;
                }
            }
        }
        // For "martha" and "marhta": 6 matches and 2 differing pairs give jaro = (1 + 1 + 5/6) / 3
        // ≈ 0.944, and the shared prefix "mar" lifts it to 0.944 + 0.3 × 0.056 ≈ 0.961.
        double jaro = ((double) matches / a.length() + (double) matches / b.length()
                + (matches - transpositions / 2.0) / matches) / 3;
        int prefix = 0;
        while (prefix < Math.min(4, Math.min(a.length(), b.length())) && a.charAt(prefix) == b.charAt(prefix)) {
            prefix++;
        }
        return jaro + prefix * 0.1 * (1 - jaro);
    }
}
