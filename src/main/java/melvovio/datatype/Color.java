package melvovio.datatype;

/**
 * C O L O R
 *
 * Red, green, blue and alpha, each from 0 to 1.
 */
public class Color {

   private final float _red;
   private final float _green;
   private final float _blue;
   private final float _alpha;

   public Color( final float red, final float green, final float blue, final float alpha ) {
      _red = red;
      _green = green;
      _blue = blue;
      _alpha = alpha;
   }
}
