/*
 * Command-line entry point that takes an input file spec and two integer delays and passes them to
 * a new Viewer.
 */
package melvovio.task3;

import melvovio.support.Assert;

public class ViewerPlayer {
    /*******************************************************************************************************************
     * Create a viewer to read and display the data in the input file.
     ******************************************************************************************************************/
    public static void
    main(
            String[] arguments
    )
    {
        Assert.nonnull(arguments);

        // Exactly three arguments; the two delays must parse as decimal ints or parseInt throws
        // NumberFormatException.
        if (arguments.length != 3)
        {
            throw new RuntimeException("viewer input_filespec <startup_delay> <step_delay>");
        }

        String inputFilespec = arguments[0];
        int startupDelay = Integer.parseInt(arguments[1]);
        int stepDelay = Integer.parseInt(arguments[2]);

        new Viewer(inputFilespec, startupDelay, stepDelay);
    }
}
