/*
 * Dispatches typed messages on an Android Handler to controller classes chosen by a router.
 * Sending wraps type and body in an envelope under the type's what code. handleMessage reuses a
 * cached controller per class, or creates and registers one when absent or unsustainable,
 * optionally brings it to the foreground, then posts delivery as a separate runnable.
 */
package info.evravo.android.chocochip.msg;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import info.evravo.android.chocochip.ctrl.AppWidgetControllerBase;
import info.evravo.android.chocochip.ctrl.IController;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GlobalMessageHandler extends Handler {
	private IGlobalMessageRouter globalMessageRouter;
	/**
	 * One controller per concrete class, keyed by getClass(), so registering another instance of
	 * the same class replaces the earlier one.
	 */
	private Map<Class<? extends IController>, IController> activeControllersMap = new HashMap<Class<? extends IController>, IController>();

	public GlobalMessageHandler(IGlobalMessageRouter globalMessageRouter) {
		this.globalMessageRouter = globalMessageRouter;
	}


	public void sendMessage(IGlobalMessageTypeEnum type, Object body) {
		sendMessage(obtainMessage(type.getWhat(), new GlobalMessageEnvelope(type, body)));
	}

	public void sendMessage(IGlobalMessageTypeEnum type) {
		sendMessage(obtainMessage(type.getWhat(), new GlobalMessageEnvelope(type, null)));
	}

	private class ControllerThread implements Runnable {
		private IController ctrl;
		private GlobalMessageEnvelope envelope;

		public ControllerThread(IController ctrl, GlobalMessageEnvelope envelope) {
			super();
			this.ctrl = ctrl;
			this.envelope = envelope;
		}

		public synchronized void run() {
			// Controllers other than app widget ones are skipped while GlobalContextHolder holds
			// no context.
			if(!(ctrl instanceof AppWidgetControllerBase) && (GlobalContextHolder.getInstance().getChocochipContext() == null)) {
				return;
			}
			ctrl.receiveMessage(envelope);
		}
	};

	@Override
	public void handleMessage(Message msg) {
		GlobalMessageEnvelope envelope = ReflectionUtil.cast(msg.obj, GlobalMessageEnvelope.class);
		// A null result means the type has no route, so the message is logged with its what code
		// and dropped.
		Class<? extends IController>[] selectedControllers = globalMessageRouter.getControllersFor(envelope.getGlobalMessageType());
		if(selectedControllers == null) {
			Log.w("chocochip", "No route for message id:" + msg.what);
			return;
		}
		for(Class<? extends IController> clazz : selectedControllers) {
			//コントローラーのアクティブステータスを検証
			IController sc = activeControllersMap.get(clazz);
			// Reuse the cached instance only while it reports itself sustainable; otherwise a
			// fresh one is built and replaces it in the map.
			if((sc == null)  || !sc.isSustainable()){
				sc = ReflectionUtil.newInstance(clazz);
				if(sc  == null) {
					Log.e("chocochip", "Could not instanciate " + clazz.getName());
					ErrorHandler.handleCriticalError();
				}
				registerController(sc);
			}
			if(envelope.getGlobalMessageType().requestForeground()) {
				sc.setRootContentView();
				// Every other active controller is told it moved to the background before the
				// selected one is told it moved to the foreground.
				for(IController ic : activeControllersMap.values()) {
					if(ic.equals(sc)) continue;
					ic.onMoveToBackground();
				}
				sc.onMoveToForeground();
			}

			{
				// Posted with a 1 ms delay, so receiveMessage runs in a later looper pass, after
				// this loop and any foreground switch have finished.
				postDelayed(new ControllerThread(sc, envelope), 1);
			}
		}
	}

	public Collection<IController> getActiveControllers() {
		return activeControllersMap.values();
	}

	public void clearActiveControllers() {
		// Replaces the map instead of clearing it, so a collection already returned by
		// getActiveControllers still shows the old entries.
		activeControllersMap = new HashMap<Class<? extends IController>, IController>();
	}

	public void registerController(IController ctrl) {
		// onRegister runs after the put, so the controller is already in the map when its hook is
		// called.
		activeControllersMap.put(ctrl.getClass(), ctrl);
		ctrl.onRegister();
	}

	public void unregisterController(IController ctrl) {
		activeControllersMap.remove(ctrl.getClass());
	}
}
