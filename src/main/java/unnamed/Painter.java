package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps lcdui Graphics for the screens: colours by palette index, and a pen that walks along the
 * row being painted (drawIcon, drawText, drawCells).
 */
final class Painter {
    static final Font[] defaultFonts = {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)};
    /** A skin font; none is shipped, so it stays null and rows use the icon heights. */
    static Painter font;
    private static Image background;
    private static final int[] palette = new int[64];

    static {
        palette[0] = 0xFFFFFF; // background
        palette[2] = 0x3366CC; // accent
        palette[3] = 0xCCDDFF; // focus
        palette[4] = 0xFFFFFF; // title text
        palette[46] = 0x808080; // dim
        palette[47] = 0x404040; // frame
        palette[48] = 0xF4F4F4; // field
    }

    final Graphics g;
    private Font current = defaultFonts[1];
    private int penX, rowY, rowHeight;

    Painter(Graphics g) {
        this.g = g;
        g.setFont(current);
    }

    static int nextColor(byte index) {
        return palette[index];
    }

    /** Adds amount to each channel, clamped. */
    static int shade(int color, int amount) {
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = Math.max(0, Math.min(255, ((color >> shift) & 0xff) + amount));
            result |= c << shift;
        }
        return result;
    }

    /** Moves each channel amount percent towards white. */
    static int tint(int color, int amount) {
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (color >> shift) & 0xff;
            result |= (c + (255 - c) * amount / 100) << shift;
        }
        return result;
    }

    static void setBackgroundImage(Image image) {
        background = image;
    }

    static Image getBackgroundImage() {
        return background;
    }

    final int lineHeight() {
        return current.getHeight();
    }

    /** Starts a row: the pen goes to x, and row-relative drawing uses y and height. */
    final void setRow(int x, int y, int height) {
        penX = x;
        rowY = y;
        rowHeight = height;
    }

    final void setPaint(byte index) {
        g.setColor(palette[index]);
    }

    /** Style 8 marks an own entry (bold); any other style is plain. */
    final void setStyle(byte style) {
        setFont(defaultFonts[8 == style ? 2 : 1]);
    }

    final void setFont(Font font) {
        current = font;
        g.setFont(font);
    }

    final void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    final void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    final void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /** Draws s at x, centred in a band of height h starting at y. */
    final void drawString(String s, int x, int y, int h) {
        g.drawString(s, x, y + (h - current.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws text in font n of the row, from the pen or x, whichever is further right, within w. */
    final void drawText(String text, int n, int x, int w) {
        setFont(defaultFonts[n]);
        int from = Math.max(x, penX);
        g.setClip(from, rowY, x + w - from, rowHeight);
        drawString(text, from, rowY, rowHeight);
        g.setClip(0, 0, Screen.getWidth(), Display.getInstance().getHeight());
        penX = from + current.stringWidth(text) + 2;
    }

    final void drawImage(Image image, int x, int y) {
        if (image != null) g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Nearest-neighbour scaling of image into w x h. */
    final void drawImageScaled(Image image, int x, int y, int w, int h) {
        int iw = image.getWidth(), ih = image.getHeight();
        int[] src = new int[iw * ih];
        image.getRGB(src, 0, iw, 0, 0, iw, ih);
        int[] dst = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                dst[j * w + i] = src[(j * ih / h) * iw + i * iw / w];
            }
        }
        g.drawRGB(dst, 0, w, x, y, w, h, true);
    }

    /** A vertical gradient from top colour to bottom colour. */
    final void fillGradient(int top, int bottom, int x, int y, int w, int h) {
        for (int i = 0; i < h; i++) {
            int color = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = (top >> shift) & 0xff, b = (bottom >> shift) & 0xff;
                color |= (a + (b - a) * i / Math.max(1, h - 1)) << shift;
            }
            g.setColor(color);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    final void fillRectAlpha(int x, int y, int w, int h, int color, int alpha) {
        if (w <= 0 || h <= 0) return;
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) rgb[i] = (alpha << 24) | (color & 0xFFFFFF);
        g.drawRGB(rgb, 0, w, x, y, w, h, true);
    }

    /** Draws the image at the pen, centred in the row, and moves the pen past it. */
    final void drawIcon(Image image) {
        if (image == null) return;
        g.drawImage(image, penX, rowY + (rowHeight - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        penX += image.getWidth() + 1;
    }

    private void drawCell(Cell cell) {
        if (cell == null) return;
        drawIcon(cell.getImage());
        if (cell instanceof Frame) ((Frame) cell).dirty = true;
    }

    /** The first n cells of left, the text, then the cells of right at the right end. */
    final void drawCells(Cell[] left, String text, Cell[] right, int n, int x, int y, int w) {
        penX = Math.max(penX, x);
        rowY = y;
        for (int i = 0; i < n; i++) drawCell(left[i]);
        int end = x + w;
        for (int i = 0; i < right.length; i++) {
            if (right[i] != null) end -= right[i].width + 1;
        }
        int rightX = end;
        g.setClip(penX, rowY, end - penX, rowHeight);
        drawString(text, penX, rowY, rowHeight);
        g.setClip(0, 0, Screen.getWidth(), Display.getInstance().getHeight());
        penX = rightX;
        for (int i = 0; i < right.length; i++) drawCell(right[i]);
    }
}
