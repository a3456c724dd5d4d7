import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Replacement for the outside JSR-75 file library Lib_jsr75i, which can't be had: storage roots
 * and one open file at a time over javax.microedition.io.file, with only the members that M calls.
 * Paths are given as "/root/name" and opened as "file://" + path.
 */
public class Lib_jsr75i
{
  public static FileConnection fc;
  public static InputStream in;
  public static OutputStream out;

  // every root as listed, each followed by '|'
  public static String get_roots() throws Exception
  {
    String all = "";
    Enumeration roots = FileSystemRegistry.listRoots();
    while (roots.hasMoreElements())
    {
      all += (String) roots.nextElement() + '|';
    }
    return all;
  }

  public static int file_exists(String path) throws Exception
  {
    FileConnection file = (FileConnection) Connector.open("file://" + path, Connector.READ);
    int result = file.exists() ? 1 : 0;
    file.close();
    return result;
  }

  public static void file_create(String path) throws Exception
  {
    FileConnection file = (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
    file.create();
    file.close();
  }

  // opens path for reading and writing; the streams open at the first read or write
  public static int open_file(String path) throws Exception
  {
    fc = (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
    in = null;
    out = null;
    return fc.exists() ? 1 : 0;
  }

  public static void write_byte(int b) throws Exception
  {
    if (out == null)
    {
      out = fc.openOutputStream();
    }
    out.write(b & 0xff);
  }

  public static int read_uns_byte() throws Exception
  {
    if (in == null)
    {
      in = fc.openInputStream();
    }
    return in.read();
  }

  public static int read_byte() throws Exception
  {
    return (byte) read_uns_byte();
  }

  public static void flush() throws Exception
  {
    out.flush();
  }

  public static int close_file(String path) throws Exception
  {
    if (in != null)
    {
      in.close();
    }
    if (out != null)
    {
      out.close();
    }
    fc.close();
    return 1;
  }
}
