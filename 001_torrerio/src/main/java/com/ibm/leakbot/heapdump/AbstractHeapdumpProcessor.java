package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.util.MyStringTokenizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

/**
 * Abstract class that contains default implementations of most of 
 * the methods in HeapdumpOrigin.
 * </p>
 */
public abstract class AbstractHeapdumpProcessor implements ConverterConstants, HeapdumpProcessor {
    protected PrintStream _out;

    /**
     * Shared by every pass of this processor and never reset, so only the first ten bad lines
     * overall are reported and later ones are dropped silently.
     */
    int _errorThreshold = 10;

    protected AbstractHeapdumpProcessor() {
        _out = System.out;
    }

    protected AbstractHeapdumpProcessor(String output_file_name) throws java.io.IOException {
        setOutputFile(output_file_name);
    }

    /**
     * Set the output file to write the heapstate to.
     * If the output file name ends with ".gz" then the output will be gzipped.
     * If the output file name is null, then System.out will be used.
     */
    protected void setOutputFile(String output_file_name) throws java.io.IOException {
        if (output_file_name == null) {
            _out = System.out;
        } else if (output_file_name.endsWith(".gz")) {
            // Neither stream autoflushes, and the gzip trailer is written only when
            // finishAllProcessing closes _out. If that close is skipped, the output is incomplete.
            _out = new PrintStream(
                    new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(output_file_name)), false);
        } else {
            _out = new PrintStream(new java.io.BufferedOutputStream(new java.io.FileOutputStream(output_file_name)),
                    false);
        }
    }

    public void startAllProcessing() {
        outputTraceHeader();
    }

    public void finishAllProcessing() {
        // With no output file this also closes System.out.
        _out.close();
    }

    /**
     * Make the origin produce it's representation of heapstate(s) as input to leakbot.
     * The input file(s) will be read in order to produce leakbot's representation.
     * This convenience method calls startAllProcessing, process(boolean, String input_file_pattern), and finishAllProcessing
     */
    public void doit(boolean use_binary_headers, String input_file_pattern) throws java.io.IOException, Exception {
        startAllProcessing();
        try {
            process(use_binary_headers, input_file_pattern);
        } finally {
            finishAllProcessing();
        }
    }

    /**
     * Get a cooked up base reader for the input file.  That means it has als been gunzipped.
     */
    protected Reader getBaseInputReader(String input_file_name) throws Exception {
        Reader reader;
        // GZIPInputStream reads the header on construction and throws an IOException if the file
        // is not gzip; the file is then reopened as plain text. A missing file fails both times,
        // so its FileNotFoundException still reaches the caller.
        if (input_file_name.endsWith(".gz")) {
            try {
                FileInputStream fis = new java.io.FileInputStream(input_file_name);
                try {
                    reader = new InputStreamReader(new GZIPInputStream(fis), "UTF-8");
                } catch (java.io.IOException e) {
                    fis.close();
                    throw e;
                }
            } catch (java.io.IOException ioe) {
                // Couldn't gunzip, so maybe it's not a gz file, even though it ends with .gz
                FileInputStream fis = new java.io.FileInputStream(input_file_name);
                reader = new InputStreamReader(fis, "UTF-8");
            }
        } else {
            FileInputStream fis = new java.io.FileInputStream(input_file_name);
            reader = new InputStreamReader(fis, "UTF-8");
        }
        return reader;
    }

    /**
     * Convenience method; prepares a BufferedReader for the specified filename and
     * forwards to the other version of onePass
     */
    protected void onePass(String fileName, EventHandler eventHandler) throws Exception {
        Reader reader = getBaseInputReader(fileName);
        BufferedReader breader = new BufferedReader(reader);
        try {
            onePass(breader, eventHandler);
        } finally {
            breader.close(); // Will also close reader
        }
    }

    /**
     * Make a single pass over a heapdump; forward all dbgdata strings
     * to the provided EventHandler.
     *
     * @param reader
     * @param eventHandler
     * @throws Exception
     */
    protected void onePass(BufferedReader reader, EventHandler eventHandler) throws Exception {
        String line;
        MyStringTokenizer tokenizer;
        // Zero-based count of every line read, including empty and uninteresting ones, so an error
        // on the third line of the file reports 2.
        long progressIndicator = 0;

        while ((line = reader.readLine()) != null) {
            if (line.length() > 0) {
                // Empty lines can occur due to gc threads using println
                // when they shouldn't
                if (eventHandler.interestedIn(line)) {
                    tokenizer = new MyStringTokenizer(line, 0);

                    if (tokenizer.hasMoreTokens()) {
                        // Tag is the first token
                        try {
                            // Only NoSuchElementException and NumberFormatException are absorbed
                            // here; any other exception ends the pass without calling finish.
                            eventHandler.dispatch(tokenizer);
                        } catch (java.util.NoSuchElementException nsee) {
                            // Post-decrement: starting from 10, exactly ten errors are printed.
                            if (_errorThreshold-- > 0) {
                                System.err.println("Oops, found a bug while processing line: " + progressIndicator
                                        + " -> " + line);
                                System.err.println(nsee);
                            }
                        } catch (NumberFormatException nfe) {
                            if (_errorThreshold-- > 0) {
                                System.err.println("Oops, found a bug while processing line: " + progressIndicator
                                        + " -> " + line);
                                System.err.println(nfe);
                                nfe.printStackTrace();
                            }
                        }
                    }
                }
            }

            ++progressIndicator;
        }

        // Just give warning if some files are corrupt, but trust to be able
        // to save out results most of time.
        eventHandler.finish();
    }

    /**
     * Commonly used abstract class for a class that processes lines
     * in a heapdump of dbgdata.
     */
    protected interface EventHandler {
        /**
         * Given the 'tag' indicated in the line, tell the parser if we want to see the rest of the
         * items in the line.  If the eventHandler (or a filter) knows more than just tag,
         * it may use any clues it likes to decide.
         */
        boolean interestedIn(String line);

        /**
         * Given a tokenizer that holds the rest of the line, parse any information ignored and
         * act on the line (including printing any line excepted).
         *
         * @param tokenizer to be used to get at the tokens.
         */
        void dispatch(MyStringTokenizer tokenizer) throws java.io.IOException;

        /**
         * Perform any work that must be done at the end of processing.  There may be pending
         * results that must be processed, for instance.
         */
        void finish() throws Exception;
    }

    protected PrintStream out() {
        return _out;
    }
}
