/*
 * Stand-in for the platform's AI knowledge store: searches the text of audited corpus records of
 * the given forms (and knowledge ids, when given). Each record's text is cut into chunks of its
 * form's saved chunk size and overlap, each chunk is scored by the share of the question's terms
 * (words, or single Han characters) that it holds, and the best topK come back ranked from 1.
 */
package kd.bos.gptas.api;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class VectorService {
    private static final Pattern TERM = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}&&[^\\p{IsHan}]]+");
    private final EmbeddingModel embeddingModel;

    private VectorService(EmbeddingModel embeddingModel) {
        this.embeddingModel = embeddingModel;
    }

    public static VectorService create(EmbeddingModel embeddingModel) {
        return new VectorService(embeddingModel);
    }

    /** filter: a further condition on the corpus records, or null. */
    public List<VectorResult> search(List<String> formIds, List<Long> knowledgeIds, QFilter filter, String content, int topK) {
        Set<String> questionTerms = terms(content);
        List<Map.Entry<Chunk, Float>> hits = new ArrayList<>();
        for (String formId : formIds) {
            QFilter audited = new QFilter("status", "=", "C");
            if (knowledgeIds != null && !knowledgeIds.isEmpty()) {
                audited.and(new QFilter("bizknowledge", "in", knowledgeIds));
            }
            SplitConfig splitConfig = KMConfigService.create().getSplitConfig(formId);
            for (DynamicObject corpus : ORM.select(formId, null, new QFilter[]{audited, filter}, null, false)) {
                String text = corpus.getString("inputcontent_tag");
                if (text == null || text.isEmpty()) {
                    continue;
                }
                int size = splitConfig == null || splitConfig.getChunkSize() <= 0 ? text.length() : splitConfig.getChunkSize();
                int step = splitConfig != null && splitConfig.getChunkover() > 0 && splitConfig.getChunkover() < size
                        ? size - splitConfig.getChunkover() : size;
                for (int start = 0; start < text.length(); start += step) {
                    String piece = text.substring(start, Math.min(text.length(), start + size));
                    Set<String> pieceTerms = terms(piece);
                    long shared = questionTerms.stream().filter(pieceTerms::contains).count();
                    if (shared > 0) {
                        hits.add(new AbstractMap.SimpleEntry<>(new Chunk(corpus.getLong("bizknowledge"), corpus.getString("name"),
                                piece, text, corpus.getLong("id")), (float) shared / questionTerms.size()));
                    }
                    if (start + size >= text.length()) {
                        break;
                    }
                }
            }
        }
        hits.sort(Map.Entry.<Chunk, Float>comparingByValue().reversed());
        List<VectorResult> results = new ArrayList<>(Math.min(topK, hits.size()));
        for (int i = 0; i < hits.size() && i < topK; i++) {
            results.add(new VectorResult(hits.get(i).getKey(), hits.get(i).getValue(), i + 1, embeddingModel.name()));
        }
        return results;
    }

    private static Set<String> terms(String text) {
        Set<String> terms = new HashSet<>();
        Matcher matcher = TERM.matcher(text.toLowerCase());
        while (matcher.find()) {
            terms.add(matcher.group());
        }
        return terms;
    }
}
