/*
 * Full-screen canvas that hands painting, keys and visibility changes to GameMIDlet and draws up
 * to two soft-key commands over the bottom of each frame. setCommand and clearCommand fill a left
 * and a right slot by command type. paint draws each slot as an icon or an outlined label, and
 * keys -6 and -7 dispatch the slot's command instead of reaching the midlet. The paused and
 * skipShowNotify flags, set by setPaused, decide whether hideNotify pauses and showNotify resumes
 * the game. Every callback swallows any Throwable.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends FullCanvas implements GameController
{
	
	/**
	 * Must be set through setMidlet before the first paint or key event; until then each callback
	 * throws inside its try and does nothing.
	 */
	private GameMIDlet midlet = null;
	/**
	 * Armed by setPaused(true) so the showNotify caused by that call's setCurrent skips resumeGame
	 * once.
	 */
	private boolean skipShowNotify = false;
	/**
	 * While true, hideNotify leaves the game running, for example while ScriptScreen shows its
	 * text form.
	 */
	private boolean paused = false;
	private Command softLeft = null;
	private Command softRight = null;
	private Image leftIcon = null;
	private Image rightIcon = null;
	private Font font;

	public GameView()
	{
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	public final void setMidlet(GameMIDlet midlet)
	{
		this.midlet = midlet;
	}

	public final void paint(Graphics g)
	{
		try
		{
			midlet.paintScreen(g);
			// Limits the overlay to a bottom strip as tall as the font plus 6 pixels, e.g. 17
			// pixels for an 11-pixel font.
			g.setClip(0, GameMIDlet.screenHeight - (6 + font.getHeight()), GameMIDlet.screenWidth, 6 + font.getHeight());

			g.setFont(font);
			if (softLeft != null)
			{
				if (leftIcon != null)
				{
					g.drawImage(leftIcon, 2, GameMIDlet.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
				}
				else
				{
					String label = softLeft.getLabel();
					// The left label is centred: on a 176-pixel screen a 40-pixel label starts at
					// 88 - 20 = 68.
					int textX = (GameMIDlet.screenWidth >> 1) - (font.stringWidth(label) >> 1);
					int textY = GameMIDlet.screenHeight - 2 - 1;
					g.setColor(0);

					// Four black copies offset by one pixel, then white on top, outline the label
					// so it reads on any background.
					g.drawString(label, textX - 1, textY, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString(label, textX, textY - 1, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString(label, textX + 1, textY, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString(label, textX, textY + 1, Graphics.BOTTOM | Graphics.LEFT);
					g.setColor(16777215);

					g.drawString(label, textX, textY, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			if (softRight != null)
			{
				if (rightIcon != null)
				{
					g.drawImage(rightIcon, GameMIDlet.screenWidth - 2, GameMIDlet.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
				}
				else
				{
					int textX2 = GameMIDlet.screenWidth - 3;
					int textY2 = GameMIDlet.screenHeight - 2 - 1;
					g.setColor(0);

					g.drawString(softRight.getLabel(), textX2 - 1, textY2, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawString(softRight.getLabel(), textX2, textY2 - 1, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawString(softRight.getLabel(), textX2 + 1, textY2, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawString(softRight.getLabel(), textX2, textY2 + 1, Graphics.BOTTOM | Graphics.RIGHT);
					g.setColor(16777215);

					g.drawString(softRight.getLabel(), textX2, textY2, Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
		}
		catch (Throwable localThrowable)
		{
		}
	}

	protected final void keyPressed(int code)
	{
		try
		{
			// An empty slot drops the press instead of passing it to the midlet.
			if (code == -6)
			{
				if (softLeft == null)
				{
					return;
				}
				midlet.dispatchCommand(softLeft);
			}
			else if (code == -7)
			{
				if (softRight == null)
				{
					return;
				}
				midlet.dispatchCommand(softRight);
			}
			else
			{
				if (code == -11 || code == -12)
				{
					return;
				}
				midlet.handleKeyPressed(code);
			}
		}
		catch (Throwable localThrowable)
		{
		}
	}

	protected final void keyRepeated(int code)
	{
		try
		{
			// Soft-key repeats and releases never reach the midlet, since keyPressed already
			// dispatched those keys as commands.
			if (code == -6 || code == -7)
			{
				return;
			}
			midlet.keyRepeated(code);
		}
		catch (Throwable localThrowable)
		{
		}
	}

	protected final void keyReleased(int code)
	{
		try
		{
			if (code == -6 || code == -7)
			{
				return;
			}
			midlet.keyReleased(code);

		}
		catch (Throwable localThrowable)
		{
		}
	}

	protected final void hideNotify()
	{
		try
		{
			if (!paused)
			{
				midlet.pauseApp();
			}
		}
		catch (Throwable localThrowable)
		{
		}
	}

	protected final void showNotify()
	{
		try
		{
			if (skipShowNotify)
			{
				skipShowNotify = false;
				return;
			}
			midlet.resumeGame();

		}
		catch (Throwable localThrowable)
		{
		}
	}

	/**
	 * Passing true clears paused, arms skipShowNotify and brings this canvas to the front; passing
	 * false sets paused.
	 */
	public final void setPaused(boolean flag)
	{
		if (flag)
		{
			paused = false;
			skipShowNotify = true;
			Display.getDisplay(midlet).setCurrent(this);
		}
		else
		{
			paused = true;
		}
	}

	/**
	 * SCREEN, OK, HELP and ITEM take the left slot, EXIT, BACK, CANCEL and STOP the right; other
	 * types are ignored and a new command replaces the old one.
	 */
	public final void setCommand(Command command, Image image)
	{
		switch (command.getCommandType())
		{
			case Command.SCREEN:
			case Command.OK:
			case Command.HELP:
			case Command.ITEM:
				softLeft = command;
				leftIcon = image;
				break;

			case Command.EXIT:
			case Command.BACK:
			case Command.CANCEL:
			case Command.STOP:
				softRight = command;
				rightIcon = image;
				break;
		}
	}

	/**
	 * The slot is chosen by type, not identity, so clearing any left-type command empties the left
	 * slot.
	 */
	public final void clearCommand(Command command)
	{
		switch (command.getCommandType())
		{
			case Command.SCREEN:
			case Command.OK:
			case Command.HELP:
			case Command.ITEM:
				softLeft = null;
				leftIcon = null;
				break;

			case Command.EXIT:
			case Command.BACK:
			case Command.CANCEL:
			case Command.STOP:
				softRight = null;
				rightIcon = null;
				break;
		}
	}

}
