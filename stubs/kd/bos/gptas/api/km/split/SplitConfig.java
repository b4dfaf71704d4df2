/*
 * Stand-in for the platform's AI knowledge store: how a corpus form's texts are cut into chunks.
 */
package kd.bos.gptas.api.km.split;

import kd.bos.gptas.api.vector.EmbeddingModel;

public class SplitConfig {
    private String formId;
    private boolean keepSeparator;
    private EmbeddingModel embeddingModel;
    private boolean enablererank;
    private String reranknumber;
    private String rerankllmtype;
    private int chunkSize;
    private int chunkover;
    private String separators;

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setKeepSeparator(boolean keepSeparator) {
        this.keepSeparator = keepSeparator;
    }

    public void setEmbeddingModel(EmbeddingModel embeddingModel) {
        this.embeddingModel = embeddingModel;
    }

    public void setEnablererank(boolean enablererank) {
        this.enablererank = enablererank;
    }

    public void setReranknumber(String reranknumber) {
        this.reranknumber = reranknumber;
    }

    public void setRerankllmtype(String rerankllmtype) {
        this.rerankllmtype = rerankllmtype;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getChunkover() {
        return chunkover;
    }

    public void setChunkover(int chunkover) {
        this.chunkover = chunkover;
    }

    public String getSeparators() {
        return separators;
    }

    public void setSeparators(String separators) {
        this.separators = separators;
    }
}
