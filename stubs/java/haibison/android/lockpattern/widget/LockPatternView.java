/*
 * Stands in for the android-lockpattern library (haibison.android.lockpattern), which is not
 * available. Written from its callers: only the members the app uses.
 */
package haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots. The user drags a path through the dots; each dot can be used once.
 * The drawn path is reported to an {@link OnPatternListener}.
 */
public class LockPatternView extends View {

    private static final int SIZE = 3;
    private static final int DEFAULT_SIDE_DP = 280;

    private static final int COLOR_DOT = Color.parseColor("#9E9E9E");
    private static final int COLOR_CORRECT = Color.parseColor("#3F51B5");
    private static final int COLOR_WRONG = Color.parseColor("#F44336");

    /**
     * One dot of the grid.
     */
    public static class Cell {

        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int row = 0; row < SIZE; row++)
                for (int column = 0; column < SIZE; column++)
                    CELLS[row][column] = new Cell(row, column);
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * @return the cell at the given row and column (0 to 2 each).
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
            return "(" + row + "," + column + ")";
        }
    }

    /**
     * How the current pattern is drawn.
     */
    public enum DisplayMode {
        /** The normal colour. */
        Correct,
        /** Red: the pattern was refused. */
        Wrong
    }

    /**
     * Callbacks while the user draws a pattern.
     */
    public interface OnPatternListener {

        /** The first cell of a new pattern was reached. */
        void onPatternStart();

        /** The pattern was cleared. */
        void onPatternCleared();

        /** A cell was added to the pattern. */
        void onPatternCellAdded(List<Cell> pattern);

        /** The user lifted the finger with at least one cell in the pattern. */
        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] used = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inProgress;
    private float lastX;
    private float lastY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(COLOR_DOT);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * Sets how the current pattern is drawn: {@link DisplayMode#Wrong} draws it red.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Removes the current pattern and goes back to the normal colour.
     */
    public void clearPattern() {
        resetPattern();
        if (onPatternListener != null)
            onPatternListener.onPatternCleared();
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : used)
            Arrays.fill(row, false);
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSide = Math.round(DEFAULT_SIDE_DP * getResources().getDisplayMetrics().density);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = widthMode == MeasureSpec.UNSPECIFIED ? defaultSide : MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMode == MeasureSpec.UNSPECIFIED ? defaultSide : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height);
        if (widthMode != MeasureSpec.EXACTLY) width = side;
        if (heightMode != MeasureSpec.EXACTLY) height = side;
        setMeasuredDimension(width, height);
    }

    /** Side of one cell of the (square, centred) grid. */
    private float cellSize() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w, h) / (float) SIZE;
    }

    private float gridLeft() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (w - cellSize() * SIZE) / 2f;
    }

    private float gridTop() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (h - cellSize() * SIZE) / 2f;
    }

    private float centerX(int column) {
        return gridLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return gridTop() + cellSize() * (row + 0.5f);
    }

    /**
     * @return the cell whose dot area holds the point, or null.
     */
    private Cell cellAt(float x, float y) {
        float hitRadius = cellSize() / 3f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= hitRadius * hitRadius)
                    return Cell.of(row, column);
            }
        }
        return null;
    }

    /**
     * Adds the cell under the point if it is not used yet.
     */
    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || used[cell.getRow()][cell.getColumn()])
            return;
        if (pattern.isEmpty() && onPatternListener != null)
            onPatternListener.onPatternStart();
        used[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (onPatternListener != null)
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern));
    }

    /**
     * Follows the finger from the last point to this one, so cells crossed between two
     * move events are picked up in order.
     */
    private void trackTo(float x, float y) {
        float step = cellSize() / 8f;
        float dx = x - lastX;
        float dy = y - lastY;
        int steps = step > 0 ? (int) Math.ceil(Math.sqrt(dx * dx + dy * dy) / step) : 0;
        for (int i = 1; i <= steps; i++)
            addCellAt(lastX + dx * i / steps, lastY + dy * i / steps);
        addCellAt(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                resetPattern();
                inProgress = true;
                lastX = x;
                lastY = y;
                addCellAt(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress)
                    return true;
                for (int i = 0; i < event.getHistorySize(); i++)
                    trackTo(event.getHistoricalX(i), event.getHistoricalY(i));
                trackTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!inProgress)
                    return true;
                trackTo(x, y);
                inProgress = false;
                invalidate();
                if (!pattern.isEmpty() && onPatternListener != null)
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress)
                    clearPattern();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellSize = cellSize();
        int pathColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        // Lines between the chosen cells, and on to the finger while drawing.
        pathPaint.setColor(pathColor);
        pathPaint.setStrokeWidth(cellSize / 12f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                    centerX(to.getColumn()), centerY(to.getRow()), pathPaint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), lastX, lastY, pathPaint);
        }

        // The dots; chosen ones larger and in the path colour.
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (used[row][column]) {
                    dotPaint.setColor(pathColor);
                    canvas.drawCircle(centerX(column), centerY(row), cellSize / 7f, dotPaint);
                } else {
                    dotPaint.setColor(COLOR_DOT);
                    canvas.drawCircle(centerX(column), centerY(row), cellSize / 12f, dotPaint);
                }
            }
        }
    }
}
