package melvovio.support;

/**
 * A S S E R T
 *
 * Argument and state checks. A failed check throws a RuntimeException, so callers that catch
 * Exception (such as the track loader) report it like any other error.
 */
public final class Assert {

   private Assert() {
   }

   public static void fail( final String message ) {
      throw new RuntimeException("assertion failed: " + message);
   }

   public static void isTrue( final boolean condition, final String message ) {
      if ( !condition ) {
         fail(message);
      }
   }

   public static void isTrue( final boolean... conditions ) {
      for ( int i = 0; i < conditions.length; i++ ) {
         isTrue(conditions[i], "condition " + i + " is false");
      }
   }

   public static void nonnegative( final int value ) {
      isTrue(value >= 0, "negative value " + value);
   }

   public static void nonnull( final Object... objects ) {
      isTrue(objects != null, "null argument list");
      for ( int i = 0; i < objects.length; i++ ) {
         isTrue(objects[i] != null, "argument " + i + " is null");
      }
   }

   public static void nonnullempty( final String string ) {
      isTrue(string != null && !string.isEmpty(), "null or empty string");
   }

   public static void positive( final double value ) {
      isTrue(value > 0, "value not positive " + value);
   }
}
