package melvovio.task3;

import static melvovio.task3.ViewerFixture.NO_PLAYBACK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelLoaderTest {

   @TempDir
   Path _directory;

   @Test
   void eachKindOfFaceIsCompiledAndDrawn() throws Exception {
      ViewerFixture.start(_directory, "scout P 0 0 0\n", NO_PLAYBACK, NO_PLAYBACK);

      // triangles and quads, of faces v, v/vt, v//vn and v/vt/vn
      for ( final String model : new String[] { "faces-v.obj", "faces-vt.obj", "faces-vn.obj", "faces-vtvn.obj" } ) {
         ViewerFixture.invoke(_directory, drawable -> {
            final GL2 gl = drawable.getGL().getGL2();

            final int list = new ModelLoader(gl, model, 3).load();
            assertTrue(gl.glIsList(list), model);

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
}
