/*
 * Turns a Graphics anchor into a top-left corner for TextRenderer, so bitmap text lines up like
 * ordinary Graphics text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One line of bitmap-font text placed at a Graphics anchor.
 */
public final class MessageBox
{
    public static void drawLabel(Graphics g, String text, int x, int y, int anchor, Image font)
    {
        int width = TextRenderer.textWidth(text, font);

        // HCENTER wins over RIGHT; only BOTTOM moves y, so any other vertical anchor draws as TOP.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= width / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= width;
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= font.getHeight();
        TextRenderer.drawString(g, text, x, y, font);
    }
}
