/*
 * Draws one dialog at a time with MIDP Graphics: a selectable list of rows with optional images
 * (MODE_DIALOG), a paged message under a title (MODE_MESSAGE), or a filled, bordered panel of
 * paged text (MODE_PANEL). All state is static. A show method first resets it through clearState
 * and then sets the geometry, through setupLayout or directly. addItem then fills list rows, or
 * setText wraps text into pages with splitPages, and scroll moves between pages and copies the
 * list selection. paint draws according to the current mode. initialize must run first, because it
 * creates the fonts, lineHeight, palette and arrow sprite that the other methods read.
 * RecordStorage.modified works as a redraw flag: every mutator sets it, paint clears it once
 * nothing is animating, and most drawing is skipped while it is false.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so only one dialog exists at a time and each show call replaces whatever
 * was shown before.
 */
public final class TextDialog {
    private static final int MODE_DIALOG = 1;
    private static final int MODE_MESSAGE = 2;
    private static final int MODE_PANEL = 3;
    /**
     * Is -1 before any show call and 0 after clearState or resetView; paint's default branch draws
     * nothing for either value.
     */
    private static int mode = -1;
    /**
     * Drawn centered above the title; its height enlarges textAreaHeight in setupLayout.
     */
    private static Image icon;
    /**
     * Title wrapped with titleFont. It is null after clearState and {""} when the title was null;
     * paint reads its length to decide whether the redraw flag may be cleared.
     */
    private static String[] textLines;
    /**
     * Palette indexes used here: 0 title, 2 body text, 4 panel fill, 5 rows of line type 2, 6
     * selection fill, 7 selected text, 8 panel border.
     */
    private static int[] colors;
    /**
     * Bold small font height plus 4; setupLayout subtracts it from the dialog height, leaving a
     * free strip at the bottom of the screen.
     */
    private static int lineHeight;
    /**
     * 1 centers text on the dialog's middle; 0 anchors it to the left edge, or to the right edge
     * when register 4 is 1. clearState does not reset it.
     */
    private static int centered = 0;
    /**
     * True only when setText produced more than one page; it gates scroll and the page arrows.
     */
    private static boolean scrollable;
    /**
     * Index of the page drawPages shows, kept within 0 to pages.length - 1 by scroll.
     */
    private static int scrollOffset;
    /**
     * Vertical strip of 18x18 frames: the up arrow at offset 0 and two down arrows at offsets 18
     * and 36, each shown through an 18x18 clip.
     */
    private static Image arrowSprites;
    /**
     * True when the last page is showing or the text fit on one page; read through isAtEnd.
     */
    private static boolean atEnd;
    /**
     * Number of list rows painted; addItem raises it by one when the index given reaches past it.
     */
    private static int itemCount = 0;
    /**
     * Highlighted row, copied from RecordStorage.selectedEntry each time scroll is called.
     */
    private static int selectedItem = 0;
    /**
     * Start of the multi-line title animation; 0 makes drawBody restart the cycle on the next
     * frame. showList resets it, clearState does not.
     */
    private static long startTime;
    private static Image[] images;
    private static String[][] lines;
    private static int[] lineTypes;
    /**
     * Largest row image height and width seen so far; they set the row height and push the text
     * column away from the images.
     */
    private static int imageHeight;
    private static int imageWidth;
    /**
     * Pages of wrapped lines from setText; drawPages indexes it without a null check, so setText
     * must run before a message or panel is painted.
     */
    private static String[][] pages;
    /**
     * Wrap width passed to splitPages by setText; -1 after clearState.
     */
    private static int textWidth = -1;
    /**
     * Dialog rectangle in screen pixels; -1 means unset, and setupLayout replaces an unset width
     * or height with the screen size.
     */
    private static int dialogX = -1;
    private static int dialogY = -1;
    private static int dialogWidth = -1;
    private static int dialogHeight = -1;
    /**
     * Height of the title band at the top of the screen, at least 26 px.
     */
    private static int textAreaHeight = -1;
    private static int textTop = -1;
    /**
     * showMessage and showPanel set it to 255; the panel background is painted only when it is not
     * 0.
     */
    private static int backgroundAlpha = -1;
    /**
     * Panel overrides for text, fill and border colour in that order; -1 falls back to palette
     * entries 2, 4 and 8.
     */
    private static int[] backgroundColors = new int[3];
    private static Font titleFont;
    private static Font stringFont;
    private static Font stringFontScrollBold;
    // set when the dialog was opened without a title text
    private static boolean emptyTitle;

    /**
     * Must run before any other method. The palette array is stored by reference, so later changes
     * to its entries show up on the next paint.
     */
    public static void initialize(int[] themeColors) {
        TextDialog.titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        TextDialog.stringFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        TextDialog.stringFontScrollBold = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Row spacing is taken from the bold font because the selected row is drawn bold.
        TextDialog.lineHeight = TextDialog.stringFontScrollBold.getHeight() + 4;
        TextDialog.colors = themeColors;
        // Sprite strip for the scroll arrows, loaded from resource 0.
        TextDialog.arrowSprites = MidiResources.loadImage(0);
        RecordStorage.modified = true;
    }

    public static void paint(Graphics g) {
        // Only the three mode constants draw anything; mode 0 from clearState or -1 falls to
        // default.
        switch (TextDialog.mode) {
            case MODE_DIALOG: {
                TextDialog.drawBody(g);
                if (RecordStorage.modified) {
                    // Each row is as tall as the font or the tallest image plus 2 px; e.g. a 12 px
                    // font and 16 px images give 18 px rows.
                    int imageLineHeight = Math.max(TextDialog.stringFont.getHeight(), TextDialog.imageHeight + 2);
                    g.setFont(TextDialog.stringFont);
                    int textStart;
                    // Register 4 equal to 1 mirrors the layout: images sit at the right edge and
                    // text ends left of them.
                    if (RecordStorage.getRegister(4) == 1) {
                        textStart = dialogX + dialogWidth - 16 - TextDialog.imageWidth;
                    } else {
                        textStart = dialogX + 16 + TextDialog.imageWidth;
                    }
                    int imageOffset;
                    if (RecordStorage.getRegister(4) == 1) {
                        imageOffset = dialogX + dialogWidth - 8;
                    } else {
                        imageOffset = dialogX + 8;
                    }
                    // Centered lists anchor text at the dialog's middle and ignore the image
                    // column.
                    if (centered == 1) {
                        textStart = dialogX + (dialogWidth >> 1);
                    }
                    int textY = dialogY + 8;
                    int margin = dialogHeight - 16;
                    // If not every row fits, the list is moved down 18 px and loses 36 more px,
                    // leaving room for an 18 px arrow at each end; e.g. height 200 with 18 px rows
                    // holds 184/18 = 10 rows, or 148/18 = 8 rows when arrows are needed.
                    int visibleLines = margin / imageLineHeight;
                    if (visibleLines < TextDialog.itemCount) {
                        // leave room for the scroll arrows
                        textY = dialogY + 18 + 8;
                        margin = dialogHeight - 52;
                        visibleLines = margin / imageLineHeight;
                    }
                    // Rows kept above the selection so it stays near the middle; 8 visible rows
                    // give 3.
                    int automaticOffset = visibleLines - 1 >> 1;
                    // Half the spare height centers an image or a text line inside a row.
                    int imageHeightDifference = imageLineHeight - TextDialog.imageHeight >> 1;
                    int stringHeightDifference = imageLineHeight - TextDialog.stringFont.getHeight() >> 1;
                    int height = imageLineHeight;
                    int totalHeight = 0;
                    // Sums the pixel height of all rows, where each extra wrapped line adds one
                    // font height, and records the top of the selected row in height.
                    for (int i = 0; i < TextDialog.itemCount; i++) {
                        String[] item = TextDialog.lines[i];
                        if (i == TextDialog.selectedItem) {
                            height = totalHeight;
                        }
                        totalHeight += imageLineHeight + TextDialog.stringFont.getHeight() * (item.length - 1);
                    }
                    // Scrolls so automaticOffset rows stay above the selection, clamped between 0
                    // and the overflow. E.g. selected top 90, 3 rows of 18 above: 36; total 216
                    // against 8*18 = 144 allows up to 72, so the list shifts up 36 px. selectedTop
                    // is then the running y of each row, not only the selected one.
                    int offset = height - automaticOffset * imageLineHeight;
                    boolean top = false;
                    boolean bottom = false;
                    int selectedTop = textY - Math.max(0, Math.min(offset, totalHeight - visibleLines * imageLineHeight));
                    for (int i = 0; i < TextDialog.itemCount; i++) {
                        String[] item = TextDialog.lines[i];
                        // In the mirrored layout the highlight is only as wide as the first line
                        // plus the image column, measured from the right; otherwise it spans the
                        // dialog minus 8 px on each side.
                        if (i == TextDialog.selectedItem) {
                            g.setColor(TextDialog.colors[6]);
                            if (RecordStorage.getRegister(4) == 1) {
                                int selectionWidth = TextDialog.stringFont.stringWidth(TextDialog.lines[i][0])
                                        + 16 + TextDialog.imageWidth + 3;
                                g.fillRect(dialogX + dialogWidth - 4 - selectionWidth,
                                        selectedTop + 1,
                                        selectionWidth,
                                        imageLineHeight
                                                + TextDialog.stringFont.getHeight()
                                                * (item.length - 1));
                            } else {
                                g.fillRect(dialogX + 8,
                                        selectedTop + 1,
                                        dialogWidth - 16,
                                        imageLineHeight
                                                + TextDialog.stringFont.getHeight()
                                                * (item.length - 1));
                            }
                        }
                        // Rows of type 2 take palette colour 5 and keep whatever font was set
                        // last; other rows use the plain font, or black when colours are inverted,
                        // and the selected row turns bold with colour 7, or white when inverted.
                        if (TextDialog.lineTypes[i] == 2) {
                            g.setColor(TextDialog.colors[5]);
                        } else {
                            g.setColor(TextDialog.colors[2]);
                            g.setFont(TextDialog.stringFont);
                            if (GameMIDlet.getInstance().invertColors == 1) {
                                g.setColor(0);
                            }
                            if (i == TextDialog.selectedItem) {
                                g.setColor(TextDialog.colors[7]);
                                if (GameMIDlet.getInstance().invertColors == 1) {
                                    g.setColor(0xFFFFFF);
                                }
                                g.setFont(TextDialog.stringFontScrollBold);
                            }
                        }
                        int anchor = Graphics.TOP | Graphics.HCENTER;
                        if (TextDialog.centered == 0) {
                            if (RecordStorage.getRegister(4) == 0) {
                                anchor = Graphics.TOP | Graphics.LEFT;
                            } else {
                                anchor = Graphics.TOP | Graphics.RIGHT;
                            }
                        }
                        for (int j = 0; j < item.length; j++) {
                            // A line is drawn only if a whole row height fits inside the visible
                            // band; hidden lines above or below the selection instead set the
                            // flags that request the scroll arrows.
                            if (selectedTop >= textY && selectedTop + imageLineHeight <= textY + margin) {
                                // The image goes beside the first line of a row only.
                                if (TextDialog.images[i] != null && j == 0) {
                                    // The image is nudged 1 px toward the text when selected and 1
                                    // px away otherwise. In centered mode the offset starts from
                                    // textStart minus half the widest line of the row, the image
                                    // width and 8 px, so the image follows the centered text.
                                    int animationPosition = 0;
                                    if (TextDialog.centered == 1) {
                                        int maxWidth = 0;
                                        for (int k = 0; k < item.length; k++) {
                                            maxWidth = Math.max(maxWidth, TextDialog.stringFont.stringWidth(item[k]));
                                        }
                                        animationPosition = textStart - (TextDialog.imageWidth + 8 + (maxWidth >> 1));
                                    }
                                    if (i == TextDialog.selectedItem) {
                                        animationPosition++;
                                    } else {
                                        animationPosition--;
                                    }
                                    // Mirrored layout subtracts the offset and anchors the image
                                    // by its right edge.
                                    if (RecordStorage.getRegister(4) == 1) {
                                        g.drawImage(TextDialog.images[i],
                                                imageOffset - animationPosition,
                                                selectedTop + imageHeightDifference + 1,
                                                Graphics.TOP | Graphics.RIGHT);
                                    } else {
                                        g.drawImage(TextDialog.images[i],
                                                imageOffset + animationPosition,
                                                selectedTop + imageHeightDifference + 1,
                                                Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                                g.drawString(item[j], textStart,
                                        selectedTop + stringHeightDifference,
                                        anchor);
                            } else if (i < TextDialog.selectedItem) {
                                top = true;
                            } else {
                                bottom = true;
                            }
                            // Lines inside a row are one font height apart, and the row then
                            // advances by a full row height, matching the totals summed in the
                            // first loop.
                            if (j < item.length - 1) {
                                selectedTop += TextDialog.stringFont.getHeight();
                            }
                        }
                        selectedTop += imageLineHeight;
                    }
                    // The up arrow restores the full-screen clip; the down arrow uses the frame at
                    // offset 18.
                    if (top) {
                        TextDialog.drawUpArrow(g, dialogX + dialogWidth / 2 - 9, dialogY + 8, true);
                    }
                    if (bottom) {
                        TextDialog.drawDownArrow(g, dialogX + dialogWidth / 2 - 9,
                                dialogY + dialogHeight - 18 - 8, false);
                    }
                }
                break;
            }
            case MODE_MESSAGE: {
                TextDialog.drawBody(g);
                if (RecordStorage.modified) {
                    TextDialog.drawPages(g, false);
                }
                break;
            }
            // Panels skip drawBody, so they show no title band.
            case MODE_PANEL: {
                if (RecordStorage.modified) {
                    int right = dialogX + dialogWidth;
                    int bottom = dialogY + dialogHeight;
                    // Clip and rectangle both start at the dialog origin; fill and border are
                    // painted only when backgroundAlpha is not 0.
                    g.setClip(dialogX, dialogY, right, bottom);
                    if (TextDialog.backgroundAlpha != 0) {
                        if (TextDialog.backgroundColors[1] == -1) {
                            g.setColor(TextDialog.colors[4]);
                        } else {
                            g.setColor(TextDialog.backgroundColors[1]);
                        }
                        g.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
                        if (TextDialog.backgroundColors[2] == -1) {
                            g.setColor(TextDialog.colors[8]);
                        } else {
                            g.setColor(TextDialog.backgroundColors[2]);
                        }
                        g.drawLine(dialogX, dialogY, right, dialogY);
                        g.drawLine(right, dialogY, right, bottom);
                        g.drawLine(dialogX, bottom, right, bottom);
                        g.drawLine(dialogX, dialogY, dialogX, bottom);
                    }
                    TextDialog.drawPages(g, true);
                }
                break;
            }
            default:
                break;
        }
        // The redraw flag stays set only while a multi-line title is showing, so its animation
        // keeps repainting every frame; in every other case later frames redraw nothing until a
        // mutator sets the flag again.
        if (TextDialog.emptyTitle || (TextDialog.textLines == null) || (TextDialog.textLines.length == 1)) {
            RecordStorage.modified = false;
        }
    }

    /**
     * The first argument fixes the row capacity; addItem with an index at or past it throws
     * ArrayIndexOutOfBoundsException. The dialog starts at the origin, and setupLayout then moves
     * it below the title band.
     */
    public static void showList(int i, Image image, String helpText,
                                int horizontal, int unused1, int unused2, int unused3, int unused4, String unused5) {
        TextDialog.itemCount = 0;
        TextDialog.clearState();
        TextDialog.images = new Image[i];
        TextDialog.lines = new String[i][];
        TextDialog.lineTypes = new int[i];
        TextDialog.dialogX = 0;
        TextDialog.dialogY = 0;
        dialogWidth = -1;
        dialogHeight = -1;
        TextDialog.mode = TextDialog.MODE_DIALOG;
        centered = horizontal;
        TextDialog.setupLayout(image, helpText);
        // Restarts the title animation for the new list.
        TextDialog.startTime = 0;
        RecordStorage.modified = true;
    }

    /**
     * setText has to follow before the next paint, because this mode draws pages.
     */
    public static void showMessage(Image image, String msg, int horizontal,
                                   int unused1, int unused2, int unused3, int unused4, String unused5) {
        TextDialog.clearState();
        TextDialog.mode = TextDialog.MODE_MESSAGE;
        TextDialog.dialogX = 0;
        TextDialog.dialogY = 0;
        dialogWidth = -1;
        dialogHeight = -1;
        backgroundAlpha = 255;
        centered = horizontal;
        TextDialog.setupLayout(image, msg);
        // Wrap width is computed after setupLayout, once dialogWidth has been clamped; 16 px per
        // side match the 16 px indent drawPages uses in this mode.
        TextDialog.textWidth = TextDialog.dialogWidth - 32;
        RecordStorage.modified = true;
    }

    /**
     * Panels are placed 20 px from the left and have no title, so setupLayout is not called and
     * textLines stays null.
     */
    public static void showPanel(int unused1, int unused2, int width, int height,
                                 int unused3, int horizontal, int[] panelColors) {
        TextDialog.clearState();
        TextDialog.mode = TextDialog.MODE_PANEL;
        backgroundAlpha = 255;
        centered = horizontal;
        TextDialog.dialogX = 20;
        TextDialog.dialogY = 0;
        TextDialog.dialogWidth = width;
        // Clamped to the screen; e.g. a width of 300 on a 240 px screen gives 220.
        TextDialog.dialogWidth = Math.min(width, GameMIDlet.screenWidth - TextDialog.dialogX);
        TextDialog.dialogHeight = height;
        TextDialog.dialogHeight = Math.min(height, GameMIDlet.screenHeight - TextDialog.dialogY);
        TextDialog.textWidth = TextDialog.dialogWidth - 16;
        // Only the first three entries are read, so a non-null array needs at least three; a null
        // array keeps the -1 defaults and the palette colours.
        if (panelColors != null) {
            for (int i = 0; i < 3; i++) {
                TextDialog.backgroundColors[i] = panelColors[i];
            }
        }
        RecordStorage.modified = true;
    }

    /**
     * Leaves mode 0, so later paints draw nothing except through the redraw flag check.
     */
    public static void resetView() {
        clearState();
        RecordStorage.modified = true;
    }

    /**
     * Ignored outside list mode. Rows wrap against the widest image seen up to this call, so
     * adding a wider image later does not rewrap earlier rows.
     */
    public static void addItem(int index, Image image, String string, int j) {
        if (TextDialog.mode == TextDialog.MODE_DIALOG) {
            if (image != null) {
                TextDialog.imageHeight = Math.max(TextDialog.imageHeight, image.getHeight());
                TextDialog.imageWidth = Math.max(TextDialog.imageWidth, image.getWidth());
            }
            // Counting only indexes past the current count lets a row be replaced in place: adding
            // 0, 1, 2 gives 3, and adding 1 again keeps 3.
            if (index + 1 > TextDialog.itemCount) {
                TextDialog.itemCount++;
            }
            TextDialog.images[index] = image;
            TextDialog.lines[index] = TextDialog.splitLines(string, dialogWidth - 24 - TextDialog.imageWidth, TextDialog.stringFont);
            // The type is read by paint, where 2 selects palette colour 5.
            TextDialog.lineTypes[index] = j;
        }
    }

    /**
     * str must be non-null, as splitPages calls its length. The 52 px taken from the height match
     * the 26 px drawPages leaves above the first line plus an equal band at the bottom for the
     * down arrow.
     */
    public static void setText(String str) {
        TextDialog.pages = TextDialog.splitPages(str, TextDialog.dialogHeight - 36 - 16, TextDialog.textWidth, TextDialog.stringFont);
        if (TextDialog.pages.length > 1) {
            TextDialog.scrollable = true;
            TextDialog.scrollOffset = 0;
        } else {
            // One page needs no scrolling; scrollable stays false from clearState, and the caller
            // sees the text as fully read.
            TextDialog.atEnd = true;
        }
        RecordStorage.modified = true;
    }

    /**
     * With 3 pages at offset 1, a delta of +5 clamps to 2 and sets atEnd. Without scrolling, only
     * the redraw flag and the selection copy take effect.
     */
    public static void scroll(int delta) {
        if (TextDialog.scrollable) {
            TextDialog.scrollOffset += delta;
            TextDialog.scrollOffset = Math.max(0, TextDialog.scrollOffset);
            TextDialog.scrollOffset = Math.min(TextDialog.pages.length - 1, TextDialog.scrollOffset);
            TextDialog.atEnd = TextDialog.scrollOffset == TextDialog.pages.length - 1;
        }
        RecordStorage.modified = true;
        // Scrolling also syncs the selected list item from RecordStorage.selectedEntry.
        TextDialog.selectedItem = RecordStorage.selectedEntry;
    }

    public static boolean isAtEnd() {
        return TextDialog.atEnd;
    }

    /**
     * Wraps the title and sizes the title band, then fits the dialog below it.
     */
    private static void setupLayout(Image icon, String string) {
        TextDialog.emptyTitle = false;
        TextDialog.icon = icon;
        if (string == null) {
            TextDialog.textLines = new String[]{""};
            TextDialog.emptyTitle = true;
        } else {
            // Title width is the screen minus 6 px, minus 30 more with an icon or 8 without.
            int width = GameMIDlet.screenWidth - 6;
            if (icon != null) {
                width -= 30;
            } else {
                width -= 8;
            }
            TextDialog.textLines = TextDialog.splitLines(string, width, TextDialog.titleFont);
        }
        TextDialog.textTop = 0;
        TextDialog.textAreaHeight = 26;
        if (icon != null) {
            // With an icon the band must hold the icon, 12 px of spacing and one title line; e.g.
            // a 20 px icon and 14 px font give 46.
            TextDialog.textAreaHeight = Math.max(TextDialog.textAreaHeight, icon.getHeight() + 12 + TextDialog.titleFont.getHeight());
        }
        // Keeps the dialog from starting inside the title band.
        TextDialog.dialogY = Math.max(TextDialog.dialogY, TextDialog.textTop + TextDialog.textAreaHeight);
        if (TextDialog.dialogWidth == -1) {
            TextDialog.dialogWidth = GameMIDlet.screenWidth;
        }
        TextDialog.dialogWidth = Math.min(TextDialog.dialogWidth, GameMIDlet.screenWidth - TextDialog.dialogX);
        if (TextDialog.dialogHeight == -1) {
            TextDialog.dialogHeight = GameMIDlet.screenHeight;
        }
        // Leaves a bottom strip of lineHeight; e.g. screen 320, dialogY 26 and lineHeight 18 cap
        // the height at 276.
        TextDialog.dialogHeight = Math.min(GameMIDlet.screenHeight - TextDialog.dialogY - TextDialog.lineHeight, TextDialog.dialogHeight);
        RecordStorage.modified = true;
    }

    /**
     * Resets everything a show call sets. It leaves fonts, palette, sprites, centered, startTime
     * and emptyTitle alone, and sets mode to 0 so nothing is painted until the next show.
     */
    private static void clearState() {
        TextDialog.mode = 0;
        TextDialog.textLines = null;
        TextDialog.atEnd = false;
        TextDialog.scrollOffset = 0;
        TextDialog.itemCount = 0;
        TextDialog.selectedItem = 0;
        TextDialog.icon = null;
        TextDialog.images = null;
        TextDialog.imageHeight = 0;
        TextDialog.imageWidth = 0;
        TextDialog.lines = null;
        TextDialog.lineTypes = null;
        TextDialog.pages = null;
        TextDialog.textWidth = -1;
        TextDialog.dialogX = -1;
        TextDialog.dialogY = -1;
        TextDialog.dialogWidth = -1;
        TextDialog.dialogHeight = -1;
        TextDialog.textAreaHeight = -1;
        TextDialog.textTop = -1;
        TextDialog.backgroundAlpha = -1;
        for (int i = 0; i < TextDialog.backgroundColors.length; ++i) {
            TextDialog.backgroundColors[i] = -1;
        }
        TextDialog.scrollable = false;
    }

    private static void drawBody(Graphics g) {
        // Earlier draws may have left a narrow clip, so the full screen is restored first.
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        int textX;
        if (RecordStorage.getRegister(4) == 1) {
            textX = GameMIDlet.screenWidth - 14;
        } else {
            textX = 14;
        }
        g.setColor(TextDialog.colors[1]);
        if (TextDialog.emptyTitle) {
            if (RecordStorage.modified && TextDialog.icon != null) {
                g.drawImage(TextDialog.icon, GameMIDlet.screenWidth >> 1, 6 + TextDialog.textTop, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            // With a titled dialog the icon is also redrawn on every frame of a multi-line title,
            // since those frames repaint the title band.
            if ((RecordStorage.modified || TextDialog.textLines.length > 1) &&
                    TextDialog.icon != null) {
                g.drawImage(TextDialog.icon, GameMIDlet.screenWidth >> 1, 6 + TextDialog.textTop, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (TextDialog.textLines != null) {
            // Centers one title line in the band; with an icon it moves down by half the icon and
            // font heights, which puts it below the icon.
            int textY = TextDialog.textTop + (TextDialog.textAreaHeight - TextDialog.titleFont.getHeight() >> 1);
            if (TextDialog.icon != null) {
                textY += TextDialog.icon.getHeight() + TextDialog.titleFont.getHeight() >> 1;
            }
            g.setColor(TextDialog.colors[0]);
            g.setFont(TextDialog.titleFont);
            int anchor = Graphics.TOP | Graphics.LEFT;
            if (RecordStorage.getRegister(4) == 1) {
                anchor = Graphics.TOP | Graphics.RIGHT;
            }
            // With an icon the title is always centered; without one it is centered only when
            // centered is 1.
            if (TextDialog.icon == null && centered == 1) {
                textX = GameMIDlet.screenWidth >> 1;
                anchor = Graphics.TOP | Graphics.HCENTER;
            }
            if (TextDialog.icon != null && RecordStorage.getRegister(4) == 0) {
                textX = GameMIDlet.screenWidth >> 1;
                anchor = Graphics.TOP | Graphics.HCENTER;
            }
            if (TextDialog.icon != null && RecordStorage.getRegister(4) == 1) {
                textX = GameMIDlet.screenWidth >> 1;
                anchor = Graphics.TOP | Graphics.HCENTER;
            }
            if (TextDialog.textLines.length > 1) {
                // multi-line titles cycle through their lines, scrolling each one up
                long currentTime = System.currentTimeMillis();
                if (TextDialog.startTime == 0) {
                    TextDialog.startTime = currentTime;
                }
                int timeDiff = (int) (currentTime - TextDialog.startTime);
                timeDiff %= 1500 * TextDialog.textLines.length + 500;
                int index = timeDiff / 1500;
                timeDiff %= 1500;
                if (index < TextDialog.textLines.length) {
                    timeDiff -= 1000;
                } else {
                    index = -1;
                }
                // Clipping to the band cuts off the sliding lines at its edges; the previous clip
                // is put back afterwards.
                int oldX = g.getClipX();
                int oldY = g.getClipY();
                int oldWidth = g.getClipWidth();
                int oldHeight = g.getClipHeight();
                g.setClip(0, TextDialog.textTop, GameMIDlet.screenWidth, TextDialog.textAreaHeight);
                String currentText = null;
                if (index >= 0) {
                    currentText = TextDialog.textLines[index];
                }
                if (timeDiff < 0) {
                    if (currentText != null) {
                        g.drawString(currentText, textX, textY, anchor);
                    }
                } else {
                    String nextText = null;
                    if (index + 1 < TextDialog.textLines.length) {
                        nextText = TextDialog.textLines[index + 1];
                    }
                    int lineHeightOffset = TextDialog.textAreaHeight * timeDiff / 500;
                    if (currentText != null) {
                        g.drawString(currentText, textX, textY - lineHeightOffset, anchor);
                    }
                    if (nextText != null) {
                        g.drawString(nextText, textX, textY + TextDialog.textAreaHeight - lineHeightOffset, anchor);
                    }
                }
                g.setClip(oldX, oldY, oldWidth, oldHeight);
                // Skips the single-line drawing below.
                return;
            }
            // A single-line title is drawn only when a redraw was requested.
            if (RecordStorage.modified) {
                g.drawString(TextDialog.textLines[0], textX, textY, anchor);
            }
        }
    }

    /**
     * Text starts 26 px below the dialog top and 8 px in from the left or right edge, with 8 more
     * px in message mode.
     */
    private static void drawPages(Graphics g, boolean showEndArrow) {
        int left = TextDialog.dialogX;
        int right = TextDialog.dialogX + TextDialog.dialogWidth;
        int center = TextDialog.dialogX + TextDialog.dialogWidth / 2;
        int top = TextDialog.dialogY;
        int bottom = TextDialog.dialogY + TextDialog.dialogHeight;
        int textY = top + 8;
        int lineHeight = TextDialog.stringFont.getHeight();
        int textX = left + 8;
        if (RecordStorage.getRegister(4) == 1) {
            textX = right - 8;
        }
        if (TextDialog.mode == TextDialog.MODE_MESSAGE) {
            if (RecordStorage.getRegister(4) == 0) {
                textX += 8;
            } else {
                textX -= 8;
            }
        }
        if (TextDialog.backgroundColors[0] == -1) {
            g.setColor(TextDialog.colors[2]);
        } else {
            g.setColor(TextDialog.backgroundColors[0]);
        }
        g.setFont(TextDialog.stringFont);
        // The up arrow appears only after the first page; its clip is replaced right below.
        if (TextDialog.scrollable && TextDialog.scrollOffset > 0) {
            TextDialog.drawUpArrow(g, center - 9, top + 2, false);
        }
        textY += 18;
        g.setClip(left, top, right, bottom);
        for (int i = 0; i < TextDialog.pages[TextDialog.scrollOffset].length; i++) {
            if (centered == 1) {
                g.drawString(TextDialog.pages[TextDialog.scrollOffset][i], center, textY, Graphics.TOP | Graphics.HCENTER);
            } else {
                int anchor = Graphics.TOP | Graphics.RIGHT;
                if (RecordStorage.getRegister(4) == 0) {
                    anchor = Graphics.TOP | Graphics.LEFT;
                }
                g.drawString(TextDialog.pages[TextDialog.scrollOffset][i], textX, textY, anchor);
            }
            textY += lineHeight;
        } // for lines in page

        // The last page shows the final arrow frame only in panel mode; earlier pages of
        // multi-page text show the frame at offset 18 and single pages show none.
        if (TextDialog.atEnd) {
            if (showEndArrow) {
                TextDialog.drawDownArrow(g, center - 9, bottom - 18 - 1, true);
            }
        } else {
            if (TextDialog.scrollable) {
                TextDialog.drawDownArrow(g, center - 9, bottom - 18 - 1, false);
            }
        }
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    }

    /**
     * The 18x18 clip exposes only the top frame of the sprite strip. With done false the clip
     * stays narrow, so the caller must reset it.
     */
    public static void drawUpArrow(Graphics g, int x, int y, boolean done) {
        g.setClip(x, y, 18, 18);
        g.drawImage(TextDialog.arrowSprites, x, y, Graphics.TOP | Graphics.LEFT);
        if (done) {
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        }
    }

    /**
     * Shifting the strip up 18 or 36 px puts the second or third frame under the clip; the
     * full-screen clip is always restored.
     */
    public static void drawDownArrow(Graphics g, int x, int y, boolean enabled) {
        if (!enabled) {
            g.setClip(x, y, 18, 18);
            g.drawImage(TextDialog.arrowSprites, x, y - 18, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(x, y, 18, 18);
            g.drawImage(TextDialog.arrowSprites, x, y - 36, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    }

    /**
     * Returns only the first page; with no height limit pages still break at pause markers, so
     * text after the first one is dropped.
     */
    static String[] splitLines(String str, int width, Font font) {
        return TextDialog.splitPages(str, -1, width, font)[0];
    }

    // Wraps the text to the given width; "\\p" starts a new page, a height of -1 means no page limit.
    private static String[][] splitPages(String str, int height, int width, Font font) {
        // Two characters, a backslash followed by p.
        String pauseChar = "\\p";
        // An empty string gives one page holding one empty line.
        int length = str.length();
        Vector pages = new Vector();
        Vector lines = null;
        int lineStart = 0;
        int textHeight = 0;
        // Width of the line being built; it returns to 0 after each emitted line.
        int textWidth = 0;
        String lastLineAdded = null;
        int lineHeight = font.getHeight();
        int nextNewlineIndex = 0;
        int nextPauseIndex = 0;
        int start;
        String nextLine;
        // Each pass emits at most one line from lineStart and sets start to where the next pass
        // resumes.
        do {
            boolean endOfPage = false;
            boolean endOfLine = false;
            boolean forcedSplit = false;
            if (lines == null) {
                lines = new Vector();
                textHeight = 0;
            }
            // The next newline and pause positions are cached and searched again only after
            // lineStart passes them; not found means the text length.
            if (nextNewlineIndex <= lineStart) {
                nextNewlineIndex = str.indexOf('\n', lineStart);
                if (nextNewlineIndex == -1) {
                    nextNewlineIndex = length;
                }
            }
            if (nextPauseIndex <= lineStart) {
                nextPauseIndex = str.indexOf(pauseChar, lineStart);
                if (nextPauseIndex == -1) {
                    nextPauseIndex = length;
                }
            }
            int lineEnd;
            // Whichever of pause or newline comes first ends the line, a pause also ends the page,
            // and start skips the marker; with neither, the line runs to the end of the text.
            if (nextPauseIndex < nextNewlineIndex) {
                lineEnd = nextPauseIndex;
                start = nextPauseIndex + pauseChar.length();
                endOfPage = true;
                endOfLine = true;
            } else if (nextNewlineIndex < nextPauseIndex) {
                lineEnd = nextNewlineIndex;
                start = nextNewlineIndex + 1;
                endOfLine = true;
            } else {
                lineEnd = length;
                start = length;
            }
            // A word ends at the next space, or just after a dot that comes before it when that
            // dot is not followed by another dot or a space. So "a.b c" can break after "a.",
            // while "end. next" breaks at the space.
            int nextSpaceIndex = str.indexOf(' ', lineStart);
            int nextDotIndex = str.indexOf('.', lineStart);
            int nextAbnormalWordEnd;
            if ((nextSpaceIndex == -1) && (nextDotIndex == -1)) {
                nextAbnormalWordEnd = length;
            } else if (nextSpaceIndex == -1) {
                nextAbnormalWordEnd = nextDotIndex + 1;
                if (nextAbnormalWordEnd < length) {
                    if ((str.charAt(nextAbnormalWordEnd) == '.')
                            || (str.charAt(nextAbnormalWordEnd) == ' ')) {
                        nextAbnormalWordEnd = length;
                    }
                } else {
                    nextAbnormalWordEnd = length;
                }
            } else if ((nextDotIndex != -1) && (nextDotIndex < nextSpaceIndex)) {
                nextAbnormalWordEnd = nextDotIndex + 1;
                if (nextAbnormalWordEnd < length) {
                    if ((str.charAt(nextAbnormalWordEnd) == '.')
                            || (str.charAt(nextAbnormalWordEnd) == ' ')) {
                        nextAbnormalWordEnd = nextSpaceIndex;
                    }
                } else {
                    nextAbnormalWordEnd = nextSpaceIndex;
                }
            } else {
                nextAbnormalWordEnd = nextSpaceIndex;
            }
            // The candidate word end never passes the hard line end.
            int end = Math.min(nextAbnormalWordEnd, lineEnd);
            int lastAcceptableWordEnd = -1;
            // extend the line word by word while it still fits
            for (int currentWidth = textWidth + font.substringWidth(str, lineStart, end - lineStart);
                 currentWidth <= width && end != -1;
                 currentWidth = textWidth + font.substringWidth(str, lineStart, end - lineStart)) {
                // Remembers the longest prefix that fits; reaching the hard line end stops the
                // search.
                lastAcceptableWordEnd = end;
                if (end == lineEnd) {
                    break;
                }
                nextSpaceIndex = str.indexOf(' ', end + 1);
                nextDotIndex = str.indexOf('.', end + 1);
                if ((nextSpaceIndex == -1) && (nextDotIndex == -1)) {
                    end = length;
                } else if (nextSpaceIndex == -1) {
                    end = nextDotIndex + 1;
                    if (end < length) {
                        if ((str.charAt(end) == '.')
                                || (str.charAt(end) == ' ')) {
                            end = nextSpaceIndex;
                        }
                    } else {
                        end = nextSpaceIndex;
                    }
                } else if ((nextDotIndex != -1) && (nextDotIndex < nextSpaceIndex)) {
                    end = nextDotIndex + 1;
                    if (end < length) {
                        if ((str.charAt(end) == '.')
                                || (str.charAt(end) == ' ')) {
                            end = nextSpaceIndex;
                        }
                    } else {
                        end = nextSpaceIndex;
                    }
                } else {
                    end = nextSpaceIndex;
                }
                // Running out of spaces or passing the line end falls back to the line end.
                if ((end > lineEnd) || (end == -1)) {
                    end = lineEnd;
                }
            }
            // No word fits, so the word is cut by characters. Otherwise, if the fit ends before
            // the hard break, the line is cut there: a space at the cut is skipped, a dot stays on
            // this line, and the pending pause is found again later.
            if (lastAcceptableWordEnd == -1) {
                forcedSplit = true;
            } else if (lastAcceptableWordEnd < lineEnd) {
                lineEnd = lastAcceptableWordEnd;
                if (str.charAt(lastAcceptableWordEnd) == ' ') {
                    start = lastAcceptableWordEnd + 1;
                } else {
                    start = lastAcceptableWordEnd;
                }
                endOfLine = true;
                endOfPage = false;
            }
            // Measured before any forced cut shortens the line; reset to 0 once the line is
            // emitted.
            int newTextWidth = textWidth + font.substringWidth(str, lineStart, lineEnd - lineStart);
            nextLine = str.substring(lineStart, lineEnd);
            if (forcedSplit) {
                // a single word is too wide: cut it character by character
                start = lineStart;
                // Grows the piece one character at a time while it fits and stops before the first
                // overflowing one; e.g. width 50 with 8 px characters keeps 6 and the next line
                // starts at the 7th. Reaching the end of the text keeps the whole tail.
                while (true) {
                    start++;
                    String candidate = str.substring(lineStart, start);
                    if (font.stringWidth(candidate) <= width) {
                        nextLine = candidate;
                        if (start < length) {
                            continue;
                        }
                    } else {
                        start--;
                    }
                    endOfLine = true;
                    break;
                }
            }
            textWidth = newTextWidth;
            if (endOfLine) {
                // A full page is closed first; e.g. height 100 with a 14 px font holds 7 lines (98
                // px), so the 8th starts a new page.
                if ((height != -1) && ((textHeight + lineHeight) > height)) {
                    pages.addElement(lines);
                    lines = new Vector();
                    textHeight = 0;
                }
                // A line beginning with character 12290 gets the second-to-last character of the
                // previous line prepended.
                if (nextLine.indexOf(12290, 0) == 0) {
                    nextLine = lastLineAdded.substring(lastLineAdded.length() - 2, lastLineAdded.length() - 1).concat(nextLine);
                }
                lines.addElement(nextLine);
                textHeight += lineHeight;
                lastLineAdded = nextLine;
                nextLine = null;
                textWidth = 0;
            }
            // lines becomes null, so the next pass starts a fresh page at the top of the loop.
            if (endOfPage) {
                pages.addElement(lines);
                lines = null;
            }
            lineStart = start;
        } while (start < length);
        // A tail that fit without a newline is still pending in nextLine and is added here, on a
        // new page if the limit is reached. If the text ended right after a pause, lines is null
        // and no empty page is added.
        if (lines != null) {
            if (nextLine != null) {
                if ((height != -1) && ((textHeight + lineHeight) > height)) {
                    pages.addElement(lines);
                    lines = new Vector();
                }
                lines.addElement(nextLine);
            }
            pages.addElement(lines);
        }
        // Copies the Vectors into arrays, keeping page and line order.
        String[][] result = new String[pages.size()][];
        for (int i = 0; i < pages.size(); i++) {
            Vector strings = (Vector) pages.elementAt(i);
            int stringCount = strings.size();
            result[i] = new String[stringCount];
            for (int j = 0; j < stringCount; j++) {
                result[i][j] = (String) strings.elementAt(j);
            }
        }
        return result;
    }
}
