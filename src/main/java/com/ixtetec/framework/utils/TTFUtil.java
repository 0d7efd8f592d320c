/*
 * Renders text one character per square cell into a vertical strip bitmap, then packs each cell
 * into a one-bit-per-pixel byte array, with an optional size byte per character. createTTFBitmap
 * fills the width list that ttfBitmapToWristStrapData takes as wordWidths. The strip's width is
 * reused as the cell height, so both methods must work on the same bitmap and list.
 */
package com.ixtetec.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

public class TTFUtil {

    /**
     * Each character gets a pxSize-by-pxSize cell, stacked downward, so pxSize 16 and text "ab"
     * give a 16x32 bitmap. widthOut must start empty, because the drawing loop reads widths from
     * index 0.
     */
    public static Bitmap createTTFBitmap(Typeface typeface, String text, int pxSize, ArrayList<Integer> widthOut) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(pxSize);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        float FontTop = fm.top;
        float FontBottom = fm.bottom;

        int bitmapHeight = 0;
        for (int i = 0; i < text.length(); ++i) {
            String word = text.substring(i, i + 1);
            float textWidth = paint.measureText(word, 0, 1);

            int wordWidth = (int) Math.ceil(textWidth);
            // The width is rounded up and capped at pxSize so a glyph never spills past its cell.
            wordWidth = Math.min(wordWidth, pxSize);

            bitmapHeight += pxSize;

            widthOut.add(wordWidth);
        }
        Bitmap bitmap = Bitmap.createBitmap(pxSize, bitmapHeight, Bitmap.Config.ARGB_8888);

        //draw
        Canvas canvas = new Canvas(bitmap);
        int height = 0;
        for (int i = 0; i < text.length(); ++i) {
            String word = text.substring(i, i + 1);
            int wordWidth = widthOut.get(i);

            // 绘制文字
            canvas.drawText(word, wordWidth / 2.f, height + pxSize / 2.f - FontTop / 2 - FontBottom / 2, paint);

            height += pxSize;
        }

        // 返回
        return bitmap;
    }

    public static byte[][] ttfBitmapToWristStrapData(Bitmap bitmap, ArrayList<Integer> wordWidths, byte[] byteWidthOute) {
        // Null input yields null rather than an empty array.
        if (bitmap == null || wordWidths == null)
            return null;

        // Cells are square, so the bitmap width is also each cell's height.
        int wordHeight = bitmap.getWidth();

        byte[][] data = new byte[wordWidths.size()][];
        for (int i = 0; i < wordWidths.size(); ++i) {
            int width = wordWidths.get(i);
            int length = width * wordHeight;
            // Bits round up to whole bytes: width 10 and height 16 give 160 bits, or 20 bytes.
            length = (int)Math.ceil(length / 8.f);
            byte[] wordData = new byte[length];

            int starty = i * wordHeight;
            int endy = (i + 1) * wordHeight;
            for (int y = starty; y < endy; ++y) {
                for (int x = 0; x < width; ++x) {
                    // 判断颜色
                    int color = bitmap.getPixel(x, y);
                    // The arithmetic shift keeps only the sign-extended alpha, so any pixel with
                    // nonzero alpha counts as painted.
                    color = color >> 24;

                    // 下标
                    int index = (y - starty) * width + x;

                    // 置零
                    if (index % 8 == 0) {
                        wordData[index / 8] = 0;
                    }

                    // 置1
                    if (color != 0) {
                        // Pixels are packed row by row, lowest bit first: index 9 sets bit 1 of
                        // byte 1.
                        wordData[index / 8] |= 1 << (index % 8);
                    }
                }
            }

            data[i] = wordData;
        }
        if (byteWidthOute != null && wordWidths.size() == byteWidthOute.length) {
            for (int i = 0; i < wordWidths.size(); ++i) {
                int width = wordWidths.get(i);
                // 高四
                int hight4 = width & 0x0F;
                // 低四
                int low4 = wordHeight & 0x0F;
                // The width's low nibble goes high and the height's low nibble goes low, so width
                // 12 and height 16 give 0xC0. It is filled only when the array length matches the
                // character count.
                byteWidthOute[i] = (byte) (hight4 << 4 | low4);
            }
        }

        // 返回
        return data;
    }

}
