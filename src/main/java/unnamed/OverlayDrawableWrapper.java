package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import javax.annotation.Nullable;

public class OverlayDrawableWrapper extends WrappingDrawable implements VisibilityTrackingDrawable {

  @Nullable
  public VisibilityListener listener;
  @Nullable
  public Drawable overlay = null;

  public OverlayDrawableWrapper(Drawable drawable) {
    super(drawable);
  }

  @SuppressLint("WrongCall")
  @Override
  public void draw(Canvas canvas) {
    // Hidden wrappers skip both drawing and the onDraw notification.
    if(!isVisible())
      return;

    if (listener != null)
      listener.onDraw();

    super.draw(canvas);

    // The overlay is painted after the wrapped drawable so it sits on top. It is resized to the
    // current bounds on every draw.
    if(overlay != null) {
      overlay.setBounds(getBounds());
      overlay.draw(canvas);
    }
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart) {
    // The listener hears every call, even when visibility does not change.
    if (listener != null)
      listener.onVisibilityChanged(visible);
    return super.setVisible(visible, restart);
  }


  @Override
  public void setListener(@Nullable VisibilityListener listener) {
    this.listener = listener;
  }


  public void setOverlay(@Nullable Drawable overlay) {
    this.overlay = overlay;
    invalidateSelf();
  }


  /**
   * Reports no intrinsic width.
   * @see Drawable#getIntrinsicWidth
   */
  @Override
  public int getIntrinsicWidth() {
    // Returning -1 lets the container decide the size.
    return -1;
  }

  /**
   * Reports no intrinsic height.
   * @see Drawable#getIntrinsicHeight
   */
  @Override
  public int getIntrinsicHeight() {
    return -1;
  }
}
