/*
 * Stand-in for the platform's AI knowledge store: the parser for a file type.
 */
package kd.bos.gptas.kmbase.parser;

import kd.bos.gptas.api.km.DocParser;

public class FileParseFactory {

    public static DocParser getParser(String fileType, String formId) {
        if ("xls".equalsIgnoreCase(fileType) || "xlsx".equalsIgnoreCase(fileType)) {
            return new ExcelParser();
        }
        return new TextParser();
    }
}
