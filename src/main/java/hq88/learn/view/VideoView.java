/*
 * SurfaceView that drives one MediaPlayer through a small play/pause/seek API. setVideoURI, or a
 * newly created surface, builds a player and prepares it asynchronously. start and seekTo calls
 * made before it is prepared are stored in mStartWhenPrepared and mSeekWhenPrepared and applied in
 * the prepared callback. Destroying the surface releases the player; the next surfaceCreated
 * reopens the same URI from the pending seek position, or from the start if none is pending. The
 * public listeners are invoked from the internal ones.
 */
package hq88.learn.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 视频播放画布：SurfaceView上的MediaPlayer。设置地址后即开始准备，画面在Surface可用时接上；
 * Surface销毁时释放播放器，重建时按原地址重新准备。
 */
public class VideoView extends SurfaceView {

	private static final String TAG = "VideoView";

	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; a display can be attached only
	 * then.
	 */
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True from onPrepared until release or an error; playback calls are made only while it is
	 * true.
	 */
	private boolean mIsPrepared;
	/**
	 * Set by start() before preparation, and cleared by pause, stopPlayback, setVideoURI and the
	 * prepared callback.
	 */
	private boolean mStartWhenPrepared;
	/**
	 * 0 means no seek is pending.
	 */
	private int mSeekWhenPrepared;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	public VideoView(Context context) {
		super(context);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	private void initVideoView() {
		// The callback ties the player's life to the surface's.
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** 设置画布的宽高 */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// A view not yet added to a parent may have no layout params, so new ones are made.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// A start or seek still pending from the previous video is dropped.
		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		if (mUri == null) {
			return;
		}
		// Any earlier player is released first, so only one player exists at a time.
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setDataSource(getContext(), mUri);
			// If the surface does not exist yet, surfaceCreated attaches the display later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// prepareAsync returns at once; mPreparedListener runs when the player is ready.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "Unable to open content: " + mUri, e);
			// Failures here, such as an unreadable source, go through the same error path as
			// playback errors.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Cleared even when there was no player, so isInPlaybackState is false afterwards.
		mIsPrepared = false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void stopPlayback() {
		// stop is called only on a prepared player. In every case the player is released, so
		// playing again needs a new player from setVideoURI or a new surface.
		if (isInPlaybackState()) {
			mMediaPlayer.stop();
		}
		release();
		mStartWhenPrepared = false;
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
		} else {
			// Deferred; the prepared callback starts playback.
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		// Cleared even before preparation, so pausing also cancels a deferred start.
		mStartWhenPrepared = false;
	}

	public boolean canPause() {
		return isInPlaybackState();
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/** 总时长（毫秒），未准备好时为-1 */
	public int getDuration() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	/** 当前位置（毫秒），未准备好时为0 */
	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/** 跳转到指定位置，未准备好时准备完成后跳转 */
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			// Stored for the prepared callback; seekTo(0) stores 0, which counts as no seek.
			mSeekWhenPrepared = msec;
		}
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mIsPrepared;
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mIsPrepared = true;
			// The caller's callback runs before the pending seek and start, so it may already have
			// stopped playback; the null check below handles that.
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			if (mMediaPlayer == null) {
				return;// 回调中已停止播放
			}
			// Seek is applied before start, so playback begins at the requested position.
			if (mSeekWhenPrepared != 0) {
				mMediaPlayer.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			if (mStartWhenPrepared) {
				mMediaPlayer.start();
				mStartWhenPrepared = false;
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "Error: " + what + "," + extra);
			// Marking the player unprepared turns the playback controls into no-ops.
			mIsPrepared = false;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
			}
			// Returning true reports the error as handled, so MediaPlayer does not go on to call
			// the completion listener.
			return true;
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			// A player made by setVideoURI before the surface existed only needs the display;
			// otherwise the stored URI is reopened, and openVideo does nothing when there is none.
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			} else {
				openVideo();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			// The player is not kept without a surface; the next surfaceCreated opens a new one.
			release();
		}
	};
}
