package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * A helper class for creating snapshots of views during transitions.
 */
public class ViewSnapshots {

    // Draw through a Picture on API 28 and above.
    public static final boolean USE_PICTURE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    public static final boolean ENABLED = true;

    public static final boolean REPARENT_ENABLED = true;

    /**
     * Returns a snapshot for the given view and applies transformations to the snapshot return
     * an ImageView, that can serve as a transitioning view.
     */
    public static View createSnapshot(ViewGroup rootView, View view, View scrollableView) {
        Matrix matrix = new Matrix();
        // Offsets by scrollableView's scroll so the snapshot lines up with the visible content.
        matrix.setTranslate(-scrollableView.getScrollX(), -scrollableView.getScrollY());
        ViewTransforms.transformMatrixToGlobal(view, matrix);
        // The matrix now maps view coordinates into rootView coordinates.
        ViewTransforms.transformMatrixToLocal(rootView, matrix);
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        // Bounds become the view's rectangle in rootView space. They are rounded to whole pixels
        // for layout.
        matrix.mapRect(bounds);
        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        int right = Math.round(bounds.right);
        int bottom = Math.round(bounds.bottom);
        ImageView imageView = new ImageView(view.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap bitmap = captureBitmap(view, matrix, bounds, rootView);
        // A null bitmap leaves the ImageView empty, but it is still measured and placed.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        // Exact specs make the ImageView the same size as the rounded bounds.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY);
        imageView.measure(widthSpec, heightSpec);
        imageView.layout(left, top, right, bottom);
        return imageView;
    }

    /**
     * Draws the given view into a bitmap and returns it. A view that is not attached to a window
     * is moved into the overlay of rootView while drawing and put back into its parent afterwards.
     * Returns null if such a view has to be drawn but rootView is not attached either.
     */
    public static Bitmap captureBitmap(View view, Matrix matrix, RectF bounds, ViewGroup rootView) {
        boolean detach = false;
        boolean isAttached = false;
        if (ENABLED) {
            detach = !view.isAttachedToWindow();
            isAttached = rootView == null ? false : rootView.isAttachedToWindow();
        }

        ViewParent originalParent = null;
        int indexOfChild = 0;
        // A detached view is drawn inside rootView's overlay, which needs rootView attached.
        // Otherwise no snapshot is made.
        if (REPARENT_ENABLED && detach) {
            if(!isAttached) {
                return null;
            }
            originalParent = view.getParent();
            ViewGroup originalParentGroup = (ViewGroup) originalParent;
            // The index is saved so the view goes back to its exact position afterwards.
            indexOfChild = originalParentGroup.indexOfChild(view);
            rootView.getOverlay().add(view);
        }

        int width = Math.round(bounds.width());
        int height = Math.round(bounds.height());
        Bitmap bitmap = null;
        // With zero width or height no bitmap is made, and the view is still put back.
        if (width > 0 && height > 0) {
            // Scale down so the bitmap holds at most about one million pixels.
            float scale = Math.min(1f, 1024f * 1024f / (float) (width * height));
            int scaledWidth = Math.round(width * scale);
            int scaledHeight = Math.round(height * scale);
            // Moves the bounds' top-left to the origin first, then scales. Reversing these would
            // scale the offset too.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            if (USE_PICTURE) {
                Picture picture = new Picture();
                Canvas pCanvas = picture.beginRecording(scaledWidth, scaledHeight);
                pCanvas.concat(matrix);
                view.draw(pCanvas);
                picture.endRecording();
                bitmap = Bitmap.createBitmap(picture);
            } else {
                bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.concat(matrix);
                view.draw(canvas);
            }
        }

        // Undoes the reparenting above so the view ends up under its original parent.
        if (REPARENT_ENABLED && detach) {
            rootView.getOverlay().remove(view);
            ((ViewGroup) originalParent).addView(view, indexOfChild);
        }
        return bitmap;
    }

    /**
     * Returns whichever argument is non-null, or null when both are.
     */
    public static Animator mergeAnimators(Animator animator1, Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        return set;
    }
}
