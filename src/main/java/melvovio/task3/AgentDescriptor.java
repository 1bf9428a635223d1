/*
 * Holds the per-type settings of an agent: model name, position and attitude offsets, scale,
 * color, and the order in which yaw, pitch and roll are applied. Both constructors end in the
 * longer one, the shorter supplying yaw-pitch-roll as the order. Agent reads the order through
 * getDOFOrder and walks its axes to issue one rotation per axis.
 */
package melvovio.task3;

import melvovio.datatype.Color;
import melvovio.datatype.Point3D;
import melvovio.datatype.Rotation3D;
import melvovio.support.Assert;

public class AgentDescriptor {

   //---------------------------------------------------------------------------------
   //
   // Nested Types
   //
   //---------------------------------------------------------------------------------

   public enum E_DOFAxis {
      YAW, PITCH, ROLL;
   }

   /**
    * Each constant names its three axes in application order, and the constructor asserts they are
    * pairwise distinct, so the six constants are exactly the six permutations of yaw, pitch and
    * roll.
    */
   public enum E_DOFOrder {

      YAW_PITCH_ROLL (E_DOFAxis.YAW,E_DOFAxis.PITCH,E_DOFAxis.ROLL),
      YAW_ROLL_PITCH (E_DOFAxis.YAW,E_DOFAxis.ROLL,E_DOFAxis.PITCH),
      PITCH_ROLL_YAW (E_DOFAxis.PITCH,E_DOFAxis.ROLL,E_DOFAxis.YAW),
      PITCH_YAW_ROLL (E_DOFAxis.PITCH,E_DOFAxis.YAW,E_DOFAxis.ROLL),
      ROLL_PITCH_YAW (E_DOFAxis.ROLL,E_DOFAxis.PITCH,E_DOFAxis.YAW),
      ROLL_YAW_PITCH (E_DOFAxis.ROLL,E_DOFAxis.YAW,E_DOFAxis.PITCH);

      private final E_DOFAxis[] _order;

      private E_DOFOrder( final E_DOFAxis o1, final E_DOFAxis o2, final E_DOFAxis o3 ) {
         Assert.nonnull(o1, o2, o3);
         Assert.isTrue(o1 != o2, o2 != o3, o1 != o3);
         _order = new E_DOFAxis[] { o1, o2, o3 };
      }

      /**
       * Returns the constant's own array rather than a copy; Agent iterates it front to back, so
       * the first entry is the first rotation issued.
       */
      public E_DOFAxis[] getOrder() {
         return _order;
      }
   }

   //---------------------------------------------------------------------------------
   //
   // Private Data Members
   //
   //---------------------------------------------------------------------------------

   final private String _modelName;

   final private Point3D _offsetPosition;

   final private Rotation3D _offsetAttitude;

   final private Color _color;

   final private double _scale;

   final private E_DOFOrder _dofOrder;

   //---------------------------------------------------------------------------------
   //
   // C R E A T E
   //
   //---------------------------------------------------------------------------------

   public AgentDescriptor( final String modelName, final double offsetX, final double offsetY, final double offsetZ,
         final double offsetYaw, final double offsetPitch, final double offsetRoll, final double scale, final Color color ) {

      // Delegates to the full constructor with YAW_PITCH_ROLL as the default rotation order.
      this(modelName, offsetX, offsetY, offsetZ, offsetYaw, offsetPitch, offsetRoll, scale, color, E_DOFOrder.YAW_PITCH_ROLL);
   }

   public AgentDescriptor( final String modelName, final double offsetX, final double offsetY, final double offsetZ,
         final double offsetYaw, final double offsetPitch, final double offsetRoll, final double scale, final Color color,
         final E_DOFOrder dofOrder ) {
      // Scale must be above zero and color and order non-null; the model name and the six offsets
      // are stored without checks.
      Assert.positive(scale);
      Assert.nonnull(color, dofOrder);

      _modelName = modelName;

      _offsetPosition = new Point3D( offsetX, offsetY, offsetZ );
      // The offset point and rotation are locked as soon as they are built.
      _offsetPosition.lock();

      _offsetAttitude = new Rotation3D( offsetYaw, offsetPitch, offsetRoll );
      _offsetAttitude.lock();

      _scale = scale;
      _color = color;
      _dofOrder = dofOrder;
   }

   //---------------------------------------------------------------------------------
   //
   // A C C E S S O R S
   //
   //---------------------------------------------------------------------------------

   public Color getColor() {
      return _color;
   }

   public E_DOFOrder getDOFOrder() {
      return _dofOrder;
   }

   public String getModelName() {
      return _modelName;
   }

   /**
    * Returns the locked instance itself, not a replica as Agent's getAttitude does.
    */
   public Rotation3D getOffsetAttitude() {
      return _offsetAttitude;
   }

   public Point3D getOffsetPosition() {
      return _offsetPosition;
   }

   public double getScale() {
      return _scale;
   }
}
