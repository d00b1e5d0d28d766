/*
 * Loads a binary trace by reading the same file twice. Pass 0 uses the reader built in the
 * constructor, handles only non-reference data and counts generations; prepareForPass then reopens
 * the file, clears the header flag, saves the generation count and resets the time. Pass 1 handles
 * references only while the last generation is being read, counting generations and advancing time
 * itself instead of calling the superclass. makeReader opens the file, unwrapping gzip or the
 * first zip entry when the name asks for it, and shows an error dialog and returns null when it
 * cannot.
 */
package torrerio.trace;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import torrerio.entities.JObject;
import torrerio.main.Torrerio;

public class TwoPassOutOfProcessBinaryLoader extends OutOfProcessBinaryLoader {
  int     _pass;
  int     _maxGeneration;
  final String _srcName;

  public TwoPassOutOfProcessBinaryLoader(EventSource eventSource, boolean verbose, String srcname, int revision) throws Exception {
    super(eventSource, verbose, srcname, makeReader(srcname), revision);
    System.err.println("Two Pass OutOfProcess Loader");
    _srcName = srcname;
  }

  /**
   * Forward references are ignored here, since references are handled only in the second pass.
   */
  void handleForwardRef(JObject parent, long childID) { }
  
  int numPasses() {
    return 2;
  }

  boolean getProcessNonRefs() {
    return _pass == 0 ? true : false;
  }

  boolean getProcessRefs() {
    // Example: if pass 0 left 3 in _numGenerations, _maxGeneration is 3 and references are
    // processed only while _numGenerations is 2.
    return _pass == 0 ? false : _numGenerations == _maxGeneration - 1;
  }

  /**
   * Called by run before each pass.
   */
  void prepareForPass(int pass) {
    _pass = pass;
    if (_pass != 0) {
      _buffer = makeReader(_srcName);
      _headerRead = false;
      _maxGeneration = _numGenerations;
      _numGenerations = 0;
      resetCurrentTime();
    }
  }

  void printMetaMessage(String s) {
    if (_pass == 0) {
      super.printMetaMessage(s);
    }
  }

  void doEndGeneration() {
    if (_pass == 0) {
      super.doEndGeneration();
    } else {
      _numGenerations++;
      incrTime();
    }
  }

  static Reader makeReader (String srcname) {
    try {
      InputStream source = new BufferedInputStream(new FileInputStream(srcname));
      ZipFile zf = null;
      // decompress (gzip) if necessary
      if (srcname.endsWith(".gz")) {
        try {
          source = new GZIPInputStream(source);
        } catch (IOException ioex) {
          // if these aren't gzip'ed, they still must be binary logs
          // so we reopen it and continue
          source.close();
          source = new BufferedInputStream(new FileInputStream(srcname));
        }
      } else if (srcname.endsWith(".zip")) {
        try {
          // The ZipFile constructor throws ZipException for a file that is not a zip; the catch
          // below then reopens it as a plain binary trace.
          zf = new ZipFile(srcname);  // will throw exception...
          ZipInputStream zin = new ZipInputStream(source);
          ZipEntry ze = zin.getNextEntry();
          if (ze != null) {
            zin.closeEntry();
            zin.close();
            source = zf.getInputStream(ze);
          } else {
            zin.close();
            zf.close();
            throw new IOException("No entries in zip trace file: " + srcname);
          }
        } catch (ZipException zioex) {
          // if these aren't zip files, they still must be binary logs
          // so we reopen it and continue
          source = new BufferedInputStream(new FileInputStream(srcname));
        }
      }
      try {
        // Reading one byte makes an unreadable stream fail here, closing the stream and any zip
        // file before the error dialog is shown.
        source.read(); // probe at stream for correctness
      } catch (IOException ioex) {
        source.close();
        if (zf != null) {
          zf.close();
        }
        throw ioex;
      }
      return new FileReader(source);
    } catch (FileNotFoundException ex) {
      Torrerio.showErrorDialog("File not fond","I can't find this trace file: " + srcname);
    } catch (IOException ex) {
      Torrerio.showErrorDialog("Error reading trace file","I can't read this trace file: " + srcname);
    }
    return null;
  }
}
