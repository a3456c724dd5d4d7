import javax.microedition.lcdui.TextField;

/**
 * Replacement for the outside form helper library FS, which can't be had: text fields on FW.F,
 * with only the members that M calls.
 */
public class FS
{
  // adds a text field to FW.F and returns its index
  public static int Lj(String label, String text, int maxSize, int constraints) throws Exception
  {
    return FW.F.append(new TextField(label, text, maxSize, constraints));
  }

  public static String ja(int index) throws Exception
  {
    return ((TextField) FW.F.get(index)).getString();
  }
}
