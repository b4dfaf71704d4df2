/*
 * Stand-in for the platform's AI knowledge store: told of a parse's progress, and asked whether to
 * stop.
 */
package kd.bos.gptas.api.km;

public interface ParseListener {

    boolean getStop();

    void updateProgress(String progress);
}
