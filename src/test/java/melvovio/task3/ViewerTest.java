package melvovio.task3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs a real Viewer, window and all; needs a display (xvfb-run).
 */
class ViewerTest {

   private static final String TRACK =
         "; two steps\n"
         + "scout C 0 1 0 0 0 0\n"
         + "bee1 P 1 0.5 0\n"
         + "flower1 P -1 0 0\n"
         + "\n"
         + "scout P 0 1 -1\n"
         + "bee1 P 1 0.5 -1\n"
         + "\n"
         + "bee1 A 0 0 0 90 0 0\n";

   @TempDir
   Path _directory;

   private Viewer startViewer( final int startupDelay, final int stepDelay ) throws Exception {
      final Path track = _directory.resolve("track.txt");
      Files.writeString(track, TRACK);
      return new Viewer(track.toString(), startupDelay, stepDelay);
   }

   @Test
   void readsTrackIntoAgents() throws Exception {
      final AgentManager manager = startViewer(600000, 600000).getAgentManager();

      assertEquals(3, manager.getAgents().size());
      assertEquals(3, manager.getAgent("scout").getStateCount());
      assertEquals(1, manager.getAgent("scout").getTimeIndexMax());
      assertEquals(3, manager.getAgent("bee1").getStateCount());
      assertEquals(2, manager.getAgent("bee1").getTimeIndexMax());
      assertEquals(0, manager.getAgent("flower1").getTimeIndexMax());
   }

   @Test
   void playbackReachesAndHoldsLastStep() throws Exception {
      final Agent bee = startViewer(0, 20).getAgentManager().getAgent("bee1");

      final long deadline = System.currentTimeMillis() + 10000;
      while ( bee.getTimeIndex() < 2 && System.currentTimeMillis() < deadline ) {
         Thread.sleep(20);
      }
      Thread.sleep(200);
      assertEquals(2, bee.getTimeIndex());
   }

   @Test
   void buildsEachAgentTypeWithItsModel() throws Exception {
      final PrintStream out = System.out;
      final ByteArrayOutputStream log = new ByteArrayOutputStream();
      System.setOut(new PrintStream(log, true));
      try {
         // a redraw on the calling thread: the canvas is initialised, and its agents built, by then
         startViewer(600000, 600000).setTimeIndex(0);
      }
      finally {
         System.setOut(out);
      }

      final String text = log.toString();
      for ( final String[] agentModel : new String[][] {
            { "scout", "bee.obj" }, { "bee1", "bee.obj" }, { "flower1", "flower.obj" } } ) {
         final int built = text.indexOf("[viewer] building agent [" + agentModel[0] + "]");
         assertTrue(built >= 0, agentModel[0] + " not built");
         assertTrue(text.startsWith("[viewer] loading model [" + agentModel[1] + "]", text.indexOf('\n', built) + 1),
               agentModel[0] + " not built with " + agentModel[1]);
      }
   }
}
