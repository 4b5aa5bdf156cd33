package app.types;

/**
 * Format of a discipline, as the server sends it in the "Type" field of a rank entry.
 */
public enum DisciplineType {
    /**
     * RankEntry treats KO and DKO alike as knockout formats.
     */
    KO,
    DKO,
    BlindDate,
    Group
}
