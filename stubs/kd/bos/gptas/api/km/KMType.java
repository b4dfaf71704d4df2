/*
 * Stand-in for the platform's AI knowledge store: how a document is split into corpus.
 */
package kd.bos.gptas.api.km;

public enum KMType {
    text,
    excel,
    qa;

    public String getName() {
        return name();
    }
}
