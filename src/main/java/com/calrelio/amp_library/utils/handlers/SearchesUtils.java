package com.calrelio.amp_library.utils.handlers;

public class SearchesUtils {

    private static final String TAG = "SearchesUtils";

    /**
     * Pairs an item with its best similarity to a query across several fields; score stays 0 when
     * every field is null or none are given.
     */
    public static class JaroWinklerObject<T> {

        public T object;
        public String[] fields;
        public double score;

        public JaroWinklerObject(T object, String query, String... fields) {
            this.object = object;
            this.fields = fields;

            final int length = fields.length;

            for (int i = 0; i < length; i++) {
                String field = fields[i];
                if (field != null) {
                    //Compare the field to the query based upon string similarity.
                    double similarity = StringUtils.getAdjustedJaroWinklerSimilarity(field, query);
                    //Subtract a really small amount for each subsequent field, so that earlier fields
                    //take precedence over later ones when their similarity is the same.
                    this.score = Math.max(this.score, similarity - i * .001);
                }
            }
        }
    }
}
