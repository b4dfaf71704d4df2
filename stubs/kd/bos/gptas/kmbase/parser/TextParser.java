/*
 * Stand-in for the platform's AI knowledge store: reads a plain-text (UTF-8) document.
 */
package kd.bos.gptas.kmbase.parser;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.gptas.api.km.DocParser;
import kd.bos.gptas.api.km.ParseListener;

public class TextParser implements DocParser {

    @Override
    public String parse(InputStream in, String url, ParseListener listener) throws IOException {
        return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
    }
}
