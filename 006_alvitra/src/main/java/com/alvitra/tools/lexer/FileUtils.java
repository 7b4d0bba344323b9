package com.alvitra.tools.lexer;

import com.drew.lang.Charsets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Line-based file utilities. A line ends with '\n' only, and each scan uses a 4,194,304-char
 * buffer.
 */
public class FileUtils {
    /**
     * Result of a line scan. The setters return this for chaining, and oneLineLengthCharacters is
     * the average line length including the '\n'.
     */
    public static class FileCharactersInfo {
        private long charactersCount;
        private long linesCount;
        private long oneLineLengthCharacters;
        private long bytesCount;
        /**
         * approximate means that analysis was done on part of the file and for the rest of the file
         * an approximation is calculated.
         */
        private boolean approximate;

        public long getCharactersCount() {
            return charactersCount;
        }

        public FileCharactersInfo setCharactersCount(long charactersCount) {
            this.charactersCount = charactersCount;
            return this;
        }

        public long getLinesCount() {
            return linesCount;
        }

        public FileCharactersInfo setLinesCount(long linesCount) {
            this.linesCount = linesCount;
            return this;
        }

        public long getBytesCount() {
            return bytesCount;
        }

        public FileCharactersInfo setBytesCount(long bytesCount) {
            this.bytesCount = bytesCount;
            return this;
        }

        public long getOneLineLengthCharacters() {
            return oneLineLengthCharacters;
        }

        public FileCharactersInfo setOneLineLengthCharacters(long oneLineLengthCharacters) {
            this.oneLineLengthCharacters = oneLineLengthCharacters;
            return this;
        }

        public boolean isApproximate() {
            return approximate;
        }

        public FileCharactersInfo setApproximate(boolean approximate) {
            this.approximate = approximate;
            return this;
        }
    }

    public static FileCharactersInfo getFileCharactersInfo(File file, Charset encoding) throws IOException {
        return getFileCharactersInfo(file, encoding, 0);
    }

    public static FileCharactersInfo getFileCharactersInfo(File file, Charset encoding, int lineCountToAnalyze) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // file.length() is a byte count but is used as the character size for the estimate, so
            // multi-byte text inflates the estimated characters and lines.
            FileCharactersInfo fileCharactersInfo = getFileCharactersInfo(inputStream, encoding, lineCountToAnalyze, file.length());
            // Only the File overloads set bytesCount; stream and reader results keep 0.
            fileCharactersInfo.setBytesCount(file.length());
            return fileCharactersInfo;
        }
    }

    public static FileCharactersInfo getFileCharactersInfo(InputStream inputStream, Charset encoding) throws IOException {
        return getFileCharactersInfo(inputStream, encoding, 0, 0);
    }

    public static FileCharactersInfo getFileCharactersInfo(InputStream inputStream, Charset encoding,
                                                           long lineCountToAnalyze, long fileSizeBytes) throws IOException {
        if (encoding == null) {
            encoding = Charsets.UTF_8;
        }
        // Closing this reader also closes the caller's stream.
        try (InputStreamReader inputStreamReader = new InputStreamReader(new BufferedInputStream(inputStream), encoding)) {
            return getFileCharactersInfo(inputStreamReader, lineCountToAnalyze, fileSizeBytes);
        }
    }

    /**
     * Returns information about the file.
     * @param inputStreamReader InputStreamReader, containing the file. The caller is responsible for closing it.
     * @return Information about file as character array stored in {@link FileCharactersInfo} object.
     * @throws IOException
     */
    public static FileCharactersInfo getFileCharactersInfo(InputStreamReader inputStreamReader) throws IOException {
        return getFileCharactersInfo(inputStreamReader, 0, 0);
    }

    /**
     * Returns information about the file.
     * @param lineCountToAnalyze If it's greater than zero, only the first given number of lines
     *                           will be analyzed and the result will be based on the assumption that all other
     *                           lines are of the same length. In case of zero all lines will be counted. The more
     *                           lines are analyzed, the more precise the result is, but the slower the operation.
     * @param fileSizeCharacters Must be provided if {@code lineCountToAnalyze} is provided. If the whole file is
     *                           analyzed, this value is ignored.
     * @return Information about file as character array stored in {@link FileCharactersInfo} object.
     * @throws IOException
     */
    public static FileCharactersInfo getFileCharactersInfo(InputStreamReader inputStreamReader, long lineCountToAnalyze,
                                                           long fileSizeCharacters) throws IOException {
        FileCharactersInfo fileCharactersInfo = new FileCharactersInfo();

        // 4,194,304 chars, which is 8 MiB of heap, allocated on each call.
        char[] charsBuffer = new char[4194304];
        int charsReadCount;
        if (lineCountToAnalyze == 0) {
            while ((charsReadCount = inputStreamReader.read(charsBuffer, 0, charsBuffer.length)) > 0) {
                for (int i = 0; i < charsReadCount; i++) {
                    fileCharactersInfo.charactersCount++;
                    // Only '\n' ends a line. '\r' counts as an ordinary character, and a final
                    // line without '\n' adds characters but no line.
                    if (charsBuffer[i] == '\n') {
                        fileCharactersInfo.linesCount++;
                    }
                }
            }

            // The last line may not end with the new line to this estimation is a bit optimistic
            if (fileCharactersInfo.linesCount > 0) {
                // Example: 1,000 chars over 10 newlines give 100. Input with no '\n' leaves this
                // 0.
                fileCharactersInfo.setOneLineLengthCharacters((int) (fileCharactersInfo.charactersCount / fileCharactersInfo.linesCount));
            }
            fileCharactersInfo.setApproximate(false);
        } else {
            charsReadCount = 0;
            long totalCharactersCount = 0;
            long linesFound = 0;
            while (linesFound < lineCountToAnalyze && (charsReadCount = inputStreamReader.read(charsBuffer, 0, charsBuffer.length)) > 0) {
                linesFound: for (int i = 0; i < charsReadCount; i++) {
                    totalCharactersCount++;
                    if (charsBuffer[i] == '\n') {
                        linesFound++;
                        if (linesFound == lineCountToAnalyze) {
                            // Exits only the for loop; the while condition then stops reading
                            // because linesFound has reached the target.
                            break linesFound;
                        }
                    }
                }
            }
            // charsReadCount <= 0 means that reached the end of file
            if (charsReadCount <= 0 || linesFound == 0) {
                fileCharactersInfo.setLinesCount(linesFound);
                fileCharactersInfo.setCharactersCount(totalCharactersCount);
                if (linesFound > 0) {
                    fileCharactersInfo.setOneLineLengthCharacters(totalCharactersCount / linesFound);
                }
                fileCharactersInfo.setApproximate(false);
            } else {
                // Not reached the end of file
                fileCharactersInfo.setOneLineLengthCharacters(totalCharactersCount / linesFound);
                fileCharactersInfo.setLinesCount(fileSizeCharacters / fileCharactersInfo.getOneLineLengthCharacters());
                // The stream overloads pass 0 here, so their estimate is 0 characters and 0 lines.
                fileCharactersInfo.setCharactersCount(fileSizeCharacters);
                fileCharactersInfo.setApproximate(true);
            }
        }

        return fileCharactersInfo;
    }

    /**
     * Extract the whole inclusive specified by {@code startLine} and {@code endLine} lines
     * range from the source file.
     * @param sourceFile file to extract from. Must not be null.
     * @param targetFile file where to save the extract. Must not be null.
     * @param startLine
     * @param endLine
     * @throws IOException
     */
    public static void extractFilePart(File sourceFile, File targetFile, long startLine, long endLine, Charset encoding) throws IOException {
        if (startLine >= 0 && endLine > 0 && startLine > endLine) {
            throw new IOException("Start line is greater than end line.");
        }
        if (startLine < 0 && endLine < 0 && startLine > endLine) {
            throw new IOException("Start line is less that end line.");
        }
        // Negative lines count back from the end, which needs a full scan first, so the source is
        // read twice. Example: with 100 lines, -10 becomes 90.
        if (startLine < 0 || endLine < 0) {
            FileCharactersInfo fileCharactersInfo = getFileCharactersInfo(sourceFile, encoding);
            if (Math.abs(startLine) > fileCharactersInfo.linesCount) {
                throw new IOException("Start line is out of range. Start line: " + startLine + ", total lines count: " + fileCharactersInfo.linesCount);
            }
            if (Math.abs(endLine) > fileCharactersInfo.linesCount) {
                throw new IOException("End line is out of range. End line: " + endLine + ", total lines count: " + fileCharactersInfo.linesCount);
            }
            if (startLine < 0) {
                startLine = fileCharactersInfo.linesCount + startLine;
            }
            if (endLine < 0) {
                endLine = fileCharactersInfo.linesCount + endLine;
            }
        }
        // FileOutputStream truncates an existing target, and it is opened only after the range
        // checks have passed.
        try (FileInputStream inputStream = new FileInputStream(sourceFile)) {
            try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                extractFilePart(inputStream, outputStream, startLine, endLine, encoding);
            }
        }
    }

    public static void extractFilePart(InputStream inputStream,
                                       OutputStream outputStream,
                                       long startLine,
                                       long endLine,
                                       Charset encoding) throws IOException {
        // A stream can be read only once, so the total line count that negative lines need is
        // unavailable.
        if (startLine < 0) {
            throw new IOException("Negative start line is not supported when input stream is provided.");
        }
        if (endLine < 0) {
            throw new IOException("Negative end line is not supported when input stream is provided.");
        }
        if (encoding == null) {
            encoding = Charsets.UTF_8;
        }
        // Both are closed here, which also closes the caller's streams. The inner writer closes
        // first, flushing the output.
        try (InputStreamReader inputStreamReader
                     = new InputStreamReader(new BufferedInputStream(inputStream), encoding)) {
            try (OutputStreamWriter outputStreamWriter
                         = new OutputStreamWriter(new BufferedOutputStream(outputStream), encoding)) {
                extractFilePart(inputStreamReader, outputStreamWriter, startLine, endLine);
            }
        }
    }

    /**
     * Extract the whole inclusive specified by {@code startLine} and {@code endLine} lines
     * range from the source file.
     * @param inputStreamReader input stream reader for the input. Must not be null.
     * @param startLine
     * @param endLine
     * @throws IOException
     */
    public static void extractFilePart(InputStreamReader inputStreamReader,
                                       OutputStreamWriter outputStreamWriter,
                                       long startLine,
                                       long endLine) throws IOException {
        if (startLine < 0) {
            throw new IOException("Negative start line is not supported when input stream reader is provided.");
        }
        if (endLine < 0) {
            throw new IOException("Negative end line is not supported when input stream reader is provided.");
        }
        // Lines are 1-based: start 0 means the first line, and endLine 0 means through the end of
        // input.
        if (startLine == 0) {
            startLine = 1;
        }

        char[] charsBuffer = new char[4194304];
        int charsReadCount;
        int currentLineNumber = 1;

        // Reading stops once past endLine, but the rest of a buffer already read is still scanned.
        // A line's '\n' is written before the counter moves on, so each copied line keeps its line
        // end. For example, start 2 and end 3 copy from after the first '\n' through the third.
        while ((endLine == 0 || currentLineNumber <= endLine) && (charsReadCount = inputStreamReader.read(charsBuffer, 0, charsBuffer.length)) > 0) {
            for (int i = 0; i < charsReadCount; i++) {
                if (currentLineNumber >= startLine && (endLine == 0 || currentLineNumber <= endLine)) {
                    // The writer is not flushed here; the caller's close does that.
                    outputStreamWriter.write(charsBuffer[i]);
                }
                if (charsBuffer[i] == '\n') {
                    currentLineNumber++;
                }
            }
        }
    }

    /**
     * Returns start and end offsets of the range of the given lines.
     * @param file
     * @param startLine
     * @param endLine
     * @param encoding
     * @return array, where element with index 0 is the start index and element with index 1 is the end index.
     */
    public static long[] getLinesOffset(File file, int startLine, int endLine, Charset encoding) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            return getLinesOffset(inputStream, startLine, endLine, encoding);
        }
    }

    public static long[] getLinesOffset(InputStream inputStream, int startLine, int endLine, Charset encoding) throws IOException {
        if (encoding == null) {
            encoding = Charsets.UTF_8;
        }
        try (InputStreamReader inputStreamReader = new InputStreamReader(new BufferedInputStream(inputStream), encoding)) {
            return getLinesOffset(inputStreamReader, startLine, endLine);
        }
    }

    /**
     * Returns start and end offsets of the range of the given lines.
     * @param inputStreamReader
     * @param startLine
     * @param endLine
     * @return array, where element with index 0 is the start offset and element with index 1 is the end offset.
     */
    public static long[] getLinesOffset(InputStreamReader inputStreamReader, int startLine, int endLine) throws IOException {
        // Offsets count characters, not bytes, from 0. startOffset is the first char of startLine,
        // and endOffset is the index of the '\n' that ends endLine. For example, "ab\ncd\nef" with
        // lines 2 to 2 gives {3, 5}. If no '\n' closes endLine, endOffset is the total character
        // count.
        char[] charsBuffer = new char[4194304];
        int charsReadCount = 0;
        int currentLineNumber = 1;
        long currentOffset = 0;
        long currentLineOffset = 0;
        long startOffset = -1;
        long endOffset = -1;

        while (endOffset == -1 && (charsReadCount = inputStreamReader.read(charsBuffer, 0, charsBuffer.length)) > 0) {
            for (int i = 0; i < charsReadCount; i++) {
                if (currentLineNumber == startLine) {
                    startOffset = currentLineOffset;
                }
                if (charsBuffer[i] == '\n') {
                    currentLineNumber++;
                    // The next line starts just past this '\n'.
                    currentLineOffset = currentOffset + 1;
                    if (currentLineNumber - 1 == endLine) {
                        endOffset = currentOffset;
                        // Leaves the for loop; the endOffset that is no longer -1 then stops the
                        // while loop.
                        break;
                    }
                }
                currentOffset++;
            }
        }
        // Thrown when startLine is 0 or past the last started line, or when it lies after endLine,
        // since scanning stops at endLine's '\n'.
        if (startOffset == -1) {
            throw new IOException("There is no line with specified startLine(" + startLine + ") index in the file.");
        }
        if (endOffset == -1) {
            endOffset = currentOffset;
        }
        return new long[] {startOffset, endOffset};
    }

    /**
     * Result of sliceFile. linesPerSlice stays 0 when every line fits in the first slice.
     */
    public static class SlicesInfo {
        private int sliceCount;
        private int linesPerSlice;
        private int totalLineCount;

        public int getSliceCount() {
            return sliceCount;
        }

        public SlicesInfo setSliceCount(int sliceCount) {
            this.sliceCount = sliceCount;
            return this;
        }

        public int getLinesPerSlice() {
            return linesPerSlice;
        }

        public SlicesInfo setLinesPerSlice(int linesPerSlice) {
            this.linesPerSlice = linesPerSlice;
            return this;
        }

        public int getTotalLineCount() {
            return totalLineCount;
        }

        public SlicesInfo setTotalLineCount(int totalLineCount) {
            this.totalLineCount = totalLineCount;
            return this;
        }
    }

    /**
     * Slices the source file into several files creating a new file when the size of the current slice
     * becomes greater that the slice size computed from the total file size and the total number of slices.
     * @param sourceFile
     * @param nextSliceOutputStreamProvider provider to get new processSlice file name and output stream from.
     * @param preserveFirstLine if true, copies the first line of the source file to each new slice file.
     * @param numberOfSlices number of slices.
     * @param slicesToWrite if 0, write all slices; if greater than 0, write the given number of slices (but produce numberOfSlices splits)
     */
    public static SlicesInfo sliceFile(File sourceFile,
                                       Charset encoding,
                                       FileUtils.NextSliceOutputStreamProvider nextSliceOutputStreamProvider,
                                       boolean preserveFirstLine,
                                       int numberOfSlices,
                                       int slicesToWrite) throws IOException {
        // TODO: merge with sliceFile(InputStream, ...) :
        // internal util method, which accepts both InputStream and InputStreamReader
        long sourceFileLength = sourceFile.length();
        // sourceFile.length() is in bytes but is used as the character size for the slice targets.
        try (FileInputStream inputStream = new FileInputStream(sourceFile)) {
            return sliceFile(inputStream, sourceFileLength, encoding, nextSliceOutputStreamProvider,
                    preserveFirstLine, numberOfSlices, slicesToWrite);
        }
    }

    /**
     * Slices the source file into several files creating a new file when the size of the current slice
     * becomes greater that the slice size computed from the total file size and the total number of slices.
     * @param sourceFileLength
     * @param nextSliceOutputStreamProvider provider to get new processSlice file name and output stream from.
     * @param preserveFirstLine if true, copies the first line of the source file to each new slice file.
     * @param numberOfSlices number of slices.
     * @param slicesToWrite if 0, write all slices; if greater than 0, write the given number of slices (but produce numberOfSlices splits)
     */
    public static SlicesInfo sliceFile(InputStream inputStream,
                                       long sourceFileLength,
                                       Charset encoding,
                                       FileUtils.NextSliceOutputStreamProvider nextSliceOutputStreamProvider,
                                       boolean preserveFirstLine,
                                       int numberOfSlices,
                                       int slicesToWrite) throws IOException {
        if (encoding == null) {
            encoding = Charsets.UTF_8;
        }
        try (InputStreamReader inputStreamReader
                     = new InputStreamReader(new BufferedInputStream(inputStream), encoding)) {
            return sliceFile(inputStreamReader, sourceFileLength, nextSliceOutputStreamProvider,
                    preserveFirstLine, numberOfSlices, slicesToWrite);
        }
    }

    /**
     * Slices the source file into several files creating a new file when the size of the current slice
     * becomes greater that the slice size computed from the total file size and the total number of slices.
     * @param inputStreamReader
     * @param sourceFileLength
     * @param nextSliceOutputStreamProvider provider to get new processSlice file name and output stream from.
     * @param preserveFirstLine if true, copies the first line of the source file to each new slice file.
     * @param numberOfSlices number of slices.
     * @param slicesToWrite if 0, write all slices; if greater than 0, write the given number of slices (but produce numberOfSlices splits)
     */
    public static SlicesInfo sliceFile(InputStreamReader inputStreamReader,
                                       long sourceFileLength,
                                       FileUtils.NextSliceOutputStreamProvider nextSliceOutputStreamProvider,
                                       boolean preserveFirstLine,
                                       int numberOfSlices,
                                       int slicesToWrite) throws IOException {
        // -1 and 0 both mean write every slice.
        if (slicesToWrite < -1) {
            throw new IllegalArgumentException("slicesToWrite should be greater than 0");
        }

        if (numberOfSlices <= 0) {
            throw new IllegalArgumentException("numberOfSlices should be greater than 0");
        }
        String firstLine = "";

        char[] charsBuffer = new char[4194304];
        int charsBufferUnread = 0;

        int linesPerSlice = 0;

        int totalLinesCount = 0;

        if (preserveFirstLine) {
            // The header must lie within this first read. Its '\n' is kept in firstLine, and it is
            // written at the top of every slice.
            charsBufferUnread = inputStreamReader.read(charsBuffer, 0, charsBuffer.length);
            if (charsBufferUnread <= 0) {
                throw new IOException("Source file is empty.");
            }
            int firstLineLength = 0;
            for (;firstLineLength < charsBufferUnread; firstLineLength++) {
                if (charsBuffer[firstLineLength] == '\n') {
                    break;
                }
            }
            if (firstLineLength >= charsBufferUnread) {
                throw new IOException("There is no new line in the first " + charsBuffer.length + " characters of the file.");
            }
            firstLine = new String(charsBuffer, 0, firstLineLength + 1);
            // The header counts toward totalLinesCount.
            totalLinesCount++;
        }

        // Target size per slice, excluding the header. The File overload passes a byte length, so
        // for multi-byte encodings this is a byte-based estimate. Example: 1,000,100 bytes with a
        // 100-char header and 4 slices give 250,000.
        long sliceSizeCharacters = (sourceFileLength - firstLine.length()) / numberOfSlices;

        int offset = firstLine.length();
        int sliceCounter = 0;
        int currentFileLinesCounter = 0;
        long currentFileCharactersCounter = 0;
        int currentLineLengthSum = offset;
        int currentLineLength;
        OutputStreamWriter currentFileOutputStreamWriter = null;

        // From here, offset is where unprocessed data begins in charsBuffer and charsBufferUnread
        // is how much there is; the chars after the header are first moved to the buffer start.
        charsBufferUnread -= offset;
        System.arraycopy(charsBuffer, offset, charsBuffer, 0, charsBufferUnread);
        offset = currentLineLengthSum = 0;

        try {
        while ((slicesToWrite <= 0 || sliceCounter <= slicesToWrite)
                && (offset < charsBufferUnread || (charsBufferUnread = inputStreamReader.read(charsBuffer, offset, charsBuffer.length - offset)) > 0)) {
            for (int i = offset; i < charsBufferUnread + offset; i++) {
                if (charsBuffer[i] != '\n') {
                    continue;
                }
                totalLinesCount++;
                // currentLineLengthSum is the buffer index where the current line starts, so this
                // is the line length including its '\n'. A line is written only once its '\n' has
                // been seen.
                currentLineLength = i - currentLineLengthSum + 1;

                // The first slice is cut by size: lines go in until the next one would reach
                // sliceSizeCharacters. Its line count then becomes linesPerSlice, and every later
                // slice is cut by that count instead of by size. Example: a 300,000-char target
                // and 80-char lines put 3,749 lines in slice one, and then 3,749 in each later
                // slice.
                if (linesPerSlice == 0) {
                    if (currentFileCharactersCounter + currentLineLength >= sliceSizeCharacters && currentFileLinesCounter != 0
                            && sliceCounter != numberOfSlices) {
                        sliceCounter++;
                        if (slicesToWrite > 0 && sliceCounter > slicesToWrite) {
                            break;
                        }

                        // The line that would overflow the first slice starts the second one,
                        // right after the header.
                        currentFileOutputStreamWriter = openNewFile(nextSliceOutputStreamProvider, currentFileOutputStreamWriter, sliceCounter, numberOfSlices);

                        currentFileOutputStreamWriter.write(firstLine);
                        currentFileOutputStreamWriter.write(charsBuffer, currentLineLengthSum, currentLineLength);

                        linesPerSlice = currentFileLinesCounter;
                        currentFileCharactersCounter = currentLineLength;
                        currentFileLinesCounter = 1;

                        currentLineLengthSum += currentLineLength;
                    } else {
                        // The first slice is opened lazily at the first complete line, so input
                        // with no '\n' after the header opens no slice.
                        if (currentFileOutputStreamWriter == null) {
                            sliceCounter++;
                            currentFileOutputStreamWriter = openNewFile(nextSliceOutputStreamProvider, currentFileOutputStreamWriter, sliceCounter, numberOfSlices);
                            currentFileOutputStreamWriter.write(firstLine);
                        }
                        currentFileOutputStreamWriter.write(charsBuffer, currentLineLengthSum, currentLineLength);
                        currentFileCharactersCounter = currentFileCharactersCounter + currentLineLength;
                        currentFileLinesCounter++;
                        currentLineLengthSum += currentLineLength;

                        // Stops scanning this buffer once the single requested slice is full. The
                        // next line then trips the roll-over check, whose break ends slicing.
                        if (currentFileCharactersCounter >= sliceSizeCharacters && sliceCounter == slicesToWrite) {
                            break;
                        }
                    }
                } else {
                    // The slice numbered numberOfSlices never rolls over, so it takes every
                    // remaining line, however many that is.
                    if (currentFileLinesCounter >= linesPerSlice && sliceCounter != numberOfSlices) {
                        sliceCounter++;
                        // Slices past slicesToWrite are never opened. After this break the outer
                        // slicesToWrite condition also ends the loop.
                        if (slicesToWrite > 0 && sliceCounter > slicesToWrite) {
                            break;
                        }

                        currentFileOutputStreamWriter = openNewFile(nextSliceOutputStreamProvider, currentFileOutputStreamWriter, sliceCounter, numberOfSlices);

                        currentFileOutputStreamWriter.write(firstLine);
                        currentFileOutputStreamWriter.write(charsBuffer, currentLineLengthSum, currentLineLength);

                        currentFileCharactersCounter = currentLineLength;
                        currentFileLinesCounter = 1;
                        currentLineLengthSum += currentLineLength;
                    } else {
                        currentFileOutputStreamWriter.write(charsBuffer, currentLineLengthSum, currentLineLength);
                        currentFileCharactersCounter = currentFileCharactersCounter + currentLineLength;
                        currentFileLinesCounter++;
                        currentLineLengthSum += currentLineLength;

                        // Stops scanning this buffer once the last requested slice holds
                        // linesPerSlice lines.
                        if (currentFileLinesCounter == linesPerSlice && sliceCounter == slicesToWrite) {
                            break;
                        }
                    }
                }
            }

            // Move the unfinished line to the buffer start so the next read appends to it
            if (currentLineLengthSum < charsBufferUnread + offset) {
                // Example: if a 104-char partial line remains at the buffer end, it moves to index
                // 0 and the next read fills from 104. A single line longer than the buffer leaves
                // no room, so that read asks for 0 chars, returns 0 and ends slicing.
                System.arraycopy(charsBuffer, currentLineLengthSum, charsBuffer, 0, charsBufferUnread + offset - currentLineLengthSum);
                offset = charsBufferUnread + offset - currentLineLengthSum;
                charsBufferUnread = offset;
                currentLineLengthSum = 0;
            } else {
                // Everything in the buffer was consumed, so the next read starts at index 0.
                offset = charsBufferUnread = currentLineLengthSum = 0;
            }
        }
        // At the end of input, a last line without '\n' is still at the buffer start; it goes
        // where a complete line would go.
        if (offset > 0 && charsBufferUnread < 0) {
            if (currentFileOutputStreamWriter == null || (sliceCounter != numberOfSlices && (linesPerSlice == 0
                    ? currentFileCharactersCounter + offset >= sliceSizeCharacters
                    : currentFileLinesCounter >= linesPerSlice))) {
                sliceCounter++;
                if (slicesToWrite <= 0 || sliceCounter <= slicesToWrite) {
                    currentFileOutputStreamWriter = openNewFile(nextSliceOutputStreamProvider, currentFileOutputStreamWriter, sliceCounter, numberOfSlices);
                    currentFileOutputStreamWriter.write(firstLine);
                    currentFileOutputStreamWriter.write(charsBuffer, 0, offset);
                }
            } else {
                currentFileOutputStreamWriter.write(charsBuffer, 0, offset);
            }
        }
        } finally {
        // Earlier slice writers are closed by openNewFile; only the last one is still open here.
        if (currentFileOutputStreamWriter != null) {
            currentFileOutputStreamWriter.close();
        }
        }

        SlicesInfo slicesInfo = new SlicesInfo();
        slicesInfo.sliceCount = sliceCounter;
        slicesInfo.linesPerSlice = linesPerSlice;
        slicesInfo.totalLineCount = totalLinesCount;

        return slicesInfo;
    }

    /**
     * Closes the previous slice before asking for the next one, so at most one slice writer is
     * open at a time.
     */
    private static OutputStreamWriter openNewFile(FileUtils.NextSliceOutputStreamProvider nextSliceOutputStreamProvider, OutputStreamWriter currentFileOutputStreamWriter, int sliceCounter, int maxSliceCount) throws IOException {
        if (currentFileOutputStreamWriter != null) {
            currentFileOutputStreamWriter.close();
        }
        return nextSliceOutputStreamProvider.createNextSliceOutputStreamWriter(sliceCounter, maxSliceCount);
    }

    public static void main(String[] args) throws IOException {
        final File sourceFile = new File(args.length > 0 ? args[0] : "/Users/user/projects/build/testfile.txt");
        FileUtils.NextSliceOutputStreamProvider provider = new FileUtils.NextSliceOutputStreamProvider() {
            @Override
            public String createSliceName(int proposedFileIndex, int maxSliceCount) throws IOException {
                String parent = sourceFile.getAbsoluteFile().getParent();
                String fileName = sourceFile.getName();
                String extension = "";
                int extensionDotPos = fileName.lastIndexOf(".");
                // A dot at position 0, as in a hidden-file name, is not treated as an extension.
                if (extensionDotPos > 0) {
                    extension = fileName.substring(extensionDotPos);
                    fileName = fileName.substring(0, extensionDotPos);
                }
                // Pads the index to the digit count of maxSliceCount. For example, "data.csv" at
                // index 3 of 12 gives "data_03.csv". maxSliceCount must be at least 1.
                int maxSliceCountNumberLength = (int) (Math.log10(maxSliceCount)) + 1;
                return parent + "/" + fileName + "_" + String.format("%0" + maxSliceCountNumberLength + "d", proposedFileIndex) + extension;
            }

            @Override
            public OutputStream createNextSliceOutputStream(int proposedFileIndex, int maxSliceCount) {
                return null;
            }

            @Override
            public OutputStreamWriter createNextSliceOutputStreamWriter(int proposedFileIndex, int maxSliceCount) throws IOException {
                // This OutputStreamWriter writes UTF-8, the charset sliceFile reads with when none
                // is given.
                return new OutputStreamWriter(new FileOutputStream(new File(createSliceName(proposedFileIndex, maxSliceCount))), Charsets.UTF_8);
            }
        };

        sliceFile(sourceFile, null, provider, true, 3, 0);
    }

    /**
     * sliceFile calls only createNextSliceOutputStreamWriter, and it closes each writer it
     * receives.
     */
    public interface NextSliceOutputStreamProvider {
        /**
         * Creates a name of the slice index. Slices produced after this call must have exactly the same name.
         * @param proposedFileIndex should be used for index formatting only.
         * @param maxSliceCount used for index formatting only.
         * @return name of the next slice in the series.
         */
        String createSliceName(int proposedFileIndex, int maxSliceCount) throws IOException;

        /**
         * @return new output stream to write the contents of the next slice. Must be closed after processing the slice.
         */
        OutputStream createNextSliceOutputStream(int proposedFileIndex, int maxSliceCount);

        /**
         * @return new output stream writer to write the contents of the next slice. Must be closed after processing the slice.
         */
        OutputStreamWriter createNextSliceOutputStreamWriter(int proposedFileIndex, int maxSliceCount) throws IOException;
    }
}
