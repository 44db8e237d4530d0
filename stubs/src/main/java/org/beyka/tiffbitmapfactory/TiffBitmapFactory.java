/*
 * Stand-in for Android-TiffBitmapFactory (org.beyka.tiffbitmapfactory, JNI over libtiff; not
 * served by any registry). Plain Java, so it reads what it can itself: the TIFF header and image
 * file directories (their count), and it decodes only uncompressed, chunky 8-bit grey, RGB or RGBA
 * strips. Any other image (LZW, JPEG, CCITT, tiles, 1/16-bit samples) gives null, as the real
 * decoder does on a failure.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TiffBitmapFactory {

    /** Decoding options and, after a call, how many directories the file has. */
    public static class Options {
        /** Only read the header: count the directories and return null. */
        public boolean inJustDecodeBounds;
        /** Which image file directory (page) to read, from 0. */
        public int inDirectoryNumber;
        /** Keep every n-th pixel of every n-th row. */
        public int inSampleSize = 1;
        /** Bytes the decoded bitmap may take; a larger one is not decoded. */
        public long inAvailableMemory = 8000L * 8000L * 4L;

        /** How many directories (pages) the file has. */
        public int outDirectoryCount;
    }

    private static final int MAX_DIRECTORIES = 4096;

    public static Bitmap decodeFile(File file, Options options) {
        if (options == null) options = new Options();
        options.outDirectoryCount = 0;
        if (file == null) return null;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (in.length() > Integer.MAX_VALUE) return null;
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return decode(new Reader(data), options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Bitmap decode(Reader r, Options options) {
        if (r.data.length < 8) return null;
        if (r.data[0] == 'I' && r.data[1] == 'I') r.little = true;
        else if (r.data[0] == 'M' && r.data[1] == 'M') r.little = false;
        else return null;
        if (r.u16(2) != 42) return null;

        // walk the directory chain
        long[] offsets = new long[MAX_DIRECTORIES];
        int count = 0;
        long ifd = r.u32(4);
        while (ifd != 0 && ifd + 2 <= r.data.length && count < MAX_DIRECTORIES) {
            offsets[count++] = ifd;
            int entries = r.u16((int) ifd);
            long next = ifd + 2 + entries * 12L;
            if (next + 4 > r.data.length) break;
            ifd = r.u32((int) next);
        }
        options.outDirectoryCount = count;
        if (options.inDirectoryNumber < 0 || options.inDirectoryNumber >= count) return null;

        Directory d = new Directory(r, (int) offsets[options.inDirectoryNumber]);
        if (options.inJustDecodeBounds) return null;
        return pixels(r, d, options);
    }

    private static Bitmap pixels(Reader r, Directory d, Options options) {
        int samples = d.samplesPerPixel;
        boolean grey = samples == 1 && (d.photometric == 0 || d.photometric == 1);
        boolean rgb = (samples == 3 || samples == 4) && d.photometric == 2;
        if (d.compression != 1 || d.bitsPerSample != 8 || d.planar != 1 || (!grey && !rgb)
                || d.stripOffsets == null || d.width <= 0 || d.height <= 0) {
            return null;
        }
        int step = Math.max(1, options.inSampleSize);
        int w = (d.width + step - 1) / step, h = (d.height + step - 1) / step;
        if ((long) w * h * 4L > options.inAvailableMemory) return null;

        int rowsPerStrip = d.rowsPerStrip <= 0 ? d.height : d.rowsPerStrip;
        int rowBytes = d.width * samples;
        int[] colors = new int[w * h];
        for (int y = 0; y < d.height; y += step) {
            int strip = y / rowsPerStrip;
            if (strip >= d.stripOffsets.length) return null;
            long rowStart = d.stripOffsets[strip] + (long) (y % rowsPerStrip) * rowBytes;
            if (rowStart + rowBytes > r.data.length) return null;
            for (int x = 0; x < d.width; x += step) {
                int p = (int) rowStart + x * samples;
                int c;
                if (grey) {
                    int v = r.data[p] & 0xff;
                    if (d.photometric == 0) v = 255 - v;
                    c = 0xff000000 | (v << 16) | (v << 8) | v;
                } else {
                    int a = samples == 4 ? r.data[p + 3] & 0xff : 0xff;
                    c = (a << 24) | ((r.data[p] & 0xff) << 16) | ((r.data[p + 1] & 0xff) << 8) | (r.data[p + 2] & 0xff);
                }
                colors[(y / step) * w + x / step] = c;
            }
        }
        return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
    }

    /** The tags of one image file directory that decoding needs. */
    private static class Directory {
        int width, height, bitsPerSample = 1, compression = 1, photometric = -1;
        int samplesPerPixel = 1, rowsPerStrip, planar = 1;
        long[] stripOffsets;

        Directory(Reader r, int offset) {
            int entries = r.u16(offset);
            for (int i = 0; i < entries; i++) {
                int e = offset + 2 + i * 12;
                int tag = r.u16(e);
                switch (tag) {
                    case 256: width = (int) r.value(e, 0); break;
                    case 257: height = (int) r.value(e, 0); break;
                    case 258: bitsPerSample = (int) r.value(e, 0); break;
                    case 259: compression = (int) r.value(e, 0); break;
                    case 262: photometric = (int) r.value(e, 0); break;
                    case 273: stripOffsets = r.values(e); break;
                    case 277: samplesPerPixel = (int) r.value(e, 0); break;
                    case 278: rowsPerStrip = (int) r.value(e, 0); break;
                    case 284: planar = (int) r.value(e, 0); break;
                    default: break;
                }
            }
        }
    }

    private static class Reader {
        final byte[] data;
        boolean little;

        Reader(byte[] data) {
            this.data = data;
        }

        int u16(int p) {
            int a = data[p] & 0xff, b = data[p + 1] & 0xff;
            return little ? a | (b << 8) : (a << 8) | b;
        }

        long u32(int p) {
            long a = data[p] & 0xff, b = data[p + 1] & 0xff, c = data[p + 2] & 0xff, d = data[p + 3] & 0xff;
            return little ? a | (b << 8) | (c << 16) | (d << 24) : (a << 24) | (b << 16) | (c << 8) | d;
        }

        /** The i-th value of the entry at e (SHORT or LONG). */
        long value(int e, int i) {
            int type = u16(e + 2);
            long count = u32(e + 4);
            int size = type == 3 ? 2 : 4;
            int base = count * size <= 4 ? e + 8 : (int) u32(e + 8);
            return type == 3 ? u16(base + i * size) : u32(base + i * size);
        }

        long[] values(int e) {
            long count = u32(e + 4);
            if (count <= 0 || count > data.length) return null;
            long[] out = new long[(int) count];
            for (int i = 0; i < count; i++) out[i] = value(e, i);
            return out;
        }
    }
}
