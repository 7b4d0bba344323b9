// Stand-in for Outlook and Windows' script host running export-derby.vbs (001_net's fetch job).
// Started by the rundll32 script beside it with the filled-in script's path: reads the script's
// DIR_PATH, TMPFNTXT and TMPFNCMD, then hands each mail of the .eml and mbox files in the folder
// that app_outseeker.properties names (ServRunFetcher.mail_dir) to the program's /helper page,
// exactly as the script does with Outlook's inbox, and ends with "done". Like Outlook it hands on
// decoded text: the mail parser (Angus Mail, put on the class path by rundll32) decodes charsets,
// quoted-printable, base64 and encoded words.

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutlookExport {
   static String dir, txt, cmd, helper;
   static Session session;

   static String constant(String script, String name) {
      Matcher m = Pattern.compile("Const " + name + " = \"([^\"]*)\"").matcher(script);
      return m.find() ? m.group(1) : null;
   }

   // writes the two files the script writes, then asks the helper page to store them
   static void hand(String att, String msg, String text) throws Exception {
      Files.write(new File(txt).toPath(), text.getBytes(StandardCharsets.UTF_8));
      Files.write(new File(cmd).toPath(), (att + "\n" + msg).getBytes(StandardCharsets.UTF_8));
      try (InputStream is = new URL(helper).openStream()) {
         String res = new String(is.readAllBytes(), StandardCharsets.UTF_8);
         if (!res.equals("ok") && !res.equals("done"))
            System.err.println(msg + " " + att + ": " + res);
      }
   }

   // the plain-text body, decoded; attachments saved as DIR_PATH/files/NAME and handed on
   static String body(String msg, Part p) throws Exception {
      if (p.isMimeType("multipart/*")) {
         String body = null;
         Multipart parts = (Multipart) p.getContent();
         for (int i = 0; i < parts.getCount(); i++) {
            BodyPart part = parts.getBodyPart(i);
            String name = part.getFileName();
            if (name != null) {
               // saved under its own file name, without folders, as Outlook saves it
               name = name.replaceAll(".*[/\\\\]", "");
               try (InputStream is = part.getInputStream()) {
                  Files.write(new File(dir + "files", name).toPath(), is.readAllBytes());
               }
               hand("8 file", msg, name);
            } else if (body == null)
               body = body(msg, part);
         }
         return body == null ? "" : body;
      }
      Object content = p.getContent();
      if (content instanceof String)
         return (String) content;
      return new String(((InputStream) content).readAllBytes(), StandardCharsets.ISO_8859_1);
   }

   static void export(String msg, String mail) throws Exception {
      MimeMessage m = new MimeMessage(session,
            new ByteArrayInputStream(mail.getBytes(StandardCharsets.ISO_8859_1)));
      String[][] fields = {{"1 ts", "date"}, {"2 sender", "from"}, {"3 id", "message-id"},
                           {"4 to", "to"}, {"5 cc", "cc"}, {"6 subject", "subject"}};
      for (String[] f : fields) {
         String value = m.getHeader(f[1], null);
         if (value != null)
            hand(f[0], msg, MimeUtility.decodeText(MimeUtility.unfold(value)).trim());
      }
      hand("7 body", msg, body(msg, m));
   }

   public static void main(String[] args) throws Exception {
      String script = new String(Files.readAllBytes(new File(args[args.length - 1]).toPath()),
                                 StandardCharsets.UTF_8);
      dir = constant(script, "DIR_PATH");
      txt = constant(script, "TMPFNTXT");
      cmd = constant(script, "TMPFNCMD");
      new File(dir, "files").mkdirs();
      // attachment names in encoded words are decoded too, headers written in UTF-8 read as such
      System.setProperty("mail.mime.decodefilename", "true");
      Properties mime = new Properties();
      mime.setProperty("mail.mime.allowutf8", "true");
      session = Session.getInstance(mime);

      Properties p = new Properties();
      try (InputStream is = new FileInputStream("app_outseeker.properties")) {
         p.load(is);
      }
      String web = "net.os10000.bldsys.mod_webserver.Server.";
      helper = "http://" + p.getProperty(web + "host", "127.0.0.1") + ":"
               + p.getProperty(web + "port", "8080") + "/helper";
      File inbox = new File(p.getProperty(
            "net.os10000.bldsys.app_outseeker.ServRunFetcher.mail_dir", "inbox"));

      File[] files = inbox.listFiles(File::isFile);
      if (files == null)
         System.err.println("no mail folder '" + inbox + "'.");
      else {
         Arrays.sort(files);
         for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
            String msg = inbox.getName() + "/" + f.getName();
            if (text.startsWith("From ")) {
               // an mbox: each mail starts with a "From " line
               String[] mails = text.split("(?m)^From .*\r?\n");
               for (int i = 1; i < mails.length; i++)
                  export(msg + "/" + i, mails[i]);
            } else
               export(msg, text);
         }
      }
      hand("done", "", "");
   }
}
