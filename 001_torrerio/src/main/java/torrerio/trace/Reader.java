/*
 * Lists the operations a trace source supplies for reading primitive fields, ids and strings, plus
 * switches for byte order, id widths and the end-of-trace flag.
 */
package torrerio.trace;

public interface Reader
{
  public boolean getReadEndOfTrace(); 

  boolean readBoolean();

  int readByte();

  void skipBytes(long n);

  byte[] readBytes();

  char readChar();

  int readCid();

  double readDouble();

  int readFid();

  float readFloat();

  int readInt();

  long readLong();

  int readMid();

  int readOid();

  short readShort();

  String readString();

  int readTid();

  String readUTF();

  void setBigEndianByteOrder();

  void setLittleEndianByteOrder();

  void setReadEndOfTrace();

  void setTidSize(int size);

  void setMidSize(int size);

  void setCidSize(int size);

  void waitForEvents();

  long readPointer();

  /**
   * setNetworkByteOrder and setHostByteOrder switch the active order; the big and little endian
   * setters also fix the remembered order.
   */
  void setNetworkByteOrder();

  void setHostByteOrder();

}
