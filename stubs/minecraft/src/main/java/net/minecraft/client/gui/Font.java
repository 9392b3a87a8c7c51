/* Stand-in for Minecraft: the text font, 9 pixels a line, with widths and word wrapping. */
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(AWT);

    public int width(String text) {
        return metrics.stringWidth(text);
    }

    /** Breaks the text at spaces into lines no wider than maxWidth (a longer word keeps a line to itself). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && width(longer) > maxWidth) {
                String full = line;
                lines.add(() -> full);
                line = word;
            } else {
                line = longer;
            }
        }
        String last = line;
        lines.add(() -> last);
        return lines;
    }
}
