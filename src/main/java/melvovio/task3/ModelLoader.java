/*
 * Reads a Wavefront-style OBJ text resource into lists of positions, texture coordinates, normals
 * and per-face index arrays, then turns them into an OpenGL display list for one agent. The
 * constructor parses the file and fixes the face shape from the first face; load() then opens a
 * display list, sets a colour and scale by agent type and calls drawModel(). The first drawModel()
 * call packs the indexed data into one interleaved direct FloatBuffer, registers it with
 * glInterleavedArrays and clears the parse lists, so the buffer is built once. A load error ends
 * the process through fail().
 */
package melvovio.task3;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import melvovio.support.Assert;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class
ModelLoader
{
    private static final boolean DUMP_INPUT = false;
    private static final boolean HAS_FOV = false;

    /**
     * Parsed v, vt and vn rows in file order; each entry holds the numbers after the keyword, so a
     * face index k refers to entry k-1.
     */
    private final List<float[]> _dataV = new ArrayList<>();
    private final List<float[]> _dataT = new ArrayList<>();
    private final List<float[]> _dataN = new ArrayList<>();

    /**
     * One int array per face line, aligned by position across the three lists; a 0 in _faceT or
     * _faceN marks a component the face line did not give.
     */
    private final List<int[]> _faceV = new ArrayList<>();
    private final List<int[]> _faceT = new ArrayList<>();
    private final List<int[]> _faceN = new ArrayList<>();

    /**
     * Filled by one of the construct methods and read by OpenGL through glInterleavedArrays.
     */
    private FloatBuffer _vertices;

    /**
     * _faceMultiplier is vertices per face, taken from the first face.
     */
    private int _faceFormat;
    private int _faceMultiplier;
    /**
     * Counts every "f" line, including faces whose vertex count differs from the first one.
     */
    private int _polygonCount = 0;

    /**
     * Set by the first drawModel(); from then on the parse lists are empty and load() refuses to
     * run again.
     */
    private boolean _isInitialized = false;

    private final GL2 _gl;
    private final String _filespec;
    /**
     * Selects colour and scale in load(); only 1, 2 and 3 get a colour there.
     */
    private final int _agentType;

    public
    ModelLoader(
        GL2 gl,
        String filespec,
        int agentType
    )
    {
        Assert.nonnull(gl);
        Assert.nonnullempty(filespec);

        _agentType = agentType;
        _gl = gl;
        _filespec = filespec;

        log("loading model [" + filespec + "]");

        // Order matters: setFaceType reads the first parsed face, so loadModel must have filled
        // _faceV; a file without any "f" line makes _faceV.get(0) throw here.
        loadModel(filespec);
        setFaceType();

        log(
            "loaded "
            + _polygonCount
            + " polygons, "
            + _dataV.size()
            + " vertices, "
            + _dataT.size()
            + " textures, "
            + _dataN.size()
            + " normals");
    }

    private void
    cleanup()
    {
        // Runs once the interleaved buffer is built, since only _vertices is drawn from then on.
        _dataV.clear();
        _dataT.clear();
        _dataN.clear();

        _faceV.clear();
        _faceT.clear();
        _faceN.clear();

        // clear() on a buffer only resets position and limit; the floats stay in the direct buffer
        // that OpenGL still points at.
        _vertices.clear();
    }

    private void
    constructInterleavedArray()
    {
        // The layout is chosen from the first vertex of the first face only, where a nonzero index
        // means the component is present: "f 1/2/3 ..." gives TNV, "f 1//3 ..." (rewritten to
        // 1/0/3) gives NV, "f 1 2 3" gives V.
        int[] tv = _faceV.get(0);
        int[] tt = _faceT.get(0);
        int[] tn = _faceN.get(0);

        if (tv[0] != 0 && tt[0] != 0 && tn[0] != 0)
        {
            constructTNV();
            // GL_T2F_N3F_V3F expects per vertex 2 texture floats, 3 normal floats and 3 position
            // floats in that order, which is the order constructTNV writes; later glDrawArrays
            // calls read from this pointer.
            _gl.glInterleavedArrays(GL2.GL_T2F_N3F_V3F, 0, _vertices);
        }
        else if (tv[0] != 0 && tt[0] != 0 && tn[0] == 0)
        {
            constructTV();
            _gl.glInterleavedArrays(GL2.GL_T2F_V3F, 0, _vertices);
        }
        else if (tv[0] != 0 && tt[0] == 0 && tn[0] != 0)
            {
            constructNV();
            _gl.glInterleavedArrays(GL2.GL_N3F_V3F, 0, _vertices);
        }
        else if (tv[0] != 0 && tt[0] == 0 && tn[0] == 0)
        {
            constructV();
            _gl.glInterleavedArrays(GL2.GL_V3F, 0, _vertices);
        }
    }

    /***********************************************************************************************
    *
    * vertex data with face normals
    *
    **********************************************************************************************/

    private void
    constructNV()
    {
        // Scratch array reused for each normal and position before put copies it into the buffer.
        float[] point = new float[3];

        // calculate total buffer size needed

        int bufferSize = _polygonCount * (_faceMultiplier * (3 + 3));
        // Six floats per vertex (normal then position); e.g. 100 triangles need 100 * 3 * 6 = 1800
        // floats.
        _vertices = Buffers.newDirectFloatBuffer(bufferSize);
        _vertices.position(0);

        // store the vertices

        for (int iFace = 0; iFace < _faceV.size(); iFace++)
        {
            int[] v = _faceV.get(iFace);
            int[] n = _faceN.get(iFace);

            for (int iVertex = 0; iVertex < v.length; iVertex++)
            {
                for (int iNormal = 0; iNormal < point.length; iNormal++)
                {
                    // OBJ indices are 1-based, so index n reads entry n-1; an index of 0 or past
                    // the end throws IndexOutOfBoundsException.
                    point[iNormal] = _dataN.get(n[iVertex] - 1)[iNormal];
                }

                _vertices.put(point);

                for (int iPoint = 0; iPoint < point.length; iPoint++)
                {
                    point[iPoint] = _dataV.get(v[iVertex] - 1)[iPoint];
                }

                _vertices.put(point);
            }
        }

        // Rewinds so the data is read from the start; the puts left the position at the end.
        _vertices.position(0);
    }

    /***********************************************************************************************
    *
    * texture coordinate, vertex data with face normals
    *
    **********************************************************************************************/

    private void
    constructTNV()
    {
        int iFace;

        float[] pointTexture = new float[2];
        float[] point = new float[3];

        // calculate total buffer size needed

        int bufferSize = _polygonCount * (_faceMultiplier * (2 + 3 + 3));
        // Eight floats per vertex: e.g. 50 quads give 50 * 4 * 8 = 1600 floats.
        _vertices = Buffers.newDirectFloatBuffer(bufferSize);
        _vertices.position(0);

        // store the vertices

        for (iFace = 0; iFace < _faceV.size(); iFace++)
        {
            int[] v = _faceV.get(iFace);
            int[] t = _faceT.get(iFace);
            int[] n = _faceN.get(iFace);

            for (int iVertex = 0; iVertex < v.length; iVertex++)
            {
                for (int iTexture = 0; iTexture < pointTexture.length; iTexture++)
                {
                    // Only the first two texture numbers are copied, so a third vt component is
                    // dropped.
                    pointTexture[iTexture] = _dataT.get(t[iVertex] - 1)[iTexture];
                }

                _vertices.put(pointTexture);

                for (int iNormal = 0; iNormal < point.length; iNormal++)
                {
                    point[iNormal] = _dataN.get(n[iVertex] - 1)[iNormal];
                }

                _vertices.put(point);

                for (int iPoint = 0; iPoint < point.length; iPoint++)
                {
                    point[iPoint] = _dataV.get(v[iVertex] - 1)[iPoint];
                }

                _vertices.put(point);
            }
        }

        _vertices.position(0);
    }

    /***********************************************************************************************
    *
    * texture coordinate, vertex data
    *
    **********************************************************************************************/

    private void
    constructTV()
    {
        int iFace;

        float[] pointTexture = new float[2];
        float[] point = new float[3];

        // calculate total buffer size needed

        int bufferSize = _polygonCount * (_faceMultiplier * (2 + 3));
        // Five floats per vertex, the texture pair then the position; e.g. 20 triangles give 20 *
        // 3 * 5 = 300 floats.
        _vertices = Buffers.newDirectFloatBuffer(bufferSize);
        _vertices.position(0);

        // store the vertices

        for (iFace = 0; iFace < _faceV.size(); iFace++)
        {
            int[] v = _faceV.get(iFace);
            int[] t = _faceT.get(iFace);

            for (int iVertex = 0; iVertex < v.length; iVertex++)
            {
                for (int iTexture = 0; iTexture < pointTexture.length; iTexture++)
                {
                    pointTexture[iTexture] = _dataT.get(t[iVertex] - 1)[iTexture];
                }

                _vertices.put(pointTexture);

                for (int iPoint = 0; iPoint < point.length; iPoint++)
                {
                    point[iPoint] = _dataV.get(v[iVertex] - 1)[iPoint];
                }

                _vertices.put(point);
            }
        }

        _vertices.position(0);
    }

    /***********************************************************************************************
    *
    * vertex data only
    *
    **********************************************************************************************/

    private void
    constructV()
    {
        float[] points = new float[3];

        // calculate total buffer size needed

        int bufferSize = _polygonCount * (_faceMultiplier * 3);
        // Three floats per vertex; e.g. 10 pentagons give 10 * 5 * 3 = 150 floats.
        _vertices = Buffers.newDirectFloatBuffer(bufferSize);
        _vertices.position(0);

        // store the vertices

        for (int iFace = 0; iFace < _faceV.size(); iFace++)
        {
            int[] v = _faceV.get(iFace);

            for (int element : v)
            {
                for (int iPoint = 0; iPoint < points.length; iPoint++)
                {
                    points[iPoint] = _dataV.get(element - 1)[iPoint];
                }

                _vertices.put(points);
            }
        }

        _vertices.position(0);
    }

    public void
    drawModel()
    {
        // Built lazily on the first draw, which load() makes while compiling the display list.
        if (!_isInitialized)
        {
            constructInterleavedArray();
            cleanup();
            _isInitialized = true;
        }

        // The count is vertices, not polygons: e.g. 50 quads → 200. A polygon is drawn one face at a
        // time, since one GL_POLYGON would join all the faces.
        if (_faceFormat == GL2.GL_POLYGON)
        {
            for (int iFace = 0; iFace < _polygonCount; iFace++)
            {
                // Face iFace starts at vertex iFace * _faceMultiplier; e.g. with pentagons, face 2
                // spans vertices 10 to 14.
                _gl.glDrawArrays(_faceFormat, iFace * _faceMultiplier, _faceMultiplier);
            }
        }
        else
        {
            // One call draws all faces as separate triangles or quads.
            _gl.glDrawArrays(_faceFormat, 0, _polygonCount * _faceMultiplier);
        }
    }

    private void
    fail(
        String message
    )
    {
        Assert.nonnullempty(message);

        System.err.println("[viewer] cannot load model: " + message);
        // Exits the JVM with status -1 instead of throwing, so no caller sees a return from a
        // failure.
        System.exit(-1);
    }

    public int
    load()
    {
        // After the first drawModel the parse lists are cleared, so a second load would have
        // nothing to build.
        if (_isInitialized)
        {
            fail("already loaded");
        }

        // The GL calls up to glEndList are compiled into this list and replayed later; the
        // returned ID is the caller's handle to it.
        int displayListID = _gl.glGenLists(1);
        _gl.glNewList(displayListID, GL2.GL_COMPILE);
        // Stays null for an agent type other than 1, 2 or 3.
        float[] color = null;

        if ( _agentType == 1)
        {
            // red
            color = new float[] {1.0f, 0.0f, 0.0f, 1.0f};
        }
        else if ( _agentType == 2 )
        {
            // Type 2 gets a yellow RGBA with full alpha.
            color = new float[] {0.8f, 0.8f, 0.0f, 1.0f};
        }
        else if ( _agentType == 3 )
        {
            // pink
            color =  new float[]{1.0f, 0.0f, 1.0f, 1.0f};
        }
        else
        {
            Assert.fail("" + _agentType);
        }

        // Sets both ambient and diffuse reflectance of front faces, so the colour shows under
        // lighting.
        _gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, color, 0);

        // Agent types 1 and 2 are shrunk far more than type 3.
        float scale = _agentType == 1 || _agentType == 2 ? 0.000002f : 0.03f;
        // A uniform scale, so calling it before the quarter turn about Y gives the same result
        // either way.
        _gl.glScalef(scale, scale, scale);
        _gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);

        drawModel();

        if ( _agentType == 1 || _agentType == 2)
        {
            // Same yellow as type 2 but with alpha 0.2.
            float[] colorFOV = new float[]{0.8f, 0.8f, 0.0f, 0.2f};
            _gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, colorFOV, 0);

            float scale2 =  11000.0f;
            // Multiplies onto the model scale: 0.000002 * 11000 = 0.022 in total, so the fan's
            // 50-unit depth spans 1.1 units in the matrix current when the list runs.
            _gl.glScalef(scale2, scale2, scale2);
            // A second quarter turn, so the fan is turned 180 degrees about Y in total.
            _gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);

            // One triangle with its apex at the origin and a 50-wide base 50 units along -Z, lying
            // in the XZ plane with an up normal.
            _gl.glBegin(GL2.GL_TRIANGLE_FAN);

            _gl.glNormal3f(0.0f, 1.0f, 0.0f);

            _gl.glVertex3f(0.0f, 0.0f, 0.0f);          // center point of FOV
            _gl.glVertex3f(+25.0f, 0.0f, -50.0f);      // right
            _gl.glVertex3f(-25.0f, 0.0f, -50.0f);      // left

            _gl.glEnd();
        }

        _gl.glEndList();

        return displayListID;
    }

    private void
    loadModel(
        String filespec
    )
    {
        Assert.nonnullempty(filespec);

        try
        {
            // locate the file

            InputStream instream = getClass().getClassLoader().getResourceAsStream(filespec);
            if (instream == null)
            {
                // fail exits, so a null stream never reaches the reader.
                fail("cannot find model file");
            }

            // load the data from the file

            BufferedReader infile = new BufferedReader(new InputStreamReader(instream));

            String inline;
            while ((inline = infile.readLine()) != null)
            {
                // cleanup

                inline = inline.trim();
                // Lines are trimmed first, so indented comments count as comments; keywords other
                // than v, vt, vn and f fall through every branch and are ignored.
                if (inline.isEmpty() || inline.startsWith("#"))
                {
                    continue;
                }

                // process the vertex and texture data

                if (inline.startsWith("v "))
                {
                    _dataV.add(processData(inline));
                }
                else if (inline.startsWith("vt "))
                    {
                    _dataT.add(processData(inline));
                }
                else if (inline.startsWith("vn "))
                {
                    _dataN.add(processData(inline));
                }
                else if (inline.startsWith("f "))
                {
                    processDataF(inline);
                }
            }

            infile.close();
        }
        catch (Exception exception)
        {
            // A bad number or an I/O failure ends the program with the exception text.
            fail(exception.toString());
        }
    }

    private void
    log(
        String message
    )
    {
        Assert.nonnullempty(message);

        System.out.println("[viewer] " + message);
    }

    private float[]
    processData(
        String data
    )
    {
        Assert.nonnull(data);

        // Splits on runs of whitespace; e.g. "v 1 2 3" gives ["v", "1", "2", "3"].
        String[] fields = data.split("\\s+");
        return processDataFloat(fields);
    }

    private void
    processDataF(
        String data
    )
    {
        Assert.nonnull(data);

        _polygonCount ++;

        String[] fields = data.split("\\s+");

        // "1//3" becomes "1/0/3", so split("/") gives a 0 texture index instead of an empty
        // string, which Integer.valueOf would reject.
        if (data.contains("//"))
        {
            for (int iField = 1; iField < fields.length; iField++)
            {
                fields[iField] = fields[iField].replaceAll("//", "/0/");
            }
        }

        processDataFInt(fields);
    }

    private void
    processDataFInt(
        String[] data
    )
    {
        Assert.nonnull(data);

        // One slot per vertex, since field 0 is the "f" keyword.
        int[] dataV = new int[data.length - 1];
        int[] dataT = new int[data.length - 1];
        int[] dataN = new int[data.length - 1];

        for (int iFields = 1; iFields < data.length; iFields++)
        {
            String field = data[iFields];
            String[] subfields = field.split("/");

            // E.g. "4/7/2" gives v 4, t 7, n 2; "4/7" gives n 0; "4" gives t 0 and n 0.
            dataV[iFields - 1] = Integer.valueOf(subfields[0]);

            if (subfields.length > 1)
            {
                dataT[iFields - 1] = Integer.valueOf(subfields[1]);
            }
            else
            {
                dataT[iFields - 1] = 0;
            }

            if (subfields.length > 2)
            {
                dataN[iFields - 1] = Integer.valueOf(subfields[2]);
            }
            else
            {
                dataN[iFields - 1] = 0;
            }
        }

        _faceV.add(dataV);
        _faceT.add(dataT);
        _faceN.add(dataN);
    }

    private float[]
    processDataFloat(
        String[] data
    )
    {
        Assert.nonnull(data);

        // Drops the keyword; e.g. "vt 0.5 0.25" gives [0.5, 0.25].
        float[] fields = new float[data.length - 1];

        for (int iFields = 0; iFields < fields.length; iFields++)
        {
            fields[iFields] = Float.parseFloat(data[iFields + 1]);
        }

        return fields;
    }

    private void
    setFaceType()
    {
        // Only the first face decides; later faces are taken to have the same vertex count, which
        // the buffer sizes and draw offsets rely on.
        int[] firstFace = _faceV.get(0);

        if (firstFace.length == 3)
        {
            _faceFormat = GL2.GL_TRIANGLES;
            _faceMultiplier = 3;
        }
        else if (firstFace.length == 4)
        {
            _faceFormat = GL2.GL_QUADS;
            _faceMultiplier = 4;
        }
        else
        {
            // Five or more vertices, or fewer than three, are drawn one polygon per face.
            _faceFormat = GL2.GL_POLYGON;
            _faceMultiplier = firstFace.length;
        }
    }
}
