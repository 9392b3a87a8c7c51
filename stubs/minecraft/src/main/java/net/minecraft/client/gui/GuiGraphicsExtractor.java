/* Stand-in for Minecraft: draws a frame of the GUI into an image, and keeps the texts drawn on it. */
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    /** Stand-in only: a text drawn on this frame, at its top-left corner. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<DrawnText> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(Font.AWT);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setPaint(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Fills top to bottom from one colour to the other. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        graphics.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one-pixel border just inside the rectangle. */
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(new DrawnText(text, x, y, color));
        graphics.setPaint(new Color(color, true));
        graphics.drawString(text, x, y + 7);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.text(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    /** Stand-in only: the frame drawn so far. */
    public BufferedImage image() {
        return image;
    }

    /** Stand-in only: every text drawn on this frame, in order. */
    public List<DrawnText> texts() {
        return texts;
    }
}
