// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A raw vertex buffer (VBO), index buffer (IBO) and, under GL3, a vertex array object.
 * The stride is in bytes. Vertex data arrives as floats whose bits are uploaded unchanged,
 * so floats may carry packed bytes, shorts or colours. Attributes a shader lacks are skipped.
 */
public class VertexBuffer implements Disposable {
    private static class Attribute {
        String name;
        int size, type, offset, location = -1;
        boolean normalized;
    }

    private final int stride;
    private final Array<Attribute> attributes = new Array<>();
    private final int vbo, ibo, vao;
    private ByteBuffer vertexBytes;
    private ShortBuffer indexShorts;
    private int vboCapacity, iboCapacity;
    private boolean bound;

    /** @param stride bytes per vertex */
    public VertexBuffer(int stride, int maxVertices, int maxIndices) {
        this.stride = stride;
        GL20 gl = Gdx.gl;
        vao = Gdx.gl30 != null ? genVertexArray() : 0;
        vbo = gl.glGenBuffer();
        ibo = gl.glGenBuffer();
        vboCapacity = stride * maxVertices;
        iboCapacity = 2 * maxIndices;
        vertexBytes = BufferUtils.newByteBuffer(vboCapacity);
        indexShorts = BufferUtils.newShortBuffer(maxIndices);
        begin();
        gl.glBufferData(GL20.GL_ARRAY_BUFFER, vboCapacity, null, GL20.GL_DYNAMIC_DRAW);
        gl.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, iboCapacity, null, GL20.GL_DYNAMIC_DRAW);
        end();
    }

    private static int genVertexArray() {
        int[] id = new int[1];
        Gdx.gl30.glGenVertexArrays(1, id, 0);
        return id[0];
    }

    /** Declares an attribute: component count, GL type, normalisation and byte offset. */
    public void setupAttribute(String name, int size, int type, boolean normalized, int offset) {
        Attribute a = new Attribute();
        a.name = name;
        a.size = size;
        a.type = type;
        a.normalized = normalized;
        a.offset = offset;
        attributes.add(a);
    }

    /** Looks up the attribute locations in the program; missing ones are skipped (-1). */
    public void attach(ShaderProgram shader) {
        for (Attribute a : attributes) {
            a.location = shader.getAttributeLocation(a.name);
        }
    }

    /** Binds the buffers and sets the attribute pointers. The caller binds the shader first. */
    public void bind() {
        begin();
        for (Attribute a : attributes) {
            if (a.location < 0) continue;
            Gdx.gl.glEnableVertexAttribArray(a.location);
            Gdx.gl.glVertexAttribPointer(a.location, a.size, a.type, a.normalized, stride, a.offset);
        }
        bound = true;
    }

    public void unbind() {
        for (Attribute a : attributes) {
            if (a.location >= 0) Gdx.gl.glDisableVertexAttribArray(a.location);
        }
        bound = false;
        end();
    }

    /** Uploads the first count floats bit for bit (little-endian, as the GPU reads them). */
    public void loadVertexData(float[] data, int count) {
        int bytes = 4 * count;
        if (vertexBytes.capacity() < bytes) vertexBytes = BufferUtils.newByteBuffer(bytes);
        vertexBytes.clear();
        vertexBytes.order(ByteOrder.nativeOrder()).asFloatBuffer().put(data, 0, count);
        vertexBytes.limit(bytes);
        if (!bound) begin();
        if (bytes > vboCapacity) {
            vboCapacity = bytes;
            Gdx.gl.glBufferData(GL20.GL_ARRAY_BUFFER, bytes, vertexBytes, GL20.GL_DYNAMIC_DRAW);
        } else {
            Gdx.gl.glBufferSubData(GL20.GL_ARRAY_BUFFER, 0, bytes, vertexBytes);
        }
        if (!bound) end();
    }

    /** Uploads the first count indices. */
    public void loadIndexData(short[] data, int count) {
        if (indexShorts.capacity() < count) indexShorts = BufferUtils.newShortBuffer(count);
        indexShorts.clear();
        indexShorts.put(data, 0, count);
        indexShorts.flip();
        if (!bound) begin();
        if (2 * count > iboCapacity) {
            iboCapacity = 2 * count;
            Gdx.gl.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, 2 * count, indexShorts, GL20.GL_DYNAMIC_DRAW);
        } else {
            Gdx.gl.glBufferSubData(GL20.GL_ELEMENT_ARRAY_BUFFER, 0, 2 * count, indexShorts);
        }
        if (!bound) end();
    }

    /** Draws count indices from the given index offset. */
    public void draw(int mode, int count, int offset) {
        Gdx.gl.glDrawElements(mode, count, GL20.GL_UNSIGNED_SHORT, 2 * offset);
    }

    @Override
    public void dispose() {
        Gdx.gl.glDeleteBuffer(vbo);
        Gdx.gl.glDeleteBuffer(ibo);
        if (vao != 0) Gdx.gl30.glDeleteVertexArrays(1, new int[]{vao}, 0);
    }

    private void begin() {
        if (vao != 0) Gdx.gl30.glBindVertexArray(vao);
        Gdx.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, vbo);
        Gdx.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, ibo);
    }

    private void end() {
        if (vao != 0) Gdx.gl30.glBindVertexArray(0);
        Gdx.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        if (vao == 0) Gdx.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
}
