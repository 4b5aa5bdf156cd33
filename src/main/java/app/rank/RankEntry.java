package app.rank;

import java.util.Arrays;
import java.util.Comparator;

import app.types.DisciplineType;

/**
 * One row of a rank table. In the knockout formats the score is the placement reached, kept as
 * the entry's rank; 0 means not yet placed.
 */
public class RankEntry {
    private final String name;
    private final int games;
    private final int score;
    private final int group;
    private final int rank;

    public RankEntry(String name, int games, int score, int group, DisciplineType type) {
        this.name = name;
        this.games = games;
        this.score = score;
        this.group = group;
        // Only the knockout formats take the score as rank. All other formats keep 0.
        this.rank = type == DisciplineType.KO || type == DisciplineType.DKO ? score : 0;
    }

    public String getName() {
        return name;
    }

    public int getGames() {
        return games;
    }

    public int getScore() {
        return score;
    }

    public int getGroup() {
        return group;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Orders the entries as RankActivity numbers them: knockout formats by placement with the
     * unplaced last, BlindDate by score, the group format by group and then by score, best first.
     */
    public static void sortEntries(RankEntry[] entries, DisciplineType type) {
        // A higher score sorts first.
        Comparator<RankEntry> byScore = Comparator.comparingInt(RankEntry::getScore).reversed();
        if (type == DisciplineType.KO || type == DisciplineType.DKO) {
            // Rank 0 becomes Integer.MAX_VALUE, so unplaced entries come after every placement:
            // ranks 0, 2, 1 sort as 1, 2, 0.
            Arrays.sort(entries, Comparator.comparingInt(e -> e.getRank() == 0 ? Integer.MAX_VALUE : e.getRank()));
        } else if (type == DisciplineType.BlindDate) {
            Arrays.sort(entries, byScore);
        } else if (type == DisciplineType.Group) {
            // Groups ascend; within a group, higher scores come first. Object sorts are stable, so
            // ties keep their input order.
            Arrays.sort(entries, Comparator.comparingInt(RankEntry::getGroup).thenComparing(byScore));
        }
    }
}
