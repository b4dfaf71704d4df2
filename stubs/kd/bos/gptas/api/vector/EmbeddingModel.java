/*
 * Stand-in for the platform's AI knowledge store: the embedding models, which name the index
 * methods.
 */
package kd.bos.gptas.api.vector;

public enum EmbeddingModel {
    BGE_LARGE_ZH,
    M3E_BASE
}
