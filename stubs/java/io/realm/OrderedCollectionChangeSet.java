// Stand-in for io.realm.OrderedCollectionChangeSet of the Realm library (not served for the JVM).
package io.realm;

/**
 * Handed to change listeners with each change notice. The stand-in tells rows added at the end of
 * the results as insertions; any other change comes with none, as a change of the whole.
 */
public interface OrderedCollectionChangeSet {
    /**
     * Realm also reports deletion and change ranges. This stub gives only insertion ranges.
     */
    Range[] getInsertionRanges();

    /** A run of rows: the index of its first row and its length. */
    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
