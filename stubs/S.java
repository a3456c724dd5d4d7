import java.io.InputStream;

/**
 * Replacement for the outside helper library S, which can't be had: resource streams, single
 * characters and numbers from text, with only the members that M calls.
 */
public class S
{
  public static InputStream r(String path) throws Exception
  {
    return S.class.getResourceAsStream(path);
  }

  public static int rb(InputStream stream) throws Exception
  {
    return stream.read();
  }

  public static void r(InputStream stream) throws Exception
  {
    stream.close();
  }

  public static int gc(String text, int index) throws Exception
  {
    return text.charAt(index);
  }

  // the number in text, or 0 where text is no number
  public static int parseInt(String text) throws Exception
  {
    try
    {
      return Integer.parseInt(text);
    }
    catch(NumberFormatException e)
    {
      return 0;
    }
  }
}
