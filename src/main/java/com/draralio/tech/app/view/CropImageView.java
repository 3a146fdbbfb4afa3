/*
 * Shows an image fitted inside the view and lets the user move and resize a crop box over it, then
 * cuts that box out of the rendered view. mImageRect holds where the fitted image lies and
 * mCropRect holds the box, both in view coordinates. Each size change or new drawable recomputes
 * the image rect and resets the box to a centred square. A touch on a corner resizes the box and a
 * touch inside it drags it, and a change is kept only if the box stays inside the image and at
 * least MIN_CROP_SIZE on each side.
 */
package com.draralio.tech.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CropImageView extends AppCompatImageView {
    
    private static final int MIN_CROP_SIZE = 100;
    private static final int CORNER_SIZE = 30;
    
    private Paint mPaint;
    private Paint mCornerPaint;
    private RectF mCropRect;
    private RectF mImageRect;
    
    private float mLastX;
    private float mLastY;
    private boolean mIsDragging = false;
    private boolean mIsResizing = false;
    private int mTouchCorner = -1; // 0: top-left, 1: top-right, 2: bottom-right, 3: bottom-left
    // Set while getCroppedBitmap builds the drawing cache, so the frame and corners stay out of it
    private boolean mCapturing = false;
    
    public CropImageView(Context context) {
        super(context);
        init();
    }
    
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
        
        mCornerPaint = new Paint();
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.FILL);
        
        mCropRect = new RectF();
        mImageRect = new RectF();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
        initCropRect();
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable set after layout gets its image rect and box here, as a resize would; the
        // super constructor may call this before init().
        if (mImageRect != null) {
            updateImageRect();
            initCropRect();
        }
    }
    
    /**
     * Computes a fit-centre rect: the image is scaled by the smaller of the two view-to-image
     * ratios and centred within the padding. For a 2000x1000 image in a 1000x800 view without
     * padding, scale is min(0.5, 0.8) = 0.5, giving 1000x500 placed at (0, 150, 1000, 650).
     */
    private void updateImageRect() {
        if (getDrawable() == null) return;
        
        int imageWidth = getDrawable().getIntrinsicWidth();
        int imageHeight = getDrawable().getIntrinsicHeight();
        
        // Before layout the size is 0, so the rect comes out empty and initCropRect then leaves
        // the box as it was.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        
        float scaleX = (float) viewWidth / imageWidth;
        float scaleY = (float) viewHeight / imageHeight;
        float scale = Math.min(scaleX, scaleY);
        
        int scaledWidth = (int) (imageWidth * scale);
        int scaledHeight = (int) (imageHeight * scale);
        
        int left = getPaddingLeft() + (viewWidth - scaledWidth) / 2;
        int top = getPaddingTop() + (viewHeight - scaledHeight) / 2;
        
        mImageRect.set(left, top, left + scaledWidth, top + scaledHeight);
    }
    
    private void initCropRect() {
        if (mImageRect.isEmpty()) return;
        
        // 默认裁剪框占图片区域的80%
        float cropSize = Math.min(mImageRect.width(), mImageRect.height()) * 0.8f;
        float centerX = mImageRect.centerX();
        float centerY = mImageRect.centerY();
        
        // The box is a square whose side is 0.8 of the image rect's shorter side. For the rect
        // above that side is 400, centred at (500, 400), giving (300, 200, 700, 600).
        mCropRect.set(
            centerX - cropSize / 2,
            centerY - cropSize / 2,
            centerX + cropSize / 2,
            centerY + cropSize / 2
        );
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mCropRect.isEmpty() || mCapturing) return;
        
        // 绘制半透明遮罩（只在图片区域内）
        canvas.save();
        // The mask is clipped to the image rect so its bands stay off the letterbox. The border
        // and handles are drawn after restore, so the handles can reach past the image edge.
        canvas.clipRect(mImageRect);
        
        Paint maskPaint = new Paint();
        maskPaint.setColor(Color.argb(128, 0, 0, 0)); // 半透明黑色
        
        // 绘制遮罩区域（裁剪框外的区域）
        // 只在图片区域内绘制遮罩
        // 上方遮罩
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, maskPaint);
        // 下方遮罩
        canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, maskPaint);
        // 左侧遮罩
        canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, maskPaint);
        // 右侧遮罩
        canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, maskPaint);
        
        canvas.restore();
        
        // 绘制裁剪框边框
        canvas.drawRect(mCropRect, mPaint);
        
        // 绘制四个角的锚点
        drawCorner(canvas, mCropRect.left, mCropRect.top);
        drawCorner(canvas, mCropRect.right, mCropRect.top);
        drawCorner(canvas, mCropRect.right, mCropRect.bottom);
        drawCorner(canvas, mCropRect.left, mCropRect.bottom);
    }
    
    private void drawCorner(Canvas canvas, float x, float y) {
        float halfSize = CORNER_SIZE / 2f;
        canvas.drawRect(x - halfSize, y - halfSize, x + halfSize, y + halfSize, mCornerPaint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                mTouchCorner = getTouchCorner(x, y);
                // Down is always consumed so the view receives the rest of the gesture. A touch on
                // neither a corner nor the box sets no flag, so the moves that follow change
                // nothing.
                if (mTouchCorner >= 0) {
                    mIsResizing = true;
                } else if (mCropRect.contains(x, y)) {
                    mIsDragging = true;
                }
                return true;
                
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the previous event. The last position is updated even
                // when a change is refused, so a step that would leave the image is dropped whole
                // rather than clamped.
                float deltaX = x - mLastX;
                float deltaY = y - mLastY;
                
                if (mIsResizing && mTouchCorner >= 0) {
                    resizeCropRect(mTouchCorner, deltaX, deltaY);
                } else if (mIsDragging) {
                    moveCropRect(deltaX, deltaY);
                }
                
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                mIsResizing = false;
                mTouchCorner = -1;
                return true;
        }
        
        return super.onTouchEvent(event);
    }
    
    /**
     * Each hit zone reaches CORNER_SIZE along both axes, a 60 px square around the corner and
     * twice the drawn handle. Corners are tried in order and the first match wins; zones overlap
     * only when a box side is under 60 px.
     */
    private int getTouchCorner(float x, float y) {
        // 检查四个角
        if (Math.abs(x - mCropRect.left) < CORNER_SIZE && Math.abs(y - mCropRect.top) < CORNER_SIZE) {
            return 0; // 左上角
        }
        if (Math.abs(x - mCropRect.right) < CORNER_SIZE && Math.abs(y - mCropRect.top) < CORNER_SIZE) {
            return 1; // 右上角
        }
        if (Math.abs(x - mCropRect.right) < CORNER_SIZE && Math.abs(y - mCropRect.bottom) < CORNER_SIZE) {
            return 2; // 右下角
        }
        if (Math.abs(x - mCropRect.left) < CORNER_SIZE && Math.abs(y - mCropRect.bottom) < CORNER_SIZE) {
            return 3; // 左下角
        }
        return -1;
    }
    
    /**
     * Only the two edges meeting at the dragged corner move. With the box at (300, 200, 700, 600),
     * moving the top-left corner by +250 in x leaves a width of 150 and is kept. A further +100
     * would leave 50, below MIN_CROP_SIZE, and is refused.
     */
    private void resizeCropRect(int corner, float deltaX, float deltaY) {
        RectF newRect = new RectF(mCropRect);
        
        switch (corner) {
            case 0: // 左上角
                newRect.left += deltaX;
                newRect.top += deltaY;
                break;
            case 1: // 右上角
                newRect.right += deltaX;
                newRect.top += deltaY;
                break;
            case 2: // 右下角
                newRect.right += deltaX;
                newRect.bottom += deltaY;
                break;
            case 3: // 左下角
                newRect.left += deltaX;
                newRect.bottom += deltaY;
                break;
        }
        
        // 限制最小尺寸和边界
        if (newRect.width() >= MIN_CROP_SIZE && newRect.height() >= MIN_CROP_SIZE &&
            newRect.left >= mImageRect.left && newRect.top >= mImageRect.top &&
            newRect.right <= mImageRect.right && newRect.bottom <= mImageRect.bottom) {
            mCropRect.set(newRect);
        }
    }
    
    /**
     * Shifts the box without resizing it, and keeps the new position only if all four edges stay
     * within the image rect.
     */
    private void moveCropRect(float deltaX, float deltaY) {
        RectF newRect = new RectF(mCropRect);
        newRect.offset(deltaX, deltaY);
        
        // 限制在图片区域内
        if (newRect.left >= mImageRect.left && newRect.top >= mImageRect.top &&
            newRect.right <= mImageRect.right && newRect.bottom <= mImageRect.bottom) {
            mCropRect.set(newRect);
        }
    }
    
    /**
     * 获取裁剪后的 Bitmap
     */
    public Bitmap getCroppedBitmap() {
        // Returns null when there is no drawable or the box is empty. The pixels come from the
        // view as drawn, so the output size follows the on-screen box, for example 400x400 for the
        // box traced above at a cache scale of 1, not the source image's resolution.
        if (getDrawable() == null || mCropRect.isEmpty()) return null;
        
        try {
            // 从绘制缓存获取视图图像
            mCapturing = true;
            // getDrawingCache renders the view while mCapturing is set, so onDraw leaves out the
            // mask, border and handles; the flag is cleared right after.
            setDrawingCacheEnabled(true);
            Bitmap drawingCache = getDrawingCache();
            mCapturing = false;
            
            if (drawingCache == null) {
                setDrawingCacheEnabled(false);
                return null;
            }
            
            // 计算裁剪区域在绘制缓存中的坐标
            float scaleX = (float) drawingCache.getWidth() / getWidth();
            // Box coordinates are mapped to cache pixels by the cache-to-view ratio on each axis;
            // when the cache matches the view size, both ratios are 1.
            float scaleY = (float) drawingCache.getHeight() / getHeight();
            
            int cropLeft = (int) (mCropRect.left * scaleX);
            int cropTop = (int) (mCropRect.top * scaleY);
            int cropWidth = (int) (mCropRect.width() * scaleX);
            int cropHeight = (int) (mCropRect.height() * scaleY);
            
            // 边界检查
            cropLeft = Math.max(0, Math.min(cropLeft, drawingCache.getWidth() - 1));
            // Clamping keeps the origin inside the cache and trims the size to what remains. A
            // left of 1050 in a 1000-wide cache becomes 999, leaving at most 1 px of width.
            cropTop = Math.max(0, Math.min(cropTop, drawingCache.getHeight() - 1));
            cropWidth = Math.min(cropWidth, drawingCache.getWidth() - cropLeft);
            cropHeight = Math.min(cropHeight, drawingCache.getHeight() - cropTop);
            
            if (cropWidth <= 0 || cropHeight <= 0) {
                setDrawingCacheEnabled(false);
                return null;
            }
            
            // 创建裁剪后的 bitmap
            Bitmap croppedBitmap = Bitmap.createBitmap(drawingCache, cropLeft, cropTop, cropWidth, cropHeight);
            
            // The drawing cache is disabled on every return path after it was enabled, including
            // the catch.
            setDrawingCacheEnabled(false);
            return croppedBitmap;
        } catch (Exception e) {
            // Any exception yields null, and mCapturing is reset in case the exception was thrown
            // while the cache was being built.
            mCapturing = false;
            setDrawingCacheEnabled(false);
            return null;
        }
    }
}
