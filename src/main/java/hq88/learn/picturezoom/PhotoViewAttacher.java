/*
 * Builds the view's image matrix from a fit-center base matrix followed by a supplementary matrix
 * that holds all zoom and pan. Touches go to a pinch-and-drag detector and a tap detector, whose
 * callbacks change only the supplementary matrix. Every change passes through applyMatrix, which
 * clamps the position before the view draws. The supplementary scale stays uniform and between
 * MIN_SCALE and MAX_SCALE, and update() resets it.
 */
package hq88.learn.picturezoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import hq88.learn.picturezoom.gestures.GestureDetector;
import hq88.learn.picturezoom.gestures.OnGestureListener;

/**
 * 给ImageView加上缩放：双指缩放、双击放大/还原、放大后拖动，单击回调OnPhotoTapListener。
 * 图片先按fitCenter摆放（基础矩阵），缩放和拖动记在附加矩阵里；图片换了或控件尺寸变了时自动重新摆放，也可调用update()。
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, OnGestureListener {

	/**
	 * These bound the supplementary scale relative to the fitted size, so MAX_SCALE is three times
	 * the fit-center image, not the raw bitmap.
	 */
	public static final float MIN_SCALE = 1.0f;
	public static final float MID_SCALE = 2.0f;
	public static final float MAX_SCALE = 3.0f;

	/**
	 * 单击图片的回调，x、y是点击处在图片上的比例位置（0到1；点在图片外时超出此范围）
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final android.view.GestureDetector mTapDetector;
	private final GestureDetector mScaleDragDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private Drawable mLaidDrawable;
	/**
	 * Snapshot taken at the last update(); onGlobalLayout compares against it so ordinary layout
	 * passes do not wipe the user's zoom.
	 */
	private int mLaidWidth, mLaidHeight;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mScaleDragDetector = new ScaleDragDetector(imageView);
		mScaleDragDetector.setOnGestureListener(this);
		mTapDetector = new android.view.GestureDetector(imageView.getContext(), new SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mPhotoTapListener != null) {
					RectF rect = getDisplayRect();
					float x = e.getX(), y = e.getY();
					if (rect != null && rect.width() > 0 && rect.height() > 0) {
						// Converts to fractions of the displayed image: with rect left 100 and
						// width 400, a tap at x 300 gives 0.5. Without a usable rect, raw view
						// pixels are passed instead.
						x = (x - rect.left) / rect.width();
						y = (y - rect.top) / rect.height();
					}
					mPhotoTapListener.onPhotoTap(mImageView, x, y);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击：未放大时放大到MID_SCALE，否则还原
				if (getScale() < MID_SCALE) {
					zoomTo(MID_SCALE, e.getX(), e.getY());
				} else {
					zoomTo(MIN_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
		// At construction the view is often still 0 by 0, which leaves the base matrix as
		// identity; the later layout pass triggers onGlobalLayout and a proper fit.
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/**
	 * 按当前图片和控件尺寸重新摆放（fitCenter），缩放和拖动还原
	 */
	public void update() {
		mImageView.setScaleType(ScaleType.MATRIX);
		Drawable d = mImageView.getDrawable();
		mLaidDrawable = d;
		mLaidWidth = mImageView.getWidth();
		mLaidHeight = mImageView.getHeight();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// Fitting uses the area inside the padding. Example: a 1000 by 500 image in a 500 by 500
		// area scales by 0.5 to 500 by 250, offset 125 down to center it.
		float vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		float vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, vw, vh),
					Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 当前的附加缩放倍数（1为fitCenter大小） */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// MSCALE_X alone is enough, because every postScale here uses equal x and y factors and
		// translations leave it unchanged.
		return mValues[Matrix.MSCALE_X];
	}

	/** 图片当前在控件中的位置，没有图片时为null */
	public RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	private Matrix getDrawMatrix() {
		// mDrawMatrix is shared and overwritten on each call, so the result must be used before
		// the next call.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		// Turns an absolute target into a relative factor: going from scale 2.5 to 1 gives 0.4. It
		// is applied about the focus point, so that point stays put.
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** 拖动边界：图片比控件小时居中，比控件大时不露出空白 */
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float vw = mImageView.getWidth(), vh = mImageView.getHeight();
		float dx = 0, dy = 0;
		// Each axis is handled on its own. Example: with view height 800, a picture 400 high with
		// top -50 gets dy = 200 - (-50) = 250, which centers it; a taller picture with top 20 gets
		// dy -20, so no gap shows above.
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		mSuppMatrix.postTranslate(dx, dy);
	}

	private void applyMatrix() {
		checkBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getDrawable() == null) {
			// With no drawable the event is left to other handlers; otherwise every event is
			// consumed.
			return false;
		}
		ViewParent parent = v.getParent();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
			// 放大时先不让ViewPager截走手势，拖到边缘再放行（见onDrag）
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		mScaleDragDetector.onTouchEvent(event);
		mTapDetector.onTouchEvent(event);
		return true;
	}

	/** 控件尺寸或图片换了（图片加载完成时）就重新摆放 */
	@Override
	public void onGlobalLayout() {
		Drawable d = mImageView.getDrawable();
		if (d != mLaidDrawable || mImageView.getWidth() != mLaidWidth || mImageView.getHeight() != mLaidHeight) {
			update();
		}
	}

	@Override
	public void onDrag(float dx, float dy) {
		// At fit size, drags do nothing here and the parent was left free to intercept on
		// ACTION_DOWN. During a pinch, focus movement is left to onScale.
		if (mScaleDragDetector.isScaling() || getScale() <= MIN_SCALE) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
		RectF rect = getDisplayRect();
		ViewParent parent = mImageView.getParent();
		if (parent != null && rect != null) {
			// The parent may intercept again once there is no room left: dragging right while the
			// left edge is at 0 or beyond, or dragging left while the right edge is at the view's
			// width.
			boolean atEdge = dx > 0 && rect.left >= 0 || dx < 0 && rect.right <= mImageView.getWidth();
			parent.requestDisallowInterceptTouchEvent(!atEdge);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float target = getScale() * scaleFactor;
		// Clamps by recomputing the factor. At scale 2.8, a factor of 1.2 would reach 3.36, so it
		// becomes 3 / 2.8 ≈ 1.07. At scale 1.1, a factor of 0.8 becomes 1 / 1.1 ≈ 0.91.
		if (target < MIN_SCALE) {
			scaleFactor = MIN_SCALE / getScale();
		} else if (target > MAX_SCALE) {
			scaleFactor = MAX_SCALE / getScale();
		}
		mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
		applyMatrix();
	}

	/**
	 * 双指缩放（ScaleGestureDetector）和单指拖动，结果交给OnGestureListener
	 */
	private static class ScaleDragDetector implements GestureDetector {
		private final ScaleGestureDetector mScaleDetector;
		private OnGestureListener mListener;
		private float mLastX, mLastY;
		private boolean mDragging;

		ScaleDragDetector(View view) {
			mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float factor = detector.getScaleFactor();
					// NaN or infinite factors are dropped so they never reach the supplementary
					// matrix.
					if (mListener != null && !Float.isNaN(factor) && !Float.isInfinite(factor)) {
						mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
					}
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			mScaleDetector.onTouchEvent(ev);
			// 多指时取各指的中点，避免抬起一指时跳动
			float x = 0, y = 0;
			int count = ev.getPointerCount();
			// On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out
			// here. Example: fingers at x 100 and 300 give 200; when the second one lifts, that
			// event yields 100, mLastX takes it, and the next move starts from there without a
			// jump.
			int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			int used = 0;
			for (int i = 0; i < count; i++) {
				if (i != skip) {
					x += ev.getX(i);
					y += ev.getY(i);
					used++;
				}
			}
			if (used > 0) {
				x /= used;
				y /= used;
			}
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDragging && mListener != null) {
					// The delta is measured from the previous event's centroid; ACTION_DOWN also
					// stores its centroid, so the first move counts from the touch-down spot.
					mListener.onDrag(x - mLastX, y - mLastY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
			default:
				break;
			}
			mLastX = x;
			mLastY = y;
			return true;
		}

		@Override
		public boolean isScaling() {
			return mScaleDetector.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}
	}
}
