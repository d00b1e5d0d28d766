/*
 * Decodes primitive values, length-prefixed byte arrays and strings from an input stream, one
 * field at a time, for the trace reader interface. Every multi-byte read assembles its value from
 * single-byte reads in the current byte order, which the set…ByteOrder methods switch between
 * calls. Id widths for thread, method and class ids come from the size setters and choose which
 * integer reader runs. Callers must set the byte order and id sizes before reading the fields they
 * affect, because the flags are read at each call.
 */
package torrerio.trace;

import java.io.IOException;
import java.io.InputStream;

public class  FileReader
  implements Reader
{

    final InputStream _in;

    int _numBytesPerTid = 1;
    int _numBytesPerMid = 1;
    int _numBytesPerCid = 1;
    private boolean _littleEndianByteOrder = true;
    /**
     * Starts as little-endian and changes only through setBigEndianByteOrder or
     * setLittleEndianByteOrder, so it remembers the chosen order while setNetworkByteOrder
     * overrides the active one.
     */
    private boolean _hostByteOrder = _littleEndianByteOrder;
    /**
     * Only setReadEndOfTrace sets this; the reader never sets it from the stream itself.
     */
    boolean _readEndOfTrace = false;

    public FileReader(InputStream in)
    {
        _in = in;
    }

  public boolean getReadEndOfTrace()
  {
    return _readEndOfTrace;
  }

  /**
   * Any byte other than 0 or 1 is rejected with a RuntimeException rather than being read as true.
   */
  public boolean readBoolean()
  {
    int val = readByte();

    if (val == 0) {
      return false;
    } else if (val == 1) {
      return true;
    } else {
      // TODO: Use an application specified exception.
      throw new RuntimeException("readBoolean expected either 0 or 1, but got this: " + val);
    }
  }

  public int readByte()
  {
    try
    {
      return _in.read() & 0xFF;
    }
    catch (java.io.IOException e)
    {
        // TODO: Use an application specified exception.
        throw new RuntimeException("IO Error.");
    }
  }


  /**
   * Loops because InputStream.skip may skip fewer bytes than asked; each pass subtracts what was
   * actually skipped.
   */
  public void skipBytes(long numBytes)
  {
    try
    {
        long remainingToSkip = numBytes;
        while (remainingToSkip > 0) {
            remainingToSkip -= _in.skip(remainingToSkip);
        }
    }
    catch (java.io.IOException e)
    {
        // todo throw an application specified execption
        throw new RuntimeException("IO Error.");
    }
  }

  /**
   * The two-byte length prefix follows the current byte order: bytes 0x03 0x00 give length 3 when
   * little-endian and 768 when big-endian.
   */
  public byte[] readBytes()
  {
      int byte0;
      int byte1;

      try
      {
          byte0 = _in.read() & 0xff;
          byte1 = _in.read() & 0xff;
      }
      catch (java.io.IOException e)
      {
          // todo throw an application specified execption
          throw new RuntimeException("IO Error.");
      }
      int dataLength;

      if (_littleEndianByteOrder) {
          dataLength = (byte1 << 8) | byte0;
      }
      else {
          dataLength = (byte0 << 8) | byte1;
      }

      byte[] data = new byte[dataLength];

      try {
          for (int i = 0; i < dataLength; i++) {
              data[i] = (byte)(_in.read() & 0xff);
          }
      }
      catch (java.io.IOException e)
      {
          // todo throw an application specified execption
          throw new RuntimeException("IO Error.");
      }

      return data;

  }


  public char readChar()
  {
    return (char)readInt16();
  }

  /**
   * A width of 4 reads 32 bits; any other width, including the default of 1, reads 16 bits.
   */
  public int readCid()
  {
    if (_numBytesPerCid == 4) {
      return readInt32();
    } else { // TODO:  assumes 2
      return readInt16();
    }
  }

  /**
   * Reads 8 bytes as a long in the current order and reinterprets those bits as an IEEE 754
   * double.
   */
  public double  readDouble()
  {
      return Double.longBitsToDouble(readLong());
  }

  public int readFid()
  {
    return readInt16();
  }

  public float readFloat()
  {
      return Float.intBitsToFloat(readInt32());
  }

  public int readInt()
  {
    return readInt32();
  }

  public int readInt32()
  {
      int byte0;
      int byte1;
      int byte2;
      int byte3;

      try
      {
          // todo: consider changing this to one read call.
          byte0 = _in.read();
          byte1 = _in.read();
          byte2 = _in.read();
          byte3 = _in.read();
      }
      catch (java.io.IOException e)
      {
          // todo throw an application specified execption
          throw new RuntimeException("IO Error.");
      }
      int value;

      // Little-endian puts the first byte lowest: bytes 01 02 03 04 give 0x04030201, big-endian
      // gives 0x01020304.
      if (_littleEndianByteOrder) {
          value = (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
      }
        else {
          value = (byte0 << 24) | (byte1 << 16) | (byte2 << 8) | byte3;
      }

      return value;
  }

  public long readLong()
  {
      // Declared as long so that shifts by 32 to 56 bits in the assembly below act on 64 bits
      // instead of wrapping around the int shift range.
      long byte0;
      long byte1;
      long byte2;
      long byte3;
      long byte4;
      long byte5;
      long byte6;
      long byte7;

      try
    {
        // todo: consider changing this to one read.
      byte0 = _in.read();
      byte1 = _in.read();
      byte2 = _in.read();
      byte3 = _in.read();
      byte4 = _in.read();
      byte5 = _in.read();
      byte6 = _in.read();
      byte7 = _in.read();
    }
    catch (java.io.IOException e)
    {
        // todo throw an application specified exception
        throw new RuntimeException("IO Error.");
    }

    long value;

    if (_littleEndianByteOrder) {
        value =
            (byte7 << 56) |
            (byte6 << 48) |
            (byte5 << 40) |
            (byte4 << 32) |
            (byte3 << 24) |
            (byte2 << 16) |
            (byte1 << 8) |
            byte0;
    }
    else {
        value =
            (byte0 << 56) |
            (byte1 << 48) |
            (byte2 << 40) |
            (byte3 << 32) |
            (byte4 << 24)  |
            (byte5 << 16) |
            (byte6 << 8) |
            byte7;
    }

    return value;
  }


    public int readMid()
    {
        if (_numBytesPerMid == 4) {
            return readInt32();
        } else { //TODO:  assumes 2
            return readInt16();
        }
    }

    public int readOid()
    {
        return readInt32();
    }

    /**
     * Reads 4 bytes, but orders them by _hostByteOrder rather than the active order, so
     * setNetworkByteOrder does not change how pointers are decoded.
     */
    public long readPointer()
    {

      long byte0;
      long byte1;
      long byte2;
      long byte3;

      try
      {
          // todo: consider changing this to one read.
          byte0 = _in.read();
          byte1 = _in.read();
          byte2 = _in.read();
          byte3 = _in.read();
      }
      catch (java.io.IOException e)
      {
          // todo throw an application specified execption
          throw new RuntimeException("IO Error.");
      }
      long value;

      if (_hostByteOrder) {
          value = (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
      } else {
          value = (byte0 << 24) | (byte1 << 16) | (byte2 << 8) | byte3;
      }

      return value;

    }


  public short readShort()
  {
    return (short)readInt16();
  }

  public int readInt16()
  {
      int byte0;
      int byte1;
      try
      {
          // todo: consider changing this to one read call.
          byte0 = _in.read();
          byte1 = _in.read();
      }
      catch (java.io.IOException e)
      {
          // todo throw an application specified execption
          throw new RuntimeException("IO Error.");
      }
      int value;

      if (_littleEndianByteOrder) {
          value = (byte1 << 8) | byte0;
      }
        else {
          value = (byte0 << 8) | byte1;
      }

      return value;
  }


  /**
   * Repeats the bulk read until idNameSize bytes have arrived, since a single read may return
   * fewer; the bytes are decoded with the platform default charset.
   */
  public String readString()
  {
      // stored int16 idNameSize is a preamble for the characters
      int idNameSize;

      idNameSize = readInt16();
      byte[] b = new byte[idNameSize];

      try
      {
          int count = 0;
          do
          {
              count += _in.read(b, count, idNameSize - count);
          } while (count != idNameSize);

          return new String(b);
      }
      catch (java.io.IOException e)
      {
          // TODO: Use an application specified exception.
          throw new RuntimeException("IO Error.");
      }

  }


  /**
   * A width of 1 reads one byte; any other width reads 32 bits.
   */
  public int readTid()
  {
    if (_numBytesPerTid == 1) {
        return readByte();
    }  else {  // TODO:  assumes 4
        return readInt32();
    }
  }

  public String readUTF()
  {
    int length = readInt16();

    // A length of 0xFFFF yields an empty string without reading further; otherwise each character
    // is a two-byte unit in the current byte order.
    if (length != -1 && length != 0xFFFF) {
      char utfString[] = new char[length];

      for (int i = 0; i < length; i ++) {
        utfString[i] = readChar();
      }
      return new String(utfString);
    }

    return "";
  }

  public void setNetworkByteOrder()
  {
    _littleEndianByteOrder = false;
  }

  /**
   * Restores the order last fixed by setBigEndianByteOrder or setLittleEndianByteOrder, undoing
   * setNetworkByteOrder.
   */
  public void setHostByteOrder()
  {
    _littleEndianByteOrder = _hostByteOrder;
  }

  public void setBigEndianByteOrder()
  {
    _littleEndianByteOrder = false;
    _hostByteOrder = _littleEndianByteOrder;
  }

  public void setLittleEndianByteOrder()
  {
    _littleEndianByteOrder = true;
    _hostByteOrder = _littleEndianByteOrder;
  }

  public void setCidSize(int numBytes)
  {
    _numBytesPerCid = numBytes;
  }

  public void setMidSize(int numBytes)
  {
    _numBytesPerMid = numBytes;
  }

  public void setTidSize(int numBytes)
  {
    _numBytesPerTid = numBytes;
  }

  public void setReadEndOfTrace()
  {
    _readEndOfTrace = true;
  }


  /**
   * Returns at once because all data is already in the stream.
   */
  public void waitForEvents()
  {
    // For files, there is no need to wait.
    return;
  }

}
