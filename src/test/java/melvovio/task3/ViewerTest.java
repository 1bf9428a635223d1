/*
 * Runs a real viewer on a three-step track of three agents and checks what it loads, how playback
 * advances and stops, which model each agent gets and what the keys switch, feeding keys straight
 * to the canvas listeners and capturing console output.
 */
package melvovio.task3;

import static melvovio.task3.ViewerFixture.NO_PLAYBACK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class ViewerTest {

   /**
    * Blank lines split the track into steps 0, 1 and 2; scout has lines in steps 0 and 1, bee1 in
    * all three, and flower1 only in step 0.
    */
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

   private static String captureOutput( final Executable action ) throws Throwable {
      final PrintStream out = System.out;
      final ByteArrayOutputStream log = new ByteArrayOutputStream();
      // Autoflush sends each line to the buffer at once; the finally restores the real stream even
      // if the action throws.
      System.setOut(new PrintStream(log, true));
      try {
         action.execute();
      }
      finally {
         System.setOut(out);
      }
      return log.toString();
   }

   /**
    * Hands key presses to the listeners of this test's viewer canvas, as AWT would.
    */
   private void press( final int... keyCodes ) {
      final Component canvas = ViewerFixture.canvas(_directory);
      for ( final int keyCode : keyCodes ) {
         for ( final KeyListener listener : canvas.getKeyListeners() ) {
            // Calling keyPressed directly skips AWT focus and the event queue, so each key is
            // handled on the test thread before press returns.
            listener.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
         }
      }
   }

   private Viewer startViewer( final int startupDelay, final int stepDelay ) throws Exception {
      return ViewerFixture.start(_directory, TRACK, startupDelay, stepDelay);
   }

   @Test
   void readsTrackIntoAgents() throws Exception {
      final AgentManager manager = startViewer(NO_PLAYBACK, NO_PLAYBACK).getAgentManager();

      assertEquals(3, manager.getAgents().size());
      // scout's C and P lines give three states, as do bee1's three single lines, so a C line
      // counts as two states.
      assertEquals(3, manager.getAgent("scout").getStateCount());
      assertEquals(1, manager.getAgent("scout").getTimeIndexMax());
      assertEquals(3, manager.getAgent("bee1").getStateCount());
      assertEquals(2, manager.getAgent("bee1").getTimeIndexMax());
      assertEquals(0, manager.getAgent("flower1").getTimeIndexMax());
   }

   @Test
   void playbackReachesAndHoldsLastStep() throws Exception {
      // Startup delay 0 and step delay 20 make the timer fire first after 20 ms and then every 20
      // ms.
      final Agent bee = startViewer(0, 20).getAgentManager().getAgent("bee1");

      final long deadline = System.currentTimeMillis() + 10000;
      while ( bee.getTimeIndex() < 2 && System.currentTimeMillis() < deadline ) {
         Thread.sleep(20);
      }
      // Further ticks during this wait would push the index past 2 if playback did not stop at the
      // last step.
      Thread.sleep(200);
      assertEquals(2, bee.getTimeIndex());
   }

   @Test
   void buildsEachAgentTypeWithItsModel() throws Throwable {
      // a redraw on the calling thread: the canvas is initialised, and its agents built, by then
      final String text = captureOutput(() -> startViewer(NO_PLAYBACK, NO_PLAYBACK).setTimeIndex(0));

      for ( final String[] agentModel : new String[][] {
            { "scout", "bee.obj" }, { "bee1", "bee.obj" }, { "flower1", "flower.obj" } } ) {
         // Each agent's build line must be followed directly by its model load line, which ties
         // scout and bee1 to the bee model and flower1 to the flower model.
         final int built = text.indexOf("[viewer] building agent [" + agentModel[0] + "]");
         assertTrue(built >= 0, agentModel[0] + " not built");
         assertTrue(text.startsWith("[viewer] loading model [" + agentModel[1] + "]", text.indexOf('\n', built) + 1),
               agentModel[0] + " not built with " + agentModel[1]);
      }
   }

   @Test
   void keysSwitchScenePartsAndKeyCodeDisplay() throws Throwable {
      final ViewerProperties properties = startViewer(NO_PLAYBACK, NO_PLAYBACK).getViewerProperties();

      // Base, grid and axes start on, so one press of each turns it off.
      press(KeyEvent.VK_B, KeyEvent.VK_G, KeyEvent.VK_X, KeyEvent.VK_Y, KeyEvent.VK_Z);
      assertFalse(properties.getStateDisplayBase().getState());
      assertFalse(properties.getStateDisplayGrid().getState());
      assertFalse(properties.getStateAxisX().getState());
      assertFalse(properties.getStateAxisY().getState());
      assertFalse(properties.getStateAxisZ().getState());

      press(KeyEvent.VK_B);
      assertTrue(properties.getStateDisplayBase().getState());

      // key codes are logged while the display is on, the K that turns it off included
      final String log = captureOutput(() -> press(KeyEvent.VK_A, KeyEvent.VK_K, KeyEvent.VK_A, KeyEvent.VK_K, KeyEvent.VK_A));
      // Only the middle A and the second K are logged: the display is checked before the switch,
      // so the first K is not logged and the second is.
      assertEquals(List.of("[viewer] key code 65", "[viewer] key code 75"),
            log.lines().filter(line -> line.contains("key code")).collect(Collectors.toList()));
      assertFalse(properties.getStateDisplayKeycode().getState());
   }

   @Test
   void keysSwitchTrailsAndCycleTrackMode() throws Exception {
      final Viewer viewer = startViewer(NO_PLAYBACK, NO_PLAYBACK);

      press(KeyEvent.VK_T);
      assertFalse(viewer.isTrackVisible());
      press(KeyEvent.VK_T);
      assertTrue(viewer.isTrackVisible());

      // Each M press moves every agent to the next mode together, so all agents must share the
      // mode listed for that press.
      for ( final E_TrackMode mode : new E_TrackMode[] {
            E_TrackMode.HORIZONTAL_VERTICAL, E_TrackMode.OFF, E_TrackMode.HORIZONTAL } ) {
         press(KeyEvent.VK_M);
         for ( final Agent agent : viewer.getAgentManager().getAgents() ) {
            assertEquals(mode, agent.getTrackMode(), agent.getID());
         }
      }
   }
}
