package melvovio.datatype;

import melvovio.support.Assert;

/**
 * R O T A T I O N  3 D
 *
 * Attitude in the world: yaw, pitch and roll in degrees. Once locked, it refuses to change.
 */
public class Rotation3D {

   private float _yaw;
   private float _pitch;
   private float _roll;

   private boolean _isLocked = false;

   public Rotation3D() {
      this(0, 0, 0);
   }

   public Rotation3D( final double yaw, final double pitch, final double roll ) {
      _yaw = (float) yaw;
      _pitch = (float) pitch;
      _roll = (float) roll;
   }

   public float getPitch() {
      return _pitch;
   }

   public float getRoll() {
      return _roll;
   }

   public float getYaw() {
      return _yaw;
   }

   public void lock() {
      _isLocked = true;
   }

   /**
    * @return unlocked copy.
    */
   public Rotation3D replicate() {
      return new Rotation3D(_yaw, _pitch, _roll);
   }

   public void set( final Rotation3D attitude ) {
      Assert.nonnull(attitude);
      Assert.isTrue(!_isLocked, "attitude is locked");

      _yaw = attitude._yaw;
      _pitch = attitude._pitch;
      _roll = attitude._roll;
   }

   public String toString() {
      return ( "Rotation3D[yaw=" + _yaw + " pitch=" + _pitch + " roll=" + _roll + "]" );
   }
}
