/*
 * Checks that ViewerPlayer.main, given two arguments instead of three, throws a RuntimeException
 * whose message shows the expected usage.
 */
package melvovio.task3;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ViewerPlayerTest {

   @Test
   void refusesAnythingButThreeArguments() {
      final RuntimeException exception = assertThrows(RuntimeException.class,
            () -> ViewerPlayer.main(new String[] { "track.txt", "1000" }));
      assertTrue(exception.getMessage().contains("input_filespec <startup_delay> <step_delay>"));
   }
}
