/*
 * Keeps a per-level top-three score table in the "HoF" record, accepts new scores, and shows
 * either a name-entry dialog or the table through a navigator. init sizes the arrays from the
 * midlet's key map, then loads the record or seeds and writes a default one. submitScore and
 * insertScore rank a score by its first field and rewrite the record. Screen changes are queued in
 * pendingState by submitScore, onEnter and onCommand, and onUpdate applies them once by swapping
 * the command set and entering the navigator; onShow later reads the -1 and -2 states. paint draws
 * only in the table state, and the key handler switches between the table and an icon legend
 * through static flags shared by all instances.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * init must run before submitScore, save or paint, because it builds the arrays they index; the
 * constructor only loads images.
 */
public final class HighScoreScreen implements GameListener2
{

    /**
     * Names indexed by level and rank; index 3 is a spare slot that insertScore pushes the lowest
     * entry into and save never writes.
     */
    private String[][] playerNames;
    /**
     * Scores indexed by level, rank and field; only field 0 decides the rank, and rows move
     * between ranks by reference when entries shift down.
     */
    private int     scores[][][];
    private String  playerName;
    /**
     * Holds the last submitted values so name entry can insert them later; init sizes it to the
     * field count, so values passed to submitScore must not be longer.
     */
    private int     currentScore[];
    /**
     * Level index of the last submission, which insertScore uses as its row.
     */
    private int     currentRow;
    /**
     * Starts at 4 on each submit and drops by one for each entry the new score passes, so it ends
     * as the 1-based place, or stays 4 when nothing was inserted.
     */
    private int     resultCode;
    private GameMIDlet midlet;
    private ScriptScreen navigator;
    /**
     * Queued screen change that onUpdate applies once: 2 opens name entry, 1 opens the table, and
     * -1 or -2 are only copied into state.
     */
    private int     pendingState;
    /**
     * Screen as last applied by onUpdate; paint draws only in 1, onCommand routes BACK differently
     * in 2, and onShow reacts to -1 and -2.
     */
    private int     state;
    /**
     * What BACK or CANCEL queues outside name entry; onUpdate sets it to -2 when it opens the
     * table, and nothing here resets it.
     */
    private int     idleState;
    private boolean okPressed;
    /**
     * Commands currently installed through the navigator; onUpdate removes them from the canvas
     * before it installs a new set.
     */
    private Command[] commands;
    /**
     * Static, so the most recent init call decides which canvas commands are cleared from.
     */
    private static GameController canvas;
    /**
     * Key map from the midlet: its length is the level count, and its first row's length minus one
     * is the field count.
     */
    private static int[][] levelData;
    private static Command okCommand;
    private static Command backCommand;
    private static final int digitWidth;
    private static final int rankRightX;
    private static final int rankLeftX;
    private static final int nameRightX;
    private static final int nameLeftX;
    private static final int lineHeight;
    private static final Font normalFont;
    private static final Font boldFont;
    private static Image nameIcon;
    private static Image scoreIcon;
    private static Image levelIcon;
    /**
     * One line high, drawn behind the header score; rowBar is two lines high so it spans a whole
     * table entry.
     */
    private static Image headerBar;
    private static Image rowBar;
    /**
     * Shared by all instances: DOWN sets menuOpen and clears both pressed flags, UP clears
     * menuOpen and sets upPressed, and paint uses them to choose between table and legend.
     */
    private static boolean menuOpen;
    private static boolean upPressed;
    private static boolean downPressed;
    /**
     * Set by paint once the legend fits below the table and never cleared in this class; after
     * that the table is always drawn.
     */
    private static boolean footerShown;
	
    public HighScoreScreen()
    {
        pendingState = 0;
        state = 0;
        idleState = 0;
        playerNames = null;
        scores = null;
        // The icons are static, so each new instance reloads them for all; the gradient bars need
        // lineHeight, which the static block has already set.
        nameIcon = MidiResources.loadImage(6);
        scoreIcon = MidiResources.loadImage(7);
        levelIcon = MidiResources.loadImage(8);
        headerBar = createGradientImage(GameMIDlet.screenWidth, lineHeight);
        rowBar = createGradientImage(GameMIDlet.screenWidth, lineHeight * 2);
    }

    public final void init(GameMIDlet midlet, ScriptScreen navigator, GameController canvas)
    {
        HighScoreScreen.canvas = canvas;
        this.midlet = midlet;
        this.navigator = navigator;
        Display.getDisplay(midlet);
        levelData = this.midlet.getKeyMap();
        playerNames = new String[levelData.length][4];
        // One fewer than the key map's row length; rows of length 3 give two fields, and rows of
        // length 1 still get one, so field 0, which ranking compares, always exists.
        int fieldCount = levelData[0].length - 1;
        if (fieldCount == 0)
        {
            fieldCount = 1;
        }
        currentScore = new int[fieldCount];
		
        // Four ranks per level: three stored in the record and one spare for insertScore.
        scores = new int[levelData.length][4][fieldCount];
		
        try
        {
            DataInputStream reader;
            // A null reader means no record exists yet, which leads to the default table.
            if ((reader = RecordStorage.openRecordReader("HoF")) != null)
            {
                // The probe reader is closed and saveRecord called before the same record is
                // opened again for the real read.
                reader.close();
                RecordStorage.saveRecord();
                try
                {
                    // Read order: one player name, then for every level three ranks, each a UTF
                    // name followed by fieldCount ints; a changed field count makes this read fail
                    // or misalign.
                    DataInputStream inputStream = RecordStorage.openRecordReader("HoF");
                    playerName = inputStream.readUTF();
                    for (int level = 0; level < levelData.length; level++)
                    {
                        for (int rank = 0; rank < 3; rank++)
                        {
                            playerNames[level][rank] = inputStream.readUTF();
                            for (int field = 0; field < scores[level][rank].length; field++)
                            {
                                scores[level][rank][field] = inputStream.readInt();
                            }
                        }
                    }
                    inputStream.close();
                    RecordStorage.saveRecord();
                }
                catch (Exception _ex)
                {
                    // A read failure keeps what was read so far; entries not reached stay null or
                    // zero.
                    return;
                }
            }
            else
            {
                RecordStorage.saveRecord();
                // Seeds a placeholder name and zero scores in all four ranks, then writes them, so
                // the next init finds a record.
                playerName = "-";
                for (int level = 0; level < scores.length; level++)
                {
                    for (int rank = 0; rank < scores[level].length; rank++)
                    {
                        playerNames[level][rank] = "-";
						
                        for (int field = 0; field < scores[level][rank].length; field++)
                        {
                            scores[level][rank][field] = 0;
                        }
                    }
                }

                save();
            }
            return;
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    private void save()
    {
        try
        {
            // Writes exactly what init reads back. Row 3 is left out on purpose.
            DataOutputStream outputStream = RecordStorage.openRecordWriter("HoF");
            outputStream.writeUTF(playerName);
            for (int level = 0; level < levelData.length; level++)
            {
                for (int rank = 0; rank < 3; rank++)
                {
                    outputStream.writeUTF(playerNames[level][rank]);
                    for (int field = 0; field < scores[level][rank].length; field++)
                    {
                        outputStream.writeInt(scores[level][rank][field]);
                    }
                }

            }

            outputStream.close();
            RecordStorage.saveRecord();
            return;
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    public final int submitScore(int levelIndex, int[] values, String name)
    {
        resultCode = 4;
        // Copies into the shared buffer so name entry can insert it later; values longer than the
        // field count would overflow currentScore.
        for (int idx = 0; idx < values.length; idx++)
        {
            currentScore[idx] = values[idx];
        }

        currentRow = levelIndex;
        // Only beating third place counts, and a tie is refused: with 900, 500 and 300 stored, 300
        // is not inserted but 301 is.
        if (currentScore[0] > scores[levelIndex][2][0])
        {
            // A null name defers the insert to onUpdate after the name dialog, so the returned
            // code is still 4 at this point.
            if (name == null)
            {
                pendingState = 2;
            }
            else
            {
                // Both branches insert the score and save the table, using either the given name
                // or the placeholder.
                if (name != "-")
                {
                    insertScore(currentScore, name);
                }
                else
                {
                    insertScore(currentScore, "-");
                }
                // -1 is copied into state on the next onUpdate and then picked up by onShow.
                pendingState = -1;
            }
        }
        else
        {
            pendingState = -1;
        }
        return resultCode;
    }

    /**
     * Walks ranks from third upward, shifting each beaten row down one slot and stopping at the
     * first rank it does not beat. With 900, 500 and 300 stored and a new 600: rank 2 is beaten
     * and moves to 3, rank 1 is beaten and moves to 2, rank 0 is not, so the snapshot lands at
     * rank 1 and resultCode ends at 2.
     */
    private void insertScore(int[] values, String name)
    {
        // A copy, so the stored row does not share currentScore, which the next submitScore
        // overwrites.
        int[] snapshot = new int[values.length];
        for (int idx = 0; idx < values.length; idx++)
        {
            snapshot[idx] = values[idx];
        }

        boolean done = false;
        for (int rank = 2; rank >= 0; rank--)
        {
            if (values[0] > scores[currentRow][rank][0] && !done)
            {
                // Row references move, not copies; the row left behind at this rank is replaced
                // later in the same pass, so afterwards no two ranks share an array.
                scores[currentRow][rank + 1] = scores[currentRow][rank];
                playerNames[currentRow][rank + 1] = playerNames[currentRow][rank];
                resultCode--;
                if (rank == 0)
                {
                    scores[currentRow][rank] = snapshot;
                    playerNames[currentRow][rank] = name;
                    done = true;
                }
            }
            // This check also runs right after a shift at the same rank, but then it compares the
            // row the value just beat, so only an unbeaten rank ends the walk.
            if (values[0] <= scores[currentRow][rank][0] && !done)
            {
                scores[currentRow][rank + 1] = snapshot;
                playerNames[currentRow][rank + 1] = name;
                done = true;
            }
        }
        save();
    }

    public final void onShow()
    {
        // Each of the two exit states hands the navigator a different code; any other state does
        // nothing.
        if (state == -2)
        {
            navigator.update(2);
            return;
        }
        if (state == -1)
        {
            navigator.update(1);
        }
    }

    public final void onEnter()
    {
        // Register 13 works as a one-shot request to open the table; clearing it stops the next
        // entry from reopening it.
        if (RecordStorage.getRegister(13) == 1)
        {
            pendingState = 1;
            RecordStorage.setRegister(13, 0);
        }
    }

    public final void onUpdate(int dt, int elapsed)
    {
        if (pendingState != 0)
        {
            // Old commands leave the canvas before the new set goes to the navigator, so the two
            // sets never stack.
            if (commands != null)
            {
                for (int idx = 0; idx < commands.length; idx++)
                {
                    canvas.clearCommand(commands[idx]);
                }
                commands = null;
            }
            if (pendingState == 2)
            {
                TextDialog.showMessage(null, MidiResources.getString(146), 0, 0, 0, -1, -1, null);
                // Prefills page 0 with the last stored name; onUpdate reads the page back when OK
                // arrives.
                RecordStorage.setPageName(0, playerName);
                // onCommand turns Command.OK into okPressed, which commits the name.
                okCommand = new Command(MidiResources.getString(5), Command.OK, 1);
                commands = new Command[] { okCommand };
                navigator.enter(3, 0, commands);
            }
            else if (pendingState == 1)
            {
                // After the table, BACK sets pendingState to -2, which onShow() turns
                // into update(2).
                idleState = -2;
                TextDialog.showMessage(null, MidiResources.getString(151), 0, 0, 0, -1, -1, "");
                TextDialog.setText("");
                backCommand = new Command(MidiResources.getString(7), Command.BACK, 1);
                commands = new Command[] { backCommand };
                navigator.enter(1, 1, commands);
            }
            // state also takes -1 and -2, which onShow() reads. pendingState is cleared so the
            // change applies once.
            state = pendingState;
            pendingState = 0;
        }
        if (okPressed)
        {
            // OK is acted on only in state 2; in any other state the flag is just dropped. The
            // frame that handles it skips navigator.onUpdate.
            switch (state)
            {
                case 2:
                    pendingState = -1;
                    // The entered name also becomes the default for the next entry, and the insert
                    // goes into the level saved by submitScore in currentRow.
                    playerName = RecordStorage.getPageName(0);
                    insertScore(currentScore, playerName);
                    ((House) midlet).changeScreen(1);
                    break;
            }
            okPressed = false;
            return;
        }
        navigator.onUpdate(dt, elapsed);
    }

    public final void paint(Graphics gfx, boolean force)
    {
        // Everything is drawn over the text dialog, and only while the table state is active.
        if (state == 1)
        {
            TextDialog.paint(gfx);
            // downPressed starts true, so the table shows on the first paint; after DOWN both
            // pressed flags are false, and the table is drawn only if the legend already fit below
            // it.
            if (upPressed || downPressed || footerShown)
            {
                gfx.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                gfx.setFont(normalFont);
                gfx.setColor(0);
                int y;
                // Register 4 == 1 selects a mirrored layout.
                if (RecordStorage.getRegister(4) == 1)
                {
                    gfx.setFont(boldFont);
                    gfx.drawString(MidiResources.getString(92) + ":", rankRightX - 8, 42, Graphics.TOP | Graphics.RIGHT);
                    gfx.setFont(normalFont);
                    int y2 = 42 + lineHeight;
                    gfx.drawString(" " + MidiResources.getString(154), rankRightX - 8, y2, Graphics.TOP | Graphics.RIGHT);
                    int y3 = y2 + lineHeight;
                    gfx.drawImage(headerBar, 0, y3 - 3, Graphics.TOP | Graphics.LEFT);
                    gfx.setClip(rankRightX - 8 - scoreIcon.getWidth(), y3 + 2, scoreIcon.getWidth(), scoreIcon.getHeight());
                    gfx.drawImage(scoreIcon, rankRightX - 8 - scoreIcon.getWidth(), y3 + 2, Graphics.TOP | Graphics.LEFT);
                    gfx.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                    // The top score of level 0 is drawn left-anchored at the left edge of a
                    // six-digit column that ends 8 px before the icon; the other branch
                    // right-anchors it at that column's right edge.
                    gfx.drawString(midlet.getLocalizedText(scores[0][0][0]), rankRightX - 8 - scoreIcon.getWidth() - 8 - normalFont.stringWidth("000000"), y3, Graphics.TOP | Graphics.LEFT);
                    // Leaves half a line of space after the header score, before the next label.
                    int y4 = y3 + 3 * lineHeight / 2;
                    gfx.setFont(boldFont);
                    gfx.drawString(MidiResources.getString(91) + ":", rankRightX - 8, y4, Graphics.TOP | Graphics.RIGHT);
                    gfx.setFont(normalFont);
                    y = y4 + lineHeight;
                }
                else
                {
                    gfx.setFont(boldFont);
                    gfx.drawString(MidiResources.getString(92) + ":", rankLeftX + 8, 42, Graphics.TOP | Graphics.LEFT);
                    gfx.setFont(normalFont);
                    int y2 = 42 + lineHeight;
                    gfx.drawString(MidiResources.getString(154) + " ", rankLeftX + 8, y2, Graphics.TOP | Graphics.LEFT);
                    int y3 = y2 + lineHeight;
                    gfx.drawImage(headerBar, 0, y3 - 3, Graphics.TOP | Graphics.LEFT);
                    gfx.setClip(rankLeftX + 8, y3 + 2, scoreIcon.getWidth(), scoreIcon.getHeight());
                    gfx.drawImage(scoreIcon, rankLeftX + 8, y3 + 2, Graphics.TOP | Graphics.LEFT);
                    gfx.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                    gfx.drawString(midlet.getLocalizedText(scores[0][0][0]), rankLeftX + 8 + scoreIcon.getWidth() + 8 + normalFont.stringWidth("000000"), y3, Graphics.TOP | Graphics.RIGHT);
                    int y4 = y3 + 3 * lineHeight / 2;
                    gfx.setFont(boldFont);
                    gfx.drawString(MidiResources.getString(91) + ":", rankLeftX + 8, y4, Graphics.TOP | Graphics.LEFT);
                    gfx.setFont(normalFont);
                    y = y4 + lineHeight;
                }
                // Three entries for level 1, each two lines high: the name on the first, the score
                // and the second field on the second, so level 1 must exist and have at least two
                // fields.
                for (int i = 0; i < 3; i++)
                {
                    gfx.drawImage(rowBar, 0, y - 3, Graphics.TOP | Graphics.LEFT);
                    if (RecordStorage.getRegister(4) == 1)
                    {
                        // Rank labels anchor on the rank edge, so in the left layout "1. " ends at
                        // rankLeftX and in the mirrored layout it starts at rankRightX.
                        gfx.drawString((i + 1) + ". ", rankRightX, y, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        gfx.drawString((i + 1) + ". ", rankLeftX, y, Graphics.TOP | Graphics.RIGHT);
                    }
                    if (RecordStorage.getRegister(4) == 1)
                    {
                        // Each icon is clipped to its own bounds, and the clip is reset to the
                        // full screen afterwards so the following text is not cut off.
                        gfx.setClip(nameRightX - nameIcon.getWidth(), y + 2, nameIcon.getWidth(), nameIcon.getHeight());
                        gfx.drawImage(nameIcon, nameRightX - nameIcon.getWidth(), y + 2, Graphics.TOP | Graphics.LEFT);
                        gfx.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                        gfx.drawString(playerNames[1][i], nameRightX - nameIcon.getWidth() - 8, y, Graphics.TOP | Graphics.RIGHT);
                    }
                    else
                    {
                        gfx.setClip(nameLeftX, y + 2, nameIcon.getWidth(), nameIcon.getHeight());
                        gfx.drawImage(nameIcon, nameLeftX, y + 2, Graphics.TOP | Graphics.LEFT);
                        gfx.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                        gfx.drawString(playerNames[1][i], nameLeftX + nameIcon.getWidth() + 8, y, Graphics.TOP | Graphics.LEFT);
                    }
                    int y2 = y + lineHeight;
                    if (RecordStorage.getRegister(4) == 1)
                    {
						
                        String scoreText = midlet.getLocalizedText(scores[1][i][0]);
                        gfx.setClip(nameRightX - scoreIcon.getWidth(), y2 + 2, scoreIcon.getWidth(), scoreIcon.getHeight());
                        gfx.drawImage(scoreIcon, nameRightX - scoreIcon.getWidth(), y2 + 2, Graphics.TOP | Graphics.LEFT);
                        gfx.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                        gfx.drawString(scoreText, nameRightX - scoreIcon.getWidth() - 8 - normalFont.stringWidth("000000"), y2, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
						
                        String scoreText = midlet.getLocalizedText(scores[1][i][0]);
                        gfx.setClip(nameLeftX, y2 + 2, scoreIcon.getWidth(), scoreIcon.getHeight());
                        gfx.drawImage(scoreIcon, nameLeftX, y2 + 2, Graphics.TOP | Graphics.LEFT);
                        gfx.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                        gfx.drawString(scoreText, nameLeftX + scoreIcon.getWidth() + 8 + normalFont.stringWidth("000000"), y2, Graphics.TOP | Graphics.RIGHT);
                    }
                    if (RecordStorage.getRegister(4) == 1)
                    {
						
                        String levelText = midlet.getLocalizedText(scores[1][i][1]);
                        // The second field sits 64 px past the six-digit score column, with a
                        // three-digit column after its icon; the left layout adds the same widths
                        // that this branch subtracts.
                        gfx.setClip(nameRightX - scoreIcon.getWidth() - 8 - normalFont.stringWidth("000000") - 64 - levelIcon.getWidth(), y2 + 2, levelIcon.getWidth(), levelIcon.getHeight());
                        gfx.drawImage(levelIcon, nameRightX - scoreIcon.getWidth() - 8 - normalFont.stringWidth("000000") - 64 - levelIcon.getWidth(), y2 + 2, Graphics.TOP | Graphics.LEFT);
                        gfx.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                        gfx.drawString(levelText, nameRightX - scoreIcon.getWidth() - 8 - normalFont.stringWidth("000000") - 64 - levelIcon.getWidth() - 8 - normalFont.stringWidth("000"), y2, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
						
                        String levelText = midlet.getLocalizedText(scores[1][i][1]);
                        gfx.setClip(nameLeftX + scoreIcon.getWidth() + 8 + normalFont.stringWidth("000000") + 64, y2 + 2, levelIcon.getWidth(), levelIcon.getHeight());
                        gfx.drawImage(levelIcon, nameLeftX + scoreIcon.getWidth() + 8 + normalFont.stringWidth("000000") + 64, y2 + 2, Graphics.TOP | Graphics.LEFT);
                        gfx.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                        gfx.drawString(levelText, nameLeftX + scoreIcon.getWidth() + 8 + normalFont.stringWidth("000000") + 64 + levelIcon.getWidth() + 8 + normalFont.stringWidth("000"), y2, Graphics.TOP | Graphics.RIGHT);
                    }
                    y = y2 + lineHeight;
                }
                // A blank line separates the table from the legend.
                y += lineHeight;
                // The legend needs three lines above an 8 px bottom margin: with lineHeight 14 on
                // a 320 px screen, any y up to 270 fits. Otherwise a down arrow hints that DOWN
                // shows it.
                if (y + 3 * lineHeight <= GameMIDlet.screenHeight - 8)
                {
                    footerShown = true;
                    drawHintPanel(gfx, y, false);
                }
                else
                {
                    TextDialog.drawDownArrow(gfx, (GameMIDlet.screenWidth - 18) / 2, GameMIDlet.screenHeight - 36, false);
                }
            }
            // After DOWN on a screen too short for the legend, the legend replaces the table at
            // the top, under an up arrow.
            if (menuOpen && !footerShown)
            {
                drawHintPanel(gfx, 42, true);
            }
        }
    }

    // White image whose alpha is highest in the middle and fades out towards the edges.
    private static final Image createGradientImage(int width, int height)
    {
        int[] buffer = new int[width * height];
        for (int row = 0; row < height; row++)
        {
            for (int col = 0; col < width; col++)
            {
                // dx and dy run from minus to plus the size around the centre. For width 240 and
                // height 12, the centre gives fadeX 240, fadeY 12 and alpha 160; column 60 still
                // gives fadeX 240, because distX 60 and distX2 15 shrink to 0 in the last step;
                // column 0 and row 0 both reach 0.
                int dx = col * 2 - width;
                int dy = row * 2 - height;
                int distX = dx * dx / width;
                int distX2 = distX * distX / width;
                int fadeX = width - distX2 * distX2 / width;
                int fadeY = height - dy * dy / height;
                // Both fades are at most their sizes, so the result stays within 0 to 160 and the
                // mask never wraps; it becomes the alpha byte over white RGB.
                int dist = fadeX * 160 * fadeY / (width * height);
                buffer[row * width + col] = (dist & 255) << 24 | 16777215;
            }
        }

        // processAlpha is true, so the alpha byte of each pixel is kept.
        return Image.createRGBImage(buffer, width, height, true);
    }

    private static void drawHintPanel(Graphics g, int y, boolean withArrow)
    {
        if (withArrow)
        {
            // The arrow is taken as 18 px wide and centred, then 18 + 8 px are skipped so the
            // legend starts below it.
            TextDialog.drawUpArrow(g, GameMIDlet.screenWidth - 18 >> 1, y, true);
            y += 18;
            y += 8;
        }
        g.setFont(normalFont);
        // Three legend lines, one per icon, each with a "- " label; the mirrored layout
        // right-anchors the text just left of an icon placed against nameRightX.
        if (RecordStorage.getRegister(4) == 1)
        {
            g.setClip(nameRightX - nameIcon.getWidth(), y + 2, nameIcon.getWidth(), nameIcon.getHeight());
            g.drawImage(nameIcon, nameRightX - nameIcon.getWidth(), y + 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.drawString("- " + MidiResources.getString(155), nameRightX - nameIcon.getWidth() - 8, y, Graphics.TOP | Graphics.RIGHT);
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            y += lineHeight;
            g.setClip(nameRightX - scoreIcon.getWidth(), y + 2, scoreIcon.getWidth(), scoreIcon.getHeight());
            g.drawImage(scoreIcon, nameRightX - scoreIcon.getWidth(), y + 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.drawString("- " + MidiResources.getString(156), nameRightX - scoreIcon.getWidth() - 8, y, Graphics.TOP | Graphics.RIGHT);
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            y += lineHeight;
            g.setClip(nameRightX - levelIcon.getWidth(), y + 2, levelIcon.getWidth(), levelIcon.getHeight());
            g.drawImage(levelIcon, nameRightX - levelIcon.getWidth(), y + 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.drawString("- " + MidiResources.getString(157), nameRightX - levelIcon.getWidth() - 8, y, Graphics.TOP | Graphics.RIGHT);
            return;
        }
        // The left layout puts each icon at nameLeftX and starts its label 8 px after it.
        g.setClip(nameLeftX, y + 2, nameIcon.getWidth(), nameIcon.getHeight());
        g.drawImage(nameIcon, nameLeftX, y + 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.drawString("- " + MidiResources.getString(155), nameLeftX + nameIcon.getWidth() + 8, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        y += lineHeight;
        g.setClip(nameLeftX, y + 2, scoreIcon.getWidth(), scoreIcon.getHeight());
        g.drawImage(scoreIcon, nameLeftX, y + 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.drawString("- " + MidiResources.getString(156), nameLeftX + scoreIcon.getWidth() + 8, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        y += lineHeight;
        g.setClip(nameLeftX, y + 2, levelIcon.getWidth(), levelIcon.getHeight());
        g.drawImage(levelIcon, nameLeftX, y + 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.drawString("- " + MidiResources.getString(157), nameLeftX + levelIcon.getWidth() + 8, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void onKeyEvent(int keyCode, int gameAction)
    {
        // The key or its game action triggers the branch. FIRE or 5 is swallowed; other keys go
        // to the navigator.
        if (keyCode != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN)
        {
            if (keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP)
            {
                if (keyCode != Canvas.KEY_NUM5 && gameAction != Canvas.FIRE)
                {
                    navigator.onKeyEvent(keyCode, gameAction);
                    return;
                }
                return;
            }
            // UP clears the legend request and marks the table to be drawn; downPressed is left as
            // it was.
            menuOpen = false;
            upPressed = true;
            return;
        }
        // DOWN asks for the legend and clears both pressed flags, so paint draws the table only if
        // footerShown is set.
        menuOpen = true;
        upPressed = false;
        downPressed = false;
    }

    public final void onCommand(Command command)
    {
        // Command types other than BACK, CANCEL and OK are ignored.
        switch (command.getCommandType())
        {
            // During name entry the navigator handles it. Otherwise it moves to idleState, which is
            // 0 (no change) until the table has been shown.
            case Command.BACK:
            case Command.CANCEL:
                if (state == 2)
                {
                    navigator.onCommand(command);
                    return;
                }
                pendingState = idleState;
                break;
            case Command.OK:
                // Only sets a flag. onUpdate does the work on its next call.
                okPressed = true;
                return;
				
        }
    }

    static
    {
        // The width of "3. ", the widest rank label, reserves the rank column; labels end at
        // rankLeftX or start at rankRightX, with 8 px margins to the screen edge and to the names.
        digitWidth = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("3. ");
        rankLeftX = 8 + digitWidth;
        rankRightX = GameMIDlet.screenWidth - 8 - digitWidth;
        nameRightX = rankRightX - 8;
        nameLeftX = rankLeftX + 8;
        // All layout uses the small monospace font, so lineHeight is its height and every text
        // line steps by it.
        lineHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        normalFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        menuOpen = false;
        upPressed = false;
        // downPressed starts true so that the first paint in state 1 draws the table before any
        // key is pressed.
        downPressed = true;
        footerShown = false;
    }
}
