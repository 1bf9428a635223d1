package melvovio.task3;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.awt.TextRenderer;

import melvovio.datatype.Point3D;
import melvovio.datatype.Rotation3D;
import melvovio.support.Assert;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class Agent  {

   //---------------------------------------------------------------------------------
   // Private Constants
   //---------------------------------------------------------------------------------

   final private static int NON_BUILT = Integer.MIN_VALUE;

   //---------------------------------------------------------------------------------
   // Private Data Members
   //---------------------------------------------------------------------------------

   // home based coordinate system
   final private Point3D _position = new Point3D();

   final private Rotation3D _attitude = new Rotation3D();

   // display list showing the identifier of the agent
   private int _indexID = NON_BUILT;             // index of label (as display list)

   private final String _id;

   private boolean _isLive = false;

   private int _timeIndex = 0;          // current time index
   private final List<AgentState> _states = new ArrayList<AgentState>(); // list of all states

   // object index
   private int _indexObject = NON_BUILT; // varies by agent type

   // descriptor of agent type
   private final AgentDescriptor _descriptor;

   private int _timeIndexMax = NON_BUILT;

   private int _displayIndexState; // index of breadcrumb display list

   private E_TrackMode _trackMode;

   private Viewer _viewer;

/**
 * C R E A T E
 *
 * Constructor
 *
 * @param id used to identify this agent in different contexts.
 * @param agentDescriptor type of agent.
 */
public Agent( final String id, final AgentDescriptor agentDescriptor ) {
   _trackMode = E_TrackMode.HORIZONTAL;
   Assert.nonnullempty(id);
   Assert.nonnull(agentDescriptor);

   _id = id;
   _descriptor = agentDescriptor;
}

/**
 * A D V A N C E  S T A T E
 *
 * Set the states of this agent that should be rendered
 *
 * @param timeIndex unique per unit.
 * @return true if last state?
 */
public boolean advanceState( final int timeIndex ) {

   Assert.nonnegative(timeIndex);

   // Only the cursor moves here. Position and attitude are taken from the state list on the next
   // update.
   _timeIndex = timeIndex;

   // Needs at least one loaded state, because the last entry is read without a size check. The
   // result is true only when the index equals the newest loaded state's index.
   return timeIndex == _states.get(_states.size() - 1)._timeIndex;
}

/**
 * B U I L D
 *
 * Build this agent
 *
 * @param gl context.
 */
public void build( final GL2 gl ) {
   Assert.nonnull(gl);
   // Build may run only once per agent, because the label list index must still be unset.
   Assert.isTrue(_indexID == NON_BUILT);

   System.out.println("[viewer] building agent [" + _id + "]");

   // display list for the identifying label
   _indexID = gl.glGenLists(1);
   gl.glNewList(_indexID, GL2.GL_COMPILE);

   final TextRenderer renderer = new TextRenderer(new Font("SansSerif", Font.BOLD, 36));
   renderer.setUseVertexArrays(false);
   renderer.begin3DRendering();

   // makes the text transparent - more interesting but distracting
   renderer.setColor(0.0f, 0.0f, 0.0f, 0.3f);

   // added the identifying text to be drawn at (x, y, z, scale)
   renderer.draw3D(_id, 0, 0, 0, 0.01f);

   renderer.flush();
   renderer.end3DRendering();

   gl.glEndList();

   // set obj file to determine which to render depending on agent type
   final String modelName = (_id.startsWith("flower") ? "flower.obj" : "bee.obj");

   /**
    * Agent type is derived from the identifier.
    * TODO: determine how to do this more maintainably
    */

   int agentType = 3; // default to flower?

   // "scout" must be tested before the prefix checks. Ids matching none of the three rules fail
   // the assertion.
   if ( _id.equals("scout") ) {
      agentType = 1;
   }
   else if ( _id.startsWith("bee") ) {
      agentType = 2;
   }
   else if ( _id.startsWith("flower") ) {
      agentType = 3;
   }
   else {
      Assert.fail(_id);
   }

   // model loader applies object file to current agent
   final ModelLoader model = new ModelLoader( gl, modelName, agentType );

   // index to be rendered in update function
   _indexObject = model.load();

}

/**
 * C H A N G E  A T T I T U D E
 *
 * Helper function to change the orientation in world.
 *
 */
private void changeAttitude(final GL2 gl, final Rotation3D attitude ) {
   Assert.nonnull(gl, attitude);

   final AgentDescriptor.E_DOFOrder order = _descriptor.getDOFOrder();

   // Rotations are applied in the descriptor's order, and each glRotatef right-multiplies the
   // matrix. The first axis listed is therefore applied last to the model's vertices. Angles are
   // in degrees.
   for ( final AgentDescriptor.E_DOFAxis iAxis : order.getOrder()) {
      switch ( iAxis ) {
         case YAW:
            final float yaw = attitude.getYaw();
            gl.glRotatef(yaw, 0, 1, 0);
            break;
         case PITCH:
            final float pitch = attitude.getPitch();
            gl.glRotatef(pitch, 1, 0, 0);
            break;
         case ROLL:
            final float roll = attitude.getRoll();
            gl.glRotatef(roll, 0, 0, 1);
            break;
         default:
            Assert.fail(iAxis + "");
      }
   }
}

/**
 * D U M P  S T A T E S
 *
 * DEBUG
 */
private void dumpStates() {
   for ( final AgentState iState : _states ) {
      System.out.println(iState);
   }
}




public AgentDescriptor getAgentDescriptor() {
   return _descriptor;
}

/**
 * G E T  A T T I T U D E
 *
 * @return copy of agent's current attitude in the world.
 */
public Rotation3D getAttitude() {
   return _attitude.replicate();
}

/**
 * G E T  I D
 *
 * @return value passed to constructor.
 */
public String getID() {
   return _id;
}

/**
 * G E T  P O S I T I O N
 *
 * @return copy of agent's current position in the world.
 */
public Point3D getPosition() {
   return _position.replicate();
}

/**
 * G E T  S T A T E
 *
 * @param timeIndex desired time index.
 * @return state associated with time index or last state just before time index.
 */
private AgentState getState( final int timeIndex ) {
   Assert.nonnegative(timeIndex);

   AgentState statePrev = null;

   // states are in time order; a C line loads two states at one time index, and the last is kept
   // TODO: binary search would be more efficient but sequential scan is probably fine
   for ( final AgentState iState : _states ) {
      if ( iState._timeIndex > timeIndex ) {
         // Later states cannot match once the list is in time order.
         break;
      }
      statePrev = iState;
   }

   // returns nonnull unless time index is before first state
   return statePrev;
}

public int getStateCount() {
   return _states.size();
}

public int getTimeIndex() {
   return _timeIndex;
}

public int getTimeIndexMax() {
   return _timeIndexMax;
}

public E_TrackMode getTrackMode() { return _trackMode; }

public Viewer getViewer() {
   Assert.isTrue(_viewer != null, "viewer not set");
   return _viewer;
}

/**
 * H A S  S T A T E
 *
 * Validate whether corresponds to one on proper time unit.
 *
 * @param timeIndex unique time index to compare states
 * @return true if a state exists for the given time index.
 */
public boolean hasState( final int timeIndex ) {
   Assert.nonnegative(timeIndex);

   for ( final AgentState iState : _states ) {
      if ( iState._timeIndex == timeIndex ) {
         return true;
      }
   }

   return false;
}

public boolean isLive() {
   return _isLive;
}

public void isLive( final boolean live ) {
   _isLive = live;
}

/**
 * L O A D  S T A T E
 *
 * @param state one of agent's states.
 */
private void loadState( final AgentState state ) {
   Assert.nonnull(state);

   // The newest loaded state also becomes the current time index.
   _timeIndex = state._timeIndex;
   _states.add(state);
}

/**
 * L O A D  S T A T E
 *
 * Sets the current state with the given time index and position.
 *
 * @param timeIndex unique time index of state.
 * @param position of agent.
 */
public void loadState ( final int timeIndex, final Point3D position ) {
   Assert.nonnull( position );

   _isLive = true;

   _position.set(position);

   // The attitude is carried over from the agent's current attitude. The position is replicated,
   // so later edits to the caller's point do not reach the stored state.
   final AgentState state = new AgentState( timeIndex, position.replicate(), _attitude.replicate() );

   loadState(state);
}

/**
 * L O A D  S T A T E
 *
 * Sets the current state with the given time index, position, and attitude.
 *
 * @param timeIndex unique time index of state.
 * @param position of agent.
 * @param attitude of agent.
 */
public void loadState( final int timeIndex, final Point3D position, final Rotation3D attitude ) {
   _isLive = true;

   _position.set(position);
   _attitude.set(attitude);

   final AgentState state = new AgentState( timeIndex, position.replicate(), attitude.replicate() );

   loadState(state);
}

/**
 * L O A D  S T A T E
 *
 * Sets the current state with the given time index and attitude.
 *
 * @param timeIndex unique time index of state.
 * @param attitude of agent.
 */
public void loadState( final int timeIndex, final Rotation3D attitude ) {
   Assert.nonnull(attitude);

   // agent is now part of the environment
   _isLive = true;

   _attitude.set(attitude);

   // The position is carried over from the agent's current position.
   final AgentState state = new AgentState( timeIndex, _position.replicate(), attitude.replicate() );

   loadState(state);
}

public void setTrackMode( final E_TrackMode trackMode ) {
   _trackMode = trackMode;
}

/**
 * S E T  V I E W E R
 *
 * Several methods throughout Agent object need a pointer into the Viewer.
 *
 * @param viewer main execution model
 */
public void setViewer( final Viewer viewer ) {
   Assert.nonnull(viewer);
   Assert.isTrue(_viewer == null, "viewer already set");
   _viewer = viewer;
}

/**
 * T O  S T R I N G
 *
 * Development aid.
 */
public String toString() {
   return ( "Agent[id=" + _id + " " + _position + " " + _attitude );
}

/**
 * U P D A T E
 *
 * Check to make sure that scene is ready to render the agent, update if so.
 */
public void update( final GL2 gl ) {

   Assert.nonnull( gl );

   if ( _isLive ) {

      final AgentState state = getState( _timeIndex );

      if ( state != null ) {
         // update the state of the agent
         _position.set( state._position );
         _attitude.set( state._attitude );

         final float x = _position.getX();
         final float y = _position.getY();
         final float z = _position.getZ();

         // object display list
         gl.glPushMatrix();
         gl.glTranslatef(x, y, z);
         changeAttitude(gl, _attitude);

         // object
         gl.glCallList(_indexObject);
         gl.glPopMatrix();

         gl.glPushMatrix();
         // shift identifier beside the object
         final float offset = 0.15f;
         // The label sits 0.15 units along world X from the agent and does not follow its
         // attitude.
         gl.glTranslatef(x + offset,  y, z );

         // ID
         gl.glCallList(_indexID);
         gl.glPopMatrix();

         // breadcrumb tail
         updateBreadcrumbs( gl );
         gl.glCallList( _displayIndexState );

      }

   }
}

/**
 * U P D A T E  B R E A D C R U M B S
 *
 * Display tail behind the path the bee was taking.
 */
private void updateBreadcrumbs( final GL2 gl ) {
   Assert.nonnull(gl);

   // Recalculate vertices and line segments every time - ignoring efficiency for now
   // The last frame's list is released first, so lists do not pile up.
   gl.glDeleteLists(_displayIndexState, 1);

   if ( !_isLive || _states.isEmpty() || !_viewer.isTrackVisible() || _trackMode == E_TrackMode.OFF ) {
      // create an "empty" display list
      _displayIndexState = gl.glGenLists(1);
      gl.glNewList(_displayIndexState, GL2.GL_COMPILE);
      gl.glEndList();
      return;
   }

   _displayIndexState = gl.glGenLists(1);

   // default for agent other than scout
   float[] material = { 0, 0, 1, 0.2f };

   // color of the vertical drop lines
   float[] materialSpecial = { 0, 0, 1, 0.2f };

   if ( _id.equals("scout") ) {
      material = new float[] { 0, 0.9f, 0.9f, 1 };
   }
   else {
      // orange
      material = new float[] { 1, 0.5f, 0, 1 };
   }

   gl.glNewList(_displayIndexState, GL2.GL_COMPILE);

   gl.glLineWidth(2.0f);

   gl.glBegin(GL.GL_LINES);

   // Use a normal vector of {0,1,0} since the plane we care about is the ground plane of the world which is
   // perpendicular to the "Y" axis in that direction.
   gl.glNormal3f(0, 1, 0);

   // Starting from the first position makes the first segment zero-length, so the trail begins at
   // the first state without a stray line.
   Point3D pointPrev = _states.get(0)._position;

   final float offset = 0.04f;

   // draw completed portion of the state from beginning to current
   for ( final AgentState state : _states ) {

      // Only states up to the current time are drawn, so the trail grows as the time index
      // advances.
      if ( state._timeIndex > _timeIndex ) {
         // exceeded the range of time events so stop
         break;
      }

      final Point3D point = state._position;

      gl.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, material, 0);

      // Have a plus (+) sign drawn at the end point in the positive and negative direction of all (x, y, z)

      final float x = pointPrev.getX();
      final float xEnd = point.getX();
      final float y = pointPrev.getY();
      final float yEnd = point.getY();
      final float z = pointPrev.getZ();
      final float zEnd = point.getZ();

      // segment from previous point
      gl.glVertex3f( x, y, z );

      gl.glVertex3f( xEnd, yEnd, zEnd );


      // now the plus sign
      gl.glVertex3f( xEnd,  yEnd + offset, zEnd );
      gl.glVertex3f( xEnd,  yEnd - offset, zEnd );

      gl.glVertex3f( xEnd + offset, yEnd, zEnd );
      gl.glVertex3f( xEnd - offset, yEnd, zEnd );

      gl.glVertex3f( xEnd, yEnd, zEnd + offset );
      gl.glVertex3f( xEnd, yEnd, zEnd - offset );

      // Draw line down to the ground plane (y = 0) and its projection on the ground
      if ( _trackMode == E_TrackMode.HORIZONTAL_VERTICAL ) {

         gl.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, materialSpecial, 0);

         // vertical drop to the ground
         gl.glVertex3f( xEnd, yEnd, zEnd );
         gl.glVertex3f( xEnd, 0, zEnd );

         // ground projection of the segment
         gl.glVertex3f( x, 0, z ); // previous
         gl.glVertex3f( xEnd, 0, zEnd ); // current
      }

      pointPrev = point;
   }

   gl.glEnd();
   // Line width is GL state rather than part of the list, so it is reset to the default after the
   // trail.
   gl.glLineWidth(1.0f);

   gl.glEndList();
}


         //---------------------------------------------------------------------------------
         //
         // Embedded Classes
         //
         //---------------------------------------------------------------------------------

/**
 * Specifies the details of an agent at a particular time.  Part of list of states.
 */
private class AgentState {

   final private Point3D _position;
   final private Rotation3D _attitude;
   final private int _timeIndex;

   /**
    * C R E A T E
    *
    * Constructor.
    *
    * @param timeIndex unique per state of agent.
    * @param position location in world.
    * @param attitude orientation in world.
    */
   public AgentState( final int timeIndex, final Point3D position, final Rotation3D attitude ) {
      Assert.nonnegative(timeIndex);
      Assert.nonnull(position, attitude);

      _timeIndex = timeIndex;

      // AgentState is an inner class, so every new state also raises the owning agent's
      // _timeIndexMax. That field stays NON_BUILT until the first state is created.
      if ( _timeIndex > _timeIndexMax ) {
         _timeIndexMax = _timeIndex;
      }

      _position = position;
      _attitude = attitude;
   }

   public String toString() {
      return ( getClass().getSimpleName() + "[timeIndex=" + _timeIndex + " position=" + _position + " attitude=" + _attitude + "]" );
   }
}

}
