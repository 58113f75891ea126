package app.util;

/**
 * A pair of values.
 *
 * @param <A> the first value type.
 * @param <B> the second value type.
 */
public final class Pair<A, B> {
    /**
     * The first value.
     */
    public final A first;

    /**
     * The second value.
     */
    public final B second;

    /**
     * Creates a new instance.
     *
     * @param a the first value.
     * @param b the second value.
     */
    public Pair(final A a, final B b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Subclass instances are never equal to a Pair. Elements are compared with equals(), and a
        // null element equals only null.
        if (Pair.class != o.getClass()) {
            return false;
        }
        final Pair other = (Pair) o;
        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }
        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This matches equals by hashing the same two elements with null counted as 0. For
        // example, hashes 2 and 5 give 31*(31+2)+5 = 1028.
        return 31 * (31 + ((first == null) ? 0 : first.hashCode()))
            + ((second == null) ? 0 : second.hashCode());
    }
}
