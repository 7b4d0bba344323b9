/*
 * Turns documents into text with Apache Tika. tc lazily loads one shared TikaConfig from a
 * classpath resource, and mimeType and parse both build on it. parse returns the detected
 * Content-Type on the first line, followed by the extracted text. clean needs no config: it copies
 * the stream as characters, turning undefined and control characters into spaces, under the label
 * application/strings. parse and clean report failures as message strings instead of throwing. A
 * config load failure is logged and handed to the logger's loop_indefinitely, or silently ignored
 * when no logger is given.
 */
package net.os10000.bldsys.lib_apachetika;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import net.os10000.bldsys.lib_logger.Logger;

import org.apache.log4j.NDC;
import org.apache.tika.config.TikaConfig;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypes;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.WriteOutContentHandler;

public class API
{
  /**
   * Cache filled by tc; it stays null until a load succeeds, so a failed load is tried again on
   * the next call.
   */
  public static TikaConfig tcfg = null;


  public static TikaConfig tc(Logger l)
  {
    try {
      if (tcfg == null) {
        String rsc = "/org/apache/tika/tika-config.xml";

        InputStream ris = API.class.getResourceAsStream(rsc);
        tcfg = new TikaConfig(ris);
      }
    }
    catch (Exception e) {
      //  without a logger the failure is ignored and null is returned.
      if (l != null) {
        l.log_stacktrace(e);
        l.loglnts("halting parser.");
        l.loop_indefinitely();
      }
    }

    return tcfg;
  }


  public static String mimeType(Logger l, String fn, InputStream is)
  {
    MimeTypes mts = tc(l).getMimeRepository();
    MimeType mt = null;

    try { mt = mts.getMimeType(fn); } catch (Exception e) { }
    if (mt == null) {
      try { mt = mts.getMimeType(is); } catch (Exception e) { }
    }

    return (mt != null) ? mt.getName() : "couldn't type file.";
  }



  public static String parse(Logger l, String name, InputStream is)
  {
    // Tags log lines with the file name; popped before returning once parsing ends or an Exception
    // is caught.
    NDC.push("file=" + name);

    String res = "";

    try {
      Parser parser = new AutoDetectParser(tc(l));
      if (parser == null) l.loglnts("\rcouldn't find parsers for name="+name+".");
      else {
        StringWriter writer = new StringWriter();
        Metadata md = new Metadata();
        parser.parse(is, new WriteOutContentHandler(writer), md);

        res = md.get("Content-Type") + "\n" + writer.toString();
      }
    }

    catch (Exception e) {
      res = "couldn't parse file, exception: " + e.getMessage();
    }

    NDC.pop();

    return res;
  }


  public static String  clean(InputStream is)

  {
    StringWriter writer = new StringWriter();
    writer.write("application/strings\n");

    try {
      InputStreamReader isr = new InputStreamReader(is);
      char cb[] = new char[512];

      for (int len = isr.read(cb,0,512); len > -1; len = isr.read(cb,0,512)) {
        for (int i=0; i<len; i++) {
          char ch = cb[i];
          if (Character.isDefined(ch) && !Character.isISOControl(ch)) writer.write(ch);
          else writer.write(' ');
        }
      }

      is.close();
    }

    catch (Exception e) {
      writer.write("exception: "+e.getMessage());
    }

    // Collapses each run of spaces to one, so 'a', two control characters, 'b' comes out as "a b".
    return writer.toString().replaceAll("  *", " ");
  }
}
