/*
 * Reads a text track file of agent states and passes each row to the Viewer under a time index.
 * Blank lines separate time steps: each blank line advances the index by one, so rows between two
 * blank lines share a step. Each data row is split on single spaces into id, mode and numbers, and
 * the mode decides whether position, attitude or both go to Viewer.updateState. After the whole
 * file is read the viewer is set back to time index 0.
 */
package melvovio.task3;

import melvovio.datatype.Point3D;
import melvovio.datatype.Rotation3D;
import melvovio.support.Assert;

import java.io.BufferedReader;
import java.io.FileReader;

public class TrackLoader {
    private final Viewer _viewer;

    /*******************************************************************************************************************
     * Viewer subsystem to handle load of track data.
     *
     * @param filespec - file containing data to be loaded
     * @param viewer - main viewer class that controls display and holds data structures
     ******************************************************************************************************************/
    public
    TrackLoader(
            String filespec,
            Viewer viewer
    )
    {
        Assert.nonnull(viewer);

        _viewer = viewer;

        // Loads from the constructor, so a constructed TrackLoader has already handed all its rows
        // to the viewer.
        load(filespec);
    }

    public Viewer
    getViewer()
    {
        return _viewer;
    }

    /*******************************************************************************************************************
     * Load data from the data file and store it in the viewer.
     *
     * @param filespec - file containing data to be loaded
     ******************************************************************************************************************/
    private void
    load(
            String filespec
    )
    {
        Assert.nonnullempty(filespec);

        // lineNum counts every line read, blank and comment lines included, so error messages
        // point at the physical line.
        int lineNum = 0;
        int timeIndex = 0;
        String inline = null;

        System.out.println("[viewer] read track [" + filespec + "]");

        try
        {
            try (BufferedReader infile = new BufferedReader(new FileReader(filespec)))
            {
                while (true) {
                    inline = infile.readLine();

                    if (inline == null) {
                        break;
                    }

                    lineNum++;

                    inline = inline.trim();
                    if (inline.isEmpty()) {
                        // Consecutive blank lines each advance the index, leaving empty steps
                        // between.
                        timeIndex++;
                        continue;
                    }

                    // Every nonblank line is echoed, comment lines too, before the comment check.
                    System.out.println("[viewer] read: " + timeIndex + " " + lineNum + " " + inline);

                    if (inline.startsWith(";")) {
                        continue;
                    }

                    // Fields must be separated by exactly one space, since split(" ") yields an
                    // empty field for each extra space and shifts the columns.
                    String[] fields = inline.split(" ");

                    String id = fields[0];
                    String mode = fields[1];

                    switch (mode) {
                        // Column layout: 0 id, 1 mode, 2 to 4 x y z, 5 to 7 yaw pitch roll; "A"
                        // reads only 5 to 7, but columns 2 to 4 must still be present to keep the
                        // positions.
                        case "A": {
                            float yaw = Float.parseFloat(fields[5]);
                            float pitch = Float.parseFloat(fields[6]);
                            float roll = Float.parseFloat(fields[7]);
                            Rotation3D attitude = new Rotation3D(yaw, pitch, roll);
                            _viewer.updateState(timeIndex, id, attitude);

                            break;
                        }

                        case "C": {
                            float x = Float.parseFloat(fields[2]);
                            float y = Float.parseFloat(fields[3]);
                            float z = Float.parseFloat(fields[4]);
                            Point3D position = new Point3D(x, y, z);
                            float yaw = Float.parseFloat(fields[5]);
                            float pitch = Float.parseFloat(fields[6]);
                            float roll = Float.parseFloat(fields[7]);
                            Rotation3D attitude = new Rotation3D(yaw, pitch, roll);
                            _viewer.updateState(timeIndex, id, position);
                            _viewer.updateState(timeIndex, id, attitude);

                            break;
                        }

                        case "P": {
                            float x = Float.parseFloat(fields[2]);
                            float y = Float.parseFloat(fields[3]);
                            float z = Float.parseFloat(fields[4]);
                            Point3D position = new Point3D(x, y, z);
                            _viewer.updateState(timeIndex, id, position);

                            break;
                        }

                        default:
                            Assert.fail("unknown mode: " + mode);
                    }
                }
            }
        }
        catch(Exception exception)
        {
            // Any parse error, missing column or I/O failure is rethrown unchecked with the line
            // number and inline, the last line read.
            throw new RuntimeException("cannot read track [" + filespec + "] at line " + lineNum + " [" + inline + "]: " + exception);
        }

        // Runs only after all rows are loaded, so the first step is shown with every step in
        // place.
        _viewer.setTimeIndex(0);

        System.out.println("[viewer] read track done");
    }
}
