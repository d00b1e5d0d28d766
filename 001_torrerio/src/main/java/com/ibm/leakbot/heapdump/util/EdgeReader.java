/*
 * Reads a file of fixed-width big-endian values through one 64 KiB window held in memory, so
 * callers can read at arbitrary byte offsets without a disk access for every value. Subclasses or
 * the bulk methods set `cursor`, and each `readLong`, `readInt` or `readByte` call first reloads
 * the window when `cursor` falls in a different 64 KiB block than the one loaded. The bulk methods
 * walk the whole file into a primitive array and then close it, so the reader cannot serve reads
 * after one of them returns.
 */
package com.ibm.leakbot.heapdump.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class EdgeReader {
  protected EdgeReader(String fileName) throws IOException {
    file = new RandomAccessFile(fileName, "r");
    buffer = new byte[bufferSize];
    length = file.length();
    // -1 matches no block, since `cursor / bufferSize` is never negative for a valid cursor, so
    // the first read always loads a block.
    currentBufferNo = -1;
  }
  
  private final static int bufferSize = 65536;

  private final RandomAccessFile file;
  private final byte[] buffer;
  protected final long length;

  private long currentBufferNo;
  protected long cursor;
  
  /**
   * Returns the fraction of the file reached by `cursor`, in float; a zero-length file yields NaN.
   */
  public float percentRead() {
    return ((float) cursor) / length;
  }
  
  /**Reads a big-endian long from the current buffer.
   * Assumes that currentBufferNo is correct; be careful!!!
   */
  private long readFromBuffer(int where){
	  long out=0L;
	  out+=0x0ff&buffer[0+where]; out<<=8;
	  out+=0x0ff&buffer[1+where]; out<<=8;
	  out+=0x0ff&buffer[2+where]; out<<=8;
	  out+=0x0ff&buffer[3+where]; out<<=8;
	  out+=0x0ff&buffer[4+where]; out<<=8;
	  out+=0x0ff&buffer[5+where]; out<<=8;
	  out+=0x0ff&buffer[6+where]; out<<=8;
	  out+=0x0ff&buffer[7+where]; 
	  return out;
  }
  
  /**
   * Accumulates in a long and then narrows, so a set high bit gives a negative int, e.g. bytes FF
   * FF FF FF give -1.
   */
  private int readFromBufferInt(int where){
	  long out=0L;
	  out+=0x0ff&buffer[0+where]; out<<=8;
	  out+=0x0ff&buffer[1+where]; out<<=8;
	  out+=0x0ff&buffer[2+where]; out<<=8;
	  out+=0x0ff&buffer[3+where]; 
	  return (int) out;
  }
  
  private byte readFromBufferByte(int where){
	  return buffer[where];
  }

  /**
   * Loads the whole block containing `cursor`, not a window starting at it; e.g. length 100000 and
   * cursor 70000 give block 1, pos 65536 and lenToRead 34464, the bytes left in the file.
   */
  private void ensureBuffer() throws IOException {
    long newBufferNo = cursor / bufferSize;
    long pos = newBufferNo * bufferSize;
    int lenToRead = (int) Math.min(length - pos, bufferSize);

    file.seek(pos);
    file.readFully(buffer, 0, lenToRead);
    currentBufferNo = newBufferNo;
  }

  public long readLong() throws IOException {
    if (cursor/bufferSize != currentBufferNo) {
      ensureBuffer();
    }
    return readFromBuffer( (int)(cursor%bufferSize) );
  }
  
  public int readInt() throws IOException {
	    if (cursor/bufferSize != currentBufferNo) {
	      ensureBuffer();
	    }
	    return readFromBufferInt((int)(cursor%bufferSize));
	  }
  
  public byte readByte() throws IOException {
	    if (cursor/bufferSize != currentBufferNo) {
	      ensureBuffer();
	    }
	    return readFromBufferByte((int)(cursor%bufferSize));
	  }

  public abstract boolean hasNext();

  /**
   * Reads length/8 longs, so trailing bytes are dropped; e.g. a 20-byte file yields 2 longs.
   */
  public long[] array() throws IOException {
    long[] ans = new long[(int) (length/8)];
    for (int i = 0; i < ans.length; i++) {
      cursor = (long) i * 8;
      ans[i] = readLong();
    }
    close();
    return ans;
  }
  
  /**
   * Same pattern as `array()` with 4-byte big-endian ints; length/4 truncates any leftover bytes.
   */
  public int[] intArray() throws IOException {
	    int[] ans = new int[(int) (length/4)];
	    for (int i = 0; i < ans.length; i++) {
	      cursor = (long) i * 4;
	      ans[i] = readInt();
	    }
	    close();
	    return ans;
	  }
  
  public byte[] byteArray() throws IOException {
	    byte[] ans = new byte[(int) (length)];
	    for (int i = 0; i < ans.length; i++) {
	      cursor = i;
	      ans[i] = readByte();
	    }
	    close();
	    return ans;
	  }

  public void close() throws IOException {
    file.close();
  }

}
