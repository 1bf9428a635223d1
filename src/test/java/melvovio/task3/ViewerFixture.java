package melvovio.task3;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLRunnable;
import com.jogamp.opengl.awt.GLCanvas;

import java.awt.Frame;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.jupiter.api.Assertions;

/**
 * Starts real viewers on small tracks for the tests, and reaches into their windows; needs a
 * display (xvfb-run).
 */
final class ViewerFixture {

   /**
    * Long enough that no playback step comes during a test.
    */
   static final int NO_PLAYBACK = 600000;

   private ViewerFixture() {
   }

   /**
    * @return the canvas of the viewer started on a track in this directory.
    */
   static GLCanvas canvas( final Path directory ) {
      for ( final Frame frame : Frame.getFrames() ) {
         if ( frame.getTitle().contains(directory + File.separator) ) {
            return (GLCanvas) ((JFrame) frame).getContentPane().getComponent(0);
         }
      }
      throw new IllegalStateException("no viewer on " + directory);
   }

   /**
    * @return how many pixels of the current frame differ from its bottom left corner, the background.
    */
   static int drawnPixels( final GL2 gl, final int width, final int height ) {
      final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
      gl.glReadPixels(0, 0, width, height, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixels);

      int drawn = 0;
      for ( int pixel = 0; pixel < width * height; pixel++ ) {
         for ( int channel = 0; channel < 3; channel++ ) {
            if ( Math.abs(pixels.get(4 * pixel + channel) - pixels.get(channel)) > 2 ) {
               drawn++;
               break;
            }
         }
      }
      return drawn;
   }

   /**
    * Runs GL work after a frame of the viewer started on a track in this directory, and throws here
    * what it throws, on whichever frame AWT runs it.
    */
   static void invoke( final Path directory, final GLRunnable runnable ) throws Exception {
      final GLCanvas canvas = canvas(directory);
      // a canvas is realized at its first display, and only then takes GL work
      canvas.display();

      final CompletableFuture<Void> done = new CompletableFuture<>();
      Assertions.assertTrue(canvas.invoke(true, drawable -> {
         try {
            runnable.run(drawable);
            done.complete(null);
         }
         catch ( final RuntimeException | Error exception ) {
            done.completeExceptionally(exception);
         }
         return true;
      }), "no GL context");

      try {
         done.get(10, TimeUnit.SECONDS);
      }
      catch ( final ExecutionException exception ) {
         if ( exception.getCause() instanceof Error ) {
            throw (Error) exception.getCause();
         }
         throw (RuntimeException) exception.getCause();
      }
   }

   static Viewer start( final Path directory, final String track, final int startupDelay, final int stepDelay )
         throws Exception {
      final Path file = directory.resolve("track.txt");
      Files.writeString(file, track);
      return new Viewer(file.toString(), startupDelay, stepDelay);
   }
}
