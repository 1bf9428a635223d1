/*
 * Tests Agent through real viewers on small tracks: which stored state it shows at a time index,
 * that repeated frames leave the display-list count unchanged, what advanceState returns, and that
 * build refuses an identifier matching no model.
 */
package melvovio.task3;

import static melvovio.task3.ViewerFixture.NO_PLAYBACK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import melvovio.datatype.Color;
import melvovio.datatype.Point3D;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentTest {

   private static final AgentDescriptor DESCRIPTOR =
         new AgentDescriptor(null, 0, 0, 0, 0, 0, 0, 1.0, new Color(1.0f, 1.0f, 1.0f, 1.0f));

   @TempDir
   Path _directory;

   /**
    * The one-element array carries the count out of the lambda, which ViewerFixture.invoke runs on
    * the GL thread after a frame.
    */
   private int drawnPixels() throws Exception {
      final int[] drawn = new int[1];
      ViewerFixture.invoke(_directory, drawable -> {
         drawn[0] = ViewerFixture.drawnPixels(drawable.getGL().getGL2(), drawable.getSurfaceWidth(),
               drawable.getSurfaceHeight());
         return true;
      });
      return drawn[0];
   }

   @Test
   void drawsTheStateAtOrBeforeTheIndexAndNoneBeforeTheFirst() throws Exception {
      // bee1 comes in at time index 1 and moves at 3
      final Viewer viewer = ViewerFixture.start(_directory, "\nbee1 P 1 0 0\n\n\nbee1 P 2 0 0\n", NO_PLAYBACK, NO_PLAYBACK);
      final Agent bee = viewer.getAgentManager().getAgent("bee1");

      // only the agent is drawn
      final ViewerProperties properties = viewer.getViewerProperties();
      for ( final ViewerProperties.State state : new ViewerProperties.State[] { properties.getStateDisplayBase(),
            properties.getStateDisplayGrid(), properties.getStateAxisX(), properties.getStateAxisY(),
            properties.getStateAxisZ() } ) {
         state.setState(false);
      }

      // Index 2 has no line of its own, so the agent keeps the state loaded at index 1.
      viewer.setTimeIndex(2);
      assertEquals(1.0f, bee.getPosition().getX());
      viewer.setTimeIndex(3);
      assertEquals(2.0f, bee.getPosition().getX());

      // At index 0 the agent has no state yet, so with base, grid and axes off the frame is all
      // background.
      viewer.setTimeIndex(0);
      assertEquals(0, drawnPixels());
      viewer.setTimeIndex(1);
      assertTrue(drawnPixels() > 0);
   }

   private int displayLists() throws Exception {
      final int[] lists = new int[1];
      ViewerFixture.invoke(_directory, drawable -> {
         // Counts which of the names 1 to 1000 are display lists in the current context.
         for ( int list = 1; list <= 1000; list++ ) {
            lists[0] += drawable.getGL().getGL2().glIsList(list) ? 1 : 0;
         }
         return true;
      });
      return lists[0];
   }

   @Test
   void redrawingKeepsOneTrailListForEachAgent() throws Exception {
      ViewerFixture.start(_directory, "bee1 P 1 0 0\nflower1 P 0 0 0\n", NO_PLAYBACK, NO_PLAYBACK);

      // each count follows a frame
      final int lists = displayLists();
      // A frame that made a trail list without freeing the previous one would raise the second
      // count.
      assertEquals(lists, displayLists());
   }

   @Test
   void advanceStateIsTrueOnlyOnTheNewestState() {
      final Agent agent = new Agent("bee1", DESCRIPTOR);
      agent.loadState(0, new Point3D());
      agent.loadState(2, new Point3D());

      // States exist only at 0 and 2, so index 1 shows an older state and index 3 runs past the
      // newest.
      assertFalse(agent.advanceState(1));
      assertTrue(agent.advanceState(2));
      assertFalse(agent.advanceState(3));
   }

   @Test
   void buildRefusesAnIdOfNoKnownType() throws Exception {
      // The viewer supplies the canvas whose GL context invoke needs; its track is not otherwise
      // used.
      ViewerFixture.start(_directory, "scout P 0 0 0\n", NO_PLAYBACK, NO_PLAYBACK);

      final RuntimeException exception = assertThrows(RuntimeException.class,
            () -> ViewerFixture.invoke(_directory, drawable -> {
               new Agent("ant", DESCRIPTOR).build(drawable.getGL().getGL2());
               return true;
            }));
      assertEquals("assertion failed: ant", exception.getMessage());
   }
}
