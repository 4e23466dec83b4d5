package com.zennenor.android.rasmobile.activity.glview;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Offscreen colour buffer of the view's size. The renderer draws cameras into it while it is
 * bound, and draw() copies it to the screen, so cameras not redrawn in a frame keep their last
 * picture. Every method runs on the GL thread.
 */
class FrameBuffer {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;\n"
            + "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMvp * vec4(aPosition, 0.0, 1.0);\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /** x, y, u, v of a strip covering the whole viewport. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * Four bytes per float, in a direct native-order buffer so GL can read it from native code.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final float[] identity = new float[16];

    private int width = 0;
    private int height = 0;
    private int framebufferId = 0;
    private int textureId = 0;
    private int program = 0;
    /** True while the GL objects do not match the size, after init and after a resize. */
    private boolean stale = true;

    FrameBuffer() {
        quad.put(QUAD).position(0);
        Matrix.setIdentityM(identity, 0);
    }

    /** Forgets the GL objects; a new surface comes with a new context, where the old names are void. */
    void init() {
        // The old names are dropped, not deleted.
        framebufferId = 0;
        textureId = 0;
        program = 0;
        stale = true;
    }

    void setSize(int width, int height) {
        // An unchanged size keeps the buffer and the picture in it.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            stale = true;
        }
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /** Makes this buffer the draw target; false when it cannot be built (no size yet, or incomplete). */
    boolean bind() {
        // A failed build leaves it stale, so the next bind tries again.
        if (stale && !create()) {
            return false;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        return true;
    }

    void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Copies the buffer to the screen; a null matrix draws it over the whole viewport. */
    void draw(float[] mvp) {
        // The program is built on the first draw after init; a failed link returns 0, so the next
        // draw tries again.
        if (stale || (program == 0 && (program = createProgram()) == 0)) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp != null ? mvp : identity, 0);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // Stride 16 bytes is one vertex of four floats; from position 0 this reads x, y.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        // Two floats in, the same stride reads u, v.
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The attribute arrays point at this client buffer; disabling them keeps the renderer's
        // own draws from reading it.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private boolean create() {
        if (width <= 0 || height <= 0) {
            return false;
        }
        int[] ids = new int[1];
        // Names are generated once per context; a resize only reallocates the texture's storage.
        if (framebufferId == 0) {
            GLES20.glGenFramebuffers(1, ids, 0);
            framebufferId = ids[0];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // No mipmaps and edge clamping keep a non-power-of-two texture complete in OpenGL ES 2.0;
        // otherwise it samples as black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data allocates uninitialised storage; 1920 x 1080 RGBA takes 1920 * 1080 * 4 =
        // 8,294,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // An incomplete buffer stays stale, so bind and draw skip it until the next build.
        stale = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return !stale;
    }

    private static int createProgram() {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        // Compile status is not read; a failed shader makes the link fail, which createProgram
        // catches.
        return shader;
    }
}
