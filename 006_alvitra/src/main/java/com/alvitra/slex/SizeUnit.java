package com.alvitra.slex;

/**
 * The units a size is given in.
 */
public enum SizeUnit {
    BYTES, KB, MB, GB, TB;

    /** The size in the largest unit in which it is at least 1 (1024 of one unit make the next). */
    public static Size convertToBestFractional(long size, SizeUnit unit) {
        double value = size;
        int best = unit.ordinal();
        for (; best < TB.ordinal() && Math.abs(value) >= 1024; best++) {
            value /= 1024;
        }
        return new Size(value, values()[best]);
    }

    /** A size in one unit. */
    public static class Size {
        private final double value;
        private final SizeUnit unit;

        Size(double value, SizeUnit unit) {
            this.value = value;
            this.unit = unit;
        }

        public String toStringWithPrecision(int digits) {
            return String.format(java.util.Locale.ROOT, "%." + digits + "f %s", value, unit);
        }
    }
}
