import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Text drawn from a bitmap font: one image strip of the 95 glyphs ' ' to '~' in ASCII order, each
 * image width / 95 wide and the image's full height. Drawing stays within the Graphics clip.
 */
public final class TextRenderer
{
    private static final int GLYPHS = 95;

    private int width;
    private String title = "";
    private Vector lines = new Vector();

    public TextRenderer(int width, int height)
    {
        this.width = width;
    }

    /**
     * Keeps the title and wraps text at spaces into lines of at most lineLength characters; a
     * longer word stands on a line of its own.
     */
    public void setText(String title, String text, int lineLength)
    {
        String line = "";
        int start = 0;

        this.title = title;
        lines.removeAllElements();
        while (start <= text.length())
        {
            int end = text.indexOf(' ', start);
            if (end < 0)
                end = text.length();
            String word = text.substring(start, end);
            if (line.length() > 0 && line.length() + 1 + word.length() > lineLength)
            {
                lines.addElement(line);
                line = word;
            }
            else
                line = line.length() > 0 ? line + " " + word : word;
            start = end + 1;
        }
        if (line.length() > 0)
            lines.addElement(line);
    }

    /**
     * The title centred on the width at y, then, after a blank line, the lines from x, one
     * lineHeight apart.
     */
    public void drawText(Graphics g, int y, int x, int lineHeight, Image titleFont, Image textFont)
    {
        drawLines(g, y, x, lineHeight, titleFont, textFont, false);
    }

    /**
     * As drawText, with each line centred on the width.
     */
    public void drawTitle(Graphics g, int y, int x, int lineHeight, Image titleFont, Image textFont)
    {
        drawLines(g, y, x, lineHeight, titleFont, textFont, true);
    }

    private void drawLines(Graphics g, int y, int x, int lineHeight, Image titleFont,
                           Image textFont, boolean centred)
    {
        if (title.length() > 0)
            drawText(g, title, width / 2, y, titleFont);
        for (int i = 0; i < lines.size(); i++)
        {
            String line = (String) lines.elementAt(i);
            int top = y + (i + 2) * lineHeight;
            if (centred)
                drawText(g, line, width / 2, top, textFont);
            else
                drawString(g, line, x, top, textFont);
        }
    }

    public static void drawTitle(Graphics g, String text, int x, int y, Image font)
    {
        drawText(g, text, x, y, font);
    }

    public static void drawLabel(Graphics g, String text, int x, int y, Image font)
    {
        drawText(g, text, x, y, font);
    }

    public static void drawTextCentered(Graphics g, String text, int x, int y, Image font)
    {
        drawText(g, text, x, y, font);
    }

    /**
     * One string centred on x, with its top at y.
     */
    public static void drawText(Graphics g, String text, int x, int y, Image font)
    {
        drawString(g, text, x - textWidth(text, font) / 2, y, font);
    }

    static int textWidth(String text, Image font)
    {
        return text.length() * (font.getWidth() / GLYPHS);
    }

    /**
     * One string with its top left corner at (x, y); characters outside the strip are skipped.
     */
    static void drawString(Graphics g, String text, int x, int y, Image font)
    {
        int glyphWidth = font.getWidth() / GLYPHS;

        for (int i = 0; i < text.length(); i++)
        {
            int glyph = text.charAt(i) - ' ';
            if (glyph >= 0 && glyph < GLYPHS)
                g.drawRegion(font, glyph * glyphWidth, 0, glyphWidth, font.getHeight(),
                             Sprite.TRANS_NONE, x + i * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
