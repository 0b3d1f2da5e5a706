package app.console.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.util.Properties;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

/**
 * Console screen buffer.
 * Writes, inserts and deletes characters in the cell grid, resizes the
 * buffer, paints the visible rows and prints the screen.
 */
public class ConsoleScreen extends CharGridPanel {
    private static final int UNSET = -1;

    public ConsoleScreen(ConsoleApplet con, int rows, int cols, ConsoleKeyListener kl) {
        super(con, rows, cols, kl);
    }

    /**
     * Write a character at the current screen position.
     */
    public void writeChar(char c) {
        // Goes through putCharAt, so overwriteMode has no effect here.
        putCharAt(cursorRow, cursorCol, c, renderFlags, true);
        markDirty();
    }

    /**
     * Write a character at the specified position.
     * This method is the lowest level action in the terminal model.
     *
     * @param row screen row number
     * @param col screen heading column. 0 - leftmost, col-1 - rightmost.
     * @param c character to write at specified location.
     * @param flags character render flags
     * @param update_cursor update cursor mode.
     *                      true => move the cursor one column forward;
     */
    public void putCharAt(
    		int row, int col, char c, int flags, boolean update_cursor)
    {
        row = clamp(gridSize.height - 1, 0, row);
        col = clamp(gridSize.width  - 1, 0, col);
        int s_col = cursorCol;
        int s_row = cursorRow;
        // With the cursor hidden, the cursor only advances and stops at the last column. It never
        // wraps.
        if (!cursorVisible ) {
            /* Make a simple model for cursor:
               Just remember the position we have */
            if (s_col < gridSize.width - 1)
                s_col++;
            suppressScroll = false;
        } else if (s_col == (gridSize.width - 1)) { // wrap state
            if (suppressScroll) {
                suppressScroll = false;
                if (row == gridSize.height - 1) {
                    scrollRows(1, row, true);
                } else {
                    markRowDirty(row);
                    row++;
                    s_row++;
                }
                col = 0;
                s_col = 1; // move the cursor as the char is written
            } else {
                /* "last column in the last line" case: remember that
                   the next character has to wrap. */
                suppressScroll = true;
            }
        }
        else {
            if (s_col < gridSize.width - 1)
                s_col++;
            suppressScroll = false;
        }

        // The buffer is a ring: screen row r is buffer row (scrollOffset + r) wrapped by
        // bufferRows.
        cells    [wrapIndex(scrollOffset + row, bufferRows)][col] = c;
        cellAttrs[wrapIndex(scrollOffset + row, bufferRows)][col] = flags;
        markRowDirty(row);

        // With update_cursor false the cursor stays put, but suppressScroll has still been
        // updated.
        if (update_cursor)
            setCursorAt(s_row, s_col);
    }

    /* get a character as it appears from top-left in the screen. */
    public char charAt(int row, int col)
    {
        // No bounds adjustment is done here. Row is wrapped, but an out-of-range col throws.
        return cells[wrapIndex(scrollOffset + row, bufferRows)][col];
    }

    /** Write a character at the current screen position,
     * taking overwriteMode into account.
     */
    public void writeCharWrap(char c, boolean set_pos)
    {
        insertChar(cursorRow, cursorCol, c, renderFlags, set_pos);
    }

    /**
     * Write a character at the given position. When overwriteMode is set,
     * the rest of the row is first shifted right by one column.
     * putCharAt used internally.
     *
     * @param row the screen row
     * @param col the heading column of the insert.
     * @param c character to be inserted
     * @param flags character render flags
     * @param update_cursor update cursor mode.
     */
    private void insertChar(
    		int row, int col, char c, int flags, boolean update_cursor)
    {
        row = clamp(gridSize.height - 1, 0, row);
        col = clamp(gridSize.width - 1, 0, col);
        // The last column's character and attribute are dropped. At the last column nothing
        // shifts. For a width of 80 and col 10, cells 10..78 move to 11..79 and the old col 79 is
        // lost.
        if (overwriteMode && col < gridSize.width - 1) {
            // shift the rest of the row right by one column
            System.arraycopy(cells    [wrapIndex(scrollOffset + row, bufferRows)], col,
                             cells    [wrapIndex(scrollOffset + row, bufferRows)], col + 1,
                             gridSize.width - 1 - col);
            System.arraycopy(cellAttrs[wrapIndex(scrollOffset + row, bufferRows)], col,
                             cellAttrs[wrapIndex(scrollOffset + row, bufferRows)], col + 1,
                             gridSize.width - 1 - col);
        }
        putCharAt(row, col, c, flags, update_cursor);
    }

    /** Insert the block of characters at the current cursor position. */
    public void writeChars(
    		char[] buf, int n, int flags, boolean update_cursor)
    {
        // Each char is placed at the current cursor. With update_cursor false, all n chars land in
        // the same cell.
        for (int i = 0; i < n; i++) {
            insertChar(cursorRow, cursorCol, buf[i], flags, update_cursor);
        }
    }

    /** Insert the block of characters at the requested row/col position. */
    public void writeCharsAt(
    		char[] buf, int n, int r, int c, int flags, boolean update_cursor)
    {
        // The column advances by i even when update_cursor is false.
        for (int i = 0; i < n; i++) {
            insertChar(r, c + i, buf[i], flags, update_cursor);
        }
    }

    /** Insert n nulls at the current cursor position. */
    public void eraseChars(int n)
    {
        for (int i = 0; i < n; i++)
            insertChar(cursorRow, cursorCol, (char)0, renderFlags, true);
    }

    /** Insert n nulls at the given position. */
    public void eraseCharsAt(int n, int r, int c)
    {
        // Every null goes to the same (r, c). Without overwriteMode that cell is simply rewritten
        // n times. With it, n nulls are pushed in at c.
        for (int i = 0; i < n; i++)
            insertChar(r, c, (char)0, renderFlags, true);
    }

    /** Delete single character at the present position. */
    public void deleteChar()
    {
        deleteCharAt(cursorRow, cursorCol, false);
        markDirty();
    }

    /** Delete single character at the given position.
     * Errors result in a no-op. */
    public void deleteCharAt(int row, int col, boolean updateCursor)
    {
        try {
            row = clamp(gridSize.height - 1, 0, row);
            col = clamp(gridSize.width - 1, 0, col);

            // Shift the rest of the row left by one, then clear the vacated last column. For a
            // width of 80 and col 10, cells 11..79 move to 10..78 and col 79 is cleared.
            if (col < gridSize.width - 1)   {

                System.arraycopy(
                        cells[wrapIndex(scrollOffset + row, bufferRows)],
                        col + 1,
                        cells[wrapIndex(scrollOffset + row, bufferRows)],
                        col,
                        gridSize.width - col - 1
                );

                System.arraycopy(
                        cellAttrs[wrapIndex(scrollOffset + row, bufferRows)],
                        col + 1,
                        cellAttrs[wrapIndex(scrollOffset + row, bufferRows)],
                        col,
                        gridSize.width - col - 1
                );
            }

            clearRegion(row, gridSize.width - 1, row, gridSize.width - 1);

            if (!updateCursor)
            {
                return;
            }

            setCursorAt(row, col);
        }
        catch (Exception e)
        {
            return;
        }
    }

    /** Delete a block of characters at the current position. */
    public void deleteChars (int n)
    {
        // The cursor does not move, so n deletes pull n characters in at the same column.
        for (int i = 0; i < n; i++)
            deleteCharAt(cursorRow, cursorCol, false);

        markDirty();
    }

    /**
     * Argument order is (n, col, row), unlike deleteCharAt(row, col, ...).
     */
    public void deleteCharsAt (
    		int n, int col, int row)
    {
        for (int i = 0; i < n; i++)
            deleteCharAt(row, col, false);

        markDirty();
    }

    /**
     * Put a whole string at the specified row, col position.
     */    
    public void writeStringAt(String s, int row, int col, int flags)
    {
    	// Uses putCharAt, so overwriteMode is ignored. Each char is written at col + i.
    	for (int i = 0; i < s.length(); i++)
    		putCharAt (row, col + i, s.charAt(i), flags, true);
        markDirty();    	
    }

    /**
     * Put a whole string at the cursor.
     */
    public void writeString(String s)
    {
        for (int i = 0; i < s.length(); i++)
            putCharAt (cursorRow, cursorCol, s.charAt(i), renderFlags, true);
        markDirty();
    }

    /** insert the string at row,col location; taking overwriteMode into account. */
    public void writeStringAtRow(String s, int row, int col)
    {
        int c = col;
        for (int i = 0; i < s.length(); i++)
            insertChar(row, c++, s.charAt(i), renderFlags, true);
        markDirty();
    }

    /** insert the string at current row, col location; taking overwriteMode into account. */
    public void writeStringCursor(String s)
    {
        for (int i = 0; i < s.length(); i++)
            insertChar(cursorRow, cursorCol, s.charAt(i), renderFlags, true);
        markDirty();
    }

    /**
     * Set the underlying buffer size.
     * Reserve buffer for a minimum of 24 lines to work properly.
     * @param lines number of requested buffer rows
     */
    public synchronized void setBufferSize(int lines) throws Exception
    {
        if (cells == null) return;

        // Width is taken from the existing rows, at least 80. Rows are kept within 24..8000, so 10
        // becomes 24 and 10000 becomes 8000.
        int columns  = cells[0].length;
        int new_rows = lines;
        if (columns  <    80) columns  =    80;
        if (new_rows <    24) new_rows =    24;
        if (new_rows > 8000) new_rows = 8000;

        //=== Compact the buffer ===
        compactBuffer();

        bufferRows = new_rows;
        char[][] new_cells     = new char[new_rows][columns];
        int [][] new_cellAttrs = new int [new_rows][columns];
        if (new_cells == null || new_cellAttrs == null) {
            throw new Exception("Error: Couldn't allocate buffer.");
        }
        // copy the first 24 rows
        System.arraycopy(cells    , 0, new_cells    , 0, 24);
        System.arraycopy(cellAttrs, 0, new_cellAttrs, 0, 24);

        cells     = new_cells;
        cellAttrs = new_cellAttrs;
    }

    /** Perform a print job of the area selected by id (see getPrintArea). */
    public void printArea(int id)
    {
        try {
            // Printing needs this Netscape privilege. If it is denied, the method returns without
            // printing.
            PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");

        } catch (ForbiddenTargetException e) {
            System.err.println("User denied access to clipboard");
            return;
        }

        // Without a parent frame no print dialog can be shown.
        ownerFrame = host.windowProvider.findParentFrame(this);
        if (ownerFrame == null) return;
        Properties pj_properties = new Properties();
        PrintJob pj = getToolkit().getPrintJob(
                                ownerFrame, "CWC2.0 Print Console Display",
                                pj_properties);
   
        if (pj == null) return; // cancelled by user

        Dimension page_dim = pj.getPageDimension();
        if (page_dim == null || page_dim.width <= 0 || page_dim.height <= 0) {
            // sanity check
            pj.end();
            return;
        }

        // Find a font that fits the page
        baseFont = computeFitFont(0, 0, page_dim.width, page_dim.height);
        if (baseFont == null) baseFont = font; // could not fit anything

        if (pj != null) {
            Graphics pg = pj.getGraphics();
            if (!(pg instanceof PrintGraphics)) {
                pj.end();
                return;
            }
            Rectangle screen;
            // An unknown id ends the job without printing.
            if ((screen = getPrintArea(id)) == null) {
                pj.end();
                return;
            }
            printPage(pg, screen, page_dim, pj);
            pj.end(); // dispose resources
        }
    }

    /* Returns the area to print as (startCol, startRow, endCol, endRow):
       1 = the screen, 2 = the buffer, 0 = the selection. */
    private Rectangle getPrintArea(int id)
    {
        // The Rectangle's width and height fields carry the end column and end row. printPage
        // reads them that way. The defaults are the same as for id 1.
        int x1 = 0, y1 = viewTop, x2 = gridSize.width,
                    y2 = viewTop + gridSize.height - 1;
        if (id == 1)
        {
            // print the screen as is:
            x1 = 0;
            y1 = viewTop;
            x2 = gridSize.width;
            y2 = viewTop + gridSize.height - 1;
        }
        else if (id == 2)
        {
            // print visible buffer
            int from_back = scrollOffset + gridSize.height <= bufferRows - 1?
                            scrollOffset + gridSize.height : (bufferRows - 1);
            from_back -= gridSize.height;
            y1 = scrollOffset - from_back;
            x1 = 0;
            y2 = scrollOffset + gridSize.height - 1;
            x2 = gridSize.width;
        }
        else if (id == 0)
        {
            // The end column is exclusive, because printPage stops before toCol.
            y1 = selStartRow; x1 = selStartCol; y2 = selEndRow; x2 = selEndCol;
        } else {
            return null;
        }
        return new Rectangle(x1, y1, x2, y2);
    }

    /* Print the context starting from where indicated. */
    public synchronized void printPage(
    		Graphics pg, Rectangle screen, Dimension page, PrintJob pj)
    {
        // Prints black on white whatever the screen colours are.
        Color fgc = Color.black;
        Color bgc = Color.white;
        pg.setColor(fgc);
        pg.setFont(baseFont);
        FontMetrics pfm = getFontMetrics(baseFont);
        if (pfm == null) {
            return;
        }
        // The width of '@' is used as the fixed cell width.
        int pfw = pfm.charWidth('@');

        final Color ff = fgc.darker();

        int page_number = 1;
        int prints_on_page = 0;
        int line_number = 0; // line number in buffer and screen.
        /* Subtracting the descent from the height gives the baseline position. */
        int pfh = pfm.getHeight();
        int pfd = pfm.getDescent();
        // A font height of 15 with descent 3 puts the baseline at 12.
        int pf_baseline = pfh - pfd;

        try {
            int startRow = screen.y, startCol = screen.x;
            int endRow = screen.height, endCol = screen.width;

            for (line_number = startRow;
                 line_number <= endRow;
                 line_number++, prints_on_page++) {
                /* Check for page overflows */
                if (prints_on_page * pfh + pf_baseline > page.height) {
                    prints_on_page = 0;
                    page_number++;
                    /* dispose and get a new one */
                    pg.dispose();
                    pg = pj.getGraphics();
                    pg.setColor(fgc);
                    pg.setFont(baseFont);
                }

                int fromCol = 0;
                int toCol = gridSize.width;
                // The first and last rows start or stop at the area's columns. Rows in between
                // print at full width.
                if (line_number == startRow && line_number == endRow) {
                    fromCol = startCol;
                    toCol   = endCol;
                } else if (line_number == startRow) {
                    fromCol = startCol;
                } else if (line_number == endRow) {
                    toCol   = endCol;
                }

                for (int j = fromCol; j < toCol; j++) {
                    // line_number is used directly as a buffer row, unlike paint, which starts at
                    // viewTop.
                    int attrs = cellAttrs[wrapIndex(line_number, bufferRows)][j];
                    Color drawColor = ((attrs & 1) != 0) // BOLD
                                    ? fgc.brighter()
                                    : fgc;
                    Color fillColor = bgc;

                    /* dimmed text while echo is enabled */
                    if ((attrs & FLAG_DIM) != 0 && echoEnabled)
                        drawColor = ff;

                    if ((attrs & FLAG_REVERSE) != 0) { // inverse; swap colors
                        Color temp = drawColor;
                        drawColor  = fillColor;
                        fillColor  = temp;
                    }

                    /* Collect a group of chars with the same attributes. */
                    int m = 0;
                    // Runs of cells with equal attributes are drawn in one call. Chars below ' '
                    // are overwritten with spaces in the buffer itself, not just in the output.
                    while (j + m < toCol &&
                           attrs == cellAttrs[wrapIndex(line_number, bufferRows)][j + m])
                    {
                        /* fixup unprintables */
                        if (cells[wrapIndex(line_number, bufferRows)][j + m] < ' ')
                            cells[wrapIndex(line_number, bufferRows)][j + m] = ' ';
                        m++;
                    }

                    /* fill background */
                    pg.setColor(fillColor);
                    pg.fillRect(j * pfw, prints_on_page * pfh,
                                         m * pfw, pfh);
                    pg.setColor(drawColor);
                    pg.drawChars(cells[wrapIndex(line_number, bufferRows)], j, m,
                                 j * pfw, prints_on_page * pfh + pf_baseline);

                    /* underline */
                    if ((attrs & FLAG_UNDERLINE) != 0) {
                        int p1_x = j * pfw;
                        int p1_y = (prints_on_page + 1) * pfh - pfd / 2;
                        pg.drawLine(p1_x, p1_y, p1_x + m * pfw, p1_y);
                    }
                    // m is at least 1, because cell j matches its own attributes. With the loop's
                    // j++, this resumes right after the run.
                    j += m - 1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            // Disposes the last page's graphics. printArea ends the job after this.
            pg.dispose();
        }
    }

    /* paint the visible rows, the cursor and the selection. */
    public synchronized void paint(Graphics pg)
    {
        Color fgc = foregroundColor;
        Color bgc = backgroundColor;
        pg.setColor(fgc);
        pg.setFont(font);
        final Color ff = fgc.darker();
        int line_number = 0; // line number in buffer and screen.

        try {
            for (int i = 0; i < gridSize.height; i++) {
                line_number = viewTop + i;

                // While pendingRepaint is set, only rows marked dirty are redrawn. Otherwise every
                // row is. Flags are cleared as rows are painted.
                if (pendingRepaint && !dirtyRows[i]) continue;
                dirtyRows[i] = false;
                for (int j = 0; j < gridSize.width; j++) {

                    int attrs = cellAttrs[wrapIndex(line_number, bufferRows)][j];
                    Color drawColor = ((attrs & 1) != 0) // BOLD
                                    ? fgc.brighter()
                                    : fgc;
                    Color fillColor = bgc;

                    /* dimmed text while echo is enabled */
                    if ((attrs & FLAG_DIM) != 0 && echoEnabled)
                        drawColor = ff;

                    if ((attrs & FLAG_REVERSE) != 0) { // inverse; swap colors
                        Color temp = drawColor;
                        drawColor  = fillColor;
                        fillColor  = temp;
                    }

                    /* Collect a group of chars with the same attributes. */
                    int m = 0;
                    while (j + m < gridSize.width &&
                           attrs == cellAttrs[wrapIndex(line_number, bufferRows)][j + m])
                    {
                        /* fixup unprintables */
                        if (cells[wrapIndex(line_number, bufferRows)][j + m] < ' ')
                            cells[wrapIndex(line_number, bufferRows)][j + m] = ' ';
                        m++;
                    }

                    /* fill background */
                    pg.setColor(fillColor);
                    pg.fillRect(j * charWidth, i * lineHeight,
                               m * charWidth, lineHeight);
                    pg.setColor(drawColor);
                    pg.drawChars(cells[wrapIndex(line_number, bufferRows)], j, m,
                                       j * charWidth, i * lineHeight + baseline);

                    /* underline */
                    if ((attrs & FLAG_UNDERLINE) != 0) {
                        int p1_x = j * charWidth;
                        int p1_y = (i + 1) * lineHeight - descent / 2;
                        pg.drawLine(p1_x, p1_y, p1_x + m * charWidth, p1_y);
                    }

                    j += m - 1;
                }
             }
            pendingRepaint = false;
            // The cursor is drawn only when its buffer row lies inside the view. XOR mode means
            // drawing it twice restores the cells.
            if (scrollOffset + cursorRow  >= viewTop &&
                scrollOffset + cursorRow  < viewTop + gridSize.height) {
                pg.setColor(foregroundColor);
                pg.setXORMode(backgroundColor);
                int x11 = cursorCol * charWidth;
                int y11 = wrapIndex(scrollOffset + (cursorRow - viewTop), bufferRows) * lineHeight;
                // Style 1 is a block, 2 an underline and 3 a vertical line. Any other value draws
                // no cursor.
                if (cursorStyle == 1) {
                    pg.fillRect(x11, y11, charWidth, lineHeight); // Block
                } else if (cursorStyle == 2) {
                    pg.drawLine(x11, y11 + baseline,
                                charWidth + x11, y11 + baseline); // Underline
                } else if (cursorStyle == 3) {
                    pg.drawLine(x11, y11, x11, y11 + baseline); // Vline
                }
                pg.setPaintMode();
            }

            /* Selection is stored in terms of absolutes. */
            if (viewTop > selStartRow && viewTop > selEndRow) {
                // selection lies above the visible rows
                return;
            }
            int finalBeginWrappedRow = selStartRow - viewTop;
            int selectedRows = selEndRow - selStartRow;

            /* Clip the bottom or top part of the selection region if visible */
            if (finalBeginWrappedRow < 0) {
                selectedRows += finalBeginWrappedRow;
                finalBeginWrappedRow = 0;
            }
            if (selectedRows > gridSize.height)
                selectedRows = gridSize.height - finalBeginWrappedRow;
            pg.setXORMode(backgroundColor);
            /* the first selected line */
            pg.fillRect(selStartCol * charWidth, finalBeginWrappedRow * lineHeight,
                        (selectedRows == 0? (selEndCol - selStartCol)
                                          : (gridSize.width - selStartCol)) *
                        charWidth, lineHeight);
            if (selectedRows > 1) /* fill 'till the second to the last one */
               pg.fillRect(0, (finalBeginWrappedRow + 1) * lineHeight,
                            (gridSize.width) * charWidth, (selectedRows - 1) * lineHeight);
            if (selectedRows > 0)/* last line selected */
               pg.fillRect(0, (finalBeginWrappedRow + selectedRows) * lineHeight,
                           (selEndCol) * charWidth, lineHeight);
            pg.setPaintMode();
        } catch (Exception e) {
            // painting errors are ignored
        }
    }
}
