/*
 * Parses dotted numeric version strings into int arrays and orders them part by part, treating
 * missing trailing parts as zero so "1.2" and "1.2.0" rank alike. The static compare and equals
 * hold the logic; compareTo and equals(Object) delegate to them, and hashCode drops trailing zeros
 * to stay consistent with them. A null version sorts below any non-null one.
 */
package com.syvirex;

public class Version implements Comparable<Version> {

    private int[] parts;

    public Version(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Version can not be null");
        }
        // The pattern needs one or more digit groups joined by single dots, so "", "1.", ".1",
        // "1..2", signs and spaces are all rejected here.
        if (!value.matches("^[0-9]+(\\.[0-9]+)*$")) {
            throw new IllegalArgumentException("Invalid version format");
        }

        String[] split = value.split("\\.");
        this.parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            // A group too large for an int, such as "99999999999", passes the pattern but makes
            // parseInt throw NumberFormatException.
            this.parts[i] = Integer.parseInt(split[i]);
        }
    }

    public static int compare(Version verA, Version verB) {
        int result = 0;

        // The same reference, including both being null, gives 0; otherwise a null side counts as
        // smaller.
        if (verA != verB) {
            if (verA == null) {
                result = -1;
            } else if (verB == null) {
                result = 1;
            } else {
                // The shorter array is padded with zeros: "1.2" against "1.2.1" compares 0 with 1
                // at index 2 and gives -1, while "1.2" against "1.2.0" finds no difference and
                // stays 0.
                int max = Math.max(verA.parts.length, verB.parts.length);
                for (int index = 0; index < max; index++) {
                    int partA = index < verA.parts.length ? verA.parts[index] : 0;
                    int partB = index < verB.parts.length ? verB.parts[index] : 0;
                    if (partA < partB) {
                        result = -1;
                        break;
                    } else if (partA > partB) {
                        result = 1;
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public int compareTo(Version that) {
        return Version.compare(this, that);
    }

    /**
     * Equality follows compare, so zero padding makes "1.2" equal to "1.2.0".
     */
    public static boolean equals(Version verA, Version verB) {
        boolean same = true;

        if (verA != verB) {
            if (verA == null) {
                same = false;
            } else if (verB == null) {
                same = false;
            } else if (Version.compare(verA, verB) != 0) {
                same = false;
            }
        }

        return same;
    }

    @Override
    public boolean equals(Object that) {
        return (that instanceof Version) && Version.equals(this, (Version) that);
    }

    @Override
    public int hashCode() {
        // Trailing zero parts are left out, as in compare, so "1.2" and "1.2.0" hash alike.
        int length = parts.length;
        while (length > 0 && parts[length - 1] == 0) {
            length--;
        }
        return java.util.Arrays.hashCode(java.util.Arrays.copyOf(parts, length));
    }

}
