/*
 * Keeps one bitmap and the rectangle it fills, bounds, in view coordinates. init sizes the
 * rectangle, the first onSizeChanged centres it, onDraw paints into it, and onTouchEvent moves or
 * resizes it. Delete and select go to the OperationListener, which must be set before the first
 * touch because the calls make no null check. inEdit changes only the drawing and whether the
 * handles respond.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A movable, resizable sticker drawn over its whole parent. In edit state it shows a frame with a
 * delete handle at the top left and a resize handle at the bottom right. Touches outside the
 * sticker and its handles are not taken, so they reach the views below.
 */
public class StickerView extends View {
    /**
     * The radius both of the drawn handle circles and of the circle a touch must land in to hit
     * one. It also sets the smallest width a resize allows, 48.
     */
    private static final float HANDLE_RADIUS = 24;
    /**
     * touchMode takes these values. It is chosen on a down event and read by the move events of
     * the same gesture.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2;

    public interface OperationListener {
        void onDelete();

        void onSelect(StickerView view);
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private Bitmap bitmap;
    /**
     * placed makes the centring in onSizeChanged happen once, so a later size change leaves a
     * moved sticker where it is.
     */
    private boolean inEdit, placed;
    private int touchMode = NONE;
    private float lastX, lastY;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.GREEN);
    }

    /** Shows the bitmap at baseWidth by baseHeight, or at its own size when they are 0. */
    public void init(Bitmap bitmap, int baseWidth, int baseHeight) {
        this.bitmap = bitmap;
        bounds.set(0, 0, baseWidth > 0 ? baseWidth : bitmap.getWidth(),
                baseHeight > 0 ? baseHeight : bitmap.getHeight());
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed) {
            // Worked example: a 60 by 75 sticker in a 300 by 300 view gets its top left at (120,
            // 112.5).
            bounds.offsetTo((w - bounds.width()) / 2, (h - bounds.height()) / 2);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null source rectangle scales the whole bitmap into bounds, so resizing stretches the
        // image.
        canvas.drawBitmap(bitmap, null, bounds, null);
        if (inEdit) {
            canvas.drawRect(bounds, framePaint);
            canvas.drawCircle(bounds.left, bounds.top, HANDLE_RADIUS, deletePaint);
            canvas.drawCircle(bounds.right, bounds.bottom, HANDLE_RADIUS, resizePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles respond only in edit state. Outside it, a touch inside bounds is the
                // only way to start a drag, and that also reports the sticker as selected.
                if (inEdit && near(x, y, bounds.left, bounds.top)) {
                    operationListener.onDelete();
                    return true;
                }
                if (inEdit && near(x, y, bounds.right, bounds.bottom)) {
                    touchMode = RESIZE;
                } else if (bounds.contains(x, y)) {
                    touchMode = DRAG;
                    operationListener.onSelect(this);
                } else {
                    // Returning false on the down event refuses the whole gesture, so the touch
                    // goes on to the views beneath.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    bounds.offset(x - lastX, y - lastY);
                } else if (touchMode == RESIZE) {
                    float aspect = bounds.height() / bounds.width();
                    // Width follows the finger's x from the fixed left edge, and height keeps the
                    // current ratio. A 60 by 75 sticker dragged to 90 wide becomes 90 by 112.5.
                    float width = Math.max(2 * HANDLE_RADIUS, x - bounds.left);
                    bounds.right = bounds.left + width;
                    bounds.bottom = bounds.top + width * aspect;
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the gesture, so later moves change nothing
                // until a new down.
                touchMode = NONE;
        }
        // Every handled event records its point, so each move shifts by the distance since the
        // previous event, not since the down.
        lastX = x;
        lastY = y;
        return true;
    }

    private static boolean near(float x, float y, float handleX, float handleY) {
        return Math.hypot(x - handleX, y - handleY) <= HANDLE_RADIUS;
    }
}
