// Stand-in for the HMS client's argument check (package lost in the first commit).
package unnamed;

public final class ArgumentChecker {
    private ArgumentChecker() {
    }

    /**
     * Throws NullPointerException with the given message when the value is null.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
