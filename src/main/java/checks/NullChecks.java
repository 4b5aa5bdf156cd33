package checks;

/**
 * Null checks for values that must be present; each failure names the missing value.
 */
public abstract class NullChecks {
    /**
     * The message names the parameter. For example, "email" yields "...is null: email".
     */
    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    /**
     * Used for a value that an expression produced, not one passed in.
     */
    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
