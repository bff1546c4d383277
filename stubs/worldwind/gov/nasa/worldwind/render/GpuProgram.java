// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

import android.opengl.GLES20;

import gov.nasa.worldwind.exception.WWRuntimeException;
import gov.nasa.worldwind.geom.Matrix;

import java.io.InputStream;
import java.util.Scanner;

/** A linked GLSL program. */
public class GpuProgram
{
    public static class GpuProgramSource
    {
        protected final String vertexSource;
        protected final String fragmentSource;

        public GpuProgramSource(String vertexSource, String fragmentSource)
        {
            this.vertexSource = vertexSource;
            this.fragmentSource = fragmentSource;
        }
    }

    protected final int programId;

    public GpuProgram(GpuProgramSource source)
    {
        this.programId = GLES20.glCreateProgram();
        this.attachShader(GLES20.GL_VERTEX_SHADER, source.vertexSource);
        this.attachShader(GLES20.GL_FRAGMENT_SHADER, source.fragmentSource);
        // Compile and link status are never read, so a bad shader leaves an unusable program
        // without an error; the SDK's GpuProgram checks them and throws.
        GLES20.glLinkProgram(this.programId);
    }

    protected void attachShader(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(this.programId, shader);
    }

    /** Reads both shaders from the class path. */
    public static GpuProgramSource readProgramSource(String vertexPath, String fragmentPath)
    {
        return new GpuProgramSource(readResource(vertexPath), readResource(fragmentPath));
    }

    protected static String readResource(String path)
    {
        InputStream in = GpuProgram.class.getResourceAsStream("/" + path);
        if (in == null)
            throw new WWRuntimeException("No resource " + path);
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }

    public void bind()
    {
        GLES20.glUseProgram(this.programId);
    }

    public int getAttribLocation(String name)
    {
        return GLES20.glGetAttribLocation(this.programId, name);
    }

    protected int uniform(String name)
    {
        return GLES20.glGetUniformLocation(this.programId, name);
    }

    public void loadUniform1f(String name, double x)
    {
        GLES20.glUniform1f(this.uniform(name), (float) x);
    }

    public void loadUniform4f(String name, double x, double y, double z, double w)
    {
        GLES20.glUniform4f(this.uniform(name), (float) x, (float) y, (float) z, (float) w);
    }

    public void loadUniformSampler(String name, int unit)
    {
        GLES20.glUniform1i(this.uniform(name), unit);
    }

    /** GL takes the row-major matrix column by column. */
    public void loadUniformMatrix(String name, Matrix matrix)
    {
        float[] columns = new float[16];
        for (int i = 0; i < 16; i++)
            columns[i] = (float) matrix.m[(i % 4) * 4 + i / 4];
        GLES20.glUniformMatrix4fv(this.uniform(name), 1, false, columns, 0);
    }
}
