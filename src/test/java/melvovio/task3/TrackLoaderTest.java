/*
 * Tests how the track loader turns a file into per-agent states: blank lines end time steps while
 * comment lines do not, the C, A and P line kinds set different parts of the state, and every read
 * failure names the line number and its text.
 */
package melvovio.task3;

import static melvovio.task3.ViewerFixture.NO_PLAYBACK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackLoaderTest {

   @TempDir
   Path _directory;

   /**
    * Compares all six numbers as one string, so a failure shows the full position and attitude at
    * once.
    */
   private static void assertState( final Agent agent, final float... expected ) {
      final float[] actual = {
            agent.getPosition().getX(), agent.getPosition().getY(), agent.getPosition().getZ(),
            agent.getAttitude().getYaw(), agent.getAttitude().getPitch(), agent.getAttitude().getRoll() };
      assertEquals(Arrays.toString(expected), Arrays.toString(actual));
   }

   @Test
   void commentsBlankLinesAndModesMakeTheSteps() throws Exception {
      final Viewer viewer = ViewerFixture.start(_directory,
            "; comment\n"
            + "bee1 C 1 2 3 10 20 30\n"
            + "\n"
            + "; a comment does not end a step\n"
            + "bee1 A 9 9 9 40 50 60\n"
            + "\n"
            + "\n"
            + "bee1 P 4 5 6\n",
            NO_PLAYBACK, NO_PLAYBACK);
      final Agent bee = viewer.getAgentManager().getAgent("bee1");

      // The single blank line ends step 0 and the double blank ends steps 1 and 2, so step 2 has
      // no state and the P line falls on index 3.
      assertTrue(bee.hasState(0));
      assertTrue(bee.hasState(1));
      assertFalse(bee.hasState(2));
      assertEquals(3, bee.getTimeIndexMax());

      // each step as drawn: C sets both, A keeps the position, P keeps the attitude
      viewer.setTimeIndex(0);
      assertState(bee, 1, 2, 3, 10, 20, 30);
      viewer.setTimeIndex(1);
      assertState(bee, 1, 2, 3, 40, 50, 60);
      viewer.setTimeIndex(3);
      assertState(bee, 4, 5, 6, 40, 50, 60);
   }

   @Test
   void errorsNameTheLine() {
      // track file, its text (none: the file is missing), the line named
      final String[][] cases = {
            { "track.txt", "bee1 P 0 0 0\n\nbee1 Q 0 0 0\n", "3 [bee1 Q 0 0 0]" },
            { "track.txt", "; comment\nbee1 P 0 x 0\n", "2 [bee1 P 0 x 0]" },
            { "missing.txt", null, "0 [null]" } };

      for ( final String[] errorCase : cases ) {
         final Path file = _directory.resolve(errorCase[0]);
         final RuntimeException exception = assertThrows(RuntimeException.class, () -> {
            // A null text leaves the file unwritten, so the Viewer is built directly on a path
            // that does not exist.
            if ( errorCase[1] == null ) {
               new Viewer(file.toString(), NO_PLAYBACK, NO_PLAYBACK);
            }
            else {
               ViewerFixture.start(_directory, errorCase[1], NO_PLAYBACK, NO_PLAYBACK);
            }
         });
         assertTrue(exception.getMessage().startsWith("cannot read track [" + file + "] at line " + errorCase[2]),
               exception.getMessage());
      }
   }
}
