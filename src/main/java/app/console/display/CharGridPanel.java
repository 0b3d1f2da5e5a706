/*
 * Implements a character-cell terminal panel: characters and attribute ints live in a ring buffer
 * of rows (cells and cellAttrs), where screen row r is stored at wrapIndex(scrollOffset + r,
 * bufferRows). scrollRows advances scrollOffset to scroll, so older rows stay in the ring as
 * history, and viewTop picks which absolute row is drawn at the top; the scrollbar and mouse drags
 * move viewTop between the oldest kept row and scrollOffset. Cursor moves go through setCursorAt,
 * which clamps to the grid and flags the old and new rows in dirtyRows. Mouse handlers build a
 * selection in absolute row numbers around a press anchor, and extractSelection turns it into text
 * for the clipboard. configure must run before resetDisplay because the arrays are sized from
 * gridSize, and onReset and compactBuffer dereference the scrollbar, so setScrollbar must have
 * been called first.
 */
package app.console.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

import solrenor.console.support.ConsoleWriter;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

/**
 * CharGridPanel - character terminal display panel.
 *
 * Provides a scrolling character cell grid with cursor, colour attributes
 * and selection for a console terminal emulator.
 */
public abstract class CharGridPanel extends Panel implements MouseMotionListener, AdjustmentListener, ConsoleListener, MouseListener {

    private static final int NO_INDEX = -1;

    public static final int MODE_NONE = 0;
    public static final int MODE_LINE = 1;
    public static final int MODE_BLOCK = 2;

    /**
     * When true, mouseMoved requests keyboard focus whenever the pointer moves over the panel;
     * resetDisplay turns it back on.
     */
    private boolean mouseFocusEnabled = true;

    public static final int INSERT_MODE    = 1;
    public static final int OVERWRITE_MODE = 2;
    public static final int MODE_READ_ONLY = 3;

    protected static final char NUL_CHAR = '\0';

    /**
     * Width-long rows that clearRegion and scrollRows copy over buffer rows to blank them;
     * resetDisplay allocates them fresh, so they start as NUL characters and zero attributes.
     */
    protected char[] lineBuffer;
    protected int[]  attrBuffer;
    /**
     * All-false array that resetColumnMarks copies over columnMarks to clear every tab stop.
     */
    protected boolean[] blankMarks;

    public static final int ALIGN_LEFT  = 0;
    public static final int ALIGN_RIGHT = 1;

    /**
     * Attribute bits in renderFlags; bold is bit 1, which has no named constant, and setBold and
     * setDim each clear the other's bit.
     */
    public static final int FLAG_DIM         = 8;
    public static final int FLAG_UNDERLINE   = 2;
    public static final int FLAG_BLINK       = 16;
    public static final int FLAG_REVERSE          = 4;

    protected static final int DEFAULT_MARGIN     = 12;
    protected static final int DEFAULT_ROW_HEIGHT = 24;
    public static final int DEFAULT_COLUMNS       = 24;
    public static final int MAX_CHARS             = 8000;
    public static final boolean DEFAULT_ENABLED   = true;

    protected boolean cursorVisible    = true;
    protected boolean overwriteMode    = false;
    protected boolean echoEnabled      = true;
    protected int     renderFlags      = 0;      // bit 1 bold, 2 underline, 4 reverse, 8 dim, 16 blink
    protected boolean pendingRepaint   = false;
    protected boolean dirtyFlag        = false;
    protected boolean suppressScroll   = false;
    protected boolean compact          = false;
    /**
     * Receives this panel's key events (registered in initialize) and carries outgoing bytes
     * through sendData, for both typed input and pasted text.
     */
    ConsoleKeyListener keyHandler;
    protected ConsoleApplet     host;
    protected Frame    ownerFrame;
    /**
     * Grid size in cells: width is the column count and height the row count; pixelSize holds the
     * same grid in pixels.
     */
    protected Dimension gridSize;
    protected Dimension pixelSize;
    protected int rowCount;
    protected int columnCount;

    public static final String DEFAULT_FONT_NAME = "Courier";
    protected String fontName  = "Courier";
    protected Font   font;
    protected Font   baseFont;
    protected int     fontSize = 12;
    protected FontMetrics fontMetrics;
    /**
     * Cell width measured from the '@' glyph; all pixel-to-cell conversions divide by this and
     * lineHeight, so both must be non-zero before mouse events arrive.
     */
    protected int     charWidth;
    protected int     lineHeight;
    protected int     descent;
    /**
     * Distance from the top of a row down to the text baseline, lineHeight minus descent.
     */
    protected int     baseline;
    protected int     savedRow;
    protected int     savedCol;
    protected int     anchorRowSaved;
    protected int     lastRow;

    /**
     * Ring buffer of bufferRows rows, each gridSize.width characters; a screen row maps to a
     * buffer row through wrapIndex(scrollOffset + screenRow, bufferRows).
     */
    protected char[][] cells;

    /**
     * Attribute ints parallel to cells, same shape and same row mapping.
     */
    protected int[][]  cellAttrs;
    protected Color    backgroundColor    = Color.black;
    protected Color     selectionColor       = Color.lightGray;
    protected Color     foregroundColor    = Color.white;
    protected Color     dimColor     = Color.gray;
    protected int       cursorStyle      = 1;
    protected int       cursorCol;
    protected int       cursorRow;
    protected boolean   wrapMode      = false;
    protected boolean   autoScroll    = true;
    /**
     * Saved cursor position, with width holding the column and height the row.
     */
    protected Dimension savedCursor = new Dimension(0, 0);
    /**
     * One flag per screen row, not per buffer row, marking rows that need redrawing.
     */
    protected boolean[] dirtyRows;
    /**
     * Number of rows scrolled since the last reset or compaction, and so the absolute row number
     * of screen row 0; it only grows in scrollRows and returns to 0 in resetDisplay and
     * compactBuffer.
     */
    protected int scrollOffset;
    /**
     * Accumulates the same amounts added to scrollOffset and is zeroed at the same points.
     */
    protected int pendingScroll;
    /**
     * Absolute row drawn at the top of the panel; it equals scrollOffset when showing the live
     * screen and is smaller when scrolled back into history.
     */
    protected int viewTop;
    protected int bufferRows;
    /**
     * Default ring size, used by the constructor and by onReset.
     */
    protected final int BUFFER_CAPACITY = 512;
    protected int tabWidth  = 8;
    /**
     * Tab stops by column; resetDisplay sets one every tabWidth columns after column 0, so an
     * 80-column grid gets stops at 8, 16, …, 72.
     */
    protected boolean[] columnMarks;
    protected Scrollbar scrollbar;
    protected int selStartRow;
    protected int selStartCol;
    protected int selEndRow;
    /**
     * Selection bounds in absolute rows; -1 in these fields means no selection, and selEndCol is
     * used as an exclusive end by substring, so it may equal gridSize.width.
     */
    protected int selEndCol  = -1;
    String selectedText     = "";
    protected int dragRow;
    protected int dragCol;
    /**
     * Cell where the mouse was pressed; mouseDragged orders the selection start and end around
     * this point.
     */
    protected int anchorRow;
    protected int anchorCol;

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------
    public CharGridPanel(ConsoleApplet host, int rows, int columns, ConsoleKeyListener keyHandler) {
        this.host  = host;
        // The key handler is stored before initialize because initialize registers it as this
        // panel's key listener.
        this.keyHandler = keyHandler;
        initialize(rows, columns, BUFFER_CAPACITY);
    }

    /** Sets up font and display state and registers the listeners. */
    public void initialize(int rows, int columns, int bufferSize) {
        // Uses a fixed plain Courier at size 12 and sets gridSize, which resetDisplay needs next
        // to size its arrays.
        configure("Courier", rows, columns, 12, 0);
        // The last argument becomes the ring buffer's row capacity.
        resetDisplay(backgroundColor, selectionColor, 1, bufferSize);
        addMouseMotionListener(this);
        addMouseListener(this);
        addKeyListener(keyHandler);
    }

    // -------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------
    public void configure(String fontName, int rows, int columns, int fontSize, int style) {
        // Grid sizes are set before the font checks, so they are in place even if the method
        // returns early.
        rowCount    = rows;
        columnCount   = columns;
        gridSize    = new Dimension(columns, rows);
        font        = new Font(fontName, style, fontSize);
        baseFont    = font;
        this.fontSize  = fontSize;
        fontMetrics    = getFontMetrics(font);
        // If either ConsoleWriter check returns true the method stops here, leaving charWidth,
        // lineHeight, descent, baseline and pixelSize at their earlier values, which are zero or
        // null on a first call.
        if (ConsoleWriter.isDebugEnabled(font, "-Display Font-")) {
            return;
        }
        if (ConsoleWriter.isDebugEnabled(fontMetrics, "-Font Metrics-")) {
            return;
        }
        // Example: '@' 7 px wide, height 15, descent 3 gives baseline 12, and an 80 by 24 grid
        // gives a 560 by 360 pixel size.
        charWidth      = fontMetrics.charWidth('@');
        lineHeight      = fontMetrics.getHeight();
        descent    = fontMetrics.getDescent();
        baseline    = lineHeight - descent;
        pixelSize  = new Dimension(columns * charWidth, rows * lineHeight);
    }

    /**
     * Reset the terminal display state.
     *
     * @param backgroundColor   background colour
     * @param selectionColor      selection colour
     * @param cursorStyle     cursor style index
     * @param bufferRows    scrollback row capacity
     */
    public synchronized void resetDisplay(Color backgroundColor, Color selectionColor, int cursorStyle, int bufferRows) {
        // Synchronized so scrolling and painting, which also lock this panel, never see the arrays
        // half replaced.
        setEnabled(DEFAULT_ENABLED);
        this.bufferRows = bufferRows;
        // Old arrays are released before the new ones are allocated, so both sets need not be
        // reachable at once.
        cells      = null;
        cellAttrs     = null;
        dirtyRows = null;

        cells      = new char[this.bufferRows][gridSize.width];
        cellAttrs     = new int[this.bufferRows][gridSize.width];
        lineBuffer   = new char[gridSize.width];
        attrBuffer  = new int[gridSize.width];
        blankMarks   = new boolean[gridSize.width];
        // Every screen row starts dirty, so the first paint draws the whole grid.
        dirtyRows = new boolean[gridSize.height];
        columnMarks = new boolean[gridSize.width];

        for (int i = 0; i < gridSize.height; i++) {
            dirtyRows[i] = true;
        }

        pendingScroll  = 0;
        scrollOffset    = 0;
        viewTop = 0;
        cursorCol        = 0;
        cursorRow        = 0;
        wrapMode      = false;
        renderFlags      = 0;
        // Echo is turned off by a reset, although the field's initial value is true.
        echoEnabled = false;
        suppressScroll   = false;
        this.cursorStyle      = cursorStyle;
        cursorVisible    = true;
        overwriteMode    = false;
        this.backgroundColor        = backgroundColor;
        this.selectionColor           = selectionColor;
        setBackground(this.backgroundColor);
        tabWidth         = 8;
        // Column 0 is never a stop; with width 80 the loop sets 9 stops.
        for (int i = tabWidth; i < gridSize.width; i += tabWidth) {
            columnMarks[i] = true;
        }
        lastRow        = 0;
        anchorRowSaved = 0;
        savedCol         = 0;
        savedRow         = 0;
        // -1 in every selection field means nothing is selected.
        selEndCol        = -1;
        selEndRow         = -1;
        selStartCol      = -1;
        selStartRow       = -1;
        selectedText     = "";
        anchorCol      = 0;
        anchorRow       = 0;
        dragCol      = 0;
        dragRow       = 0;
        mouseFocusEnabled = DEFAULT_ENABLED;

        // A null layout means no layout manager positions children inside this panel.
        setLayout(null);
    }

    // -------------------------------------------------------------------------
    // Font sizing
    // -------------------------------------------------------------------------
    /**
     * Try to find a font size that fits within the given pixel bounds.
     *
     * @return the grid bounds centred in the given area, or the given bounds if no font fits
     */
    public Rectangle fitToRect(int x, int y, int width, int height) {
        // fitToRect keeps the previous font so a failed fit leaves the panel unchanged and returns
        // the area as given.
        Font previousFont     = font;
        font           = computeFitFont(x, y, width, height);
        if (font == null) {
            font = previousFont;
            return new Rectangle(x, y, width, height);
        }
        setFont(font);
        fontMetrics   = getFontMetrics(font);
        // fontSize is set to the pixel height from the metrics, which computeFitFont also used as
        // the point size it searched on.
        fontSize     = fontMetrics.getHeight();
        charWidth    = fontMetrics.charWidth('@');
        lineHeight    = fontMetrics.getHeight();
        descent  = fontMetrics.getDescent();
        baseline  = lineHeight - descent;

        int pixelWidth  = charWidth * gridSize.width;
        int pixelHeight = lineHeight * gridSize.height;
        pixelSize.setSize(pixelWidth, pixelHeight);

        // Centres the grid: an area 600 wide holding a 560-pixel grid gives offsetX 20; a grid
        // larger than the area gives a negative offset.
        int offsetX = (width  - pixelWidth)  / 2;
        int offsetY = (height - pixelHeight) / 2;
        return new Rectangle(x + offsetX, y + offsetY, pixelWidth, pixelHeight);
    }

    /**
     * Compute the largest font size that fits the given bounds.
     * Returns {@code null} if no size above 1 fits.
     */
    public Font computeFitFont(int x, int y, int availWidth, int availHeight) {
        // computeFitFont searches point sizes starting from the current font's pixel height, first
        // growing until both height and '@' width reach the per-cell limits, then shrinking until
        // neither exceeds them.
        Font currentFont = font;
        String name     = font.getName();
        FontMetrics currentMetrics = getFontMetrics(font);
        int        currentSize    = font.getSize();
        if (currentMetrics == null) {
            return null;
        }

        int height    = currentMetrics.getHeight();
        int width    = currentMetrics.charWidth('@');
        // Per-cell limits by integer division: 800 by 480 pixels over an 80 by 24 grid gives at
        // most 10 px per character and 20 px per row.
        int maxCharWidth   = availWidth  / gridSize.width;
        int maxHeight  = availHeight / gridSize.height;

        // Grow until too large
        FontMetrics candidateMetrics;
        Font candidate;
        candidateMetrics = getFontMetrics(candidate = new Font(name, Font.PLAIN, height));
        // The grow loop continues while either measure is below its limit, so it stops at the
        // first size where both have reached or passed their limits.
        if (candidateMetrics.getHeight() < maxHeight || candidateMetrics.charWidth('@') < maxCharWidth) {
            do {
                candidateMetrics = getFontMetrics(candidate = new Font(name, Font.PLAIN, ++height));
            } while (candidateMetrics.getHeight() < maxHeight || candidateMetrics.charWidth('@') < maxCharWidth);
        }

        // Shrink until it fits
        if (candidateMetrics.getHeight() > maxHeight || candidateMetrics.charWidth('@') > maxCharWidth) {
            FontMetrics shrinkMetrics;
            do {
                shrinkMetrics = getFontMetrics(candidate = new Font(name, Font.PLAIN, --height));
            } while (height > 1 && (shrinkMetrics.getHeight() > maxHeight || shrinkMetrics.charWidth('@') > maxCharWidth));
        }

        // Reaching size 1 counts as no fit, and the caller keeps its old font.
        if (height <= 1) {
            return null;
        }
        return candidate;
    }

    // -------------------------------------------------------------------------
    // State replication
    // -------------------------------------------------------------------------
    /**
     * Copy all display state from another CharGridPanel and repaint.
     * Also copies scrollbar state if both panels have a scrollbar.
     */
    public synchronized void copyFrom(CharGridPanel source) {
        if (source == null) {
            return;
        }

        setEnabled(DEFAULT_ENABLED);

        // Fields are copied in stages; a null gridSize, font, fontMetrics or cells in the source
        // stops the copy at that point, leaving this panel with a mix of its own and the source's
        // state.
        rowCount        = source.rowCount;
        columnCount       = source.columnCount;
        if (source.gridSize == null) {
            return;
        }
        gridSize        = source.gridSize;
        if (source.font == null) {
            return;
        }
        font             = source.font;
        baseFont      = source.baseFont;
        fontSize        = source.fontSize;
        fontMetrics       = source.fontMetrics;
        if (source.fontMetrics == null) {
            return;
        }
        // The same ConsoleWriter check as in configure can end the copy here, before the
        // metric-derived sizes are taken.
        if (ConsoleWriter.isDebugEnabled(fontMetrics, "-Font Metrics-")) {
            return;
        }
        charWidth         = source.charWidth;
        lineHeight         = source.lineHeight;
        descent       = source.descent;
        baseline       = source.baseline;
        pixelSize     = source.pixelSize;

        bufferRows        = source.bufferRows;
        if (source.cells == null) {
            return;
        }
        cells         = source.cells;               // same reference (not deep copy)
        cellAttrs        = source.cellAttrs;
        // dirtyRows and columnMarks are shared as well, so dirty flags and tab stops set through
        // either panel show up in both; lineBuffer, attrBuffer and blankMarks are not copied and
        // keep this panel's previous width.
        dirtyRows    = source.dirtyRows;
        columnMarks    = source.columnMarks;
        pendingScroll      = source.pendingScroll;
        scrollOffset        = source.scrollOffset;
        viewTop     = source.viewTop;
        cursorCol           = source.cursorCol;
        cursorRow           = source.cursorRow;
        wrapMode         = source.wrapMode;
        renderFlags         = source.renderFlags;
        echoEnabled    = source.echoEnabled;
        suppressScroll     = source.suppressScroll;
        cursorStyle         = source.cursorStyle;
        cursorVisible       = source.cursorVisible;
        overwriteMode       = source.overwriteMode;
        backgroundColor           = source.backgroundColor;
        selectionColor              = source.selectionColor;
        setBackground(backgroundColor);
        tabWidth            = source.tabWidth;
        savedRow        = source.savedRow;
        savedCol         = source.savedCol;
        anchorRowSaved  = source.anchorRowSaved;
        lastRow      = source.lastRow;

        setLayout(null);

        selStartRow   = source.selStartRow;
        selStartCol    = source.selStartCol;
        selEndRow  = source.selEndRow;
        selEndCol   = source.selEndCol;
        selectedText = source.selectedText;
        dragRow          = source.dragRow;
        dragCol           = source.dragCol;
        anchorRow         = source.anchorRow;
        anchorCol          = source.anchorCol;

        repaint();

        // Scrollbar position is copied only when both panels have one, as value, visible amount,
        // minimum and maximum.
        if (scrollbar != null && source.scrollbar != null) {
            scrollbar.setValues(
                source.scrollbar.getValue(),
                source.scrollbar.getVisibleAmount(),
                source.scrollbar.getMinimum(),
                source.scrollbar.getMaximum());
        }
    }

    // -------------------------------------------------------------------------
    // AWT overrides
    // -------------------------------------------------------------------------
    public void update(Graphics graphics) {
        // Skips the clear-to-background step of Component.update, so each repaint goes straight to
        // paint and draws over the old content.
        paint(graphics);
    }

    /**
     * Lets keyboard focus reach the panel so the key handler gets events.
     */
    public boolean isFocusTraversable() {
        return true;
    }

    public void setKeyLocked(boolean locked) {
        keyHandler.setInputLocked(locked);
    }

    // -------------------------------------------------------------------------
    // Utilities
    // -------------------------------------------------------------------------
    public int wrapIndex(int value, int modulus) {
        // Rejects a zero or negative modulus; because % keeps the dividend's sign, a negative
        // value gives a negative result, for example -1 with 512 gives -1.
        if (modulus <= 0) {
            throw new IllegalArgumentException("Cwc2.0 Exception: Mod of value -ve or zero.");
        }
        return value % modulus;
    }

    /**
     * Inclusive on both ends; note that the upper bound is the first argument.
     */
    public boolean inRange(int maxBound, int minBound, int value) {
        return value <= maxBound && value >= minBound;
    }

    /**
     * Takes the upper bound first: clamp(79, 0, 85) is 79 and clamp(79, 0, -3) is 0.
     */
    public int clamp(int maxBound, int minBound, int value) {
        if (value > maxBound) {
            return maxBound;
        }
        if (value < minBound) {
            return minBound;
        }
        return value;
    }

    /**
     * Rebuilds the buffer at BUFFER_CAPACITY, then resets the scrollbar to a range equal to one
     * screen, since scrollOffset is 0 after the reset; the scrollbar must already be set.
     */
    public void onReset() {
        selectionColor = Color.lightGray;
        resetDisplay(backgroundColor, selectionColor, 1, BUFFER_CAPACITY);
        scrollbar.setValues(0, gridSize.height, 0, scrollOffset + gridSize.height);
        setEnabled(DEFAULT_ENABLED);
        requestFocus();
        repaint();
    }

    public void clearCommunication() {
        clearSelection();
    }

    public synchronized void clearSelection() {
        // Unlike dropSelection, this also switches the selection colour to dimColor and requests
        // focus when the panel is showing.
        selectionColor      = dimColor;
        selEndCol  = -1;
        selEndRow   = -1;
        selStartCol = -1;
        selStartRow  = -1;
        selectedText   = "";
        if (isEnabled() && isVisible() && isShowing()) {
            requestFocus();
        }
        // pendingRepaint is cleared here, whereas markDirty sets it.
        pendingRepaint = false;
        repaint();
    }

    public void sendInput(byte[] data) {
        // Passes false as the second sendData argument, while pasteClipboard passes the handler's
        // current lock state.
        keyHandler.sendData(data, false);
    }

    /**
     * Subclasses put the text into the cell buffer.
     */
    public abstract void writeString(String string);

    public synchronized void compactBuffer() {
        // Nothing to do when the screen already starts at buffer row 0.
        if (scrollOffset == 0 || gridSize == null) {
            return;
        }

        // Screen rows are gathered into fresh arrays first because in the ring the source rows and
        // buffer rows 0 to height-1 can overlap; with bufferRows 512, height 24 and scrollOffset
        // 600, buffer rows 88 to 111 end up in rows 0 to 23.
        char[][] newCells = new char[gridSize.height][gridSize.width];
        int[][]  newAttrs    = new int[gridSize.height][gridSize.width];

        int startIndex = wrapIndex(scrollOffset, bufferRows);
        for (int i = 0; i < gridSize.height; i++) {
            int sourceRow = wrapIndex(scrollOffset + i, bufferRows);
            System.arraycopy(cells[sourceRow], 0,
                             newCells[i], 0, gridSize.width);
            System.arraycopy(cellAttrs[sourceRow], 0,
                             newAttrs[i], 0, gridSize.width);
        }

        // Copies row references, so buffer rows 0 to height-1 become the newly built row arrays;
        // history outside those rows stays where it was but is no longer reachable through
        // scrollOffset.
        System.arraycopy(newCells, 0, cells, 0, gridSize.height);
        System.arraycopy(newAttrs,     0, cellAttrs,     0, gridSize.height);

        scrollOffset    = 0;
        pendingScroll      = 0;
        viewTop = 0;
        // Needs a scrollbar; after compaction its range covers just one screen.
        scrollbar.setValues(0, gridSize.height, 0, scrollOffset + gridSize.height);
        repaint();
    }

    public void dropSelection() {
        // Repaints only if a selection existed beforehand.
        boolean repaintNeeded = selStartRow >= 0;
        selEndCol  = -1;
        selEndRow  = -1;
        selStartCol = -1;
        selStartRow = -1;
        selectedText  = "";
        if (repaintNeeded) {
            repaint();
        }
    }

    public void selectVisiblePage() {
        selectedText = "";
        selStartRow   = viewTop;
        selStartCol    = 0;
        selEndRow   = viewTop + gridSize.height - 1;
        // Using the full width as the exclusive end column takes every character of each row.
        selEndCol    = gridSize.width;
        repaint();
        extractSelection(selStartRow, selStartCol, selEndRow, selEndCol);
    }

    /**
     * Selects from the oldest row still kept in the ring to the bottom of the screen; the history
     * is capped at bufferRows-1 rows in total. With bufferRows 512, height 24 and scrollOffset 100
     * the selection is rows 0 to 123; with scrollOffset 1000 it is rows 513 to 1023, which
     * wrapIndex maps back into the ring.
     */
    public void selectScreenAndHistory() {
        selectedText = "";
        int availRows = scrollOffset + gridSize.height;
        int maxRows   = bufferRows - 1;
        if (availRows > maxRows) {
            availRows = maxRows;
        }
        int shift       = availRows - gridSize.height;
        selStartRow     = scrollOffset - shift;
        selStartCol    = 0;
        selEndRow   = scrollOffset + gridSize.height - 1;
        selEndCol    = gridSize.width;
        repaint();
        extractSelection(selStartRow, selStartCol, selEndRow, selEndCol);
    }

    public void copySelection() {
        try {
            // Requests the Netscape clipboard privilege first; a refusal arrives as
            // ForbiddenTargetException and is reported on stderr.
            PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
            extractSelection(selStartRow, selStartCol, selEndRow, selEndCol);
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // An empty selection leaves the clipboard unchanged.
            if (selectedText == null || selectedText.length() <= 0) {
                return;
            }
            StringSelection selection = new StringSelection(selectedText);
            // The selection is passed as both the contents and its owner.
            systemClipboard.setContents(selection, selection);
        } catch (SecurityException exception) {
            exception.printStackTrace();
        } catch (ForbiddenTargetException exception) {
            System.err.println("User denied access to clipboard");
        }
    }

    /**
     * Reads plain text from the system clipboard and sends it as if typed; getBytes uses the
     * platform default charset, and empty text sends nothing.
     */
    public void pasteClipboard() {
        try {
            PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (systemClipboard == null) {
                return;
            }
            Transferable contents = systemClipboard.getContents(systemClipboard);
            if (contents == null) {
                return;
            }
            // Contents without a string flavor raise UnsupportedFlavorException, which is ignored
            // below, so nothing is pasted.
            String transferData = (String)contents.getTransferData(DataFlavor.stringFlavor);
            if (transferData.length() <= 0) {
                return;
            }
            keyHandler.sendData(transferData.getBytes(), keyHandler.isInputLocked());
        } catch (UnsupportedFlavorException exception)  {
            /* no-op — paste failed or is unavailable */
        } catch (IOException exception)  {
            /* no-op — paste failed or is unavailable */
        } catch (SecurityException exception) {
            exception.printStackTrace();
        } catch (ForbiddenTargetException exception) {
            System.err.println("User denied access to clipboard");
        }
    }

    /**
     * Returns true only when the clipboard holds non-empty text in string flavor; when a security
     * exception is caught, text stays empty and the result is false.
     */
    public boolean hasClipboardText() {
        String text = "";
        try {
            PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (systemClipboard == null) {
                return false;
            }
            Transferable contents = systemClipboard.getContents(systemClipboard);
            if (contents == null) {
                return false;
            }
            text = (String)contents.getTransferData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException unsupportedFlavorException) {
            return false;
        } catch (IOException ioException) {
            return false;
        } catch (SecurityException exception) {
            exception.printStackTrace();
        } catch (ForbiddenTargetException exception) {
            System.err.println("User denied access to clipboard");
        } catch (Exception generalException) {
            return false;
        }
        if (text.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasSelection() {
        // Recomputes selectedText from the current bounds, so calling this also refreshes the text
        // that copySelection would use.
        extractSelection(selStartRow, selStartCol, selEndRow, selEndCol);
        if (selectedText != null && selectedText.length() > 0) {
            return true;
        }
        return false;
    }

    public void mouseMoved(MouseEvent event) {
        // Focus follows the mouse only when mouseFocusEnabled is set and the panel is enabled and
        // visible.
        if (mouseFocusEnabled && isEnabled() && isVisible()) {
            requestFocus();
        }
    }

    public void mouseClicked(MouseEvent event) {
        // AWT delivers clicked after pressed and released, so a plain click ends with no
        // selection.
        dropSelection();
        requestFocus();
    }

    public void mouseEntered(MouseEvent event) { }

    public void mouseExited(MouseEvent event) { }

    public void mousePressed(MouseEvent event) {
        // Pixel to cell: y 50 with lineHeight 15 gives screen row 3, made absolute by adding
        // viewTop; the row is not clamped here.
        int row   = event.getY() / lineHeight;
        int column = event.getX() / charWidth;
        if (column < 0) {
            column = 0;
        }
        // A column past the last cell becomes gridSize.width, the exclusive end value that
        // substring accepts.
        if (column > gridSize.width - 1) {
            column = gridSize.width;
        }
        selStartRow    = row + viewTop;
        selStartCol     = column;
        // Start, end and anchor all begin at the pressed cell, a zero-length selection that
        // mouseReleased clears if no drag follows.
        anchorRow = selEndRow = selStartRow;
        anchorCol = selEndCol = selStartCol;
        // The pressed cell is remembered so the first drag event inside the same cell is ignored.
        dragRow    = selStartRow;
        dragCol     = selStartCol;
    }

    /**
     * Dragging above or below the panel scrolls the view by the overshoot (row -2 moves viewTop up
     * by 2), bounded below by the oldest row kept in history and above by scrollOffset; the
     * pointer is then clamped to the grid and the selection rebuilt around the anchor.
     */
    public void mouseDragged(MouseEvent event) {
        int row = event.getY() / lineHeight;
        int column = event.getX() / charWidth;
        if (row == dragRow && column == dragCol) {
            return;
        }

        dragRow = row;
        dragCol = column;

        // Same bound on kept history as in selectScreenAndHistory, giving the lowest allowed
        // viewTop.
        int availRows = scrollOffset + gridSize.height;
        int maxRows   = bufferRows - 1;
        if (availRows > maxRows) {
            availRows = maxRows;
        }
        int shift = availRows - gridSize.height;
        int minViewTop = scrollOffset - shift;

        // viewTop is also changed by scrollRows and setViewTop, both synchronized, so it is
        // updated under the same lock.
        synchronized (this) {
            if (row < 0 || row > gridSize.height - 1) {
                viewTop += row;
            }
            if (viewTop < minViewTop) {
                viewTop = minViewTop;
            }
            if (viewTop > scrollOffset) {
                viewTop = scrollOffset;
            }
        }

        if (row < 0) {
            row = 0;
        }
        if (row > gridSize.height - 1) {
            row = gridSize.height - 1;
        }
        if (column < 0) {
            column = 0;
        }
        if (column > gridSize.width - 1) {
            column = gridSize.width;
        }

        int absRow = row + viewTop;
        // Pointer at or above the anchor row becomes the start. Example with anchor row 10 col 5:
        // pointer at row 10 col 12 selects cols 5 to 12; pointer at row 8 col 3 selects from row 8
        // col 3 to row 10 col 5.
        if (absRow <= anchorRow) {
            selStartRow   = absRow;
            selEndRow  = anchorRow;
            if (column > anchorCol && absRow == anchorRow) {
                selStartCol    = anchorCol;
                selEndCol   = column;
            } else {
                selStartCol   = column;
                selEndCol   = anchorCol;
            }
        } else {
            // Pointer below the anchor row: the anchor is the start and the pointer the end.
            selStartRow   = anchorRow;
            selEndRow  = absRow;
            selStartCol   = anchorCol;
            selEndCol   = column;
        }
        repaint();
    }

    public void mouseReleased(MouseEvent event) {
        if (isEnabled() && isVisible()) {
            requestFocus();
        }
        // A press and release in the same cell leaves start equal to end, which is cleared so no
        // empty selection remains.
        if (selStartCol == selEndCol && selStartRow == selEndRow) {
            selEndCol  = -1;
            selEndRow   = -1;
            selStartCol    = -1;
            selStartRow    = -1;
            selectedText     = "";
        }
        repaint();
    }

    public synchronized void paint(Graphics graphics) {
    }

    public void markDirty() {
        // Sets pendingRepaint before asking AWT to repaint; clearSelection resets it.
        pendingRepaint = true;
        repaint();
    }

    /**
     * Builds selectedText from buffer rows via wrapIndex: one row gives substring(startCol,
     * endCol) plus a newline; several rows give the first row from startCol, whole middle rows,
     * and the last row up to endCol with no trailing newline. Cells never written come through as
     * NUL characters, and any negative bound yields an empty string.
     */
    public void extractSelection(int startRow, int startCol, int endRow, int endCol) {
        selectedText = "";
        if (startRow < 0 || startCol < 0 || endRow < 0 || endCol < 0) {
            return;
        }
        for (int currentRow = startRow; currentRow <= endRow; currentRow++) {
            int index = wrapIndex(currentRow, bufferRows);
            if (currentRow == startRow && currentRow == endRow) {
                selectedText = selectedText + new String(cells[index]).substring(startCol, endCol) + "\n";
            } else {
                if (currentRow == startRow) {
                    selectedText = new String(cells[index]).substring(startCol) + "\n";
                } else if (currentRow == endRow) {
                    selectedText = selectedText + new String(cells[index]).substring(0, endCol);
                } else {
                    selectedText = selectedText + new String(cells[index]) + "\n";
                }
            }
        }
    }

    public void printArea(int area) {
    }

    private Rectangle getRowBounds(int row) {
        return null;
    }

    public synchronized void printPage(Graphics graphics, Rectangle aRectangle, Dimension aDimension, PrintJob printJob) {
    }

    public void markColumnAtCursor() {
        // Adds a tab stop at the cursor column.
        int column = getCursorPosition().width;
        columnMarks[column] = true;
    }

    public void resetColumnMarks() {
        // Copies the all-false blankMarks over columnMarks, clearing every stop including the
        // defaults set by resetDisplay.
        System.arraycopy(blankMarks, 0,
                         columnMarks, 0, blankMarks.length);
    }

    /**
     * Searches strictly after or before the cursor column and moves there; with default stops,
     * forward from column 10 lands on 16 and backward on 8, and if no stop is found the cursor
     * stays put.
     */
    public void moveToColumnMark(boolean forward) {
        int column = getCursorPosition().width;
        int row   = getCursorPosition().height;
        if (forward) {
            column++;
            for (int i = column; i < gridSize.width; i++) {
                if (columnMarks[i]) {
                    setCursorAt(row, i);
                    return;
                }
            }
        } else {
            column--;
            for (int i = column; i >= 0; i--) {
                if (columnMarks[i]) {
                    setCursorAt(row, i);
                    return;
                }
            }
        }
    }

    protected void onUpdate() {
    }

    protected int getTabWidth() {
        return tabWidth;
    }

    public Dimension getCursorPosition() {
        // Returns a new Dimension with width as the column and height as the row.
        return new Dimension(cursorCol, cursorRow);
    }

    /**
     * Marks both the old and the new cursor row dirty so the cursor is erased in one and drawn in
     * the other; note the row-before-column argument order.
     */
    protected void setCursorAt(int row, int column) {
        dirtyRows[cursorRow] = true;
        cursorCol = clamp(gridSize.width - 1, 0, column);
        cursorRow = clamp(gridSize.height - 1, 0, row);
        dirtyRows[cursorRow] = true;
    }

    public void moveCursorTo(int row, int column) {
        // Like most cursor moves this clears suppressScroll; moveCursorRightBy does not.
        suppressScroll = false;
        setCursorAt(row, column);
        markDirty();
    }

    public void moveCursorLeftBy(int count) {
        suppressScroll = false;
        int target = cursorCol - count;
        int column  = clamp(gridSize.width - 1, 0, target);
        setCursorAt(cursorRow, column);
        markDirty();
    }

    public void moveCursorRightBy(int count) {
        int target = cursorCol + count;
        int column  = clamp(gridSize.width - 1, 0, target);
        setCursorAt(cursorRow, column);
        markDirty();
    }

    public void moveCursorUpBy(int count) {
        suppressScroll = false;
        int target = cursorRow - count;
        setCursorAt(clamp(gridSize.height - 1, 0, target), cursorCol);
        markDirty();
    }

    public void moveCursorDownBy(int count) {
        suppressScroll = false;
        int target = cursorRow + count;
        setCursorAt(clamp(gridSize.height - 1, 0, target), cursorCol);
        markDirty();
    }

    public void saveCursor() {
        // Clamps the live cursor in place before storing it.
        cursorCol = clamp(gridSize.width - 1, 0, cursorCol);
        cursorRow = clamp(gridSize.height - 1, 0, cursorRow);
        savedCursor = new Dimension(cursorCol, cursorRow);
    }

    public void restoreCursor() {
        // Clamps again on restore in case the stored position lies outside the grid.
        int column = clamp(gridSize.width - 1, 0, savedCursor.width);
        int row  = clamp(gridSize.height - 1, 0, savedCursor.height);
        setCursorAt(row, column);
        markDirty();
    }

    public void moveCursorHome() {
        suppressScroll = false;
        setCursorAt(0, 0);
        markDirty();
    }

    public void moveCursorLineStart() {
        suppressScroll = false;
        setCursorAt(cursorRow, 0);
        markDirty();
    }

    public void moveCursorTopOfColumn() {
        suppressScroll = false;
        setCursorAt(0, cursorCol);
        markDirty();
    }

    public void moveCursorLineEnd() {
        suppressScroll = false;
        setCursorAt(cursorRow, gridSize.width - 1);
        markDirty();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setWrapMode(boolean wrapMode) {
        this.wrapMode = wrapMode;
    }

    /**
     * Blanks a rectangle: the same column range on every row from startRow to endRow. Example on
     * 80 by 24: (2, 70, 4, 200) clears rows 2 to 4, columns 70 to 79, a span of 10; if the start
     * is past the end, it collapses to the single end cell.
     */
    protected void clearRegion(int startRow, int startCol, int endRow, int endCol) {
        int firstRow = clamp(gridSize.height - 1, 0, startRow);
        int firstCol = clamp(gridSize.width - 1, 0, startCol);
        int lastRowClamped = clamp(gridSize.height - 1, 0, endRow);
        int lastColClamped = clamp(gridSize.width - 1, 0, endCol);
        if (firstRow > lastRowClamped || firstCol > lastColClamped) {
            firstRow = lastRowClamped;
            firstCol = lastColClamped;
        }
        int span = lastColClamped - firstCol + 1;
        for (int row = firstRow; row <= lastRowClamped; row++) {
            // Screen rows are translated to buffer rows through scrollOffset.
            int index = wrapIndex(scrollOffset + row, bufferRows);
            System.arraycopy(lineBuffer, 0,
                             cells[index], firstCol, span);
            System.arraycopy(attrBuffer, 0,
                             cellAttrs[index], firstCol, span);
        }
        markRowsDirty(firstRow, lastRowClamped - firstRow + 1);
    }

    public void clearAll() {
        // Gives each screen row fresh NUL/zero arrays, then homes the cursor and drops the
        // selection; history rows above the screen are left alone.
        for (int row = 0; row < gridSize.height; row++) {
            int rowIndex = wrapIndex(scrollOffset + row, bufferRows);
            cells[rowIndex] = new char[gridSize.width];
            cellAttrs[rowIndex] = new int[gridSize.width];
            dirtyRows[row] = true;
        }
        moveCursorHome();                              // → setCursorAt(0, 0)
        selEndCol = -1;
        selEndRow = -1;
        selStartCol = -1;
        selStartRow = -1;
        selectedText = "";
        repaint();
    }

    public void clearScreen() {
        clearAll();
    }

    public void clearToScreenEnd() {
        int column = cursorCol;
        int row   = cursorRow;
        // Blanks the cursor row from the cursor column, then whole rows below it through
        // clearRegion.
        for (int col = column; col < gridSize.width; col++) {
            int index = wrapIndex(scrollOffset + row, bufferRows);
            cells[index][col] = NUL_CHAR;
            cellAttrs[index][col] = 0;
        }
        markRowDirty(row);
        row++;
        if (row < gridSize.height) {
            clearRegion(row,   0, gridSize.height - 1, gridSize.width - 1);
        }
        markDirty();
    }

    public void clearToLineEnd() {
        int column = cursorCol;
        int row   = cursorRow;
        // Clears from the cursor column to the end of its row only.
        clearRegion(row, column, row, gridSize.width - 1);
        markDirty();
    }

    public void markRowDirty(int row) {
        // Only the upper bound is checked; a negative row would raise an index exception.
        if (row < gridSize.height) {
            dirtyRows[row] = true;
        }
    }

    public void markRowsDirty(int startRow, int count) {
        // Start is clamped to the grid and count to 1 through height: start 20, count 10 on 24
        // rows marks rows 20 to 23.
        int start        = clamp(gridSize.height - 1, 0, startRow);
        int clampedCount = clamp(gridSize.height, 1, count);
        for (int k = 0; k < clampedCount; k++) {
            if (k + start >= gridSize.height) {
                break;
            }
            dirtyRows[start + k] = true;
        }
    }

    public void setCursorVisible(boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    public void setOverwriteMode(boolean overwriteMode) {
        this.overwriteMode = overwriteMode;
    }

    public void moveDownOrScroll() {
        int row = cursorRow;
        // Moves down one row, or on the bottom row scrolls by one through scrollRows, which also
        // puts the cursor at column 0.
        if (row < gridSize.height - 1) {
            setCursorAt(cursorRow + 1, cursorCol);
        } else {
            scrollRows(1, row, true);
        }
        markDirty();
    }

    /**
     * Inserts blank lines at the cursor row and pushes the rows below down, losing those pushed
     * past the bottom. Example on 24 rows, cursor row 20, 2 lines: rows 20 and 21 move to 22 and
     * 23, rows 20 and 21 are blanked, and the cursor goes to row 21, column 0.
     */
    public void scrollLines(int lines) {
        int row = cursorRow;
        int clampedRow = clamp(gridSize.height - 1, 0, row);
        int amount     = clamp(gridSize.height - clampedRow, 1, lines);
        try {
            int overflow = amount - (gridSize.height - clampedRow);
            if (overflow < 0) {
                overflow = 0;
            }
            int shift = amount - overflow;
            if (shift > 0) {
                int index = wrapIndex(scrollOffset + clampedRow, bufferRows);
                int endIndex = wrapIndex(scrollOffset + clampedRow + shift, bufferRows);
                // Copies from the bottom up so each row is moved before the row above it is copied
                // over it.
                for (int line = gridSize.height - 1 - clampedRow - shift; line >= 0; line--) {
                    int fromIndex = wrapIndex(index + line, bufferRows);
                    int toIndex = wrapIndex(endIndex + line, bufferRows);
                    System.arraycopy(cells[fromIndex], 0,
                                     cells[toIndex], 0, gridSize.width);
                    System.arraycopy(cellAttrs[fromIndex], 0,
                                     cellAttrs[toIndex], 0, gridSize.width);
                }
                for (int line = 0; line < shift; line++) {
                    char[] newChars = new char[gridSize.width];
                    int[]  newAttrs = new int[gridSize.width];
                    int rowIndex = wrapIndex(scrollOffset + clampedRow + line, bufferRows);
                    cells[rowIndex] = newChars;
                    cellAttrs[rowIndex] = newAttrs;
                }
                // Cursor lands on the last inserted line, column 0.
                setCursorAt(clampedRow + shift - 1, 0);
            }
            if (overflow > 0) {
                int scrollCount = overflow;
                if (scrollCount > 0) {
                    scrollRows(scrollCount, cursorRow, true);
                }
            }
            markRowsDirty(clampedRow, gridSize.height - clampedRow);
            markDirty();
        } catch (Exception e) {
            // A failure is only printed, and rows already moved stay moved.
            e.printStackTrace();
        }
    }

    /**
     * Scrolls by advancing scrollOffset by count, clamped to 0 through height, which shifts every
     * screen row up by that amount in the ring, then blanks the rows just freed ending at row; on
     * the bottom row with count 1 that is the new bottom line. viewTop then jumps to the live
     * screen. With update false nothing moves, but rows are still marked dirty and the cursor set
     * to (row, 0).
     */
    public synchronized void scrollRows(int count, int row, boolean update) {
        // A zero count returns before the cursor is touched.
        if (count == 0) {
            return;
        }
        // Blanked rows are located from the offset before scrolling: old buffer rows offset+row+1
        // onward are new screen rows row-amount+1 through row.
        int offset = scrollOffset;
        try {
            row     = clamp(gridSize.height - 1, 0, row);
            int amount = clamp(gridSize.height, 0, count);
            if (update) {
                scrollOffset += amount;
                viewTop += amount;
                pendingScroll += amount;
                for (int line = 1; line <= amount; line++) {
                    System.arraycopy(lineBuffer, 0,
                                     cells[wrapIndex(offset + row + line, bufferRows)], 0,
                                     gridSize.width);
                    System.arraycopy(attrBuffer, 0,
                                     cellAttrs[wrapIndex(offset + row + line, bufferRows)], 0,
                                     gridSize.width);
                }
                viewTop = scrollOffset;
                if (scrollbar != null) {
                    // Scrollbar maximum is capped at bufferRows-1 rows, matching the history
                    // limit; with bufferRows 512, height 24 and scrollOffset 30 the values are
                    // (30, 24, 0, 54), and once the cap is reached they stay at (487, 24, 0, 511).
                    int limit = scrollOffset + gridSize.height;
                    int maxRows = bufferRows - 1;
                    if (limit > maxRows) {
                        limit = maxRows;
                    }
                    scrollbar.setValues(limit - scrollbar.getVisibleAmount(),
                        gridSize.height, 0, limit);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every row from the top down to row has shifted, so all are redrawn.
        markRowsDirty(0, row + 1);
        setCursorAt(row, 0);
    }

    /**
     * Removes count rows starting at startRow, moves the rows below up and blanks the bottom; on
     * 24 rows, deleting 3 at row 5 moves rows 8 to 23 to 5 to 20 and blanks 21 to 23. Exceptions
     * are swallowed without a message.
     */
    public void deleteLines(int startRow, int count) {
        try {
            int row = clamp(gridSize.height - 1, 0, startRow);
            int amount = clamp(gridSize.height, 1, count);
            int movable = gridSize.height - row - amount;
            int srcBase = wrapIndex(row + amount + scrollOffset, bufferRows);
            int dstBase = wrapIndex(row + scrollOffset, bufferRows);
            for (int line = 0; line < movable; line++) {
                int srcIndex = wrapIndex(srcBase + line, bufferRows);
                int dstIndex = wrapIndex(dstBase + line, bufferRows);
                System.arraycopy(cells[srcIndex], 0,
                                 cells[dstIndex], 0, gridSize.width);
                System.arraycopy(cellAttrs[srcIndex], 0,
                                 cellAttrs[dstIndex], 0, gridSize.width);
            }
            // Bottom rows get fresh arrays rather than a copy of lineBuffer, with the same
            // NUL/zero result.
            for (int line = 1; line <= amount; line++) {
                char[] newChars = new char[gridSize.width];
                int[]  newAttrs = new int[gridSize.width];
                int index = wrapIndex(scrollOffset + gridSize.height - line, bufferRows);
                cells[index] = newChars;
                cellAttrs[index] = newAttrs;
            }
            markRowsDirty(row, gridSize.height - row);
            // The cursor keeps its row and goes to column 0.
            setCursorAt(cursorRow, 0);
            markDirty();
        } catch (Exception ignored) {
        }
    }

    public void deleteLinesAtCursor(int count) {
        deleteLines(cursorRow, count);
    }

    public void setInputEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Uses the AWT toolkit beep.
     */
    public void ringBell() {
        getToolkit().beep();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Sets the same autoScroll field as setAutoScroll.
     */
    public void setScrollable(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    private int getPendingScroll() {
        return pendingScroll;
    }

    private int getBufferRows() {
        return bufferRows;
    }

    private int getScrollOffset() {
        return scrollOffset;
    }

    public int getViewTop() {
        return viewTop;
    }

    /**
     * Caps at scrollOffset, the live screen; no lower bound is applied here, so callers must not
     * pass a negative row.
     */
    private synchronized void setViewTop(int viewTop) {
        if (viewTop > scrollOffset) {
            viewTop = scrollOffset;
        }
        this.viewTop = viewTop;
        repaint();
    }

    /**
     * Reports the grid's pixel size from the current metrics rather than the component's actual
     * bounds, and getPreferredSize returns the same.
     */
    public Dimension getSize() {
        return new Dimension(charWidth * gridSize.width,
            lineHeight  * gridSize.height);
    }

    public Dimension getPreferredSize() {
        return getSize();
    }

    public void setSize(int w, int h) {
        // Passes straight through; getSize keeps reporting the grid size regardless.
        super.setSize(w, h);
    }

    /**
     * Screen rows only, not the ring's capacity.
     */
    public int getRowCount() {
        return gridSize.height;
    }

    // -------------------------------------------------------------------------
    // Scrollbar integration (AdjustmentListener)
    // -------------------------------------------------------------------------
    public void setScrollbar(Scrollbar sb) {
        // A null scrollbar is ignored and any existing one is kept.
        if (sb == null) {
            return;
        }
        scrollbar = sb;
        scrollbar.setValues(0, gridSize.height, 0, scrollOffset + gridSize.height);
    }

    /**
     * Maps the scrollbar value to viewTop by distance from the bottom: with scrollOffset 100,
     * height 24, maximum 124 and visible 24, value 90 is 10 rows up, so viewTop becomes 90, and
     * value 100 shows the live screen.
     */
    public void adjustmentValueChanged(AdjustmentEvent event) {
        int value  = event.getValue();
        int limit     = scrollOffset + gridSize.height;
        int maxRows     = bufferRows - 1;
        if (limit > maxRows) {
            limit = maxRows;
        }
        value = clamp(limit, 0, value);
        int distance     = scrollbar.getMaximum() - scrollbar.getVisibleAmount() - value;
        int target = scrollOffset - distance;
        // Floors the target at row 0, the lower bound that setViewTop does not enforce.
        if (target < 0) {
            target = 0;
        }
        setViewTop(target);
        repaint();
    }

    // -------------------------------------------------------------------------
    // Render attributes
    // -------------------------------------------------------------------------
    public int getRenderFlags() {
        return renderFlags;
    }

    public void setReverse(boolean enabled) {
        if (enabled) {
            renderFlags |= FLAG_REVERSE;
        } else {
            renderFlags &= ~FLAG_REVERSE;
        }
    }

    public void clearRenderFlags() {
        // AND with 0 clears every attribute bit at once.
        renderFlags &= 0;
    }

    public void setBlink(boolean enabled) {
        if (enabled) {
            renderFlags    |= FLAG_BLINK;
        } else {
            renderFlags    &= ~FLAG_BLINK;
        }
    }

    public void setBold(boolean enabled) {
        if (enabled) {
            // Bold and dim exclude each other: setting bold clears dim, and setDim clears bold.
            renderFlags |= 1;
            renderFlags &= ~FLAG_DIM;
        } else {
            renderFlags &= ~1;
        }
    }

    public void setUnderline(boolean enabled) {
        if (enabled) {
            renderFlags |= FLAG_UNDERLINE;
        } else {
            renderFlags &= ~FLAG_UNDERLINE;
        }
    }

    public void setDim(boolean enabled) {
        if (enabled) {
            // Dim clears bold, mirroring setBold.
            renderFlags |= FLAG_DIM;
            renderFlags &= ~1;
        } else {
            renderFlags &= ~FLAG_DIM;
        }
    }

    // -------------------------------------------------------------------------
    // Echo
    // -------------------------------------------------------------------------
    public boolean isEchoEnabled() {
        return echoEnabled;
    }

    public void setEchoEnabled(boolean enabled) {
        echoEnabled = enabled;
    }


    public synchronized void setBufferSize(int lines) throws Exception {
    }

    public void setMouseFocusEnabled(boolean mouseFocusEnabled) {
        // Read by mouseMoved on every pointer move.
        this.mouseFocusEnabled = mouseFocusEnabled;
    }

    public boolean isMouseFocusEnabled() {
        return mouseFocusEnabled;
    }

}
