/*
 * Loads OBJ models into display lists on a viewer's GL context and checks them by drawing: each
 * face format must compile into a list that draws without GL error and covers over 1000 pixels,
 * and faces of more than four vertices must stay separate polygons.
 */
package melvovio.task3;

import static melvovio.task3.ViewerFixture.NO_PLAYBACK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.nio.ByteBuffer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelLoaderTest {

   @TempDir
   Path _directory;

   @Test
   void eachKindOfFaceIsCompiledAndDrawn() throws Exception {
      // The viewer is started only to get a canvas with a GL context; each model is then loaded
      // inside invoke.
      ViewerFixture.start(_directory, "scout P 0 0 0\n", NO_PLAYBACK, NO_PLAYBACK);

      // triangles and quads, of faces v, v/vt, v//vn and v/vt/vn
      for ( final String model : new String[] { "faces-v.obj", "faces-vt.obj", "faces-vn.obj", "faces-vtvn.obj" } ) {
         ViewerFixture.invoke(_directory, drawable -> {
            final GL2 gl = drawable.getGL().getGL2();

            // load returns the name of the compiled display list, which glIsList confirms exists.
            final int list = new ModelLoader(gl, model, 3).load();
            assertTrue(gl.glIsList(list), model);

            // Clearing first makes the pixel count reflect only this model.
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
            gl.glPushMatrix();
            gl.glCallList(list);
            gl.glPopMatrix();
            assertEquals(GL.GL_NO_ERROR, gl.glGetError(), model);
            assertTrue(ViewerFixture.drawnPixels(gl, drawable.getSurfaceWidth(), drawable.getSurfaceHeight()) > 1000, model);
            return true;
         });
      }
   }

   @Test
   void eachFaceOfMoreThanFourVerticesIsItsOwnPolygon() throws Exception {
      ViewerFixture.start(_directory, "scout P 0 0 0\n", NO_PLAYBACK, NO_PLAYBACK);

      ViewerFixture.invoke(_directory, drawable -> {
         final GL2 gl = drawable.getGL().getGL2();

         // where the origin, between the two pentagons, falls in the window
         final float[] modelview = new float[16];
         final float[] projection = new float[16];
         final int[] viewport = new int[4];
         final float[] origin = new float[3];
         gl.glGetFloatv(GL2.GL_MODELVIEW_MATRIX, modelview, 0);
         gl.glGetFloatv(GL2.GL_PROJECTION_MATRIX, projection, 0);
         gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
         // gluProject maps the object-space origin through the current matrices and viewport to
         // window coordinates, so the gap between the pentagons can be sampled.
         new GLU().gluProject(0, 0, 0, modelview, 0, projection, 0, viewport, 0, origin, 0);

         final int list = new ModelLoader(gl, "faces-polygon.obj", 3).load();
         gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
         gl.glPushMatrix();
         gl.glCallList(list);
         gl.glPopMatrix();
         assertTrue(ViewerFixture.drawnPixels(gl, drawable.getSurfaceWidth(), drawable.getSurfaceHeight()) > 1000);

         // The bottom-left pixel stands for the background; if the two pentagons were joined into
         // one polygon, the gap at the origin would be filled and differ from it.
         final ByteBuffer background = ByteBuffer.allocateDirect(4);
         final ByteBuffer gap = ByteBuffer.allocateDirect(4);
         gl.glReadPixels(0, 0, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, background);
         gl.glReadPixels((int) origin[0], (int) origin[1], 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, gap);
         assertEquals(background, gap);
         return true;
      });
   }
}
