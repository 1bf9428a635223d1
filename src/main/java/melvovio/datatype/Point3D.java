/*
 * Holds a position as three floats that a lock freezes: set copies another point's coordinates
 * only while unlocked, and replicate gives an unlocked copy that can still change.
 */
package melvovio.datatype;

import melvovio.support.Assert;

/**
 * P O I N T  3 D
 *
 * Position in the world. Once locked, it refuses to change.
 */
public class Point3D {

   private float _x;
   private float _y;
   private float _z;

   private boolean _isLocked = false;

   public Point3D() {
      this(0, 0, 0);
   }

   public Point3D( final double x, final double y, final double z ) {
      _x = (float) x;
      _y = (float) y;
      _z = (float) z;
   }

   public float getX() {
      return _x;
   }

   public float getY() {
      return _y;
   }

   public float getZ() {
      return _z;
   }

   public void lock() {
      _isLocked = true;
   }

   /**
    * @return unlocked copy.
    */
   public Point3D replicate() {
      return new Point3D(_x, _y, _z);
   }

   public void set( final Point3D point ) {
      Assert.nonnull(point);
      // No unlock exists, so a locked point stays fixed; a null argument fails before the lock
      // check is reached.
      Assert.isTrue(!_isLocked, "point is locked");

      _x = point._x;
      _y = point._y;
      _z = point._z;
   }

   public String toString() {
      return ( "Point3D[x=" + _x + " y=" + _y + " z=" + _z + "]" );
   }
}
