/*
 * Turns touches on a 3 x 3 grid of dots into an ordered pattern and draws it. onTouchEvent passes
 * each touch point to addHit, including the batched historical points. addHit maps the point to a
 * dot, appends it once, notifies the listener and starts that dot's fade and line animations. The
 * touch path and onDraw share the pattern list, the per-dot CellState table and the last touch
 * point. ACTION_DOWN clears the previous drawing and starts a new one, and ACTION_UP reports it
 * whole.
 */
package com.sp.smartgallery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots. A pattern is drawn by touching the dots in turn; it is reported as a list
 * of cells, whose string form is what is stored and compared.
 */
public class LockPatternView extends View {

	/**
	 * One dot of the grid. There is one instance per dot, so a pattern's string form only depends
	 * on the dots and their order.
	 */
	public static class Cell {
		/**
		 * The static block creates these once and never replaces them, so Cell.cells[r][c] always
		 * yields the same object. Cell keeps Object's identity equals, so pattern.contains in
		 * addHit depends on this sharing.
		 */
		private static final Cell[][] cells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					cells[i][j] = new Cell(i, j);
				}
			}
		}

		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * This text becomes part of every pattern's string form, so changing it makes earlier
		 * stored patterns compare unequal.
		 */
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

		// Sent when a new drawing begins, before onPatternStart.
		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Drawing state of a dot: its alpha, and the end of the line running into it while animator
	 * moves it.
	 */
	static class CellState {
		float alpha = 1f;
		float posX;
		float posY;
		ValueAnimator animator;
	}

	/**
	 * startCellAnimation receives these in reverse order, so an added dot's value runs from 1 down
	 * to 0.3.
	 */
	final float cellAnimStartValue = 0.3f;
	final float cellAnimEndValue = 1f;
	final Interpolator cellInterpolator = new DecelerateInterpolator();

	/**
	 * Indexed [row][column] like Cell.cells. The constructor fills all nine entries, so lookups
	 * never meet null.
	 */
	private final CellState[][] cellStates = new CellState[3][3];
	/**
	 * Holds the cells in the order touched, each at most once, so at most nine. Listeners only
	 * ever receive copies of it.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener onPatternListener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While it is false, addHit ignores
	 * points, and onDraw draws the line to the finger only while it is true.
	 */
	private boolean inProgress;
	private boolean tactileFeedbackEnabled = true;
	private boolean inStealthMode;
	private boolean showErrorPath = true;
	/**
	 * The last point passed to addHit, kept even when it hits no dot. It is the start of the next
	 * dot's line animation and the far end of the trailing line.
	 */
	private float touchX;
	private float touchY;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				cellStates[i][j] = new CellState();
			}
		}
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		onPatternListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/**
	 * Running animators are cancelled so that no further update touches a dot of the discarded
	 * pattern. Resetting the mode to Correct keeps a red wrong path from carrying into the next
	 * drawing.
	 */
	public void clearPattern() {
		for (CellState[] row : cellStates) {
			for (CellState state : row) {
				if (state.animator != null) {
					state.animator.cancel();
				}
			}
		}
		pattern.clear();
		inProgress = false;
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedbackEnabled = enabled;
	}

	public void setInStealthMode(boolean stealth) {
		inStealthMode = stealth;
	}

	public void setShowErrorPath(boolean show) {
		showErrorPath = show;
	}

	/**
	 * A third of the padded width. For a 300 px view with no padding, each cell is 100 px, and
	 * centerX(2) = 0 + 200 + 50 = 250.
	 */
	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellWidth() * column + cellWidth() / 2;
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * row + cellHeight() / 2;
	}

	/**
	 * One sixth of the smaller cell side. Cells of 100 x 120 give a radius of about 16.7, and lit
	 * dots are drawn at 1.5 times that.
	 */
	private float dotRadius() {
		return Math.min(cellWidth(), cellHeight()) / 6;
	}

	/**
	 * Returning false while input is disabled leaves the touch unconsumed. ACTION_MOVE replays the
	 * historical points before the current one, so a fast swipe cannot skip a dot between events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			inProgress = true;
			addHit(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				addHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addHit(event.getX(), event.getY());
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (inProgress) {
				inProgress = false;
				// If the finger lifts without touching a dot, nothing is reported.
				if (!pattern.isEmpty() && onPatternListener != null) {
					onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (inProgress) {
				clearPattern();
				if (onPatternListener != null) {
					onPatternListener.onPatternCleared();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Adds the dot under (x, y), unless there is none or it is already in the pattern. The first
	 * dot starts a new drawing.
	 */
	private void addHit(float x, float y) {
		// The previous point is saved before it is overwritten, because the new dot's connecting
		// line starts there.
		float lastX = touchX;
		float lastY = touchY;
		touchX = x;
		touchY = y;
		if (!inProgress) {
			return;
		}
		// The cast truncates toward zero, so a point just outside the top or left edge maps to 0.
		// The distance check then rejects it, because it lies at least half a cell from that
		// center.
		int column = (int) ((x - getPaddingLeft()) / cellWidth());
		int row = (int) ((y - getPaddingTop()) / cellHeight());
		// A hit counts only within 0.4 of the smaller cell side from the dot's center. With 100 px
		// cells, x = 250 gives column 2 and is accepted up to 40 px away.
		if (row < 0 || row > 2 || column < 0 || column > 2
				|| Math.hypot(x - centerX(column), y - centerY(row)) > Math.min(cellWidth(), cellHeight()) * 0.4) {
			return;
		}
		Cell cell = Cell.cells[row][column];
		if (pattern.contains(cell)) {
			return;
		}
		// Taken before the add. On the first dot the listener hears onPatternCleared and then
		// onPatternStart, and no line animation runs because there is no earlier dot.
		boolean first = pattern.isEmpty();
		pattern.add(cell);
		if (onPatternListener != null) {
			if (first) {
				onPatternListener.onPatternCleared();
				onPatternListener.onPatternStart();
			}
			onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
		if (tactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		CellState state = cellStates[row][column];
		startCellAnimation(cellAnimEndValue, cellAnimStartValue, 96L, cellInterpolator, state, new CellRunnable(this, state));
		if (!first) {
			startLineAnimation(state, lastX, lastY, centerX(column), centerY(row));
		}
	}

	void startCellAnimation(float start, float end, long duration, Interpolator interpolator, CellState cell, Runnable endAction) {
		ValueAnimator animator = ValueAnimator.ofFloat(start, end);
		animator.addUpdateListener(new CellAlphaListener(this, cell));
		if (endAction != null) {
			animator.addListener(new EndActionListener(this, endAction));
		}
		animator.setInterpolator(interpolator);
		animator.setDuration(duration);
		animator.start();
	}

	/**
	 * posX and posY are set before start, so a frame drawn before the first update still has a
	 * valid line end. Storing the animator in the state is what makes onDraw read them instead of
	 * the dot's center.
	 */
	private void startLineAnimation(CellState cell, float startX, float startY, float endX, float endY) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.addUpdateListener(new CellPositionListener(this, cell, startX, endX, startY, endY));
		animator.addListener(new CellEndListener(this, cell));
		animator.setInterpolator(cellInterpolator);
		animator.setDuration(100L);
		cell.posX = startX;
		cell.posY = startY;
		cell.animator = animator;
		animator.start();
	}

	/**
	 * The path is drawn before the dots so the filled circles cover the line ends. Lit dots take
	 * the path color and the larger radius only while the path is shown.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = displayMode == DisplayMode.Wrong;
		// In stealth mode the path is hidden while drawing; a wrong path shows only if asked.
		boolean showPath = wrong ? showErrorPath : !inStealthMode;
		int pathColor = wrong ? Color.RED : Color.GREEN;
		float radius = dotRadius();

		if (showPath && !pattern.isEmpty()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 2);
			paint.setColor(pathColor);
			Cell prev = pattern.get(0);
			for (int i = 1; i < pattern.size(); i++) {
				Cell cell = pattern.get(i);
				CellState state = cellStates[cell.row][cell.column];
				float endX = state.animator != null ? state.posX : centerX(cell.column);
				float endY = state.animator != null ? state.posY : centerY(cell.row);
				canvas.drawLine(centerX(prev.column), centerY(prev.row), endX, endY, paint);
				prev = cell;
			}
			if (inProgress) {
				canvas.drawLine(centerX(prev.column), centerY(prev.row), touchX, touchY, paint);
			}
		}

		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				boolean lit = showPath && pattern.contains(Cell.cells[i][j]);
				paint.setColor(lit ? pathColor : Color.LTGRAY);
				// setAlpha must follow setColor, because setColor also replaces the alpha. The
				// CellState value of 0 to 1 is scaled to 0 to 255.
				paint.setAlpha((int) (255 * cellStates[i][j].alpha));
				canvas.drawCircle(centerX(j), centerY(i), lit ? radius * 1.5f : radius, paint);
			}
		}
	}
}
