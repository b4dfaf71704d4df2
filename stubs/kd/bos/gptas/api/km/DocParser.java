/*
 * Stand-in for the platform's AI knowledge store: reads a document's text.
 */
package kd.bos.gptas.api.km;

import java.io.IOException;
import java.io.InputStream;

public interface DocParser {

    String parse(InputStream in, String url, ParseListener listener) throws IOException;
}
