/*
 * Pairs a split file with its split id, and compares, hashes and prints instances by both fields.
 */
package splitcompat;

import java.io.File;

public final class SplitFileInfo {

    public File splitFile;

    public String splitId;

    /**
     * Rejects a null id but accepts a null file; the no-argument constructor leaves both null,
     * while equals, hashCode and toString read the fields directly.
     */
    public SplitFileInfo(File f, String id) {
        this();
        this.splitFile = f;
        if (id == null) {
            throw new NullPointerException("Null splitId");
        } else {
            this.splitId = id;
            return;
        }
    }

    public SplitFileInfo() {
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SplitFileInfo) {
            SplitFileInfo other = (SplitFileInfo) o;
            if (splitFile.equals(other.splitFile) && splitId.equals(other.splitId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike.
        return (1000003 * (1000003 ^ splitFile.hashCode())) ^ splitId.hashCode();
    }

    @Override
    public final String toString() {
        String fileText = String.valueOf(splitFile);
        // 35 is the length of the fixed text appended around the two values.
        StringBuilder sb = new StringBuilder(fileText.length() + 35 + splitId.length());
        sb.append("SplitFileInfo{splitFile=").append(fileText).append(", splitId=").append(splitId).append("}");
        return sb.toString();
    }
}
