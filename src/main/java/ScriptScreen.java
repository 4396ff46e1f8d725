/*
 * Runs menu and text screens described by a binary script in resource "m", showing them through
 * TextDialog and keeping selections and registers in RecordStorage. The constructor reads the
 * header, sizes RecordStorage.values and loads screen 6; loadScreen seeks to a screen record and
 * follows a register branch, requests a screen mode, or sets pendingLoad so the next onUpdate
 * parses the body. Keys and commands only set flags that onUpdate consumes on its next tick, and
 * runOpcodes performs the selected entry's action bits. Parsing state is static and shared by all
 * instances.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class ScriptScreen implements GameScreen
{
	/* Store all the 9 states */
	private static int[ ] stateCodes;
	
	/* It keeps the instructions */
	private static int entries[ ][ ];
	/**
	 * Option strings of the form "base [option]", indexed from each entry's column 4.
	 */
	private static String[ ] labels;
	/**
	 * Register and value pairs written by opcode bit 5, indexed from each entry's column 6.
	 */
	private static int[ ] choices;
	
	private static int entryIndex; /* stores the amount of instructions in the current screen */
	/**
	 * Target for update(1) and for the single entry of a non-list screen.
	 */
	private static int firstEntry;
	/**
	 * Screen loaded on back, on update(2) and when a type 2 text is closed.
	 */
	private static int backTarget;
	private static int screenType;
	
	private static DataInputStream stream;
	
	private static boolean pendingLoad;
	private static boolean fireAction;
	private static boolean pendingBack;
	
	/**
	 * Pending moves of -1, 0 or 1, cleared once onUpdate handles them.
	 */
	private static int moveV;
	private static int moveH;
	
	private static GameController listener; /* Listener allows to pause game before some of the textbox events */
	private static Command commands[];
	/**
	 * Set when the next screen needs a different RecordStorage screen mode; onShow applies
	 * nextScreenMode and clears it.
	 */
	private static boolean dirty;
	private static int nextScreenMode;

	private int pageIndex;
	private Form form;
	private TextField textField;
	private static TextField inputField;

	/**
	 * Set by update and consumed by the next body parse, replacing the remembered selection with
	 * entry 0 or 1.
	 */
	private boolean hasPendingMode = false;
	private boolean setMode0 = false;
	private boolean setMode1 = false; 
		
	Command deleteCommand = new Command(MidiResources.getString(150),Command.BACK, 0);

	private int caretPosition;
	
	public ScriptScreen(GameController l)
	{
		try
		{
			// variable that points to the listener to bind the execution with the game.
			listener = l;

			stream = new DataInputStream(getClass().getResourceAsStream("m"));

			// initialise the array of stored values
			stateCodes = new int[ 9 ];
			
			int k;
			// This count also sizes RecordStorage.values, one slot per screen id.
			int length = readValue(2);

			// skip length * 2 bytes
			readValue(-(length << 1));

			// The nine 4-byte state codes follow the two-byte-per-screen offset table that
			// loadScreen seeks through.
			for (k = 0; k < 9; k++)
			{
				stateCodes[ k ] = readValue(4);
			}
			stream.close();
			stream = null;

			RecordStorage.values = new int[ length ];
			loadScreen(6);
		}
		catch (Exception exception)
		{
		}
	}

	public static int[ ] getStateCodes()
	{
		return stateCodes;
	}

	/**
	 * Type 3 replaces the canvas with a form holding a 10-character TextField prefilled from page
	 * name 0 unless it is "-"; mode 1 uses constraint 3, MIDP's TextField.PHONENUMBER. vec must be
	 * non-null for type 3 because it is iterated before the null check.
	 */
	public final void enter(int type, int mode, Command[ ] vec)
	{
		screenType = type;
		entryIndex = mode;
		RecordStorage.selectedEntry = 0;

		if (screenType == 3)
		{
			RecordStorage.setRegister(0, 0);

			int flags = 0;

			switch (mode)
			{
				case 1:
					flags = 3;
					break;

				default:
					break;
			}
			form = new Form(MidiResources.getString(146));
			if (RecordStorage.getPageName(0).equals("-"))
			{
				textField = new TextField("", "", 10, flags);
			}
			else
			{
				textField = new TextField("", RecordStorage.getPageName(0), 10, flags);
			}
			form.append(textField);

			for (int i = 0; i < vec.length; i++)
			{
				form.addCommand(vec[i]);
			}
			form.addCommand(deleteCommand);

			CommandHandler r = new CommandHandler(this);
			form.setCommandListener(r);

			inputField = textField;

			// Sets GameView's paused flag so the hideNotify caused by showing the form does not
			// pause the app.
			listener.setPaused(false);
			javax.microedition.lcdui.Display.getDisplay(GameMIDlet.getInstance()).setCurrent(form);
		}
		// Other types put these commands on the soft keys; type 3 keeps them on the form only.
		commands = vec;

		if (commands != null)
		{
			/* Activating all the commands */
			applyCommands();
		}
	}

	/**
	 * Seeks a fresh stream to the screen's record: the offset table starts at byte 1, so skipping
	 * 2 * id - 1 bytes reaches its entry, and the signed short there is a further skip from the
	 * byte after it. For id 6, bytes 11 and 12 hold that offset.
	 */
	private void loadScreen(int screenId)
	{
		// Id 19 is not read from the script; it runs opcode bit 1, which requests screen mode 4.
		if (screenId == 19)
		{
			runOpcodes(2);
			return;
		}

		// A branch or a type 4, 5 or 6 screen leaves its stream open; it is closed here.
		try
		{
			stream.close();
		}
		catch (Exception localException)
		{
		}
		stream = new DataInputStream(getClass().getResourceAsStream("m"));

		int k;
		readValue(-(screenId * 2 - 1));
		readValue(-readValue(3));
		screenType = readValue(2);
		// Branch: after one skipped byte, a register index is read and its value skips that many
		// bytes into a byte table of targets, so a register holding 2 jumps to the screen in the
		// third byte.
		if (screenType == 7)
		{
			readValue(2);
			readValue(-RecordStorage.getRegister(readValue(2)));
			loadScreen(readValue(2));
		}
		else
		{
			firstEntry = readValue(2);
			backTarget = readValue(2);
			switch (screenType)
			{
				case 4:
					nextScreenMode = 1;
					break;

				case 5:
					nextScreenMode = 2;
					break;

				case 6:
					nextScreenMode = 3;
					break;

				// Only these other types set pendingLoad, so their body is parsed on the next
				// onUpdate.
				default:
					nextScreenMode = 0;
					pendingLoad = true;
					break;
			}
			// update resets the mode to 0 first, so any screen whose mode is not 0 raises dirty.
			if (RecordStorage.getScreenMode() != nextScreenMode)
			{
				dirty = true;
			}
			RecordStorage.setCurrentScreen(screenId);
		}
		// The left screen's commands leave the soft keys; the new ones are set once the body is
		// parsed.
		if (commands != null)
		{
			for (k = 0; k < commands.length; k++)
			{
				if (commands[ k ] != null)
				{
					listener.clearCommand(commands[ k ]);
				}
			}
		}
		commands = null;
	}

	/**
	 * GameView places each command by type, so when two share a side the later one in the array
	 * holds the key.
	 */
	private void applyCommands()
	{
		if (screenType != 3)
		{
			for (int k = 0; k < commands.length; k++)
			{
				listener.clearCommand(commands[ k ]);
				listener.setCommand(commands[ k ], null);
			}
		}
	}
	/**
	 * Treats opcodes as a bit mask handled from bit 7 down, so mask 5 runs bit 2 then bit 0. Bit 0
	 * clears the target screen's remembered selection and loads it, bit 1 requests screen mode 4,
	 * bit 2 cycles the entry's option and bit 5 writes its register pairs; other bits do nothing.
	 */
	private void runOpcodes(int opcodes)
	{
		for (int k = 7; k >= 0; k--)
		{
			int bit = 1;
			for (int k2 = 0; k2 < k; k2++)
			{
				bit <<= 1;
			}
			if (opcodes >= bit)
			{
				int target = entries[ RecordStorage.selectedEntry ][ 1 ];
				switch (k)
				{
					case 0:
						RecordStorage.values[ target - 1 ] = 0;
						loadScreen(target);
						break;

					case 1:
						nextScreenMode = 4;
						dirty = true;
						break;

					case 2:
						int newValue;
						// Java's remainder keeps the sign: value 0 with moveH -1 and count 3 gives
						// -1 and wraps to 2, while value 2 with moveH 1 gives 0.
						if ((newValue = (RecordStorage.getRegister(entries[ RecordStorage.selectedEntry ][ 0 ]) + moveH) % entries[ RecordStorage.selectedEntry ][ 3 ]) < 0)
						{
							newValue = entries[ RecordStorage.selectedEntry ][ 3 ] - 1;
						}
						
						RecordStorage.setRegister(entries[ RecordStorage.selectedEntry ][ 0 ], newValue);
						// Refreshes the item's label with the option the new value picks.
						TextDialog.addItem(RecordStorage.selectedEntry, null, labels[ entries[ RecordStorage.selectedEntry ][ 4 ] + newValue ], 0);
						TextDialog.scroll(0);
						break;

					case 5:
						int totalConsequenceInstructions = entries[ RecordStorage.selectedEntry ][ 5 ];
						int offset = entries[ RecordStorage.selectedEntry ][ 6 ];
						// Column 5 counts values, not pairs: a count of 4 sets two registers.
						for (int k2 = 0; k2 < totalConsequenceInstructions; k2 += 2)
						{
							RecordStorage.setRegister(choices[ offset + k2 ], choices[ offset + k2 + 1 ]);
						}
						break;

					default:
						break;
				}
				opcodes -= bit;
			}
		}
	}

	public final void update(int opcodes)
	{
		/* Choose the entry preselected on the next screen from register 12 and counters 8 and 9 */
		if (RecordStorage.getRegister(12) == 5&&RecordStorage.getCounter(8)==0)
		{
			hasPendingMode = true;
			setMode0 = true;
			setMode1 = false;
		}
		else if(RecordStorage.getRegister(12) == 6&&RecordStorage.getCounter(8)==1&&RecordStorage.getCounter(9)==0)
		{
			hasPendingMode = true;
			setMode0 = true;
			setMode1 = false;
		}
		else if (RecordStorage.getRegister(12) == 6&&RecordStorage.getCounter(8)==0&&RecordStorage.getCounter(9)==0)
		{			
			hasPendingMode = true;
			setMode1 = true;
			setMode0 = false;
		}
		RecordStorage.setScreenMode(0);
		// Opcode 1 follows firstEntry and 2 backTarget; other values only reset the mode.
		switch (opcodes)
		{
			case 1:
				loadScreen(firstEntry);
				break;

			case 2:
				loadScreen(backTarget);
				break;

			default:
				break;
		}
	}

	public final void onShow()
	{
		// Applies a mode change only when loadScreen or runOpcodes flagged one, resetting the
		// dialog view first.
		if (dirty)
		{
			TextDialog.resetView();
			RecordStorage.setScreenMode(nextScreenMode);
			dirty = false;
		}
	}

	public final void onEnter()
	{
	}

	public final void onUpdate(int dt, int elapsed)
	{
		// Parses the screen body left in the stream by loadScreen; this runs on each tick
		// until done.
		if (pendingLoad)
		{
			// Body layout: a byte passed to TextDialog, then a signed short string id for the
			// title or text.
			int argument1 = readValue(2);
			int argument2 = readValue(3);
			entries = new int[ 1 ][ 8 ];

			if (screenType == 2)
			{
				// The panel sits 20 pixels in from each side; its stream stays open until the next
				// loadScreen.
				TextDialog.showPanel(20, 0, GameMIDlet.screenWidth - 20 * 2, GameMIDlet.screenHeight, 255, argument1, new int[ ]
						{
							-1, -1, -1
						});
				TextDialog.setText(MidiResources.getString(argument2));
			}
			else
			{
				Image image = MidiResources.loadImage(readValue(4));
				String string = MidiResources.getString(argument2);

				// One signed byte is skipped, then a byte counts the commands, each a short label
				// id and a type byte, all with priority 1.
				readValue(1);
				int k;
				commands = new Command[ k = readValue(2) ];
				for (int i = 0; i < k; i++)
				{
					commands[ i ] = new Command(MidiResources.getString(readValue(3)), readValue(2), 1);
				}
				String text = null;

				if (screenType == 0)
				{
					entryIndex = 0;
					// On screen 18 no list is built and entries stays one zero row.
					if (RecordStorage.getCurrentScreen() != 18)
					{
						int count = readValue(2);
						TextDialog.showList(count, image, string, argument1, 0, 0, -1, -1, null);
						entries = new int[ count ][ 8 ];
						labels = new String[ readValue(2) ];
						choices = new int[ readValue(2) ];
						int labelCount = 0;
						int choiceCount = 0;

						// Entry columns: 0 register, 1 target screen, 2 opcode mask, 3 option
						// count, 4 first label, 5 consequence count, 6 first choice, 7 state. Only
						// visible items get rows, so entryIndex may end below entries.length.
						for (int i = 0; i < count; i++)
						{
							int register = readValue(2);
							int state;
							// With a non-zero flag the state is the register's counter; state 1
							// hides the item.
							if ((state = readValue(2)) != 0)
							{
								state = RecordStorage.getCounter(register);
							}
							entries[ entryIndex ][ 7 ] = state;
							if (state != 1)
							{
								entries[ entryIndex ][ 0 ] = register;
								String string2 = MidiResources.getString(readValue(3));
								Image image2 = MidiResources.loadImage(readValue(4));
								entries[ entryIndex ][ 1 ] = readValue(2);
								entries[ entryIndex ][ 2 ] = readValue(2);
								int optionCount;
								entries[ entryIndex ][ 3 ] = optionCount = readValue(2);
								entries[ entryIndex ][ 4 ] = labelCount;
								// With options, column 0 becomes the option register and the shown
								// label is the option its current value picks.
								if (optionCount > 0)
								{
									entries[ entryIndex ][ 0 ] = readValue(2);
									int k3 = labelCount + RecordStorage.getRegister(entries[ entryIndex ][ 0 ]);

									for (int k2 = 0; k2 < optionCount; k2++)
									{
										labels[ labelCount++ ] = string2 + " [" + MidiResources.getString(readValue(3)) + "]";
									}
									string2 = labels[ k3 ];
								}
								int consequenceCount;
								entries[ entryIndex ][ 5 ] = consequenceCount = readValue(2);
								entries[ entryIndex ][ 6 ] = choiceCount;

								if (consequenceCount > 0)
								{
									for (int k2 = 0; k2 < consequenceCount; k2++)
									{
										choices[ choiceCount++ ] = readValue(2);
									}
								}
								TextDialog.addItem(entryIndex, image2, string2, state);
								entryIndex++;
							}
							else
							{
								// A hidden item is skipped: 8 fixed bytes, then 2 per option plus
								// the register byte if there are options (7 for 3 options), then
								// one byte per consequence.
								readValue(-8);
								int k3 = 0;
								readValue(-(((k3 = readValue(2)) << 1) + Math.min(1, k3)));
								readValue(-(k = readValue(2)));
							}
						}
					}
				}
				else
				{
					if (screenType == 1)
					{
						text = MidiResources.getString(readValue(3));
					}
					// Non-list screens get one row aimed at firstEntry whose consequences start at
					// choices[0].
					entries[ 0 ][ 7 ] = 0;
					entries[ 0 ][ 1 ] = firstEntry;
					entries[ 0 ][ 2 ] = readValue(2);
					entries[ 0 ][ 5 ] = k = readValue(2);
					choices = new int[ k * 2 ];

					for (int i = 0; i < k; i++)
					{
						choices[ i ] = readValue(2);
					}
					TextDialog.showMessage(image, string, argument1, 0, 0, -1, -1, null);
					TextDialog.setText(text);
				}
				try
				{
					stream.close();
				}
				catch (Exception localException)
				{
				}
				stream = null;
				// Restores this screen's last selection; values is indexed by screen id minus 1.
				RecordStorage.selectedEntry = RecordStorage.values[ RecordStorage.getCurrentScreen() - 1 ];
				
				if (hasPendingMode) /* check if there is a pending mode */
				{
					if (setMode0) /* if setMode0==true --> select entry 0 */
					{
						RecordStorage.selectedEntry = 0;
						setMode0 = false;
					}
					else if (setMode1) /* if setMode1==true --> select entry 1 */
					{
						RecordStorage.selectedEntry = 1;
						setMode1 = false;
					}
					hasPendingMode = false;
				}
				applyCommands();
				TextDialog.scroll(0);
			}
			// Input given while the body was pending is dropped.
			pendingLoad = false;
			moveV = 0;
			moveH = 0;
			fireAction = false;
		}
		if (moveV != 0)
		{
			if (screenType == 0)
			{
				// Moves stay within the visible items, and the new selection is remembered for
				// this screen.
				if (RecordStorage.selectedEntry + moveV >= 0 && RecordStorage.selectedEntry + moveV < entryIndex)
				{
					RecordStorage.selectedEntry += moveV;
					TextDialog.scroll(moveV);
					RecordStorage.values[ RecordStorage.getCurrentScreen() - 1 ] = RecordStorage.selectedEntry;
				}
			}
			else if (screenType == 2 && moveV == 1 && TextDialog.isAtEnd())
			{
				// On a text panel, down at the end of the text closes it and goes back.
				TextDialog.resetView();
				loadScreen(backTarget);
			}
			else
			{
				TextDialog.scroll(moveV);
			}
			moveV = 0;
		}
		if (moveH != 0)
		{
			// Left or right acts only on an enabled entry whose mask is exactly 4; the length
			// check covers the single-row case.
			if (screenType == 0 && RecordStorage.selectedEntry < entries.length && entries[ RecordStorage.selectedEntry ][ 2 ] == 4 && entries[ RecordStorage.selectedEntry ][ 7 ] == 0)
			{
				runOpcodes(4);
			}
			moveH = 0;
		}
		if (fireAction)
		{
			fireAction = false;
			if (screenType == 2)
			{
				TextDialog.resetView();
				loadScreen(backTarget);
			}
			else
			{
				// Entries with a non-zero state ignore fire.
				if (entries[ RecordStorage.selectedEntry ][ 7 ] == 0)
				{
					if (entries[ RecordStorage.selectedEntry ][ 2 ] == 4)
					{
						// Fire on a pure cycle entry steps forward one option.
						moveH = 1;
						runOpcodes(entries[ RecordStorage.selectedEntry ][ 2 ]);
						moveH = 0;
					}
					else
					{
						runOpcodes(entries[ RecordStorage.selectedEntry ][ 2 ]);
					}
				}
			}
		}
		// Back is handled last, so a fire in the same tick acts first.
		if (pendingBack)
		{
			loadScreen(backTarget);
			pendingBack = false;
		}
	}

	public final void paint(Graphics g, boolean force)
	{
		TextDialog.paint(g);
	}

	public final void onKeyEvent(int code, int gameAction)
	{
		// Keypad 2, 8, 5, 4 and 6 act as up, down, fire, left and right before game actions are
		// checked.
		if (code == Canvas.KEY_NUM2)
		{
			moveV = -1;
			return;
		}
		if (code == Canvas.KEY_NUM8)
		{
			moveV = 1;
			return;
		}
		if (code == Canvas.KEY_NUM5)
		{
			fireAction = true;
			return;
		}
		if (code == Canvas.KEY_NUM4)
		{
			moveH = -1;
			return;

		}
		if (code == Canvas.KEY_NUM6)
		{
			moveH = 1;
			return;
		}
		// Other digits, * and # are swallowed so a device mapping them to game actions cannot move
		// the selection.
		if ((code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) || (code == Canvas.KEY_POUND || code == Canvas.KEY_STAR))
		{
			return;
		}
		if (gameAction == Canvas.UP)
		{
			moveV = -1;
			return;
		}
		if (gameAction == Canvas.DOWN)
		{
			moveV = 1;
			return;
		}
		if (gameAction == Canvas.FIRE)
		{
			fireAction = true;
			return;
		}
		if (gameAction == Canvas.LEFT)
		{
			moveH = -1;
			return;
		}
		if (gameAction == Canvas.RIGHT)
		{
			moveH = 1;
			return;
		}
	}

	public final void onCommand(Command command)
	{
		switch (command.getCommandType())
		{
			case Command.BACK:
				// BACK only goes back on screen types 0, 1 and 3.
				if (screenType != 0 && screenType != 1 && screenType != 3)
				{
					break;
				}
				pendingBack = true;
				return;

			case Command.CANCEL:
				return;

			case Command.OK:
				fireAction = true;
				return;

			case Command.EXIT:
				// EXIT requests screen mode 4 at once through opcode bit 1.
				runOpcodes(2);
				break;

			default:
				break;
		}
	}

	/* function to return a value from the stream of values that belongs to the screen */
	private static int readValue(int length)
	{
		int bufferValue = 0;

		try
		{
			// Length 1 reads a signed byte, 2 an unsigned byte, 3 a signed short and 4 an int; any
			// other value skips -length bytes. A failed read, including end of stream or a null
			// stream, returns 0.
			switch (length)
			{
				case 1:
					bufferValue = stream.readByte();
					break;

				case 2:
					bufferValue = stream.readUnsignedByte();
					break;

				case 3:
					bufferValue = stream.readShort();
					break;

				case 4:
					bufferValue = stream.readInt();
					break;

				default:
					stream.skipBytes(-length);
			}
		}
		catch (Exception exception)
		{
		}
		return bufferValue;
	}

	public static String getInputText()
	{
		// Needs a prior type 3 enter, which sets inputField; newlines become spaces after
		// trimming.
		return inputField.getString().trim().replace('\n', ' ');
	}

	static int setCaretPosition(ScriptScreen screen, int value)
	{
		screen.caretPosition = value;
		return value;
	}

	static TextField getTextField(ScriptScreen screen)
	{
		return screen.textField;
	}

	static int getCaretPosition(ScriptScreen screen)
	{
		return screen.caretPosition;
	}

	static int resetPageIndex(ScriptScreen screen, int value)
	{
		// Sets pageIndex to 0 whatever value is passed.
		screen.pageIndex = 0;
		return 0;
	}

	static int getPageIndex(ScriptScreen screen)
	{
		return screen.pageIndex;
	}

	static Form clearForm(ScriptScreen screen, Form form)
	{
		// Drops the screen's form reference and returns null.
		screen.form = null;
		return null;
	}

	static TextField clearTextField(ScriptScreen screen, TextField field)
	{
		screen.textField = null;
		return null;
	}

	static GameController getListener()
	{
		return listener;
	}
}
