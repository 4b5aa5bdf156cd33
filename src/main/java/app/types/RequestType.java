package app.types;

/**
 * Kind of a request sent through RemoteRequestTask; its name travels as a task parameter and is
 * read back with valueOf to pick the reply dialog.
 */
public enum RequestType {
    /**
     * valueOf throws IllegalArgumentException for any name not listed here.
     */
    LOGIN,
    REGISTER,
    FORGOT_PASSWORD,
    SIGNUP_SOLO,
    SIGNUP_TEAM,
    CREATE_TEAM,
    APPLY_TEAM,
    RESULT
}
