package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the wrapped drawable through a matrix from the scale type, so the child keeps its
 * intrinsic size and is fitted into the bounds.
 */
public class ScaleTypeDrawable extends q30 {
    public Object lastState;
    public gn1.b scaleType;
    public PointF focusPoint = null;
    public int intrinsicWidth = 0;
    public int intrinsicHeight = 0;
    public Matrix drawMatrix;
    public Matrix tempMatrix = new Matrix();

    public ScaleTypeDrawable(Drawable current, gn1.b scaleType) {
        super(jb1.g(current));
        this.scaleType = scaleType;
    }

    /**
     * Appends drawMatrix after m fills the transform. A null matrix leaves it as m set it.
     */
    @Override
    public void c(Matrix transform) {
        m(transform);
        updateIfNeeded();
        if (drawMatrix != null) {
            transform.preConcat(drawMatrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        updateIfNeeded();
        if (drawMatrix != null) {
            int saveCount = canvas.save();
            // The clip keeps a scaled child inside these bounds. restoreToCount undoes both the
            // clip and the concat.
            canvas.clipRect(getBounds());
            canvas.concat(drawMatrix);
            super.draw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public Drawable n(Drawable newDelegate) {
        // A new child may have another intrinsic size, so the matrix is rebuilt.
        Drawable previous = super.n(newDelegate);
        updateMatrix();
        return previous;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        updateMatrix();
    }

    public void updateMatrix() {
        Drawable current = getCurrent();
        Rect bounds = getBounds();
        int viewWidth = bounds.width();
        int viewHeight = bounds.height();
        intrinsicWidth = current.getIntrinsicWidth();
        intrinsicHeight = current.getIntrinsicHeight();
        // A child with no intrinsic size, such as -1, just fills the bounds.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            current.setBounds(bounds);
            drawMatrix = null;
            return;
        }
        // Example: a 100x50 child in 100x50 bounds needs no matrix.
        boolean exactBounds = intrinsicWidth == viewWidth && intrinsicHeight == viewHeight;
        if (exactBounds) {
            current.setBounds(bounds);
            drawMatrix = null;
            return;
        }
        if (scaleType == gn1.b.a) {
            current.setBounds(bounds);
            drawMatrix = null;
            return;
        }
        // Otherwise the child is laid out at its own size and the matrix maps it into the bounds.
        // The focus defaults to the centre, 0.5 by 0.5.
        current.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        float focusX = focusPoint != null ? focusPoint.x : 0.5f;
        float focusY = focusPoint != null ? focusPoint.y : 0.5f;
        scaleType.a(tempMatrix, bounds, intrinsicWidth, intrinsicHeight, focusX, focusY);
        // drawMatrix shares tempMatrix, so each update overwrites it in place.
        drawMatrix = tempMatrix;
    }

    /** Recomputes the matrix when the scale type state or the intrinsic size has changed. */
    public final void updateIfNeeded() {
        // Runs before each draw and transform query, because the intrinsic size or a stateful
        // scale type can change without a bounds change. A null state always forces an update.
        boolean needsUpdate = false;
        if (scaleType instanceof gn1.l) {
            Object lastComputed = ((gn1.l) scaleType).getState();
            needsUpdate = lastComputed == null || !lastComputed.equals(lastState);
            lastState = lastComputed;
        }
        boolean wrapDimensionChange = intrinsicWidth != getCurrent().getIntrinsicWidth()
                || intrinsicHeight != getCurrent().getIntrinsicHeight();
        if (wrapDimensionChange || needsUpdate) {
            updateMatrix();
        }
    }

    public gn1.b getScaleType() { return scaleType; }

    public void setFocusPoint(PointF focusPoint) {
        if (s51.a(this.focusPoint, focusPoint)) return;
        // Copies into its own PointF, so later changes to the caller's point do not move the
        // focus.
        if (this.focusPoint == null) this.focusPoint = new PointF();
        this.focusPoint.set(focusPoint);
        updateMatrix();
        invalidateSelf();
    }
}
