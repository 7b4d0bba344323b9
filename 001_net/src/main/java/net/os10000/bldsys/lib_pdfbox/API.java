/*
 * Extracts the text of a PDF file with PDFBox through three overloads that share one worker. The
 * stream version loads the file and opens an encrypted document with an empty password. It refuses
 * the document unless extraction is permitted, then writes the text of every page through a writer
 * in the platform default encoding. The other two overloads forward to it, either collecting the
 * text in memory as a string or writing it to a named file. The document is closed on success and
 * failure, and exceptions are rethrown.
 */
package net.os10000.bldsys.lib_pdfbox;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.encryption.AccessPermission;
import org.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;
import org.pdfbox.util.PDFTextStripper;

public class API {
  public static void PDFToText(String src, OutputStream out) throws Exception {
    PDDocument document = null;

    try {
      boolean sort                 = false;
      String password              = "";
      String encoding              = null;
      String pdfFile               = null;
      int startPage                = 1;
      int endPage                  = Integer.MAX_VALUE;

      document = PDDocument.load(src);

      if(document.isEncrypted()) {
        StandardDecryptionMaterial sdm = new StandardDecryptionMaterial(password);
        document.openProtection(sdm);
        AccessPermission ap = document.getCurrentAccessPermission();

        if(!ap.canExtractContent()) {
          String msg = "No permission to extract text";
          throw new IOException(msg);
        }
      }

      Writer output = new OutputStreamWriter(out);
      PDFTextStripper stripper = new PDFTextStripper();
      stripper.setSortByPosition(sort);
      stripper.setStartPage(startPage);
      stripper.setEndPage(endPage);

      stripper.writeText(document, output);

      // Closing the writer flushes buffered text and also closes out.
      output.close();
      if (document != null) document.close();
    } catch (Exception e) {
      if (document != null) document.close();
      throw e;
    }
  }


  public static String PDFToText(String src) throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PDFToText(src, baos);
    return baos.toString();
  }


  public static void PDFToText(String src, String dst) throws Exception {
    FileOutputStream fos = new FileOutputStream(dst);
    try {
      PDFToText(src, fos);
    } finally {
      fos.close();
    }
  }
}
