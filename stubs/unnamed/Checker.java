// Stand-in for the HMS client's argument check (package lost in the first commit).
package unnamed;

public final class Checker {
    private Checker() {
    }

    /**
     * Throws NullPointerException with the given message when the value is null.
     */
    public static <T> T checkNonNull(T value, String message) {
        return ArgumentChecker.checkNotNull(value, message);
    }
}
