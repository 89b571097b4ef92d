package com.mivevo.crl200gd.map;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds GL ES 2.0 programs. Every call needs the GL thread with a current context.
 */
public class ShaderUtils {
    private static final String TAG = "Robot/ShaderUtils";

    /**
     * The texture program (TextureProgram): 2D position and texture coordinate attributes, an MVP
     * matrix and one sampler.
     */
    private static final String TEXTURE_VERTEX =
            "uniform mat4 uMatrix;\n"
                    + "attribute vec2 aPosition;\n"
                    + "attribute vec2 aCoord;\n"
                    + "varying vec2 vCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);\n"
                    + "    vCoord = aCoord;\n"
                    + "}\n";
    private static final String TEXTURE_FRAGMENT =
            "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "varying vec2 vCoord;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(uTexture, vCoord);\n"
                    + "}\n";

    /**
     * The texture program the map hosts bind for the textured quads the map layers draw (map
     * bitmap, robot and dock icons, room labels), with its handles. Make it on the GL thread.
     */
    public static class TextureProgram {
        public final int positionHandle;
        public final int coordHandle;
        private final int mProgram;
        private final int mMatrixHandle;
        private final int mTextureHandle;

        public TextureProgram() {
            mProgram = createProgram(TEXTURE_VERTEX, TEXTURE_FRAGMENT);
            positionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
            coordHandle = GLES20.glGetAttribLocation(mProgram, "aCoord");
            mMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMatrix");
            mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");
        }

        /**
         * Binds the program with the MVP matrix and the sampler on texture unit 0.
         */
        public void use(float[] mvp) {
            GLES20.glUseProgram(mProgram);
            GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mvp, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glUniform1i(mTextureHandle, 0);
        }
    }

    /**
     * Viewport over the whole surface and the map hosts' projection, orthoM(-ratio, ratio, -1, 1).
     */
    public static void setProjection(float[] projection, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        float ratio = (float) width / height;
        Matrix.orthoM(projection, 0, -ratio, ratio, -1f, 1f, -1f, 1f);
    }

    /**
     * MVP matrix of the map hosts' camera: with the projection of setProjection the view shows GL
     * y -1..1 over its height at scale 1, centred on (centerX, centerY).
     */
    public static void setMapMatrix(float[] mvp, float[] projection, float centerX, float centerY, float scale) {
        float[] view = new float[16];
        Matrix.setIdentityM(view, 0);
        Matrix.scaleM(view, 0, scale, scale, 1f);
        Matrix.translateM(view, 0, -centerX, -centerY, 0f);
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);
    }

    /**
     * Program from two raw resources holding GLSL source.
     */
    public static int createProgram(Resources res, int vertexRawId, int fragmentRawId) {
        return createProgram(readRaw(res, vertexRawId), readRaw(res, fragmentRawId));
    }

    /**
     * Returns 0 when a shader fails to compile or the program fails to link; the GL log is
     * written to logcat.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static String readRaw(Resources res, int rawId) {
        try (InputStream in = res.openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new Resources.NotFoundException("raw " + rawId + ": " + e);
        }
    }
}
