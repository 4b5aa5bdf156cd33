package model;

/**
 * Decided states of a signup, as the server sends them; any other state is still open.
 */
public enum ApplicationState {
    /**
     * Names are the server's state texts, so spelling and case must stay as they are.
     */
    Akzeptiert,
    Abgelehnt
}
