import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Repaints the canvas each time the timer runs it; the screens advance one frame per paint.
 */
public final class RepaintTask extends TimerTask
{
    private final Canvas canvas;

    public RepaintTask(Canvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
        canvas.repaint();
    }
}
