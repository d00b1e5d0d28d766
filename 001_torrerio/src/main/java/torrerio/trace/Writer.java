package torrerio.trace;

/**
 * Sink for commands and trace text; flush pushes out what writeString has buffered.
 */
public interface Writer
{
  void writeString(String s);

  void flush();
}
