/*
 * Reads commands as UTF-8 lines from standard input and forwards each to the matching Lucene
 * method. A command name line is followed by its parameter lines in a fixed order. Lines that
 * match no command are skipped. The process exits with status 0 at end of input and with 1 on any
 * exception, including a nonzero result from init or close.
 */
package de.cyvelix.util.lucene;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Diese Klasse stellt Streams auf die Lucene-Befehle zur Verfügung, damit Lucene von außen angesteuert werden kann.
 *
 * Die Befehle werden zeilenweise über System.in gelesen: Dabei bestimmt der erste String jeder mit "LF" beendeten
 * Folge die Art der Nachricht, die folgenden Zeilen enthalten die Parameter.
 */
public class LuceneStreamCommands
{
    public static void main(String[] args)
    {
        InputStream is = System.in;
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while((line = br.readLine()) != null)
            {
                if(line.equals("writeIndexInit"))
                {
                    // Java evaluates arguments from left to right, so the lines must arrive as: an
                    // int, four nullable strings, then a boolean.
                    int result = Lucene.writeIndexInit(Integer.parseInt(br.readLine()),
                                                       readNullableLine(br),
                                                       readNullableLine(br),
                                                       readNullableLine(br),
                                                       readNullableLine(br),
                                                       Boolean.parseBoolean(br.readLine()));
                    // A nonzero result is turned into an exception, which the outer catch ends
                    // with exit status 1.
                    if(result != 0)
                    {
                        throw new IOException("writeIndexInit result: " + result);
                    }
                }
                else if(line.equals("writeIndexAddTextFile"))
                {
                    // Expected lines in order: two nullable strings, a character block, a long,
                    // then two more nullable strings.
                    Lucene.writeIndexAddTextFile(readNullableLine(br),
                            readNullableLine(br),
                            readCharsBlock(br),
                            Long.parseLong(br.readLine()),
                            readNullableLine(br),
                            readNullableLine(br));
                }
                else if(line.equals("writeIndexClose"))
                {
                    int result = Lucene.writeIndexClose(readNullableLine(br));
                    if(result != 0)
                    {
                        throw new IOException("writeIndexClose result: " + result);
                    }
                }
            }
        }
        catch(Throwable e)
        {
            // Every failure, whether a parse error, an I/O error or a rejected result, exits with
            // status 1 and prints nothing.
            System.exit(1);
        }

        System.exit(0);
    }

    private static String readNullableLine(BufferedReader br) throws IOException
    {
        final String l = br.readLine();

        // The literal text "null" stands for a null argument, so the string "null" itself cannot
        // be passed as a value.
        if(l.equals("null"))
        {
            return null;
        }

        return l;
    }

    private static String readCharsBlock(BufferedReader br) throws IOException
    {
        // The block is a line holding a character count, then exactly that many characters, line
        // breaks included, then one line end. For example, "5" followed by "ab", LF, "cd" reads
        // five characters: a, b, LF, c, d.
        int numChars = Integer.parseInt(br.readLine());
        int rc = -1;
        StringBuilder dest = new StringBuilder();
        char[] cbuf = new char[1];

        for(int i = 0; i < numChars; ++i)
        {
            // Reading one character per call makes the count exact even when the block contains
            // line breaks.
            rc = br.read(cbuf);
            if(rc == 0)
            {
                throw new IOException("Could not read character");
            }
            dest.append(cbuf[0]);
        }

        // das abschließende LF noch aufnehmen:
        br.readLine();

        return dest.toString();
    }
}
