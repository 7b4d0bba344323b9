/*
 * Checks that the analyzer options sent with a request can be built, and replies with a single
 * little-endian boolean true when they can.
 */
package com.elnenia.jlucene.handlers;

import com.google.common.io.LittleEndianDataOutputStream;
import com.elnenia.jlucene.Function;
import com.elnenia.jlucene.HttpExchangeImpl;
import com.elnenia.jlucene.options.AnalyzerOptions;
import com.elnenia.jlucene.options.JLuceneOptions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

@Function(name = "jlucene_analyzer_verify")
public class AnalyzerVerify implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JLuceneOptions params = HttpExchangeImpl.getOptions(exchange);

        AnalyzerOptions analyzerOptions = params.getFtsIndexOptions().getAnalyzerOptions();
        // Built with null instead of a column list. Any exception from build leaves handle before
        // the reply is written, so true is sent only when the build returns normally.
        analyzerOptions.build(null);


        LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(exchange.getResponseBody());
        out.writeBoolean(true);
        out.flush();
        out.close();
    }

}
