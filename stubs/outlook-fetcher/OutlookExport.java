// Stand-in for Outlook and Windows' script host running export-derby.vbs (001_net's fetch job).
// Started by the rundll32 script beside it with the filled-in script's path: reads the script's
// DIR_PATH, TMPFNTXT and TMPFNCMD, then hands each mail of the .eml and mbox files in the folder
// that app_outseeker.properties names (ServRunFetcher.mail_dir) to the program's /helper page,
// exactly as the script does with Outlook's inbox, and ends with "done".

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutlookExport {
   static String dir, txt, cmd, helper;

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

   // headers of a part, names lower-cased, folded lines joined
   static Map<String, String> headers(String head) {
      Map<String, String> h = new HashMap<>();
      for (String line : head.replaceAll("\r?\n[ \t]+", " ").split("\r?\n")) {
         int c = line.indexOf(':');
         if (c > 0)
            h.putIfAbsent(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
      }
      return h;
   }

   static String param(String header, String name) {
      Matcher m = Pattern.compile(name + "=\"?([^\";]*)\"?", Pattern.CASE_INSENSITIVE)
                         .matcher(header == null ? "" : header);
      return m.find() ? m.group(1) : null;
   }

   // the part's content; text is kept in the bytes' ISO-8859-1 reading
   static byte[] decode(Map<String, String> h, String content) {
      if ("base64".equalsIgnoreCase(h.get("content-transfer-encoding")))
         return Base64.getMimeDecoder().decode(content.trim());
      return content.getBytes(StandardCharsets.ISO_8859_1);
   }

   // the plain-text body; attachments saved as DIR_PATH/files/NAME and handed on
   static String body(String msg, Map<String, String> h, String content) throws Exception {
      String type = h.getOrDefault("content-type", "text/plain");
      String boundary = param(type, "boundary");
      if (type.toLowerCase().startsWith("multipart/") && boundary != null) {
         String body = null;
         String[] parts = ("\n" + content).split("\r?\n--" + Pattern.quote(boundary));
         for (String part : Arrays.copyOfRange(parts, 1, parts.length)) {
            if (part.startsWith("--"))
               break;
            String[] hc = part.split("\r?\n\r?\n", 2);
            Map<String, String> ph = headers(hc[0]);
            String c = hc.length > 1 ? hc[1] : "";
            String name = param(ph.get("content-disposition"), "filename");
            if (name == null)
               name = param(ph.get("content-type"), "name");
            if (name != null) {
               Files.write(new File(dir + "files", name).toPath(), decode(ph, c));
               hand("8 file", msg, name);
            } else if (body == null)
               body = body(msg, ph, c);
         }
         return body == null ? "" : body;
      }
      return new String(decode(h, content), StandardCharsets.ISO_8859_1);
   }

   static void export(String msg, String mail) throws Exception {
      String[] hc = mail.split("\r?\n\r?\n", 2);
      Map<String, String> h = headers(hc[0]);
      String[][] fields = {{"1 ts", "date"}, {"2 sender", "from"}, {"3 id", "message-id"},
                           {"4 to", "to"}, {"5 cc", "cc"}, {"6 subject", "subject"}};
      for (String[] f : fields)
         if (h.containsKey(f[1]))
            hand(f[0], msg, h.get(f[1]));
      hand("7 body", msg, body(msg, h, hc.length > 1 ? hc[1] : ""));
   }

   public static void main(String[] args) throws Exception {
      String script = new String(Files.readAllBytes(new File(args[args.length - 1]).toPath()),
                                 StandardCharsets.UTF_8);
      dir = constant(script, "DIR_PATH");
      txt = constant(script, "TMPFNTXT");
      cmd = constant(script, "TMPFNCMD");
      new File(dir, "files").mkdirs();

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
