/*
 * Holds the state for dragging and spring-sliding a dialog window: touch fields, the window's
 * layout params, a spring animation and a Choreographer frame callback. On each frame the callback
 * advances the spring by the seconds elapsed since startTime and reads its value as the window's
 * y. On the UI thread it writes that y into windowParams directly; on any other thread it sends
 * the value to uiHandler as a message. Window changes apply only when windowParams is set and
 * isLayoutUpdatable is true. Before the first frame runs, startTime, animation, choreographer and
 * uiHandler must all be set, because doFrame uses them without a null check (except animation).
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.originui.core.utils.VLogUtils;

import java.lang.ref.WeakReference;

import spring.SpringMotion;

/**
 * Moves a dialog window along a spring animation by updating its layout params.
 */
@TargetApi(30)
public class DialogSlideHelper {
	public Dialog dialog;
	public Context context;
	public Window window = null;
	public boolean isLayoutUpdatable = false;

	public boolean isSlideEnabled = true;
	public boolean isTracking = false;
	public float downX = 0;
	public float downY = 0;
	public int lastY = 0;

	public WindowManager.LayoutParams windowParams = null;
	//window position and dim the animation settles on
	public int restY = 0;
	public float restDim = 0f;
	public SpringMotion animation;

	public long startTime = 0;
	public Choreographer choreographer = null;
	public boolean isFrameScheduled = false;

	/**
	 * Keeps only a weak reference to the helper, so a queued message does not keep it alive; once
	 * the helper has been collected, incoming messages are dropped.
	 */
	public static class SlideHandler extends Handler {
		public WeakReference ownerRef;
		public SlideHandler(DialogSlideHelper owner) {
			ownerRef = new WeakReference(owner);
		}
		@Override
		public void handleMessage(Message msg) {
			//applies a frame position posted from another thread
			DialogSlideHelper owner = (DialogSlideHelper) ownerRef.get();
			if (owner == null) {
				return;
			}
			// arg1 carries the whole-pixel y that the frame callback computed.
			int curY = msg.arg1;
			if (null != owner.windowParams && owner.isLayoutUpdatable) {
				owner.windowParams.y = curY;
				owner.window.setAttributes(owner.windowParams);
			}
			super.handleMessage(msg);
		}
	}

	public Handler uiHandler = null;

	public VelocityTracker velocityTracker;

	public long lastTouchTime = 0;

	public boolean isAnimating = false;
	public boolean isDismissing = false;

	public int activePointerId = -1;

	public boolean isCancelled = false;

	public int dragState = 0;

	public Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
		@Override
		public void doFrame(long l) {
			if (animation == null) return;
			long curSystemTime = System.currentTimeMillis();
			// Elapsed time is in seconds, so a frame 250 ms after startTime passes 0.25 to the
			// spring.
			float curTime = (curSystemTime - startTime) / 1000.0f;
			animation.update(curTime);
			// The spring value is truncated to whole pixels, so 120.9 becomes 120.
			int curY = (int) animation.state.value;
			if (VLogUtils.sIsDebugOn) {
				VLogUtils.d("VDialog/VDialogSlideHelper", "doFrame curY:" + curY);
			}
			if (Looper.myLooper() == uiHandler.getLooper()) {
				if (null != windowParams && isLayoutUpdatable) {
					windowParams.y = curY;
					window.setAttributes(windowParams);
				}
			} else {
				//window attributes may only change on the UI thread
				VLogUtils.d("VDialog/VDialogSlideHelper","post doFrameCallback to UI thread");
				Message msg = Message.obtain();
				msg.arg1 = curY;
				uiHandler.sendMessage(msg);
			}

			// The callback reschedules itself only while the spring is unsettled and the window
			// has not yet reached restY; either condition ends the frame loop.
			if (!animation.isSettled()) {
				if (curY != restY) {
					choreographer.postFrameCallback(this);
				}
			}
		}
	};

	public DialogSlideHelper(Dialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
		window = dialog.getWindow();
	}

	/**
	 * Returns false for any touch within 550 ms of lastTouchTime, and this method does not update
	 * lastTouchTime itself. Otherwise it reports whether the event lies outside the decor view's
	 * bounds widened by the window touch slop on every side. For example, with a slop of 16 and a
	 * decor 300 wide, an x of -20 or 317 counts as outside, but -10 does not.
	 */
	public boolean isTouchOutside(Context context, MotionEvent event) {
		long currentTouchTime = System.currentTimeMillis();
		if (currentTouchTime - lastTouchTime < 550) {
			return false;
		}
		int touchEventX = (int) event.getX();
		int touchEventY = (int) event.getY();
		int mTouchSlop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		View decor = window.getDecorView();
		boolean isTouchOutside = false;
		if (touchEventX < -mTouchSlop
				|| touchEventY < -mTouchSlop
				|| touchEventX > (decor.getWidth() + mTouchSlop)
				|| touchEventY > (decor.getHeight() + mTouchSlop)) {
			isTouchOutside = true;
		}
		return isTouchOutside;
	}

}
