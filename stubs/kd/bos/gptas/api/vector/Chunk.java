/*
 * Stand-in for the platform's AI knowledge store: a piece of a corpus record's text, with the
 * knowledge it belongs to, the record's name and id, and the record's whole text as context.
 */
package kd.bos.gptas.api.vector;

public class Chunk {
    private final Long knowledgeId;
    private final String knowledgeName;
    private final String content;
    private final String extendContent;
    private final Long entityId;

    public Chunk(Long knowledgeId, String knowledgeName, String content, String extendContent, Long entityId) {
        this.knowledgeId = knowledgeId;
        this.knowledgeName = knowledgeName;
        this.content = content;
        this.extendContent = extendContent;
        this.entityId = entityId;
    }

    public Long getKnowledgeId() {
        return knowledgeId;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public String getContent() {
        return content;
    }

    public String getExtendContent() {
        return extendContent;
    }

    public Long getEntityId() {
        return entityId;
    }
}
