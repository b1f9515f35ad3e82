/*
 * Keeps eight text lines and one texture id in static state. createTexture makes a new texture,
 * and attachTexture adopts an existing one. setLine fills slots, and redrawTexture draws them as
 * white 24-pixel text into a fresh bitmap and uploads it. release deletes the texture only if this
 * class created it, then clears everything. The calls run through DemoActivity.instance.gl, so
 * they need a current GL context.
 */
package com.calvotor.ssasr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * Lines of text drawn into a 256x256 texture on the renderer's GL10, 32 pixels a line.
 */
class TextTexture
{
    private static final int SIZE = 256;
    /**
     * 256 / 32 gives eight slots, numbered 0 to 7.
     */
    private static final String[] lines = new String[SIZE / 32];
    private static int textureId = 0;
    /**
     * True only for textures created here, so release never deletes a texture that attachTexture
     * adopted.
     */
    private static boolean owned = false;

    public static void createTexture()
    {
        int[] ids = new int[1];
        DemoActivity.instance.gl.glGenTextures(1, ids, 0);
        attachTexture(ids[0]);
        // Set after attachTexture, because that call's release resets the flag to false.
        owned = true;
    }

    public static void attachTexture(int id)
    {
        // Any previous texture is released first, which also clears all the lines.
        release();
        textureId = id;
    }

    public static void setLine(int line, String text)
    {
        // A line outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        lines[line] = text;
    }

    public static int redrawTexture()
    {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        for (int i = 0; i < lines.length; i++)
            if (lines[i] != null)
                canvas.drawText(lines[i], 2, 32 * i + 24, paint);
        upload(bitmap, textureId);
        return textureId;
    }

    public static int getTextureId()
    {
        return textureId;
    }

    /**
     * The lines are cleared as well as the texture, so the next redraw starts empty.
     */
    public static void release()
    {
        if (owned)
            DemoActivity.instance.gl.glDeleteTextures(1, new int[] { textureId }, 0);
        owned = false;
        textureId = 0;
        Arrays.fill(lines, null);
    }

    static void upload(Bitmap bitmap, int id)
    {
        GL10 gl = DemoActivity.instance.gl;
        // An ARGB_8888 bitmap takes 4 bytes per pixel, so a 256x256 one needs 262144 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer advances the position, so it is moved back to 0 before GL reads the
        // buffer.
        pixels.position(0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        // The bitmap cannot be used after upload, because it is recycled here.
        bitmap.recycle();
    }
}
