/*
 * Stand-in for the platform's AI knowledge store: one search hit, its chunk, score and rank (1 is
 * best).
 */
package kd.bos.gptas.api.vector;

public class VectorResult {
    private final Chunk chunk;
    private final float score;
    private final int rank;
    private final String scoreFrom;

    public VectorResult(Chunk chunk, float score, int rank, String scoreFrom) {
        this.chunk = chunk;
        this.score = score;
        this.rank = rank;
        this.scoreFrom = scoreFrom;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public float getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public String getScoreFrom() {
        return scoreFrom;
    }
}
