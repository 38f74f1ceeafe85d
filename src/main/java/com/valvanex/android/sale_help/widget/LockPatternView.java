package com.valvanex.android.sale_help.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3×3 grid on which a gesture password is drawn by touch, cell by cell.
 */
public class LockPatternView extends View {

    /** A cell of the grid; there is one instance per cell, so patterns compare cell by cell. */
    public static final class Cell {
        /**
         * Cells are made only here, and of() hands out these instances, so == and contains work
         * without equals.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * row and column must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        /**
         * pattern is the view's live list and changes with the next touch, so a listener has to
         * copy it to keep it.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Capacity 9, because a pattern holds each cell at most once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        // -1 means no finger is down, so onDraw draws no trailing line.
        touchX = touchY = -1;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    /** The stored form of a pattern: each cell's index (row * 3 + column) as a digit. */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) {
            // The index runs row by row: row 1, column 2 gives 5, and top-left, center,
            // bottom-right gives "048".
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<Cell>();
        for (char digit : string.toCharArray()) {
            // Only the digits 0 to 8 are expected; any other character fails in Cell.of. An empty
            // string gives an empty pattern.
            int index = digit - '0';
            result.add(Cell.of(index / 3, index % 3));
        }
        return result;
    }

    private float centerX(int column) {
        // Each side is split into thirds; in a 300-wide view, column 0 is centered at 50 and
        // column 1 at 150.
        return getWidth() * (column * 2 + 1) / 6f;
    }

    private float centerY(int row) {
        return getHeight() * (row * 2 + 1) / 6f;
    }

    private float radius() {
        // The hit radius is half a cell on the shorter side, so 50 for a 300×300 view; the circle
        // is drawn at 0.6 of that.
        return Math.min(getWidth(), getHeight()) / 6f;
    }

    /** The cell not yet in the pattern whose circle holds the point, or null. */
    private Cell hitCell(float x, float y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Cell cell = Cell.of(row, column);
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                // Cells already in the pattern are skipped, so each joins only once and dragging
                // back over one adds nothing.
                if (!pattern.contains(cell) && dx * dx + dy * dy <= radius() * radius()) {
                    return cell;
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        // Only the cell under the point is added; cells passed over between two move events are
        // not filled in.
        Cell cell = hitCell(x, y);
        if (cell != null) {
            pattern.add(cell);
            if (onPatternListener != null) {
                onPatternListener.onPatternCellAdded(pattern);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views while input is off.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Every new touch starts a fresh pattern and resets a Wrong display.
            clearPattern();
            if (onPatternListener != null) {
                onPatternListener.onPatternCleared();
                onPatternListener.onPatternStart();
            }
            addCellAt(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            addCellAt(x, y);
            touchX = x;
            touchY = y;
            break;
        case MotionEvent.ACTION_UP:
            // Lifting drops the trailing line, but the pattern stays shown until the next touch or
            // clearPattern.
            touchX = touchY = -1;
            // A touch that hit no cell reports nothing.
            if (!pattern.isEmpty() && onPatternListener != null) {
                onPatternListener.onPatternDetected(pattern);
            }
            break;
        default:
            // Other actions, cancel included, are not consumed and leave the pattern as it is.
            return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pathColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke scales with the cell: a radius of 50 gives 6.25.
        paint.setStrokeWidth(radius() / 8);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean drawn = pattern.contains(Cell.of(row, column));
                paint.setColor(drawn ? pathColor : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius() * 0.6f, paint);
            }
        }
        paint.setColor(pathColor);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()), centerX(to.getColumn()), centerY(to.getRow()), paint);
        }
        // touchX is -1 except while a move is in progress.
        if (!pattern.isEmpty() && touchX >= 0) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, paint);
        }
    }
}
