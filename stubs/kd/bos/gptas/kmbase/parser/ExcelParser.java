/*
 * Stand-in for the platform's AI knowledge store: reads the cells of an xls/xlsx workbook with
 * Apache POI, row by row, cells joined by tabs. As excel, rows end with a line break; as qa, each
 * row (a question and its answer) is a paragraph of its own.
 */
package kd.bos.gptas.kmbase.parser;

import java.io.IOException;
import java.io.InputStream;

import kd.bos.gptas.api.km.DocParser;
import kd.bos.gptas.api.km.KMType;
import kd.bos.gptas.api.km.ParseListener;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelParser implements DocParser {
    private String splitType = KMType.excel.getName();

    public void setSplitType(String splitType) {
        this.splitType = splitType;
    }

    @Override
    public String parse(InputStream in, String url, ParseListener listener) throws IOException {
        String rowEnd = KMType.qa.getName().equals(splitType) ? "\n\n" : "\n";
        DataFormatter formatter = new DataFormatter();
        StringBuilder text = new StringBuilder();
        try (Workbook workbook = WorkbookFactory.create(in)) {
            for (Sheet sheet : workbook) {
                for (Row row : sheet) {
                    if (listener.getStop()) {
                        return text.toString();
                    }
                    StringBuilder line = new StringBuilder();
                    for (Cell cell : row) {
                        line.append(line.length() == 0 ? "" : "\t").append(formatter.formatCellValue(cell));
                    }
                    text.append(line).append(rowEnd);
                }
                listener.updateProgress(sheet.getSheetName());
            }
        }
        return text.toString();
    }
}
