import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/** The applet's level indicator: a bar as long as the value, 0 to 100, it was last given. */
class RecordingLevelIndicatorVimas extends Canvas
{
	private int value;

	public void setIndicatorValue(int value)
	{
		this.value = value;
		repaint();
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(200, 12);
	}

	public void paint(Graphics g)
	{
		g.setColor(Color.green);
		g.fillRect(0, 0, getWidth() * value / 100, getHeight());
	}
}
