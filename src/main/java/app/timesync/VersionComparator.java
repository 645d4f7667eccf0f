package app.timesync;

/**
 * Compares dotted version numbers ("6.88.165") part by part as numbers; a missing part counts as
 * 0 and text after the digits of a part is ignored.
 */
public final class VersionComparator {

    private VersionComparator() {
    }

    /** Negative, zero or positive as a is older than, the same as or newer than b. */
    public static int compare(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        return compareParts(partsA, partsB, Math.max(partsA.length, partsB.length));
    }

    /** As compare, looking at the first count parts only. */
    public static int compareParts(String[] a, String[] b, int count) {
        for (int i = 0; i < count; i++) {
            int partA = i < a.length ? number(a[i]) : 0;
            int partB = i < b.length ? number(b[i]) : 0;
            if (partA != partB) {
                return partA < partB ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        int end = 0;
        String text = part.trim();
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
    }
}
