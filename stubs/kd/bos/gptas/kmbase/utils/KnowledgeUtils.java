/*
 * Stand-in for the platform's AI knowledge store: the split type for a file extension.
 */
package kd.bos.gptas.kmbase.utils;

import kd.bos.gptas.api.km.KMType;

public class KnowledgeUtils {

    /** Spreadsheets split as excel, or as qa when asked; every other file as text. */
    public static String getSplitTypeByExtention(String extension, boolean qa) {
        if ("xls".equalsIgnoreCase(extension) || "xlsx".equalsIgnoreCase(extension)) {
            return qa ? KMType.qa.getName() : KMType.excel.getName();
        }
        return KMType.text.getName();
    }
}
