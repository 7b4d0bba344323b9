/*
 * Keeps open Lucene index writers and readers in static tables keyed by an index key string, and
 * offers write, search, highlighting and context calls that look them up by that key. An index
 * lives in a RAMDirectory, a plain file-system directory, or a file-system directory whose files
 * are compressed and encrypted through transformers. Callers open a key with writeIndexInit or
 * readIndexInit, then add or search, then close it. Searches record query and search text per key
 * for readIndexGetWords, which in turn fills the context table read by readIndexGetContexts.
 * Failures are caught and reported through return codes, empty results and getLastError.
 */
package de.cyvelix.util.lucene;

import de.cyvelix.util.CommonUtil;
import de.cyvelix.util.StringUtil;
import de.cyvelix.util.crypto.ProtectedString;
import de.cyvelix.util.cipher.CipherFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.Deflater;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FieldCache;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.store.transform.CompressedIndexDirectory;
import org.apache.lucene.store.transform.TransformedDirectory;
import org.apache.lucene.store.transform.algorithm.ReadDataTransformer;
import org.apache.lucene.store.transform.algorithm.ReadPipeTransformer;
import org.apache.lucene.store.transform.algorithm.StoreDataTransformer;
import org.apache.lucene.store.transform.algorithm.StorePipeTransformer;
import org.apache.lucene.store.transform.algorithm.compress.DeflateDataTransformer;
import org.apache.lucene.store.transform.algorithm.compress.InflateDataTransformer;
import org.apache.lucene.store.transform.algorithm.security.DataDecryptor;
import org.apache.lucene.store.transform.algorithm.security.DataEncryptor;

/**
 * Statische Schnittstelle zum Schreiben und Lesen von Lucene-Indizes, die über einen Index-Key verwaltet werden.
 */
public class Lucene {

  public static final String VERSION="6.0.0.28xxxx";
  public static final String COPYRIGHT="Copyright Example Software AG, Sampletown, 1999-2014, Version 6.0.0.28xxxx, 13.04.2015 / 17:05:33";

  /*
   * Default-Passwort, falls beim verschlüsselten Index kein Passwort übergeben wird
   */
  private final static String ENCRYPTION_PASSWORD_DEFAULT_VALUE="lucenetransform$1";

  /**
   * Zusätzliche, sehr ausführliche Debug-Ausgaben.
   * sollte nur zum Debugging zugeschaltet werden, da es doch sehr viele Ausgaben sind!
   */
  private static boolean EXTENSIVE_DEBUG=false;

  /*
   * Konstanten für die Art der Index-Implementierung
   */
  /**
   * RessourcenHaltung im RAM
   */
  public static final int TYPE_LUCENE_UNENCRYPTED_IMPL_RAM=1;
  /**
   * Ressourcenhaltung im Filesystem (Lucene FS Library Funktionen)
   */
  public static final int TYPE_LUCENE_UNENCRYPTED_IMPL_FILE=2;
  /**
   * Verschlüsselt und komprimiert im Filesystem
   */
  public static final int TYPE_DW_TRANS_ENCRYPTED_COMPRESSED_FILE=3;



  /*
   * Indexstruktur
   */
  public static final String FIELD_KEY="key";
  /**
   * Aus dem KEY abgeleiteter interner Schlüssel; wird für Suchen über den KEY verwendet.
   */
  public static final String FIELD_INTERNAL_KEY="internalkey";
  /**
   * Field names of the documents this class writes: key, internalkey and content are always added,
   * while modified, path and filename are added only when writeIndexAddOrUpdateTextFile receives a
   * usable value for them.
   */
  public static final String FIELD_CONTENT="content";
  public static final String FIELD_MODIFIED="modified";
  public static final String FIELD_PATH="path";
  public static final String FIELD_FILENAME="filename";

  /*
   * Zustände je Index-Key
   */
  private static Hashtable luceneWriters=new Hashtable();
  /**
   * These tables, like luceneWriters above, are keyed by the caller's index key. Reader, query and
   * type entries are dropped by readIndexClose, writer and path entries by writeIndexClose.
   * Hashtable rejects null values, so storing a null reader throws and lands in the caller's catch
   * block.
   */
  private static Hashtable luceneReaders=new Hashtable();
  private static Hashtable queries=new Hashtable();
  /**
   * Last search text per index key, stored only after a successful search and handed to
   * LuceneSupport.parseSearchTerms by readIndexGetWords.
   */
  private static Hashtable searchedTexts=new Hashtable();
  /**
   * Highlighted whole-document texts keyed by LuceneSupport.getContextKey(indexKey, key);
   * readIndexGetWords clears the entire table before adding one entry, so only the document
   * processed last is available to readIndexGetContexts.
   */
  private static Hashtable contexts=new Hashtable();
  /**
   * Implementation type per key, stored as the decimal string of the type constant, e.g. "3", and
   * parsed back in getContentFieldStore.
   */
  private static Hashtable implementationTypes=new Hashtable();
  /**
   * File-system path per writer key, recorded only for String locations, so writeIndexClose knows
   * which lock directory to delete.
   */
  private static Hashtable writerPaths=new Hashtable();

  /**
   * One analyzer, built with an empty stop-word array so no words are dropped, serves indexing,
   * query building and the highlighter's token stream; sharing it keeps the terms produced at
   * index time and at search time alike.
   */
  private static Analyzer analyzer=new StandardAnalyzer(new String[]{});

  /**
   * Fehler- und Debug-Ausgaben des letzten Aufrufs
   */
  static StringBuffer lastErrorString=new StringBuffer();
  /**
   * Both buffers are emptied at the start of most public calls, and catch blocks append
   * "ClassName: message" to lastErrorString, so getLastError reports only failures of the most
   * recent call.
   */
  static StringBuffer lastDebugString=new StringBuffer();
  /**
   * Last location passed to writeIndexInit, either a path String or a RAMDirectory; overwritten on
   * every such call regardless of index key.
   */
  static Object pathOrRamdir="";

  /*
   * Zuletzt in writeIndexInit übergebene Verschlüsselungsdaten
   */
  static String encryptionAlgorithm="";
  /**
   * Like encryptionAlgorithm, overwritten on every writeIndexInit call, so these describe the most
   * recently opened writer rather than a particular index key.
   */
  static ProtectedString encryptionPassword=new ProtectedString("");

  public static int STREAM_BUFFER_SIZE=32768;

  public static String getLastError() {
    return lastErrorString.toString();
  }

  public static String getDebugString() {
    return lastDebugString.toString();
  }

  /**
   * Setzt den DebugString und den ErrorString zurück
   */
  private static void reinitErrorAndDebugStrings() {
    lastErrorString.setLength(0);
    lastDebugString.setLength(0);
  }

  /**
   * Öffnet einen Index zum Schreiben.
   *
   * @param typeSpec
   * @param indexKey
   * @param pathOrRamdir
   * @param encryptionAlgorithm
   * @param encryptionPassword
   * @param create
   * @return 0 bei Erfolg, 1 bei Fehler, 2 wenn das Lock-Verzeichnis nicht gelöscht werden konnte
   */
  public static int writeIndexInit(int typeSpec, String indexKey, Object pathOrRamdir, String encryptionAlgorithm, String encryptionPassword, boolean create) {
    // Returns 0 on success, 1 when any exception occurs, and 2 when a leftover lock directory
    // cannot be removed; in that last case nothing is opened and no static field changes.
    reinitErrorAndDebugStrings();
    /*
     * Lock-Verzeichnis neu anlegen; existiert es nach dem Löschen noch, ist der Index gesperrt
     */
    if (pathOrRamdir instanceof String) {
      String lockDir=(String) pathOrRamdir + File.separatorChar + "locks";
      File file=new File(lockDir);
      CommonUtil.deleteRecursively(file);
      if (file.exists()) {
        return 2;
      }
      file.mkdirs();
      System.setProperty("org.apache.lucene.lockdir", lockDir);
    }
    // The encryption data and location go into static fields shared by all keys before the writer
    // is opened, so they change even if opening fails below.
    Lucene.encryptionAlgorithm=encryptionAlgorithm;
    Lucene.encryptionPassword=new ProtectedString(encryptionPassword);
    Lucene.pathOrRamdir=pathOrRamdir;
    LuceneSupport.log("writeIndexInit");
    try {
      // Only a known typeSpec constant assigns a writer; any other value leaves it null, the next
      // call throws, and the method returns 1.
      IndexWriter luceneWriter=null;
      // IMPL: in RAM
      if (typeSpec == TYPE_LUCENE_UNENCRYPTED_IMPL_RAM) {
        // The RAM type requires a RAMDirectory object and the file type a String path; a
        // mismatched object throws ClassCastException and yields 1. create=true starts a new,
        // empty index, false opens an existing one.
        luceneWriter=new IndexWriter((RAMDirectory) pathOrRamdir, false, analyzer, create);
      }
      // IMPL: Orginale Lucene Implementierung ohne weitere Verschlüsselung und Komprimierung
      if (typeSpec == TYPE_LUCENE_UNENCRYPTED_IMPL_FILE) {
        luceneWriter=new IndexWriter((String) pathOrRamdir, analyzer, create);
      }
      // IMPL: Eigene Implementierung, Komprimiert und Verschlüsselt
      if (typeSpec == TYPE_DW_TRANS_ENCRYPTED_COMPRESSED_FILE) {
        // Encryption and compression are both requested here, so the files of this type are
        // deflated and encrypted through the transformed directory.
        Directory fd=Lucene.getTransformedDirectory((String) pathOrRamdir, encryptionAlgorithm, encryptionPassword, true, true);
        luceneWriter=new IndexWriter(fd, false, analyzer, create);
      }
      // Raises Lucene's per-field term limit to 10,000,000, so far longer texts are indexed before
      // the remaining terms of a field are cut off.
      luceneWriter.setMaxFieldLength(10000000);
      // When appending to an existing encrypted index, merging is limited by a max-merge-docs of
      // 0; writeIndexOptimize checks this value and skips optimize for that key.
      if (typeSpec==TYPE_DW_TRANS_ENCRYPTED_COMPRESSED_FILE && create==false) {
        luceneWriter.setMaxMergeDocs(0);
      }
      Lucene.luceneWriters.put(indexKey, luceneWriter);
      if (pathOrRamdir instanceof String) {
        Lucene.writerPaths.put(indexKey, pathOrRamdir);
      }
      // Stored as text; getContentFieldStore parses it with Integer.parseInt.
      Lucene.implementationTypes.put(indexKey, typeSpec + "");
      return 0;
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
      return 1;
    }
  }

  /**
   * Liefert das Directory für den Index, ggf. verschlüsselt und/oder komprimiert.
   *
   * @param path
   * @param encryptionAlgorithm
   * @param encryptionPassword
   * @param encrypt
   * @param compress
   */
  private static Directory getTransformedDirectory(String path, String encryptionAlgorithm, String encryptionPassword, boolean encrypt, boolean compress) throws IOException, GeneralSecurityException {
    // Writer and reader both build their transformers here with the same salt bytes, so an
    // encrypted index can only be read again with the password it was written with.
    byte[] salt="yetAnotherSalt$1".getBytes();
    // A null or empty password is replaced by the class default, and a null or empty algorithm by
    // the value CipherFactory.defaultMode decrypts to, so writing and reading without credentials
    // resolve to the same settings.
    if (encrypt && (encryptionPassword==null || encryptionPassword.equals(""))) {
      encryptionPassword=Lucene.ENCRYPTION_PASSWORD_DEFAULT_VALUE;
    }
    if (encrypt && (encryptionAlgorithm==null || encryptionAlgorithm.equals(""))) {
      encryptionAlgorithm=CipherFactory.defaultMode.decrypt();
    }
    // Every returned directory wraps or is this plain file-system directory, which performs the
    // actual file I/O.
    FSDirectory fd=FSDirectory.getDirectory(new File(path));
    if (encrypt) {
      // Verschlüsselungs-Algorithmen
      StoreDataTransformer dt0=new DataEncryptor(encryptionAlgorithm, encryptionPassword, salt, 128, false);
      ReadDataTransformer dt1=new DataDecryptor(encryptionPassword, salt, false);
      // Komprimierungsalgorithmen
      if (compress) {
        // With compression the store pipe lists deflation (best compression, level 9) before
        // encryption and the read pipe lists decryption before inflation, mirroring each other.
        dt0=new StorePipeTransformer(new DeflateDataTransformer(Deflater.BEST_COMPRESSION, 1), dt0);
        dt1=new ReadPipeTransformer(dt1, new InflateDataTransformer());
      }
      return new TransformedDirectory(fd, dt0, dt1);
    } else {
      // Without encryption, compression alone uses CompressedIndexDirectory, and with neither flag
      // the plain directory is returned.
      if (compress) {
        return new CompressedIndexDirectory(fd);
      } else {
        return fd;
      }
    }
  }

  /**
   * Fügt dem Index alle angegebenen Textfiles hinzu
   *
   * @param indexKey
   * @param filenames
   * @param keys
   * @param encoding
   * @return
   */
  public static boolean writeIndexAddTextFiles(String indexKey, String[] filenames, String[] keys, String encoding) {
    // filenames and keys are parallel arrays: file i is indexed under keys[i], and a shorter keys
    // array ends in an exception and false. The first file that cannot be read or added stops the
    // loop; files added before it stay in the writer.
    try {
      for (int i=0; i < filenames.length; i++) {
        File f=new File(filenames[i]);
        // Each document receives the file's last-modified time, its path as File.getPath() returns
        // it, and the filename string exactly as passed in.
        String text=LuceneSupport.readFileContent(f, encoding);
        if (Lucene.writeIndexAddTextFile(indexKey, keys[i], text, f.lastModified(), f.getPath(), filenames[i]) == null) {
          return false;
        }
      }
      return true;
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
      return false;
    }
  }

  /**
   * All documents whose key field equals key are deleted before the new document is added, so
   * afterwards only the new one carries that key.
   */
  public static Document writeIndexUpdateTextFile(String indexKey, String key, String text, long mod, String path, String filename) {
    return Lucene.writeIndexAddOrUpdateTextFile(indexKey, key, text, mod, path, filename, true);
  }

  /**
   * Adds without deleting, so calling it twice for one key leaves two documents with that key.
   */
  public static Document writeIndexAddTextFile(String indexKey, String key, String text, long mod, String path, String filename) {
    return Lucene.writeIndexAddOrUpdateTextFile(indexKey, key, text, mod, path, filename, false);
  }

  /**
   * Fügt dem Index ein neues Textfile hinzu
   *
   * @param indexKey
   * @param key
   * @param text
   * @param mod
   * @param path
   * @param filename
   * @param updateExisting
   * @return
   */
  public static Document writeIndexAddOrUpdateTextFile(String indexKey, String key, String text, long mod, String path, String filename, boolean updateExisting) {
    // Returns the built document on success and null on any failure, for example when no writer is
    // open for indexKey.
    Lucene.reinitErrorAndDebugStrings();
    LuceneSupport.log("  writeIndexAddTextFile file: " + filename);
    try {
      Document doc=new Document();
      // Per-field compression depends on the index type, because the encrypted type already
      // compresses at directory level.
      Field.Store scontent=getContentFieldStore(indexKey);
      if (Lucene.EXTENSIVE_DEBUG) {
        LuceneSupport.log("  writeIndexAddTextFile FIELD " + Lucene.FIELD_KEY + ": " + key);
      }
      // The key is stored untokenized and so indexed as one exact term; the Term delete below and
      // the FieldCache lookups in readIndexGetDocumentKeyWithId rely on that.
      doc.add(new Field(Lucene.FIELD_KEY, key, Field.Store.YES, Field.Index.UN_TOKENIZED));
      if (Lucene.EXTENSIVE_DEBUG) {
        // Preview for long texts: a 40-character text is logged as its first 29 characters plus
        // "...", while texts of up to 30 characters are logged whole.
        String debugPreview=(text.length() > 30 ? text.substring(0, 29) + "..." : text);
        LuceneSupport.log("  writeIndexAddTextFile FIELD " + Lucene.FIELD_CONTENT + ": " + debugPreview);
      }
      // Content is the only tokenized field, analysed with the shared analyzer so that search
      // terms and highlighting match its tokens.
      doc.add(new Field(Lucene.FIELD_CONTENT, text, scontent, Field.Index.TOKENIZED));
      // A modification time below 0 adds no modified field; 0 and positive values are stored as
      // decimal strings, e.g. 1700 becomes "1700".
      if (mod > -1) {
        String smod=mod + "";
        if (Lucene.EXTENSIVE_DEBUG) {
          LuceneSupport.log("  writeIndexAddTextFile FIELD " + Lucene.FIELD_MODIFIED + ": " + smod);
        }
        doc.add(new Field(Lucene.FIELD_MODIFIED, smod, Field.Store.YES, Field.Index.UN_TOKENIZED));
      }
      if (path != null) {
        if (Lucene.EXTENSIVE_DEBUG) {
          LuceneSupport.log("  writeIndexAddTextFile FIELD " + Lucene.FIELD_PATH + ": " + path);
        }
        // The path is stored only for retrieval and is not searchable (Index.NO).
        doc.add(new Field(Lucene.FIELD_PATH, path, Field.Store.YES, Field.Index.NO));
      }
      if (filename != null) {
        if (Lucene.EXTENSIVE_DEBUG) {
          LuceneSupport.log("  writeIndexAddTextFile FIELD " + Lucene.FIELD_FILENAME + ": " + filename);
        }
        doc.add(new Field(Lucene.FIELD_FILENAME, filename, Field.Store.YES, Field.Index.UN_TOKENIZED));
      }
      // The internal key is LuceneSupport.toHexString of the key, stored untokenized; key searches
      // are redirected to this field and readIndexRemoveDocuments deletes by it.
      String internalKey=LuceneSupport.toHexString(key);
      if (Lucene.EXTENSIVE_DEBUG) {
        LuceneSupport.log("  writeIndexAddTextFile FIELD " + Lucene.FIELD_INTERNAL_KEY + ": " + internalKey);
      }
      doc.add(new Field(Lucene.FIELD_INTERNAL_KEY, internalKey, Field.Store.YES, Field.Index.UN_TOKENIZED));
      IndexWriter luceneWriter=(IndexWriter) Lucene.luceneWriters.get(indexKey);
      // The update path deletes by the plain key field, not by the internal key.
      if (updateExisting) {
        // wenn bereits vorhanden, dann wird das Dokument über den KEY gelöscht
        Term t=new Term(Lucene.FIELD_KEY, key);
        if (Lucene.EXTENSIVE_DEBUG) {
          LuceneSupport.log("  writeIndexAddTextFile deleting " + Lucene.FIELD_KEY + ": " + key);
        }
        luceneWriter.deleteDocuments(t);
        if (Lucene.EXTENSIVE_DEBUG) {
          LuceneSupport.log("  writeIndexAddTextFile deleted " + Lucene.FIELD_KEY + ": " + key);
        }
      }
      if (Lucene.EXTENSIVE_DEBUG) {
        LuceneSupport.log("  writeIndexAddTextFile adding document");
      }
      luceneWriter.addDocument(doc);
      if (Lucene.EXTENSIVE_DEBUG) {
        LuceneSupport.log("  writeIndexAddTextFile added document");
      }
      return doc;
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
      return null;
    }
  }

  /**
   * Optimiert den Index, sofern Merges nicht abgeschaltet sind
   *
   * @param indexKey
   * @return
   */
  public static int writeIndexOptimize(String indexKey) {
    // Returns 0 when the index was optimized or optimization was skipped, and 1 on any failure,
    // including a missing writer for indexKey.
    Lucene.reinitErrorAndDebugStrings();
    LuceneSupport.log("writeIndexOptimize");
    try {
      IndexWriter luceneWriter=(IndexWriter) Lucene.luceneWriters.get(indexKey);
      LuceneSupport.log("optimizing!");
      // A max-merge-docs of 0 is set by writeIndexInit for an appended encrypted index; optimize
      // is skipped then and such an index keeps its segments.
      if (luceneWriter.getMaxMergeDocs()!=0) {
        luceneWriter.optimize();
      }
      return 0;
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
      return 1;
    }
  }

  /**
   * Closing does not optimize, so writeIndexOptimize must be called first if wanted. Returns 0 on
   * success, 1 on failure (also with no writer open), and 2 when the lock directory remains; the
   * writer is already closed and removed by then. The implementation type entry is kept.
   */
  public static int writeIndexClose(String indexKey) {
    Lucene.reinitErrorAndDebugStrings();
    LuceneSupport.log("writeIndexClose");
    try {
      IndexWriter luceneWriter=(IndexWriter) Lucene.luceneWriters.get(indexKey);
      LuceneSupport.log("no optimizing! For optimizing, please execute writeIndexOptimize before closing!");
      LuceneSupport.log("closing!");
      luceneWriter.close();
      LuceneSupport.log("finished!");
      Lucene.luceneWriters.remove(indexKey);
      Object writerPath=Lucene.writerPaths.remove(indexKey);
      // Lock-Verzeichnis wieder entfernen
      if (writerPath instanceof String) {
        File f=new File((String) writerPath + File.separatorChar + "locks");
        CommonUtil.deleteRecursively(f);
        if (f.exists()) {
          return 2;
        }
      }
      return 0;
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
      return 1;
    }
  }

  /**
   * Entweder ist der Inhalt bereits im Directory komprimiert oder er muss im Feld komprimiert werden.
   *
   * @param indexKey
   * @return
   */
  private static Field.Store getContentFieldStore(String indexKey) {
    // Without a recorded type, and for the RAM and plain file types, content is compressed per
    // field; only the encrypted type stores it uncompressed because its directory already deflates
    // every file. Example: "3" gives Store.YES, "2" gives Store.COMPRESS.
    String its=(String) Lucene.implementationTypes.get(indexKey);
    if (its==null) {
      return Field.Store.COMPRESS;
    }
    int i=Integer.parseInt(its);
    if (i==Lucene.TYPE_DW_TRANS_ENCRYPTED_COMPRESSED_FILE) {
      // already encrypted and COMPRESSED within the directory
      return Field.Store.YES;
    } else {
      // needs still COMPRESSION
      return Field.Store.COMPRESS;
    }
  }

  /**
   * Returns 0 on success, 1 if opening fails, and 3 if an old lock directory could not be removed;
   * unlike writeIndexInit, a 3 does not stop the reader from being opened, and a later failure
   * turns it into 1.
   */
  public static int readIndexInit(int typeSpec, String indexKey, Object pathOrRamdir, String encryptionAlgorithm, String encryptionPassword, int maxClauseCount) {
    Lucene.reinitErrorAndDebugStrings();
    int errorStat=0;
    // Lock-Verzeichnis neu anlegen
    if (pathOrRamdir instanceof String) {
      String lockDir=(String) pathOrRamdir + File.separatorChar + "locks";
      File file=new File(lockDir);
      try {
        CommonUtil.deleteRecursively(file);
      } catch (Exception ignored) {
        // ein verbliebenes Lock-Verzeichnis wird unten über exists() gemeldet
      }
      if (file.exists()) {
        errorStat=3;
      }
      file.mkdirs();
      // As in writeIndexInit, this JVM-wide property now points at this index's lock directory.
      System.setProperty("org.apache.lucene.lockdir", lockDir);
    }
    LuceneSupport.log("readIndexInit");
    // BooleanQuery's clause limit is a static Lucene setting, so a positive value here affects
    // every index in the JVM; 0 or less keeps the current limit. It matters for queries that
    // expand into many terms.
    if (maxClauseCount > 0) {
      LuceneSupport.log("readIndexInit: set max clause count: " + maxClauseCount);
      BooleanQuery.setMaxClauseCount(maxClauseCount);
    }
    try {
      // Only a known type constant opens a reader; otherwise the null reader makes Hashtable.put
      // throw and the call returns 1.
      IndexReader reader=null;
      // IMPL: in RAM
      if (typeSpec == TYPE_LUCENE_UNENCRYPTED_IMPL_RAM) {
        reader=IndexReader.open((RAMDirectory) pathOrRamdir);
      }
      if (typeSpec == TYPE_LUCENE_UNENCRYPTED_IMPL_FILE) {
        reader=IndexReader.open((String) pathOrRamdir);
      }
      if (typeSpec == TYPE_DW_TRANS_ENCRYPTED_COMPRESSED_FILE) {
        // The encrypted reader must use the writer's password; empty values fall back to the same
        // defaults in getTransformedDirectory.
        Directory fd=Lucene.getTransformedDirectory((String) pathOrRamdir, encryptionAlgorithm, encryptionPassword, true, true);
        reader=IndexReader.open(fd);
      }
      Lucene.luceneReaders.put(indexKey, reader);
      Lucene.implementationTypes.put(indexKey, typeSpec + "");
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
      errorStat=1;
    }
    return errorStat;
  }

  /**
   * maxDoc also counts deleted documents; it is one more than the highest document id, not the
   * number of live documents. Throws if no reader is open for indexKey.
   */
  public static int readIndexGetMaxDoc(String indexKey) {
    IndexReader luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
    return luceneReader.maxDoc();
  }

  /**
   * get Documents
   * <p>
   * <b>GGF. OBSOLET besser mit Doc Id suchen und dann Doc!</b>
   *
   * @param indexKey
   * @param keyOrContentSearch
   * @param byKeyOrContentName
   * @return
   */
  public static Document[] readIndexFindDocuments(String indexKey, String keyOrContentSearch, String byKeyOrContentName) {
    // Returns the matching documents in Lucene's relevance order; on any failure it returns an
    // empty array and leaves the error text.
    reinitErrorAndDebugStrings();
    LuceneSupport.log("  readIndexFindDocuments");
    Document[] result=new Document[0];
    if (Lucene.EXTENSIVE_DEBUG) {
      System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments start");
    }
    try {
      LuceneSupport.log("  readIndexFindDocuments: searchTerm: \"" + keyOrContentSearch + "\" on field: \"" + byKeyOrContentName + "\"");
      // Searches on the key field are redirected to the internal hex key field.
      if (byKeyOrContentName.equals(Lucene.FIELD_KEY)) {
        byKeyOrContentName=Lucene.FIELD_INTERNAL_KEY;
      }
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments vor Query");
      }
      Query query=LuceneSupport.createQuery(Lucene.analyzer, keyOrContentSearch, byKeyOrContentName);
      // The query is stored before searching and replaces the previous one for this key;
      // readIndexGetWords later rewrites and highlights with it.
      Lucene.queries.put(indexKey, query);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments nach Query");
      }
      IndexReader luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments nach reader");
      }
      IndexSearcher searcher=new IndexSearcher(luceneReader);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments nach searcher");
      }
      Hits hits=null;
      try {
        if (Lucene.EXTENSIVE_DEBUG) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments vor searcher.search");
        }
        // The search runs inside try/finally so the searcher is closed even when searching throws;
        // the reader itself stays open for later calls.
        hits=searcher.search(query);
        if (Lucene.EXTENSIVE_DEBUG) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments nach searcher.search");
        }
      } finally {
        searcher.close();
        if (Lucene.EXTENSIVE_DEBUG) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments nach searcher.close");
        }
      }
      LuceneSupport.log("  readIndexFindDocuments: hits length: " + hits.length());
      // Each hit's document is loaded in rank order; the key field is read only for the debug log.
      result=new Document[hits.length()];
      for (int i=0; i < hits.length(); i++) {
        result[i]=hits.doc(i);
        if (LuceneSupport.debugEnabled) {
          LuceneSupport.log("readIndexFindDocuments: >>> found[" + i + "]: " + "KEY: \"" + result[i].getField(Lucene.FIELD_KEY).stringValue() + "\"");
        }
      }
      // The search text is recorded only after the hits were read, for later use by
      // readIndexGetWords.
      Lucene.searchedTexts.put(indexKey, keyOrContentSearch);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments ende");
      }
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
    }
    if (Lucene.EXTENSIVE_DEBUG) {
      System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocuments return results");
    }
    return result;
  }

  /**
   * Findet alle DocKeys auf Basis der Suche
   *
   * @param indexKey
   * @param searchTerm
   * @param byKeyOrContentName
   * @return
   */
  public static String[] readIndexFindDocumentKeys(String indexKey, String searchTerm, String byKeyOrContentName) {
    // Same search as readIndexFindDocuments, but returns only the key strings of the hits in rank
    // order, or an empty array on failure.
    reinitErrorAndDebugStrings();
    LuceneSupport.log("  readIndexFindDocumentKeys");
    String[] result=new String[0];
    if (Lucene.EXTENSIVE_DEBUG) {
      System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys start");
    }
    try {
      LuceneSupport.log("  readIndexFindDocumentKeys: searchTerm: \"" + searchTerm + "\" on field: \"" + byKeyOrContentName + "\"");
      if (byKeyOrContentName.equals(Lucene.FIELD_KEY)) {
        byKeyOrContentName=Lucene.FIELD_INTERNAL_KEY;
      }
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys vor Query");
      }
      Query query=LuceneSupport.createQuery(Lucene.analyzer, searchTerm, byKeyOrContentName);
      Lucene.queries.put(indexKey, query);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys nach Query");
      }
      IndexReader luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys nach reader");
      }
      IndexSearcher searcher=new IndexSearcher(luceneReader);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys nach searcher");
      }
      Hits hits=null;
      try {
        if (Lucene.EXTENSIVE_DEBUG) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys vor searcher.search");
        }
        hits=searcher.search(query);
        if (Lucene.EXTENSIVE_DEBUG) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys nach searcher.search");
        }
      } finally {
        searcher.close();
        if (Lucene.EXTENSIVE_DEBUG) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys nach searcher.close");
        }
      }
      LuceneSupport.log("  readIndexFindDocumentKeys: hits length: " + hits.length());
      result=new String[hits.length()];
      for (int i=0; i < hits.length(); i++) {
        Document doc=hits.doc(i);
        // The key comes from the stored key field; removing the content field afterwards only
        // changes the loaded Document object.
        result[i]=doc.getField(Lucene.FIELD_KEY).stringValue();
        doc.removeField(Lucene.FIELD_CONTENT);
        if (LuceneSupport.debugEnabled) {
          LuceneSupport.log("readIndexFindDocumentKeys: >>> found[" + i + "]: " + "KEY: \"" + result[i] + "\"");
        }
      }
      Lucene.searchedTexts.put(indexKey, searchTerm);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys ende");
      }
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
    }
    if (Lucene.EXTENSIVE_DEBUG) {
      System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentKeys return results");
    }
    return result;
  }

  /**
   * Erstellt eine Dokument IDs Liste unabhängig der Felder.
   *
   * @param indexKey
   * @return
   */
  private static int[] getDocsInIndex(String indexKey) {
    // Walks every id from 0 to maxDoc-1 and keeps the live ones. Example: maxDoc 5 with document 2
    // deleted yields [0, 1, 3, 4].
    List<Integer> docs=new ArrayList<Integer>();
    IndexReader lreader=(IndexReader) Lucene.luceneReaders.get(indexKey);
    for (int i=0; i < lreader.maxDoc(); i++) {
      // IMPL: nur Dokumente die auch existieren!
      if (lreader.isDeleted(i)==false) {
        docs.add(i);
      }
    }
    int result[]=new int[docs.size()];
    for (int i=0; i < docs.size(); i++) {
      result[i]=docs.get(i);
    }
    return result;
  }

  /**
   * Findet alle Dokument IDs auf Basis der Suche
   *
   * @param indexKey
   * @param searchTerm
   * @param byKeyOrContentName
   * @return
   */
  public static int[] readIndexFindDocumentIds(String indexKey, String searchTerm, String byKeyOrContentName) {
    // A search for "*" on the key field is answered by listing every live document id without
    // building a query. This shortcut leaves queries and searchedTexts unchanged, so a following
    // readIndexGetWords still uses the previous search for this key.
    reinitErrorAndDebugStrings();
    if (searchTerm.equals("*") && byKeyOrContentName.equals(Lucene.FIELD_KEY)) {
      return getDocsInIndex(indexKey);
    }
    LuceneSupport.log("  readIndexFindDocumentIds");
    int[] result=new int[0];
    if (Lucene.EXTENSIVE_DEBUG) {
      System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds start");
    }
    try {
      LuceneSupport.log("  readIndexFindDocumentIds: searchTerm: \"" + searchTerm + "\" on field: \"" + byKeyOrContentName + "\"");
      if (byKeyOrContentName.equals(Lucene.FIELD_KEY)) {
        byKeyOrContentName=Lucene.FIELD_INTERNAL_KEY;
      }
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds vor Query");
      }
      Query query=LuceneSupport.createQuery(Lucene.analyzer, searchTerm, byKeyOrContentName);
      Lucene.queries.put(indexKey, query);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds nach Query");
      }
      IndexReader luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds nach reader");
      }
      IndexSearcher searcher=new IndexSearcher(luceneReader);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds nach searcher");
      }
      // A HitCollector receives every match without the ranking and caching of Hits; ids are kept
      // in the order the searcher reports them and are not sorted by score here.
      final List hitIds=new ArrayList();
      try {
        if (Lucene.EXTENSIVE_DEBUG) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds vor searcher.search");
        }
        searcher.search(query, new HitCollector() {
          @Override
          public final void collect(int doc, float score) {
            hitIds.add(doc);
          }
        });
        if (Lucene.EXTENSIVE_DEBUG) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds nach searcher.search");
        }
      } finally {
        searcher.close();
        if (Lucene.EXTENSIVE_DEBUG) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds nach searcher.close");
        }
      }
      LuceneSupport.log("  readIndexFindDocumentIds: hits length: " + hitIds.size());
      result=new int[hitIds.size()];
      for (int i=0; i < hitIds.size(); i++) {
        result[i]=(Integer) hitIds.get(i);
      }
      Lucene.searchedTexts.put(indexKey, searchTerm);
      if (Lucene.EXTENSIVE_DEBUG) {
        System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds ende");
      }
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
    }
    if (Lucene.EXTENSIVE_DEBUG) {
      System.out.println("EXTENSIVE DEBUG >>> " + "readIndexFindDocumentIds return results");
    }
    return result;
  }

  /**
   * Loads the stored document for a Lucene document id, e.g. one from readIndexFindDocumentIds;
   * returns null on failure, such as an id outside 0 to maxDoc-1.
   */
  public static Document readIndexGetDocumentWithId(String indexKey, int docId) {
    reinitErrorAndDebugStrings();
    LuceneSupport.log("  readIndexGetDocumentWithId");
    Document result=null;
    try {
      IndexReader luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
      result=luceneReader.document(docId);
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
    }
    return result;
  }

  /**
   * Returns the key for one document id, or null on failure.
   */
  public static String readIndexGetDocumentKeyWithId(String indexKey, int docId) {
    reinitErrorAndDebugStrings();
    LuceneSupport.log("  readIndexGetDocumentKeyWithId");
    String result=null;
    try {
      IndexReader luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
      // FieldCache builds, once per reader, an array indexed by document id holding each
      // document's key term, and reuses it on later calls; the untokenized key makes that term
      // equal to the stored key.
      String[] ids=FieldCache.DEFAULT.getStrings(luceneReader, Lucene.FIELD_KEY);
      // Only if the cache comes back empty is the stored document loaded instead.
      if (ids == null || ids.length <= 0) {
        Document doc=luceneReader.document(docId);
        Field fld=doc.getField(Lucene.FIELD_KEY);
        result=fld.stringValue();
        return result;
      }
      // An id at or beyond the array length throws and is reported through the catch block, so
      // null is returned.
      return ids[docId];
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
    }
    return result;
  }

  /**
   * Maps ids to keys position by position, e.g. ids [4, 1] give [key of 4, key of 1]; returns null
   * on any failure, including a single bad id.
   */
  public static String[] readIndexGetDocumentKeysWithIds(String indexKey, int[] docIds) {
    reinitErrorAndDebugStrings();
    LuceneSupport.log("  readIndexGetDocumentKeysWithIds");
    try {
      IndexReader luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
      String[] ids=FieldCache.DEFAULT.getStrings(luceneReader, Lucene.FIELD_KEY);
      List<String> ret=new ArrayList<String>();
      if (ids == null || ids.length <= 0) {
        for (int docId : docIds) {
          Document doc=luceneReader.document(docId);
          Field fld=doc.getField(Lucene.FIELD_KEY);
          String key=fld.stringValue();
          ret.add(key);
        }
      } else {
        for (int docId : docIds) {
          ret.add(ids[docId]);
        }
      }
      return ret.toArray(new String[ret.size()]);
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
    }
    return null;
  }

  /**
   * Returns the first hit of a search on the internal key field, or null when there is none or the
   * search fails.
   */
  public static Document readIndexGetDocumentWithKey(String indexKey, String key) {
    reinitErrorAndDebugStrings();
    LuceneSupport.log("  readIndexGetDocumentWithKey");
    try {
      Document result=null;
      Query query=LuceneSupport.createQuery(Lucene.analyzer, key, Lucene.FIELD_INTERNAL_KEY);
      IndexReader luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
      IndexSearcher searcher=new IndexSearcher(luceneReader);
      Hits hits=null;
      try {
        hits=searcher.search(query);
      } finally {
        searcher.close();
      }
      if (hits.length() == 0) {
        return null;
      }
      result=hits.doc(0);
      return result;
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
    }
    return null;
  }

  /**
   * Gibt alle gefundenen Wörter innerhalb eines Dokumentes bei einem Key zurück!
   * DAS KANN DAUERN!!!
   */
  public static String[] readIndexGetWords(String indexKey, String key, boolean createContextInformation, String beforeMarker, String afterMarker) {
    // Needs an earlier search on this index key, because it rewrites and highlights with the query
    // that search stored; without one the call fails and returns an empty array.
    reinitErrorAndDebugStrings();
    LuceneSupport.log("  readIndexGetWords");
    String[] result=new String[0];
    try {
      HighlightFormatter hf=new HighlightFormatter(beforeMarker, afterMarker);
      Query query=(Query) Lucene.queries.get(indexKey);
      IndexReader reader=(IndexReader) Lucene.luceneReaders.get(indexKey);
      // Rewriting turns multi-term queries such as prefix or wildcard queries into the concrete
      // terms present in this reader, which the QueryScorer needs to recognise matching tokens.
      query=query.rewrite(reader);
      Document doc=Lucene.readIndexGetDocumentWithKey(indexKey, key);
      if (doc==null) {
        LuceneSupport.log("  readIndexGetWords: document is null");
        return result;
      }
      String text=doc.get(Lucene.FIELD_CONTENT);
      LuceneSupport.log("  readIndexGetWords: document length: " + text.length());
      if (Lucene.EXTENSIVE_DEBUG) {
        if (text.length() > 51) {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexGetWords: last bytes: \"" + text.substring(text.length() - 50) + "\"");
        } else {
          System.out.println("EXTENSIVE DEBUG >>> " + "readIndexGetWords: last bytes: \"" + text + "\"");
        }
      }
      Highlighter highlighter=new Highlighter(hf, new QueryScorer(query));
      // IMPL: praktisch das ganze Dokument analysieren
      highlighter.setMaxDocBytesToAnalyze(999999999);
      if (createContextInformation) {
        // NullFragmenter keeps the whole text as one fragment, so the stored context is the full
        // document with the matches passed through the marker formatter; clearing first drops
        // contexts of all other documents and index keys.
        highlighter.setTextFragmenter(new NullFragmenter());
        Lucene.contexts.clear();
      }
      // The stored text is analysed again with the shared analyzer, since the highlighter needs
      // its tokens and their offsets.
      TokenStream tokenStream=analyzer.tokenStream(Lucene.FIELD_CONTENT, new StringReader(text));
      if (createContextInformation) {
        // The single fragment, or an empty string if none was found, is stored under the context
        // key; even an empty entry lets readIndexGetContexts proceed instead of returning its
        // instruction message.
        String[] fragments=highlighter.getBestFragments(tokenStream, text, 1);
        if (fragments.length==0) {
          Lucene.contexts.put(LuceneSupport.getContextKey(indexKey, key), "");
        } else {
          Lucene.contexts.put(LuceneSupport.getContextKey(indexKey, key), fragments[0]);
        }
      } else {
        // The fragment is discarded here; the call runs only so the formatter receives the matched
        // tokens whose terms hf.getTerms() supplies below.
        highlighter.getBestFragment(tokenStream, text);
      }
      // The word list is computed by LuceneSupport.parseSearchTerms from the document text, the
      // recorded search text and the highlighted terms.
      result=LuceneSupport.parseSearchTerms(text, (String) Lucene.searchedTexts.get(indexKey), hf.getTerms());
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
    }
    return result;
  }

  /**
   * give all contexts (words AROUND IT)
   *
   * @param indexKey
   * @param key
   * @param word        Wort, dessen Umfeld gesucht wird
   * @param beforeWord
   * @param afterWord
   * @param beforeIndex
   * @param afterIndex
   * @param onlyNWords  wie viele Kontexte maximal
   */
  public static String[] readIndexGetContexts(String indexKey, String key, String word, String beforeWord, String afterWord, int beforeIndex, int afterIndex, int onlyNWords) {
    // Works only on the context stored by readIndexGetWords with createContextInformation=true for
    // the same index key and key; otherwise a one-element array holding an instruction message is
    // returned. This method does not clear the error and debug buffers.
    LuceneSupport.log("  readIndexGetContexts");
    String context=(String) Lucene.contexts.get(LuceneSupport.getContextKey(indexKey, key));
    if (context==null) {
      return new String[]{"readIndexGetWords must be called before readIndexGetContexts and with createContextInformation=true"};
    }
    context=StringUtil.replaceLineBreaks(context);
    /* wg. Überprüfung der Vorkommen einzelner Wörter beim sub final String */
    StringBuilder realContext=new StringBuilder(context);
    StringBuilder lowerContext=new StringBuilder(context.toLowerCase());
    // For a multi-word phrase, markers between the words are removed so the phrase carries one
    // pair. Example with markers <b> and </b> and word "foo bar": "<b>foo</b> <b>bar</b>" becomes
    // "<b>foo <b>bar</b>" after the first word and "<b>foo bar</b>" after the second.
    if (word.contains(" ")) {
      String words[]=word.split(" ");
      for (int i=0; i < words.length; i++) {
        String osWord=words[i];
        if (osWord.isEmpty()) {
          continue;
        }
        // Matching runs on the lower-case copy while each edit is applied to both builders at the
        // same position, so they stay aligned.
        String osLowerWord=osWord.toLowerCase();
        // Every word after the first loses an opening marker in front of it and every word before
        // the last a closing marker behind it; the while loops repeat until no such
        // case-insensitive occurrence is left.
        if (i > 0) {
          String wrongStartWord=beforeWord + osWord;
          wrongStartWord=wrongStartWord.toLowerCase();
          int length=wrongStartWord.length();
          int start=-1;
          while ((start=lowerContext.indexOf(wrongStartWord)) >= 0) {
            realContext.replace(start, start + length, osWord);
            lowerContext.replace(start, start + length, osLowerWord);
          }
        }
        if (i < words.length - 1) {
          String wrongEndWord=osWord + afterWord;
          wrongEndWord=wrongEndWord.toLowerCase();
          int length=wrongEndWord.length();
          int start=-1;
          while ((start=lowerContext.indexOf(wrongEndWord)) >= 0) {
            realContext.replace(start, start + length, osWord);
            lowerContext.replace(start, start + length, osLowerWord);
          }
        }
      }
    }
    // searchText is the fully marked phrase, e.g. "<b>foo bar</b>".
    String searchText=beforeWord + word + afterWord;
    String searchTextLower=searchText.toLowerCase();
    int searchTextLength=searchText.length();
    int beforeLength=beforeWord.length();
    // Opening markers that do not begin a full case-insensitive copy of searchText are deleted,
    // leaving markers only at whole matches.
    int index=realContext.indexOf(beforeWord);
    while (index >= 0) {
      if (!lowerContext.substring(index, Math.min(lowerContext.length(), index + searchTextLength)).equals(searchTextLower)) {
        realContext.delete(index, index + beforeLength);
        lowerContext.delete(index, index + beforeLength);
      }
      index=realContext.indexOf(beforeWord, index + 1);
    }
    String finalContext=null;
    int afterLength=afterWord.length();
    int numberOfWords=0;
    // Closing markers are kept only where the text ending at them equals searchText; others are
    // deleted. At the onlyNWords-th confirmed match the context is cut after it, and the rest is
    // appended with all markers removed.
    index=realContext.indexOf(afterWord);
    while (index >= 0) {
      if (lowerContext.substring(Math.max(0, index + afterLength - searchTextLength), index + afterLength).equals(searchTextLower)) {
        numberOfWords++;
        if (numberOfWords==onlyNWords) {
          finalContext=realContext.substring(0, index + afterLength);
          if (realContext.length() > index + afterLength) {
            String subFinal=realContext.substring(index + afterLength);
            subFinal=subFinal.replace(beforeWord, "").replace(afterWord, "");
            finalContext+=subFinal;
          }
          break;
        }
      } else {
        realContext.delete(index, index + afterLength);
        lowerContext.delete(index, index + afterLength);
      }
      index=realContext.indexOf(afterWord, index + 1);
    }
    // If fewer than onlyNWords matches were found, or onlyNWords is not positive, the whole
    // cleaned context is used.
    if (finalContext==null) {
      finalContext=realContext.toString();
    }
    // The marked phrase is regex-escaped and surrounded by up to beforeIndex and afterIndex
    // characters; e.g. beforeIndex 3 and afterIndex 5 give ".{0,3}" + escaped phrase + ".{0,5}".
    // findAllMatches receives onlyNWords as its limit.
    String search=StringUtil.escapeRegex(searchText);
    List<String> results=LuceneSupport.findAllMatches(".{0," + beforeIndex + "}" + search + ".{0," + afterIndex + "}", finalContext, onlyNWords, true);
    return results.toArray(new String[results.size()]);
  }

  /**
   * Removes an array of documents
   *
   * @param indexKey
   * @param keys
   * @return true if no error
   */
  public static boolean readIndexRemoveDocuments(String indexKey, String[] keys) {
    // Deletes by the hex internal key on the open reader, whose deletions are written when it is
    // closed. Returns true even when a key matched nothing, and false on the first failure,
    // keeping deletions already made.
    reinitErrorAndDebugStrings();
    LuceneSupport.log("  readIndexRemoveDocuments");
    try {
      IndexReader luceneReader=null;
      for (int i=0; i < keys.length; i++) {
        String k=LuceneSupport.toHexString(keys[i]);
        Term term=new Term(Lucene.FIELD_INTERNAL_KEY, k);
        LuceneSupport.log("  readIndexRemoveDocuments: removing " + k);
        luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
        int res=luceneReader.deleteDocuments(term);
        LuceneSupport.log("  readIndexRemoveDocuments: luceneReader deleted docs: " + res);
      }
      return true;
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
      return false;
    }
  }

  /**
   * Closes and forgets the reader, the stored query and the implementation type, while search text
   * and contexts stay. Returns 0 also when no reader was open; if closing throws, the entries stay
   * and 1 is returned.
   */
  public static int readIndexClose(String indexKey) {
    reinitErrorAndDebugStrings();
    LuceneSupport.log("readIndexClose");
    try {
      IndexReader luceneReader=(IndexReader) Lucene.luceneReaders.get(indexKey);
      if (luceneReader != null) {
        luceneReader.close();
      }
      Lucene.luceneReaders.remove(indexKey);
      Lucene.queries.remove(indexKey);
      Lucene.implementationTypes.remove(indexKey);
      return 0;
    } catch (java.lang.Exception e) {
      LuceneSupport.logException(e);
      LuceneSupport.log(e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      Lucene.lastErrorString.append(e.getClass().getName() + ": " + e.getMessage());
      return 1;
    }
  }

  /**
   * True only while readIndexInit has stored a reader for the key and readIndexClose has not
   * removed it.
   */
  public static boolean hasReadIndex(String indexKey) {
    boolean result=false;
    if (Lucene.luceneReaders.get(indexKey) != null) {
      result=true;
    }
    return result;
  }

  /**
   * True only while writeIndexInit has stored a writer for the key and writeIndexClose has not
   * removed it.
   */
  public static boolean hasWriteIndex(String indexKey) {
    boolean result=false;
    if (Lucene.luceneWriters.get(indexKey) != null) {
      result=true;
    }
    return result;
  }

  public static void foo() {
    System.out.println("foo");
  }

  /**
   * Switches LuceneSupport.debugEnabled, which gates the per-hit key log lines in the find
   * methods.
   */
  public static void setDebug(boolean bDebug) {
    System.out.println("SET DEBUG: " + bDebug);
    LuceneSupport.debugEnabled=bDebug;
  }

  /**
   * Switches EXTENSIVE_DEBUG, which enables the field-by-field and step-by-step console and log
   * output.
   */
  public static void setExDebug(boolean bDebug) {
    System.out.println("SET EXTENSIVE DEBUG: " + bDebug);
    EXTENSIVE_DEBUG=bDebug;
  }

  public static String getVersion() {
    return Lucene.VERSION;
  }

  public static String getCopyright() {
    return Lucene.COPYRIGHT;
  }

}
