package com.drarizo.natives.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Draws text in white on a dark band at the foot of the picture, so it reads on any
     * background, and writes the picture back to path as JPEG.
     */
    public static void addText(String path, String text) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            L.e("不是图片，无法添加水印：" + path);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Math.max(12, width / 20f));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float padding = paint.getTextSize() / 2;
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(0xA0000000);
        canvas.drawRect(0, height - (metrics.descent - metrics.ascent) - 2 * padding, width, height, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, padding, height - padding - metrics.descent, paint);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
