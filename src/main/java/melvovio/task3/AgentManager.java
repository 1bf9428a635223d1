package melvovio.task3;

import melvovio.support.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A G E N T  M A N A G E R
 *
 * Container that holds all active agents.
 */
public class AgentManager {

   //---------------------------------------------------------------------------------
   //
   // Private Data Members
   //
   //---------------------------------------------------------------------------------

   private final Map<String, Agent> _agents = new HashMap<String, Agent>();

   private final Viewer _viewer;

   //---------------------------------------------------------------------------------
   //
   // C R E A T E
   //
   //---------------------------------------------------------------------------------

   /**
    * C R E A T E
    *
    * Constructor.
    *
    * @param viewer reference to higher level object that registers this object.
    */
   public AgentManager( final Viewer viewer ) {
      Assert.nonnull(viewer);

      _viewer = viewer;
   }

   //---------------------------------------------------------------------------------
   //
   // O P E R A T I O N S
   //
   //---------------------------------------------------------------------------------

   /**
    * A D D  A G E N T
    *
    * @param agent to insert and its state loaded and rendered every reporting interval.
    */
   public void addAgent( final Agent agent ) {
      Assert.nonnull(agent);

      // Duplicates are detected by id, so a different object with the same id is also rejected.
      if ( hasAgent(agent) ) {
         throw new RuntimeException("duplicate agent [" + agent.getID() + "]");
      }

      // The viewer is attached before insertion. setViewer asserts that no viewer is set yet, so
      // an agent added to any manager, even one it was later removed from, cannot be added again.
      agent.setViewer(_viewer);

      _agents.put(agent.getID(), agent);
   }

   /**
    * G E T  A G E N T
    *
    * @param id unique value that agent was created with
    * @return agent that matches given id; throws if unknown
    */
   public Agent getAgent( final String id ) {
      Assert.nonnullempty(id);

      if ( !hasAgent(id) ) {
         throw new RuntimeException("unknown agent [" + id + "]");
      }

      return _agents.get(id);
   }

   public Collection<Agent> getAgents() {
      // This is a read-only view that still reflects later adds and removes, so do not modify the
      // map while iterating it.
      return Collections.unmodifiableCollection(_agents.values());
   }

   public Viewer getViewer() {
      return _viewer;
   }

   /**
    * H A S  A G E N T
    *
    * @param agent of interest.
    * @return true if given agent registered.
    */
   public boolean hasAgent( final Agent agent ) {
      Assert.nonnull(agent);
      // Membership is checked by id, not by object identity.
      return _agents.containsKey(agent.getID());
   }

   public boolean hasAgent( final String id ) {
      Assert.nonnullempty(id);
      return _agents.containsKey(id);
   }

   public void removeAgent( final Agent agent ) {
      Assert.nonnull(agent);
      removeAgent(agent.getID());
   }

   public void removeAgent( final String id ) {
      Assert.nonnullempty(id);

     if ( !hasAgent(id) ) {
        throw new RuntimeException("unknown agent [" + id + "]");
     }

     // The removed agent keeps its viewer reference.
     _agents.remove(id);
   }
}
