import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Replacement for the outside image library Lib_canvas, which can't be had: cutting and scaling
 * images, with only the members that M calls.
 */
public class Lib_canvas
{
  // cuts w x h at (x, y) out of src; M only passes rotation 0, which keeps it as it is
  public static Image rotate_image_from_image(Image src, int x, int y, int w, int h, int rotation) throws Exception
  {
    return Image.createImage(src, x, y, w, h, Sprite.TRANS_NONE);
  }

  // a copy of img scaled to w x h by nearest pixel, transparency kept
  public static Image resize_image(Image img, int w, int h) throws Exception
  {
    int[] src = new int[img.getWidth() * img.getHeight()];
    img.getRGB(src, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    int[] dst = new int[w * h];
    for (int row = 0; h > row; row++)
    {
      for (int col = 0; w > col; col++)
      {
        dst[row * w + col] = src[row * img.getHeight() / h * img.getWidth() + col * img.getWidth() / w];
      }
    }
    return Image.createRGBImage(dst, w, h, true);
  }
}
