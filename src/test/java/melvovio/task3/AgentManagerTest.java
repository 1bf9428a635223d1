/*
 * Checks that the agent manager refuses a second agent with an identifier it already holds, and
 * any lookup or removal of an identifier it lacks, by the exact messages its RuntimeExceptions
 * carry.
 */
package melvovio.task3;

import static melvovio.task3.ViewerFixture.NO_PLAYBACK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentManagerTest {

   @TempDir
   Path _directory;

   @Test
   void refusesDuplicateAndUnknownIds() throws Exception {
      final AgentManager manager = ViewerFixture.start(_directory, "bee1 P 0 0 0\n", NO_PLAYBACK, NO_PLAYBACK)
            .getAgentManager();
      // The twin reuses the loaded agent's descriptor, so only its repeated identifier can cause
      // the refusal.
      final Agent twin = new Agent("bee1", manager.getAgent("bee1").getAgentDescriptor());

      assertEquals("duplicate agent [bee1]", assertThrows(RuntimeException.class, () -> manager.addAgent(twin)).getMessage());
      assertEquals("unknown agent [bee2]", assertThrows(RuntimeException.class, () -> manager.getAgent("bee2")).getMessage());
      assertEquals("unknown agent [bee2]", assertThrows(RuntimeException.class, () -> manager.removeAgent("bee2")).getMessage());
   }
}
