// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind;

import android.opengl.GLES20;

import gov.nasa.worldwind.util.Logging;

public class WorldWindowImpl
{
    /** Logs a pending GL error, labelled. */
    public static void glCheckError(String label)
    {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR)
            Logging.error(label + ": GL error " + error);
    }
}
