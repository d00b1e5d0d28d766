/*
 * Wraps an input stream so that every byte read through it is also copied to a file,
 * gzip-compressed when the file name ends in ".gz". The instance registers itself for end-of-batch
 * and generation events and flushes the copy on each one. Single-byte and array reads both copy
 * what they return, while readNoWriteBack reads without copying. writeEndOfTrace appends a
 * TraceEnd byte and two 32-bit words to the copy only, using the byte order it is given.
 */
package torrerio.trace;

import com.ibm.leakbot.entities.LeakbotPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import torrerio.event.EOBEvent;
import torrerio.event.EOBHandler;
import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;

public class TeeInputStream extends BufferedInputStream
                            implements EOBHandler, GenerationHandler {

  /**
   * Set only while an array read is in progress, so a single-byte read reached during it does not
   * copy bytes that the array read copies itself.
   */
  boolean _fromReadArray;

  protected TeeInputStream(InputStream in, String filename) throws IOException {
    super(in);
    OutputStream out = new FileOutputStream(filename);
    //
    // compress if requested
    //
    if (filename.endsWith(".gz"))
      out = new GZIPOutputStream(out);
    _file = new BufferedOutputStream(out);
    EOBEvent.register(this);
    GenerationEvent.register(this);
  }

  /**
   * The tee file is flushed and closed before the wrapped input, so buffered copied bytes reach
   * disk even if closing the input fails.
   */
  public void close() throws IOException {
    _file.flush();
    _file.close();
    super.close();
  }

  public void handle(EOBEvent ev) {
    try {
      _file.flush();
    } catch (IOException ex) {
    }
  }

  public void handle(GenerationEvent ev) {
    try {
      _file.flush();
    } catch (IOException ex) {
    }
  }

  public boolean interestedIn(EOBEvent ev) {
    return true;
  }

  public boolean interestedIn(GenerationEvent ev) {
    return true;
  }

  public boolean markSupported() {
    return false;
  }

  /**
   * A byte is copied only when it is not end of stream and not part of an array read.
   */
  public synchronized int read() throws IOException {
    int b = super.read();
    if (b != -1 && !_fromReadArray)
      _file.write(b);
    return b;
  }

  public synchronized int readNoWriteBack() throws IOException {
    return super.read();
  }

  /**
   * Only the count actually read is copied from b, starting at off; end of stream (-1) copies
   * nothing.
   */
  public synchronized int read(byte[] b, int off, int len) throws IOException {
    _fromReadArray = true;
    int result = super.read(b, off, len);
    _fromReadArray = false;
    if (result != -1)
      _file.write(b, off, result);
    return result;
  }

  /**
   * The byte-order flag has no effect for one byte; it is kept so the signature matches
   * writeInt32.
   */
  protected synchronized void writeByte(byte b, boolean hardware_is_big_endian) throws IOException {
    _file.write(b);
  }

  /**
   * Skipping reads into a scratch array so the skipped bytes still reach the copy; one read may
   * return fewer than n bytes.
   */
  public long skip(long n) throws IOException {
    int result = read(new byte[(int) n], 0, (int) n);
    return result == -1 ? 0 : result;
  }

  /**
   * Only the input is closed here; the tee file stays open so the end marker can still be written
   * to it.
   */
  void closeAndAddEndOfTrace(boolean hardware_is_big_endian) throws IOException {
    super.close();
    writeEndOfTrace(hardware_is_big_endian);
  }

  public synchronized void writeEndOfTrace(boolean hardware_is_big_endian) throws IOException {
    if (!LeakbotPreferences.inLeakbotMode()) System.err.println("Adding end of trace to tee file...");
    writeByte((byte) Transceiver.TraceEnd, hardware_is_big_endian);
    writeInt32(0xDEAD, hardware_is_big_endian);
    writeInt32(0xDEAD, hardware_is_big_endian);
  }

  /**
   * Example: 0xDEAD is written as 00 00 DE AD when big-endian and AD DE 00 00 otherwise; the top
   * byte is sign-extended by >>, but write keeps only its low 8 bits.
   */
  protected synchronized void writeInt32(int n, boolean hardware_is_big_endian) throws IOException {
    if (hardware_is_big_endian) {
      _file.write((n & 0xFF000000) >> 24);
      _file.write((n & 0x00FF0000) >> 16);
      _file.write((n & 0x0000FF00) >>  8);
      _file.write((n & 0x000000FF)      );
    } else {
      _file.write((n & 0x000000FF)      );
      _file.write((n & 0x0000FF00) >>  8);
      _file.write((n & 0x00FF0000) >> 16);
      _file.write((n & 0xFF000000) >> 24);
    }
  }

  protected OutputStream _file;
}
