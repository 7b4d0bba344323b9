package de.cyvelix.util.lucene;

import de.cyvelix.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;

/**
 * Diese Klasse stellt diverse Hilfsfunktionen bereit, um die Behandlung der Lucene abzuwickeln.
 */
public final class LuceneSupport
{
    /**
     * While false, log and logException do nothing.
     */
    static boolean debugEnabled = false;

    /**
     * createQuery treats these two field names specially. For any other field the query goes to the
     * parser unchanged.
     */
    public static final String fieldNameText = "content";
    public static final String fieldNameInternalkey = "internalkey";

    // Sonderzeichen, welche in der Lucene-Querysyntax eine besondere Bedeutung haben
    private static final String[] specialChars =
            {
                    "+",       // plus sign, dann MUSS gefunden werden
                    "-",       // minus sign, hinzufügen bedeutet, dass KEIN Ergebnis gefunden werden darf
                    "&&",
                    "||",
                    "!",
                    "(",
                    ")",
                    "{",
                    "}",
                    "[",
                    "]",
                    "^",
                    "\"",
                    "~",
                    "*",
                    "?",
                    ":",
                    "\\"
            };

    /**
     * Characters escaped by createQuery: every specialChars entry except plus, minus, double quote,
     * tilde, star and question mark. Those keep their query meaning: required, excluded, phrase,
     * fuzzy and wildcard.
     */
    private static final String[] escapableChars = {
            // Backslash first, so backslashes added for the other characters are not escaped again.
            specialChars[17],
            specialChars[2],
            specialChars[3],
            specialChars[4],
            specialChars[5],
            specialChars[6],
            specialChars[7],
            specialChars[8],
            specialChars[9],
            specialChars[10],
            specialChars[11],
            specialChars[16]
    };

    private final static char[] hexDigits =
            {
                    '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
            };

    /**
     * For the text field the query is lowercased except for upper-case AND and OR, special
     * characters are escaped, and trailing operators and tildes at word starts are removed. For
     * the internal key field the query is hex-encoded with toHexString.
     */
    public static Query createQuery(Analyzer analyzer, String query, String fieldName) throws ParseException, UnsupportedEncodingException
    {
        if(fieldName.equals(fieldNameText))
        {
            // am Ende stehende AND OR + - entfernen, führende Tilden entfernen
            query = query.trim();

            // Both builders start from the trimmed query with equal length. Every replacement
            // below swaps strings of equal length, so a position found in queryBuilder is also
            // valid in origQueryBuilder.
            StringBuilder queryBuilder = new StringBuilder(query);
            StringBuilder origQueryBuilder = new StringBuilder(query.toLowerCase());

            // Befehle auf xxx/xx setzen
            while(queryBuilder.indexOf(" AND ") != -1)
            {
                // Example: "Foo AND bar" becomes "foo AND bar". The lowercase copy gets the
                // operator back, while the searched copy gets " xxx " so the loop ends. Lower-case
                // "and" stays a plain word.
                int pos = queryBuilder.indexOf(" AND ");
                origQueryBuilder.replace(pos, pos + " AND ".length(), " AND ");
                queryBuilder.replace(pos, pos + " AND ".length(), " xxx ");
            }
            while(queryBuilder.indexOf(" OR ") != -1)
            {
                int pos = queryBuilder.indexOf(" OR ");
                origQueryBuilder.replace(pos, pos + " OR ".length(), " OR ");
                // " xx " has the same length as " OR ", which keeps both builders aligned.
                queryBuilder.replace(pos, pos + " OR ".length(), " xx ");
            }

            query = origQueryBuilder.toString();

            // Sonderzeichen mit backslash versehen
            for(int i = 0; i < escapableChars.length; i++)
            {
                query = query.replace(escapableChars[i], "\\" + escapableChars[i]);
            }

            // Repeats because removing one dangling operator can expose another: "foo AND +"
            // becomes "foo AND", then "foo".
            while((query.endsWith(" AND")) || (query.endsWith(" OR")) || (query.endsWith(" +")) || (query.endsWith(" -")))
            {
                if(query.endsWith(" AND"))
                {
                    query = query.substring(0, query.length() - " AND".length()).trim();
                }
                if(query.endsWith(" OR"))
                {
                    query = query.substring(0, query.length() - " OR".length()).trim();
                }
                if(query.endsWith(" +"))
                {
                    query = query.substring(0, query.length() - " +".length()).trim();
                }
                if(query.endsWith(" -"))
                {
                    query = query.substring(0, query.length() - " -".length()).trim();
                }
            }
            /* tilde entfernen */
            while(query.startsWith("~") || (query.indexOf(" ~") != -1))
            {
                // The remainder is trimmed as well, so "~~ foo" ends as "foo".
                if(query.startsWith("~"))
                {
                    query = query.substring(1, query.length()).trim();
                }
                else
                {
                    Integer tildePos = query.indexOf(" ~");
                    // Keeps the space and drops only the tilde: "foo ~bar" becomes "foo bar". A
                    // tilde after a word, as in "foo~", stays.
                    query = query.substring(0, tildePos + 1) + query.substring(tildePos + 2, query.length());
                }
            }
        }
        else if(fieldName.equals(fieldNameInternalkey))
        {
            // Example: "A" becomes "0041".
            query = toHexString(query);
        }

        LuceneSupport.log("  readIndexFind: query is: " + query);

        QueryParser queryParser = new QueryParser(fieldName, analyzer);
        // Permits queries such as "*foo", which the parser rejects otherwise.
        queryParser.setAllowLeadingWildcard(true);

        return queryParser.parse(query);
    }

    /**
     * Two hex digits per UTF-16BE byte, so four per char: "A" gives "0041", "ä" gives "00e4". An
     * empty input gives "".
     */
    public static String toHexString(String input) throws UnsupportedEncodingException
    {
        if(input.equals("*"))
        {
            // breche um, da ein wildcard-stern komplett speziell ist
            return input;
        }
        byte[] arr = input.getBytes("UTF-16BE");
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < arr.length; i++)
        {
            byte b = arr[i];
            // The mask after the shift also handles negative bytes: 0xE4 is -28 as a byte and
            // still yields 'e' and '4'.
            sb.append(hexDigits[(b >> 4) & 0x0f] + "" + hexDigits[b & 0x0f]);
        }

        return sb.toString().toLowerCase();
    }


    /**
     * Prints with a timestamp and appends the text plus a newline to Lucene.lastDebugString.
     */
    public static void log(String tempDebugString)
    {
        if(debugEnabled)
        {
            System.out.println(new Date() + " DEBUG: " + tempDebugString);
            Lucene.lastDebugString.append(tempDebugString);
            Lucene.lastDebugString.append("\n");
        }
    }


    public static void logException(Exception e)
    {
        if(debugEnabled)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            // Decoded with the platform default charset, the same one the PrintStream used to
            // encode the trace.
            String stackTrace = new String(baos.toByteArray());
            System.out.println("DEBUG: " + stackTrace);
            Lucene.lastDebugString.append(stackTrace);
            Lucene.lastDebugString.append("\n");
        }
    }

    /**
     * Each line break becomes a single space, so the result ends with a space unless the file is
     * empty. encoding must be a charset name the JVM knows.
     */
    public static String readFileContent(File f, String encoding) throws IOException
    {
        FileInputStream fis = new FileInputStream(f);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis, encoding));

        StringBuffer resultBuffer = new StringBuffer();
        String line;
        while((line = reader.readLine()) != null)
        {
            resultBuffer.append(line).append(" ");
        }

        reader.close();
        fis.close();

        return resultBuffer.toString();
    }

    private static final String separator = "@DWINTERNAL_DO_NOT_MODIFY@";

    /**
     * Example: "idx" and "doc" give "idx@DWINTERNAL_DO_NOT_MODIFY@doc". A key that itself contains
     * the marker makes the combination ambiguous.
     */
    public static String getContextKey(String indexKey, String documentKey)
    {
        if(documentKey == null)
        {
            return indexKey;
        }
        return indexKey + separator + documentKey;
    }

    /**
     * Method du zerteilen eines Strings, wobei alles in doppelten gaensefuessle gesetze, als ganzes verarbeitet wird.
     */
    public static String[] parseSearchTerms(String origSearchString, String origSearchTermString, List termList)
    {
        // origSearchTermString is split at spaces outside double quotes, and a quoted span is kept
        // whole with its spaces. Example: foo "bar baz" qux gives foo, bar baz and qux. Empty
        // quotes add nothing.
        String origString = origSearchString.toLowerCase();
        String enhancedSearchTerms = origSearchTermString;
        List<String> resultList = new ArrayList<String>();
        boolean insideOR = false;
        StringBuffer currentTerm = null;

        for(int i = 0; i < enhancedSearchTerms.length(); i++)
        {
            char currentChar = enhancedSearchTerms.charAt(i);
            if((currentChar == ' ') && (!insideOR))
            {
                if(currentTerm != null)
                {
                    resultList.add(currentTerm.toString());
                    currentTerm = null;
                }
                continue;
            }
            if(currentChar == '\"')
            {
                if(insideOR)
                {
                    insideOR = false;
                    if(currentTerm.length() > 0)
                    {
                        resultList.add(currentTerm.toString());
                    }
                    currentTerm = null;
                }
                else
                {
                    insideOR = true;
                    currentTerm = new StringBuffer();
                }
            }
            else
            {
                if(currentTerm == null)
                {
                    currentTerm = new StringBuffer();
                }
                currentTerm.append(currentChar);
            }
        }
        if((currentTerm != null) && (currentTerm.length() > 0))
        {
            resultList.add(currentTerm.toString());
        }

        // Resultliste von uebergabe uebernehmen
        List<String> tempSearchTerms = new ArrayList<String>();
        // termList is copied, so the caller's list is not changed.
        tempSearchTerms.addAll(termList);
        removeDuplicatesIgnoreCase(tempSearchTerms);


        // Terme in Phrasen (mit Leerzeichen, im Originalstring enthalten) und Einzelterme aufteilen
        List<String> orTerms = new ArrayList<String>();
        List<String> singleTerms = new ArrayList<String>();
        for(int i = 0; i < resultList.size(); i++)
        {
            String currentORTerm = resultList.get(i);
            // A phrase is kept only if its lowercased text occurs in the lowercased
            // origSearchString.
            if(currentORTerm.contains(" "))
            {
                // wenn der suchstring nicht vorhanden ist, dann nicht aufnehmen
                if(origString.contains(currentORTerm.toLowerCase()))
                {
                    orTerms.add(currentORTerm);
                }
            }
            else
            {
                singleTerms.add(currentORTerm);
            }
        }

        // Phrasen durchgehen und terme ersetzen
        for(int i = 0; i < orTerms.size(); i++)
        {
            String currentORTerm = orTerms.get(i);

            // Liste von einzelaufgeschluesselten Begriffen bekommen
            List<String> termsIncluded = StringUtil.split(currentORTerm, " ", false);

            // durch alle gehen, wenn dieser Term NICHT in der Liste der singleTerms enthalten ist, herausloeschen
            // da er in den gaensefuessen steht
            for(int j = 0; j < termsIncluded.size(); j++)
            {
                String tempTerm = termsIncluded.get(j);
                // A phrase word is removed from the result unless it was also given as a
                // standalone term. Example: terms bar, baz, qux with search terms "bar baz" qux
                // give qux and bar baz.
                if(!containsIgnoreCase(tempTerm, singleTerms))
                {
                    // Entferne Treffer, die diesem String ohne Beachtung der Gross-/Kleinschreibung entsprechen
                    removeMatchingTerm(tempTerm, tempSearchTerms);
                }
            }
            // und jetzt noch den zusammengefassten term ersetzen
            tempSearchTerms.add(currentORTerm);
        }

        String[] retarr = new String[tempSearchTerms.size()];
        for(int i = 0; i < tempSearchTerms.size(); i++)
        {
            retarr[i] = tempSearchTerms.get(i);
        }
        return retarr;
    }

    /**
     * Keeps the first spelling of each case-insensitive duplicate: ["Foo", "foo", "bar"] becomes
     * ["Foo", "bar"].
     */
    private static void removeDuplicatesIgnoreCase(List listOfStrings)
    {
        Set<String> foundStrings = new HashSet<String>();
        Iterator iter = listOfStrings.iterator();
        while(iter.hasNext())
        {
            String currString = (String)iter.next();
            String lowerString = currString.toLowerCase();
            if(foundStrings.contains(lowerString))
            {
                iter.remove();
            }
            else
            {
                foundStrings.add(lowerString);
            }
        }
    }

    private static void removeMatchingTerm(String termKey, List listOfStrings)
    {
        termKey = termKey.toLowerCase();
        Iterator iter = listOfStrings.iterator();
        while(iter.hasNext())
        {
            String currString = (String)iter.next();
            String currTerm = currString.toLowerCase();

            if(currTerm.equals(termKey))
            {
                iter.remove();
            }
        }
    }

    private static boolean containsIgnoreCase(String termKey, List listOfStrings)
    {
        termKey = termKey.toLowerCase();

        for(int i = 0; i < listOfStrings.size(); i++)
        {
            String currString = (String)listOfStrings.get(i);
            String currTerm = currString.toLowerCase();
            if(currTerm.equals(termKey))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Methode zum suchen aller Treffer im Inputstring, und in das Ergebnis uebernehmen. Sucht nur bis zur angegebenen Anzahl Treffer.
     * Es wird immer ohne Beachtung der Gross-/Kleinschreibung gesucht.
     *
     * @param regexpString pattern
     * @param inputString  suchstring
     * @param maxValue     zu suchende anzahl, bzw. -1 fuer alle
     * @param caseExact    wird nicht ausgewertet
     */
    public static List findAllMatches(String regexpString, CharSequence inputString, int maxValue, boolean caseExact)
    {
        Pattern p = Pattern.compile(regexpString, Pattern.CASE_INSENSITIVE);
        Matcher regexMatcher = p.matcher(inputString);
        List resultMatches = new ArrayList();

        // All matches are collected first and the list is trimmed afterwards. Each search
        // continues after the previous match, so matches never overlap.
        while(regexMatcher.find())
        {
            resultMatches.add(regexMatcher.group());
        }
        // Any negative maxValue keeps all matches; 0 gives an empty list.
        int maxLoopLimit = resultMatches.size();
        if((maxValue > -1) && (maxValue < resultMatches.size()))
        {
            maxLoopLimit = maxValue;
        }

        while(resultMatches.size() > maxLoopLimit)
        {
            resultMatches.remove(resultMatches.size() - 1); // alles nach dem maxLimit entfernen
        }

        return resultMatches;
    }

}
