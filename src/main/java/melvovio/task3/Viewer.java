package melvovio.task3;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.glu.GLU;

import melvovio.datatype.Color;
import melvovio.datatype.Point3D;
import melvovio.datatype.Rotation3D;
import melvovio.support.Assert;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * Main viewer: holds the agents, shows them in a window and plays their track back one time step
 * at a time.
 */
public class Viewer implements GLEventListener {

    /**
     * Every agent shares one descriptor; Agent picks its model from its identifier.
     */
    private static final AgentDescriptor DESCRIPTOR =
            new AgentDescriptor(null, 0, 0, 0, 0, 0, 0, 1.0, new Color(1.0f, 1.0f, 1.0f, 1.0f));

    /**
     * The base and the grid reach this far from the origin along X and Z.
     */
    private static final int GROUND_SIZE = 3;

    private final AgentManager _agentManager = new AgentManager(this);
    private final ViewerProperties _viewerProperties = new ViewerProperties(this);
    private final GLU _glu = new GLU();

    private final GLCanvas _canvas;

    private int _timeIndex = 0;

    private boolean _isTrackVisible = true;

    /*******************************************************************************************************************
     * Read the track, open the window and start the playback.
     *
     * @param filespec - track file
     * @param startupDelay - milliseconds before the first step
     * @param stepDelay - milliseconds between steps
     ******************************************************************************************************************/
    public
    Viewer(
            String filespec,
            int startupDelay,
            int stepDelay
    )
    {
        Assert.nonnegative(startupDelay);
        Assert.nonnegative(stepDelay);

        new TrackLoader(filespec, this);

        _canvas = new GLCanvas(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
        _canvas.addGLEventListener(this);
        _canvas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                handleKey(event.getKeyCode());
            }
        });

        JFrame frame = new JFrame("viewer [" + filespec + "]");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(_canvas);
        frame.setSize(800, 600);
        frame.setVisible(true);

        int timeIndexMax = 0;
        for (Agent agent : _agentManager.getAgents()) {
            timeIndexMax = Math.max(timeIndexMax, agent.getTimeIndexMax());
        }

        startPlayback(startupDelay, stepDelay, timeIndexMax);
    }

    public AgentManager
    getAgentManager()
    {
        return _agentManager;
    }

    public ViewerProperties
    getViewerProperties()
    {
        return _viewerProperties;
    }

    public boolean
    isTrackVisible()
    {
        return _isTrackVisible;
    }

    /*******************************************************************************************************************
     * Move every agent to the given time index and redraw.
     *
     * @param timeIndex - time step to show
     ******************************************************************************************************************/
    public void
    setTimeIndex(
            int timeIndex
    )
    {
        Assert.nonnegative(timeIndex);

        System.out.println("[viewer] time index " + timeIndex);

        _timeIndex = timeIndex;

        for (Agent agent : _agentManager.getAgents()) {
            agent.advanceState(timeIndex);
        }

        redraw();
    }

    /*******************************************************************************************************************
     * Load a position into the named agent, creating the agent the first time it is named.
     ******************************************************************************************************************/
    public void
    updateState(
            int timeIndex,
            String id,
            Point3D position
    )
    {
        getOrAddAgent(id).loadState(timeIndex, position);
    }

    /*******************************************************************************************************************
     * Load an attitude into the named agent, creating the agent the first time it is named.
     ******************************************************************************************************************/
    public void
    updateState(
            int timeIndex,
            String id,
            Rotation3D attitude
    )
    {
        getOrAddAgent(id).loadState(timeIndex, attitude);
    }

    @Override
    public void
    init(
            GLAutoDrawable drawable
    )
    {
        GL2 gl = drawable.getGL().getGL2();

        gl.glClearColor(0.9f, 0.9f, 0.85f, 1.0f);

        gl.glEnable(GL.GL_DEPTH_TEST);

        gl.glEnable(GL2.GL_LIGHTING);
        gl.glEnable(GL2.GL_LIGHT0);
        // the models are scaled inside their display lists, so normals are rescaled to unit length
        gl.glEnable(GL2.GL_NORMALIZE);
        gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, GL.GL_TRUE);

        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

        for (Agent agent : _agentManager.getAgents()) {
            agent.build(gl);
        }
    }

    @Override
    public void
    display(
            GLAutoDrawable drawable
    )
    {
        GL2 gl = drawable.getGL().getGL2();

        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

        // fixed camera above and in front of the example track, looking at its middle
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        _glu.gluLookAt(0.0, 3.5, 5.5, 0.0, 0.5, -0.3, 0.0, 1.0, 0.0);

        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, new float[] {2.0f, 8.0f, 6.0f, 0.0f}, 0);

        drawScene(gl);

        for (Agent agent : _agentManager.getAgents()) {
            agent.update(gl);
        }
    }

    @Override
    public void
    reshape(
            GLAutoDrawable drawable,
            int x,
            int y,
            int width,
            int height
    )
    {
        GL2 gl = drawable.getGL().getGL2();

        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        _glu.gluPerspective(45.0, (double) width / Math.max(height, 1), 0.1, 100.0);
    }

    @Override
    public void
    dispose(
            GLAutoDrawable drawable
    )
    {
    }

    /*******************************************************************************************************************
     * Draw a line from the origin while its state is on.
     ******************************************************************************************************************/
    private void
    drawAxis(
            GL2 gl,
            ViewerProperties.State state,
            float[] material,
            float x,
            float y,
            float z
    )
    {
        if (state.getState()) {
            gl.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, material, 0);
            gl.glVertex3f(0.0f, 0.0f, 0.0f);
            gl.glVertex3f(x, y, z);
        }
    }

    /*******************************************************************************************************************
     * Draw the base, the grid and the axes whose states are on.
     ******************************************************************************************************************/
    private void
    drawScene(
            GL2 gl
    )
    {
        float size = GROUND_SIZE;

        gl.glNormal3f(0.0f, 1.0f, 0.0f);

        if (_viewerProperties.getStateDisplayBase().getState()) {
            gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, new float[] {0.75f, 0.8f, 0.7f, 1.0f}, 0);

            // pushed back in depth, so that the lines drawn on the ground stay in front of it
            gl.glEnable(GL.GL_POLYGON_OFFSET_FILL);
            gl.glPolygonOffset(1.0f, 1.0f);

            gl.glBegin(GL2.GL_QUADS);
            gl.glVertex3f(-size, 0.0f, -size);
            gl.glVertex3f(-size, 0.0f, size);
            gl.glVertex3f(size, 0.0f, size);
            gl.glVertex3f(size, 0.0f, -size);
            gl.glEnd();

            gl.glDisable(GL.GL_POLYGON_OFFSET_FILL);
        }

        gl.glBegin(GL.GL_LINES);

        // the axes come before the grid, which would hide the X and Z axes where it lies on them
        drawAxis(gl, _viewerProperties.getStateAxisX(), new float[] {1.0f, 0.0f, 0.0f, 1.0f}, size, 0.0f, 0.0f);
        drawAxis(gl, _viewerProperties.getStateAxisY(), new float[] {0.0f, 0.7f, 0.0f, 1.0f}, 0.0f, size, 0.0f);
        drawAxis(gl, _viewerProperties.getStateAxisZ(), new float[] {0.0f, 0.0f, 1.0f, 1.0f}, 0.0f, 0.0f, size);

        if (_viewerProperties.getStateDisplayGrid().getState()) {
            gl.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, new float[] {0.5f, 0.5f, 0.5f, 1.0f}, 0);

            // a line every half unit
            for (int i = -2 * GROUND_SIZE; i <= 2 * GROUND_SIZE; i++) {
                float offset = i * 0.5f;
                gl.glVertex3f(offset, 0.0f, -size);
                gl.glVertex3f(offset, 0.0f, size);
                gl.glVertex3f(-size, 0.0f, offset);
                gl.glVertex3f(size, 0.0f, offset);
            }
        }

        gl.glEnd();
    }

    private Agent
    getOrAddAgent(
            String id
    )
    {
        if (!_agentManager.hasAgent(id)) {
            _agentManager.addAgent(new Agent(id, DESCRIPTOR));
        }

        return _agentManager.getAgent(id);
    }

    /*******************************************************************************************************************
     * Switch what a key names, then redraw: B base, G grid, X Y Z axes, K key-code display, T trails, M track mode.
     *
     * @param keyCode - code of the key pressed
     ******************************************************************************************************************/
    private void
    handleKey(
            int keyCode
    )
    {
        if (_viewerProperties.getStateDisplayKeycode().getState()) {
            System.out.println("[viewer] key code " + keyCode);
        }

        switch (keyCode) {
            case KeyEvent.VK_B:
                toggle(_viewerProperties.getStateDisplayBase());
                break;
            case KeyEvent.VK_G:
                toggle(_viewerProperties.getStateDisplayGrid());
                break;
            case KeyEvent.VK_X:
                toggle(_viewerProperties.getStateAxisX());
                break;
            case KeyEvent.VK_Y:
                toggle(_viewerProperties.getStateAxisY());
                break;
            case KeyEvent.VK_Z:
                toggle(_viewerProperties.getStateAxisZ());
                break;
            case KeyEvent.VK_K:
                toggle(_viewerProperties.getStateDisplayKeycode());
                break;
            case KeyEvent.VK_T:
                _isTrackVisible = !_isTrackVisible;
                break;
            case KeyEvent.VK_M:
                for (Agent agent : _agentManager.getAgents()) {
                    agent.setTrackMode(agent.getTrackMode().advance(agent.getTrackMode()));
                }
                break;
            default:
                return;
        }

        redraw();
    }

    private void
    redraw()
    {
        // the track is read before the window opens
        if (_canvas != null) {
            _canvas.display();
        }
    }

    /*******************************************************************************************************************
     * After the startup delay, advance one time step every step delay, then hold the last step.
     ******************************************************************************************************************/
    private void
    startPlayback(
            int startupDelay,
            int stepDelay,
            int timeIndexMax
    )
    {
        Timer timer = new Timer(stepDelay, null);
        timer.addActionListener(event -> {
            if (_timeIndex < timeIndexMax) {
                setTimeIndex(_timeIndex + 1);
            }
            else {
                timer.stop();
                System.out.println("[viewer] playback done");
            }
        });
        timer.setInitialDelay(startupDelay + stepDelay);
        timer.start();
    }

    private static void
    toggle(
            ViewerProperties.State state
    )
    {
        state.setState(!state.getState());
    }
}
