/*
 * Holds on/off display flags for the viewer as mutable State objects shared by reference. Each
 * getter returns the same State instance on every call, so a setState made through one reference
 * is seen by every other holder of it.
 */
package melvovio.task3;

import melvovio.support.Assert;

public class ViewerProperties {
    /**
     * An inner (non-static) class, so each State belongs to a ViewerProperties instance; the
     * no-argument constructor starts it true.
     */
    public
    class State {
        private boolean _state;

        public State() {
            _state = true;
        }

        public State(
                boolean state
        ) {
            _state = state;
        }

        public boolean
        getState() {
            return _state;
        }

        public void
        setState(
                boolean state
        ) {
            _state = state;
        }
    }

    private final Viewer _viewer;

    /**
     * The key code display starts off, while the base, the grid and all three axes start on.
     */
    private final State _stateDisplayKeyCode = new State(false);

    private final State _stateDisplayBase = new State(true);
    private final State _stateDisplayGrid = new State(true);

    private final State _stateAxisX = new State(true);
    private final State _stateAxisY = new State(true);
    private final State _stateAxisZ = new State(true);

    /*******************************************************************************************************************
     * Class for holding viewer properties, exposed so they can be changed while Viewer can still respond as needed.
     *
     * @param viewer - main viewer class
     ******************************************************************************************************************/
    public ViewerProperties(
            Viewer viewer
    ) {
        Assert.nonnull(viewer);

        _viewer = viewer;
    }

    public State
    getStateAxisX() {
        return _stateAxisX;
    }

    public State
    getStateAxisY() {
        return _stateAxisY;
    }

    public State
    getStateAxisZ() {
        return _stateAxisZ;
    }

    public State
    getStateDisplayBase() {
        return _stateDisplayBase;
    }

    public State
    getStateDisplayGrid() {
        return _stateDisplayGrid;
    }

    public State
    getStateDisplayKeycode() {
        return _stateDisplayKeyCode;
    }

    public Viewer
    getViewer() {
        return _viewer;
    }
}
