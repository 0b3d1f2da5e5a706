/*
 * Character-grid terminal display on CharGridPanel, storing text in a circular row buffer where a
 * screen row maps to wrapIndex(scrollOffset + row, bufferRows). The write, insert and delete
 * methods go through putCharAt, insertCharAt or deleteCharAt, which handle wrap, scroll and row
 * shifting, then mark rows dirty so paint can limit redrawing when a repaint is pending. Attribute
 * setters rewrite the run of equal attribute values that starts at the cursor, and fieldMarks
 * records boundaries that stop applyAttributes runs. A FunctionKeyPanel is shown, hidden or
 * overlaid with a relayout of host, and printArea renders a chosen region to a PrintJob page by
 * page.
 */
package app.console.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.util.Properties;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class TerminalScreen extends CharGridPanel
{
    private static final int NO_INDEX = -1;    

    /**
     * Function-key panel that the frame methods below show, hide or overlay, each followed by a
     * relayout of host.
     */
    protected FunctionKeyPanel frame;
    /**
     * One flag per screen cell, set by applyAttributes at the start of a run and after its end; a
     * set flag stops later runs there. It is indexed by screen row, not buffer row, so it does not
     * move when the buffer scrolls.
     */
    private boolean[][] fieldMarks;
    /**
     * Last visibility chosen for frame, reapplied by refreshFrame.
     */
    private boolean frameVisible = false;


    /**
     * Create a console window with fixed number of columns and rows
     */
    public TerminalScreen(
            ConsoleApplet host,
            int rows, int columns, 
            ConsoleKeyListener keys, 
            FunctionKeyPanel frame)
    {
        super(host, rows, columns, keys);
        this.frame = frame;
        
        // Sized to the visible grid; clearAll reallocates it from the current gridSize.
        this.fieldMarks = new boolean[rows][columns];
    }

    public void typeChar(char c)
    {
        // Places c at the cursor and advances the cursor, then marks the panel for repaint.
        putCharAt(cursorRow, cursorCol, c, renderFlags, true);
        markDirty();
    }

    public void putCharAt(int row, int col, char ch, int flags, boolean move_cursor)
    {
        // clamp gets the last valid index and 0 for each axis, so row and col always address a
        // grid cell.
        int r = clamp(gridSize.height - 1, 0, row);
        int c = clamp(gridSize.width - 1, 0, col);
        
        // The new cursor is worked out from the current cursor, not from row and col, so writing
        // elsewhere with move_cursor true moves the cursor relative to where it already was.
        int new_curx = cursorCol;
        int new_cury = cursorRow;
        
        // if we're invisible, we don't do any real scrolling
        if (!cursorVisible) {
            // The cursor stops at the last column; there is no wrap to the next row.
            if (new_curx < gridSize.width - 1) new_curx++;
            suppressScroll = false;
            cells[wrapIndex(scrollOffset + r, bufferRows)][c] = ch;
        }
        else {
            // The char is stored first, then the right edge is handled. Example with width 80: a
            // cursor at column 79 on the last row scrolls the buffer one line; on any other row it
            // moves to column 0 of the next row.
            cells[wrapIndex(scrollOffset + r, bufferRows)][c] = ch;
            if (new_curx == gridSize.width - 1) {
                if (r == gridSize.height - 1) {
                    scrollRows(1, r, true);
                }
                else {
                    markRowDirty(r);
                    r++; new_cury++;
                }
                c = new_curx = 0;
            }
            else if (new_curx < gridSize.width - 1) {
                new_curx++;
            }
        }            
        // Marks the row finally reached, which is the next row after a wrap.
        markRowDirty(r);
        if (move_cursor) setCursorAt(new_cury, new_curx);
    }
        
    /**
     * Steps a cursor held in rect one cell right: x and y are the column and row, width and height
     * are copies used for edge tests and dirty marking, as moveCursorRightBy builds it. At the
     * last column it wraps to column 0 of the next row; on the last row it scrolls one line when
     * the cursor is visible, otherwise it jumps to the top-left.
     */
    public void advanceCursor(Rectangle rect)
    {
        if (rect.x == gridSize.width - 1) {
            if (rect.height == gridSize.height - 1) {
                if (cursorVisible) {
                    scrollRows(1, rect.height, true);
                }
                else {
                    rect.y = rect.height = 0;
                    rect.x = rect.width = 0;
                }
            }
            else {
                markRowDirty(rect.height);
                rect.height++;
                rect.y++;
            }
            rect.width = rect.x = 0;
        }
        else if (rect.x < gridSize.width - 1) {
            rect.x++;
        }
    }
    
    public void moveDownOrScroll()
    {
        int y = cursorRow;
        if (y < gridSize.height - 1) {
            setCursorAt(cursorRow + 1, cursorCol);
        }
        else {
            // Field marks belong to screen rows, so the bottom row's marks are reset before new
            // content scrolls into it.
            fieldMarks[y] = new boolean[gridSize.width];
            scrollRows(1, y, true);
        }
        markDirty();
    }
        
        
    /**
     * Inserts blank rows at the cursor row, pushing the rows below down and dropping those that
     * pass the bottom, then puts the cursor at column 0 of the last inserted row.
     */
    public void scrollLines(int lines)
    {
        int line = cursorRow;
        line = clamp(gridSize.height - 1, 0, line);
        // The count is bounded below by 1 and above by the rows from the cursor row to the bottom;
        // with height 24 and cursor row 20 the upper bound is 4.
        lines = clamp(gridSize.height - line, 1, lines);
        
        int start_row = 0;
        int start_to = 0;
        int overflow = 0;

        try {
            overflow = lines - (gridSize.height - line);
            if (overflow < 0) overflow = 0;
            
            // line + lines = bottom 
            // overflow = scrolled off screen
            lines -= overflow;
            
            // shift lines
            
            if (lines > 0) {
                start_row = wrapIndex(scrollOffset + line, bufferRows);
                start_to = wrapIndex(scrollOffset + line + lines, bufferRows);
                
                for (int n = (gridSize.height - 1) - line - lines; n >= 0; n--) {
                    int from_row = wrapIndex(start_row + n, bufferRows);
                    int to_row = wrapIndex(start_to + n, bufferRows);
                    System.arraycopy(cells[from_row], 0, 
                                     cells[to_row], 0,
                                     gridSize.width);
                    System.arraycopy(cellAttrs[from_row], 0, 
                                     cellAttrs[to_row], 0,
                                     gridSize.width);
                }
                // The inserted rows get new zeroed arrays; paint shows chars below 0x20 as spaces.
                for (int n = 0; n < lines; n++) {
                    char pL[] = new char[gridSize.width];
                    int pA[] = new int[gridSize.width];
                    cells[wrapIndex(scrollOffset + line + n, bufferRows)] = pL;
                    cellAttrs[wrapIndex(scrollOffset + line + n, bufferRows)] = pA;
                }
                setCursorAt(line + lines - 1, 0);
            }
            
            // scroll if necessary            
            if (overflow > 0) {
                scrollRows(overflow, cursorRow, true);
            }
            markRowsDirty(line, gridSize.height - line);
            markDirty();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * row is relative to scrollOffset and wrapped through the ring; col is not bounded here.
     */
    public char charAt(int row, int col) {
        return cells[wrapIndex(scrollOffset + row, bufferRows)][col];
    }

    public void insertChar(char ch, boolean move_cursor) {
        insertCharAt(cursorRow, cursorCol, ch, renderFlags, move_cursor);
    }

    private void insertCharAt(
            int row, int col, char ch, int flags, boolean advance_cursor)
    {
        int n = clamp(gridSize.height - 1, 0, row);
        int c = clamp(gridSize.width - 1, 0, col);

        // When overwriteMode is set, the rest of the row shifts right one cell, dropping the last
        // cell, before the char is written; otherwise the cell is simply replaced.
        if (overwriteMode && c < gridSize.width - 1) {
            System.arraycopy(cells[wrapIndex(scrollOffset + n, bufferRows)], c,
                             cells[wrapIndex(scrollOffset + n, bufferRows)], c + 1,
                             gridSize.width - 1 - c);
            System.arraycopy(cellAttrs[wrapIndex(scrollOffset + n, bufferRows)], c,
                             cellAttrs[wrapIndex(scrollOffset + n, bufferRows)], c + 1,
                             gridSize.width - 1 - c);
        }
        putCharAt(n, c, ch, flags, advance_cursor);
    }

    public void insertChars(char[] ch_array, int count, 
                            int flags, boolean advance_cursor)
    {
        // Each call targets the cursor as it stands, so advance_cursor decides whether the chars
        // spread along the row or all land in one cell.
        for (int idx = 0; idx < count; idx++) {
            insertCharAt(cursorRow, cursorCol, ch_array[idx], 
                         flags, advance_cursor);
        }
    }

    public void insertCharsAt(char[] ch_array, int count, int row,
    						  int col, int flags, boolean advance_cursor)
    {
        // Cells are targeted directly at col + i, but putCharAt advances from the current cursor,
        // so advance_cursor true moves the cursor count cells from where it was, not to col +
        // count.
        for (int i = 0; i < count; i++) {
            insertCharAt(row, col + i, ch_array[i], flags, advance_cursor);
        }
    }


    public void insertBlanks(int count) 
    {
        // Inserts NUL chars, which paint shows as spaces.
        for (int idx = 0; idx < count; idx++) {
            insertCharAt(cursorRow, cursorCol, '\0', renderFlags, true);
        }
    }
    
    public void insertBlanksAt(int count, int row, int col)
    {
        for (int idx = 0; idx < count; idx++) 
            insertCharAt(row, col, '\0', renderFlags, true);
    }

    public void deleteChar()
    {
        deleteCharAt(cursorRow, cursorCol, false);
        markDirty();
    }

    public void deleteCharAt(int row, int col, boolean dosetcursor)
    {
        try {
            int n = clamp(gridSize.height - 1, 0, row);
            int c = clamp(gridSize.width - 1, 0, col);
            
            // Shifts the tail of the row left one cell; at the last column there is nothing to
            // shift.
            if (c < gridSize.width - 1) {
                System.arraycopy(
                    cells[wrapIndex(scrollOffset + n, bufferRows)], c + 1,
                    cells[wrapIndex(scrollOffset + n, bufferRows)], c,
                    gridSize.width - c - 1);
                System.arraycopy(
                    cellAttrs[wrapIndex(scrollOffset + n, bufferRows)], c + 1,
                    cellAttrs[wrapIndex(scrollOffset + n, bufferRows)], c,
                    gridSize.width - c - 1);
            }
            
            // Blanks the last cell, which still holds a copy of its old value after the shift.
            clearRegion(n, gridSize.width - 1, n, gridSize.width - 1);
            if (!dosetcursor) return;
            setCursorAt(n, c);
        }
        catch (Exception e) {  }
    }

    public void deleteChars(int count)
    {
        for (int idx = 0; idx < count; idx++) {
            deleteCharAt(cursorRow, cursorCol, false);
        }
        markDirty();
    }

    public void deleteCharsAt(int count, int row, int col)
    {
        for (int idx = 0; idx < count; idx++) {
            deleteCharAt(row, col, false);
        }
        markDirty();
    }

    /**
     * Each char targets col + i passed through clamp, so text past the last column keeps landing
     * on the last cell instead of wrapping.
     */
    public void writeStringAt(String str, int row, int col, int flags) {
        for (int i = 0; i < str.length(); i++) {
            putCharAt(row, col + i, str.charAt(i), flags, true);
        }
        markDirty();
    }
    
    /**
     * Writes at the advancing cursor, so wrapping and scrolling follow putCharAt.
     */
    public void writeString(String str) {
        for (int i = 0; i < str.length(); i++) {
            putCharAt(cursorRow, cursorCol, str.charAt(i), renderFlags, true);
        }
        markDirty();
    }

    public void insertStringAt(String str, int row, int col)
    {
        for (int idx = 0; idx < str.length(); idx++)
            insertCharAt(row, col + idx, str.charAt(idx), renderFlags, true);
        markDirty();
    }
    
    public void insertString(String str)
    {
        for (int i = 0; i < str.length(); i++)
            insertCharAt(cursorRow, cursorCol, str.charAt(i), renderFlags, true);
        markDirty();
    }

    
    /**
     * Clears renderFlags and zeroes the attributes of the run of cells, starting at the cursor,
     * that share the cursor cell's attribute value.
     */
    public void clearRenderFlags()
    {
        renderFlags &= 0;
        Dimension pos = getCursorPosition();
        int x = pos.width;
        int y = pos.height;

        int row = clamp(gridSize.height - 1, 0, y);
        int c   = clamp(gridSize.width - 1, 0, x);
        
        int sel = wrapIndex(scrollOffset + row, bufferRows);
        int lastat = cellAttrs[sel][c];
        int idx = c;
        while (idx < gridSize.width && cellAttrs[sel][idx] == lastat) {
            lastat = cellAttrs[sel][idx];
            cellAttrs[sel][idx++] &= 0;
        }

        markRowDirty(row);
        markDirty();
    }

    /**
     * Replaces the attributes of the run starting at the cursor with bits from the flags: 8 for
     * intensity, 4 reverse, 2 underline, 16 white with bit 1 cleared. The run ends at the first
     * cell with a different value, at the row end, or just before a marked cell.
     */
    public void applyAttributes(
            boolean fIntensity, boolean fReverse, 
            boolean fUnderline, boolean fWhite)
    {
        Dimension pos = getCursorPosition();
        int x = pos.width;
        int y = pos.height;

        int row = clamp(gridSize.height - 1, 0, y);
        int c   = clamp(gridSize.width - 1, 0, x);

        int sel = wrapIndex(scrollOffset + row, bufferRows);
        int idx = c;
        int lastat = cellAttrs[sel][c];
        for (; idx < gridSize.width && 
               cellAttrs[sel][idx] == lastat; idx++) {
            
            lastat = cellAttrs[sel][idx];
            cellAttrs[sel][idx] &= 0;
            if (fIntensity) cellAttrs[sel][idx] |=  8;
            if (fReverse)   cellAttrs[sel][idx] |=  4;
            if (fUnderline) cellAttrs[sel][idx] |=  2;
            if (fWhite) {
                cellAttrs[sel][idx] |= 16;
                cellAttrs[sel][idx] &= ~1;
            }
            if ((idx + 1) < gridSize.width && fieldMarks[row][idx + 1]) break;
        }
        // Example with width 80: cursor at column 10, cells 10 to 14 equal and 15 different; the
        // loop exits with idx 15, so columns 10 and 16 get marks.
        fieldMarks[row][c] = true;
        if ((idx + 1) < gridSize.width) fieldMarks[row][idx + 1] = true;
        
        markRowDirty(row);
        markDirty();
    }

    /**
     * Off clears bit 2 in renderFlags and in each cell from the cursor to the row end; on sets bit
     * 2 and makes the equal-valued run from the cursor exactly 2. The cursor position is used
     * without clamping.
     */
    public void setBlink(boolean fBlink) {
        Dimension pos = getCursorPosition();
        int x = pos.width;
        int y = pos.height;
 
        int sel = wrapIndex(scrollOffset + y, bufferRows);
        if (!fBlink) {
            renderFlags &=  ~2;
            for (int idx = x; idx < gridSize.width; idx++) {
                cellAttrs[sel][idx] &=  ~2;
            }
        }
        else {
            renderFlags |= 2;
            int lastat = cellAttrs[sel][x];
            for (int idx = x; idx < gridSize.width && 
                 cellAttrs[sel][idx] == lastat; idx++) {
                lastat = cellAttrs[sel][idx];
                cellAttrs[sel][idx] &= 0;
                cellAttrs[sel][idx] |=  2;
            }
        }
        
        markRowDirty(y);
        markDirty();
    }

    /**
     * Off clears bit 4 of renderFlags and zeroes every attribute from the cursor to the row end;
     * on sets bits 4 and 2 in renderFlags and makes the equal-valued run from the cursor exactly 4
     * plus 2.
     */
    public void setReverseUnderlineMode(boolean fOn)
    {
        Dimension pos = getCursorPosition();
        int x = pos.width;
        int y = pos.height;

        int sel = wrapIndex(scrollOffset + y, bufferRows);
        if (!fOn) {
            renderFlags &= ~4;
            for (int idx = x; idx < gridSize.width; idx++) {
                cellAttrs[sel][idx] &= 0;
            }
        }
        else {
            renderFlags |= 4;
            renderFlags |= 2;
            int lastat = cellAttrs[sel][x];
            for (int idx = x; idx < gridSize.width && 
                 cellAttrs[sel][idx] == lastat; idx++) {
                lastat = cellAttrs[sel][idx];
                cellAttrs[sel][idx] &= 0;
                cellAttrs[sel][idx] |= 4;
                cellAttrs[sel][idx] |= 2;
            }
        }
        
        markRowDirty(y);
        markDirty();
    }
    
    /**
     * Same shape as setReverseUnderlineMode using only bit 4: off zeroes the rest of the row, on
     * makes the equal-valued run from the cursor exactly 4.
     */
    public void setUnderline(boolean fOn)
    {
        Dimension pos = getCursorPosition();
        int x = pos.width;
        int y = pos.height;
         
        int sel = wrapIndex(scrollOffset + y, bufferRows);
        if (!fOn) {
            renderFlags &= ~4;
            for (int idx = x; idx < gridSize.width; idx++) {
                cellAttrs[sel][idx] &= 0;
            }
        }
        else {
            renderFlags |= 4;
            int lastat = cellAttrs[sel][x];
            for (int idx = x; idx < gridSize.width && 
                 cellAttrs[sel][idx] == lastat; idx++) {
                 lastat = cellAttrs[sel][idx];
                 cellAttrs[sel][idx] &= 0;
                 cellAttrs[sel][idx] |= 4;
            }
        }
        
        markRowDirty(y);
        markDirty();
    }
    
    /*
    ** key frame interface
    */
    
    public void showLabel(int key, String label) 
    {
        // After relabeling, host is invalidated, validated and laid out so the panel is
        // rearranged.
        frame.setKeyLabel(key, label);
        host.invalidate();
        host.validate();
        host.doLayout();
    }
    
    public void showFrame() 
    {
        // Docked rather than overlaid; frameVisible records this for refreshFrame, and focus
        // returns to the screen.
        frame.setOverlay(false);
        frame.setVisible(true);
        frameVisible = true;
        host.invalidate();
        host.validate();
        host.doLayout();
        requestFocus();
    }
    
    public void showFrameExpanded()
    {
        frame.setOverlay(false);
        frame.setVisible(true);
        frameVisible = true;
        host.invalidate();
        host.validate();
        host.doLayout();
        // The panel expands only after the layout pass.
        frame.expand();
        requestFocus();
    }
    
    public void hideFrame() 
    {
        frame.setVisible(false);
        frameVisible = false;

        host.validate();
        host.doLayout();
        requestFocus();
    }

    /**
     * fOnTop shows the panel as an overlay whose overlay button reads sTopLabel; otherwise fOff
     * shows it docked, and with neither it is hidden. frameVisible ends true in the first two
     * cases and false in the last.
     */
    public void setFrameState(
                boolean fOnTop, String sTopLabel, boolean fOff) 
    {
        // show the frame on top of screen
        frameVisible = true;
        if (fOnTop) {
            frame.setVisible(true);
            frame.setOverlay(true);
            frame.getOverlayButton().setLabel(sTopLabel);
        }
        // show the frame on the bottom of the screen
        else {
            if (fOff) {
                frame.setVisible(true);
                frame.setOverlay(false);
            }
            else {
                frameVisible = false;
                frame.setVisible(false);
            }
        }
        host.validate();
        host.doLayout();
        requestFocus();
    }

    public void refreshFrame() 
    {
        // Reapplies the remembered visibility, for example after host has been rearranged.
        frame.setVisible(frameVisible);
        host.validate();
        host.doLayout();
        requestFocus();
    }

    public void clearAll() 
    {
        super.clearAll();
        // Field marks are reset along with the grid.
        fieldMarks = new boolean[gridSize.height][gridSize.width];
    }
    
    public void clearToLineEnd()
    {
        super.clearToLineEnd();
        int x = cursorCol;
        int y = cursorRow;
        y = clamp(gridSize.height - 1, 0, y);
        x = clamp(gridSize.width - 1, 0, x);
        while (x < gridSize.width) fieldMarks[y][x++] = false;
    }
    
    public void clearToScreenEnd()
    {
        super.clearToScreenEnd();
        Dimension pos = getCursorPosition();
        int x = pos.width;
        int y = pos.height;
        y = clamp(gridSize.height - 1, 0, y);
        x = clamp(gridSize.width - 1, 0, x);
        while (x < gridSize.width - 1) fieldMarks[y][x++] = false;
        while (++y < gridSize.height - 1) 
            fieldMarks[y] = new boolean[gridSize.width];
    }
    
    public void moveCursorRightBy(int n)
    {
        int row = cursorRow;
        int col = cursorCol;
        row = clamp(gridSize.height - 1, 0, row);
        col = clamp(gridSize.width - 1, 0, col);

        // Packs the cursor as x column and y row, with the clamped copies as width and height, as
        // advanceCursor expects. Example with width 80 from column 78 with n 3: 79, then column 0
        // of the next row, then 1.
        Rectangle rect = new Rectangle(
            cursorCol, cursorRow, col, row);
        for (int i = 0; i < n; i++) advanceCursor(rect);
        col = rect.x;
        row = rect.y;
        
        markRowDirty(rect.height);
        setCursorAt(row, col);
        markDirty();
    }

    /**
     * Resizes the scrollback to nr_rows, bounded to 24 through 8000; new rows get the larger of
     * the current width and 80. compactBuffer runs first, and the first 24 row arrays move into
     * the new buffer by reference; the remaining rows start blank.
     */
    public synchronized void setBufferSize(int nr_rows)
        throws Exception
    {        
        if (cells == null) return;
        int nr_cols = cells[0].length;
        
        if (nr_cols < 80) nr_cols = 80;
        if (nr_rows < 24) nr_rows = 24;
        if (nr_rows > 8000) nr_rows = 8000;
        
        // we've either gotten 80 columns, 24 rows, or whatever we're set to
        compactBuffer();

        bufferRows = nr_rows;
        char new_cells[][] = new char[nr_rows][nr_cols];
        int new_cellAttrs[][] = new int[nr_rows][nr_cols];
        
        if (new_cells == null || new_cellAttrs == null) {
            throw new Exception("Error: Couldn't allocate buffer.");
        }
        
        System.arraycopy(cells, 0, new_cells, 0, 24);
        System.arraycopy(cellAttrs, 0, new_cellAttrs, 0, 24);
        
        cells = new_cells;
        cellAttrs = new_cellAttrs;
    }
        
    /**
     * Asks the browser for print-job privilege, finds the owning frame, opens a PrintJob, fits
     * baseFont to the page with computeFitFont (falling back to font), then prints the region
     * chosen by mode. Each exit after the job is opened ends it.
     */
    public void printArea(int mode)
    {
        try {
            PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");
        } catch (ForbiddenTargetException e) {
            System.err.println("User denied access to clipboard");
            return;
        }
        ownerFrame = host.windowProvider.findParentFrame(this);
        if (ownerFrame == null) {
            return;
        }
        Properties p = new Properties();
        PrintJob pjob = getToolkit().getPrintJob(
            ownerFrame, "CWC2.0 Print Console Display", p);
        if (pjob == null) {
            return;
        }
        Dimension page_dim = pjob.getPageDimension();
        if (page_dim == null) {
            pjob.end();
            return;
        }

        baseFont = computeFitFont(
            0, 0,
            page_dim.width, page_dim.height);

        if (baseFont == null) {
            baseFont = font;
        }
        
        if (pjob != null) {
            Graphics pg = pjob.getGraphics();
            Rectangle prt_rgn = getPrintRegion(mode);
            if (prt_rgn == null) {
                pjob.end();
                return;
            }
            printPage(pg, prt_rgn, page_dim, pjob);
            pjob.end();
        }
    }
    
    /**
     * Returns columns in x and width and buffer lines in y and height, the layout printPage reads.
     * Mode 1 is the view from viewTop, mode 0 the selection, mode 2 runs from the buffer start to
     * the bottom of the current screen, and any other mode gives null.
     */
    private Rectangle getPrintRegion(int mode)
    {
        int start_line  = viewTop;
        int start_pos   = 0;
        int end_line    = viewTop + gridSize.height - 1;
        int end_pos     = gridSize.width;
        
        if (mode == 1) {
            start_line  = viewTop;
            start_pos   = 0;
            end_line    = viewTop + gridSize.height - 1;
            end_pos     = gridSize.width;
        }
        else if (mode == 2) {
            int diff  = 0;
            
            // Example with scrollOffset 100, height 24, bufferRows 500: diff is 124 minus 24, or
            // 100, so start_line is 0 and end_line 123.
            diff = scrollOffset + gridSize.height <= bufferRows - 1 ? 
                scrollOffset + gridSize.height : bufferRows - 1;
            
            diff -= gridSize.height;
            
            start_line   = scrollOffset - diff;
            start_pos    = 0;
            end_line     = scrollOffset + gridSize.height - 1;
            end_pos      = gridSize.width;
        }
        else if (mode == 0) {
            start_line    = selStartRow;
            start_pos     = selStartCol;
            end_line      = selEndRow;
            end_pos       = selEndCol;
        }
        else {
            return null;
        }
        return new Rectangle(start_pos, start_line, end_pos, end_line);
    }
    
    /**
     * Draws lines prt_rect.y through prt_rect.height in black on white with baseFont, taking a
     * fresh Graphics from pjob when the page fills; within a line, runs of equal attributes are
     * drawn with one fill and one drawChars, as in paint.
     */
    public synchronized void printPage(
                    Graphics graphics,
                    Rectangle prt_rect,
                    Dimension page_dim, 
                    PrintJob pjob)
    {
        Color bg = Color.white;
        Color fg = Color.black;        

        graphics.setColor(fg);
        Font prt_font = this.baseFont;
        FontMetrics metrics = getFontMetrics(this.baseFont);
        graphics.setFont(prt_font);
        
        Color shade_fg = fg.darker();
        
        int font_width = 0;
        int font_height = 0;
        int font_ascent = 0;
        
        font_width = metrics.charWidth('@');
        font_height = metrics.getHeight();
        int font_descent = metrics.getDescent();
        font_ascent = font_height - font_descent;

        try {
            int start_line      = prt_rect.y;
            int start_pos       = prt_rect.x;
            int end_line        = prt_rect.height;
            int end_pos         = prt_rect.width;
        
            int page_num = 1;
            int page_line_offset = 0;
            for (int i = start_line; i <= end_line; i++) {
                // Page break test, example with font height 16 and ascent 12 on an 800-pixel page:
                // offset 49 gives 796 and fits, offset 50 gives 812 and starts a new page.
                if (page_line_offset * font_height + font_ascent >
                    page_dim.height
                   ) {
                    page_num++;
                    page_line_offset = 0;
                    
                    graphics.dispose();
                    graphics = pjob.getGraphics();
                    graphics.setColor(fg);
                    graphics.setFont(baseFont);
                }
                
                int j           = 0;
                int nr_columns  = this.gridSize.width;
                // The first line starts at start_pos and the last stops before end_pos; a
                // single-line region uses both.
                if (i == start_line && i == end_line) {
                    j = start_pos;
                    nr_columns = end_pos;
                }
                else if (i == start_line) {
                    j = start_pos;
                }
                else if (i == end_line) {
                    nr_columns = end_pos;
                }
                for (; j < nr_columns; j++) {
                    // Lines are buffer indices wrapped through the ring, so a region may pass the
                    // end of the array.
                    int line_index = wrapIndex(i, bufferRows);
                    int lastat = cellAttrs[line_index][j];
                    Color bg_new = bg;
                    Color fg_new = (lastat & 1) != 0 ? fg.brighter(): fg;
    
                    if (echoEnabled && (lastat & FLAG_DIM) != 0) fg_new = shade_fg;
                    if ((lastat & FLAG_REVERSE) != 0) {
                        bg_new = fg_new;
                        fg_new = bg;
                    }
                    int x = 0;
                    /* consider cells with 0x00 values to be blank */
                    while (j + x < nr_columns && 
                           lastat == cellAttrs[line_index][j + x]) {
                        // Control chars are replaced in the buffer itself, not only in the
                        // drawing.
                        if (cells[line_index][j + x] < 0x20)
                            cells[line_index][j + x] = 0x20;
                        x++;
                    }
                    graphics.setColor(bg_new);
                    
                    graphics.fillRect(
                        j * font_width, 
                        page_line_offset * font_height, 
                        x * font_width, 
                        font_height);
                    graphics.setColor(fg_new);
                    
                    graphics.drawChars(
                        cells[line_index], 
                        j, 
                        x, 
                        j * font_width, 
                        page_line_offset * font_height + font_ascent);
    
                    if ((lastat & FLAG_UNDERLINE) != 0) {
                        int tx = j * font_width;
                        int ty = (page_line_offset + 1) * font_height - 
                                  (font_descent / 2);
                        graphics.drawLine(
                            tx, ty, tx + x * font_width, ty);
                    }
                    // Skips past the run; the loop's own j++ supplies the last step.
                    j += x - 1;
                }
                ++page_line_offset;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
        
    /**
     * Redraws screen rows from the ring buffer starting at viewTop, grouping cells of equal
     * attribute value into single fill and draw calls, then draws the cursor and the selection
     * over the result in XOR mode.
     */
    public synchronized void paint(Graphics g) 
    {
        Color bg = backgroundColor;
        Color fg = selectionColor; 
        g.setColor(fg);
        g.setFont(font);
        
        Color shade_fg = fg.darker();
        
        try {
            for(int i = 0; i < gridSize.height; i++) {
                // With pendingRepaint false every row is drawn; with it true only dirty rows, and
                // each drawn row's flag is cleared.
                if (!pendingRepaint || dirtyRows[i]) {
                    dirtyRows[i] = false;
                    
                    for (int j = 0; j < gridSize.width; j++) {
                        int line_index = wrapIndex(viewTop + i, bufferRows);
                        int lastat = cellAttrs[line_index][j];
                        Color bg_new = bg;
                        // Bit 1 brightens the text; dim cells use the darker shade only while
                        // echoEnabled; reverse swaps foreground and background.
                        Color fg_new = (lastat & 1) != 0 ? fg.brighter() : fg;
                        
                        if (echoEnabled && (lastat & FLAG_DIM) != 0) fg_new = shade_fg;
                        if ((lastat & FLAG_REVERSE) != 0) {
                            bg_new = fg_new;
                            fg_new = bg;
                        }
                        // x counts the run of consecutive cells sharing lastat; attributes
                        // 0,0,4,4,4,0 give runs of 2, 3 and 1 cells.
                        int x = 0;
    
                        while (j + x < gridSize.width && 
                               lastat == cellAttrs[line_index][j + x]) {
                            if (cells[line_index][j + x] < 0x20) {
                                cells[line_index][j + x] = 0x20;
                            }
                            x++;
                        }
                        
                        g.setColor(bg_new);
                        
                        
                        g.fillRect(j * charWidth, 
                                   i * lineHeight,
                                   x * charWidth,
                                   lineHeight);
    
                        g.setColor(fg_new);
                        
                        g.drawChars(
                            cells[line_index], j, x,
                            j * charWidth, i * lineHeight + baseline);
    
                        if ((lastat & FLAG_UNDERLINE) != 0) {
                            int tx = j * charWidth;
                            int ty = (i + 1) * lineHeight - (descent / 2);
                            g.drawLine(tx, ty, tx + x * charWidth, ty);
                        }
                        j += x - 1;
                    }
                }
            }
            pendingRepaint = false;
               
            // Now paint the cursor.
            
            if (scrollOffset + cursorRow >= viewTop && 
                scrollOffset + cursorRow < viewTop + gridSize.height) 
            {
                g.setColor(fg);
                // XOR inverts the pixels under the cursor against the background instead of
                // covering the glyph.
                g.setXORMode(bg);
                
                int x = cursorCol * charWidth, 
                    y = wrapIndex(scrollOffset - viewTop + cursorRow, 
                                  bufferRows) * lineHeight;
                
                // Style 1 is a block, 2 a line at the baseline, 3 a vertical bar from the top of
                // the cell to the baseline; other values draw nothing.
                if (cursorStyle == 1) {
                    g.fillRect(x, y, charWidth, lineHeight);
                }
                else if (cursorStyle == 2) {
                    g.drawLine(x, y + baseline, charWidth + x, y + baseline);
                }
                else if (cursorStyle == 3) {
                    g.drawLine(x, y, x, y + baseline);
                }
                g.setPaintMode();
            }
            // Nothing is highlighted when the selection lies wholly above the view.
            if (viewTop > selStartRow && viewTop > selEndRow) return;
            // start is the selection's first screen row and end the number of rows after it; a
            // selection beginning above the view is cut to start at row 0. Example with viewTop 10
            // and selection rows 8 to 12: start -2, end 4, becomes start 0, end 2.
            int start = selStartRow - viewTop;
            int end = selEndRow - selStartRow;
            
            if (start < 0) {
                end += start;
                start = 0;
            }
            if (end > gridSize.height) end = gridSize.height - start;
            
            g.setXORMode(this.backgroundColor);
            
            // The highlight is up to three XOR rectangles: the first row from selStartCol, full
            // middle rows, and the last row up to selEndCol; a one-row selection is a single span
            // from selStartCol to selEndCol.
            g.fillRect(selStartCol * charWidth, 
                       start * lineHeight,
                       (end == 0 ? (selEndCol - selStartCol) : 
                                   (gridSize.width - selStartCol)) * charWidth,
                       lineHeight);
            
            if (end > 1) {
                g.fillRect(0, (start + 1) * lineHeight, 
                           gridSize.width * charWidth, (end - 1) * lineHeight);
            }
            if (end > 0) {
                g.fillRect(0, (start + end) * lineHeight, 
                          selEndCol * charWidth , lineHeight);
            }
            g.setPaintMode();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
