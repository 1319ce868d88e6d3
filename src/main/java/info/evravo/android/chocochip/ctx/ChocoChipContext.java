/*
 * Bundles the state that one running screen or app widget shares: the Android context, a
 * GlobalMessageHandler wrapping the supplied router, the resource class, a stack of view
 * controllers and a map of activity-result handlers keyed by request code. The activity
 * constructor takes its context and intent from the activity. The widget constructor leaves the
 * activity and ad app id null and records the widget class and id instead. GlobalContextHolder
 * keeps one instance for code with no reference of its own, as GeocoderFactory and
 * ChocoChipDaemonProvider use it.
 */
package info.evravo.android.chocochip.ctx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import info.evravo.android.chocochip.appwidget.ChocoChipAppWidgetProvider;
import info.evravo.android.chocochip.base.IActivityResultHandler;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageHandler;
import info.evravo.android.chocochip.msg.IGlobalMessageRouter;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * アプリケーションの起動に必要なコンテキストをまとめたオブジェクトです。
 */
public class ChocoChipContext {
    
    /**
     * Null when built by the widget constructor, so getActivity returns null on that path until
     * setActivity is called.
     */
    private Activity activity;
    
    private Context context;
    
    private GlobalMessageHandler globalMessageHandler;
    
    /**
     * Resource class as passed by the caller; it is only stored and returned by getR.
     */
    private Class<?> R;
    
    /**
     * Both constructors create it empty, and getControllerStack returns this live stack, so
     * callers push and pop on it directly.
     */
    private Stack<ViewControllerBase> controllerStack;
    
    /**
     * ChocoChipDaemonProvider registers itself here under its request code before starting an
     * activity for result; a second put with the same code replaces the earlier handler.
     */
    private Map<Integer, IActivityResultHandler> activityResultHandlerMap;
    
    private Intent intent;
    
    private String admobAppId;
    
    private Class<? extends ChocoChipAppWidgetProvider> appWidgetClass;
    
    /**
     * Set only by the widget constructor; it stays 0 when the activity constructor is used.
     */
    private int appWidetId;
    
    public ChocoChipContext(final Activity activity, final IGlobalMessageRouter webServiceMessageRouter, final Class<?> R, final String admobAppId) {
        this.activity = activity;
        // The activity is itself a Context, so getContext and getActivity both return it on this
        // path.
        this.context = activity;
        // Each context wraps the router in its own handler, so two contexts built from one router
        // still have separate handlers.
        this.globalMessageHandler = new GlobalMessageHandler(webServiceMessageRouter);
        this.R = R;
        this.controllerStack = new Stack<>();
        this.activityResultHandlerMap = new HashMap<>();
        // Read once at construction; setIntent replaces it later.
        this.intent = activity.getIntent();
        this.admobAppId = admobAppId;
    }

    /**
     * Widget form: activity and admobAppId stay null, and the caller supplies the intent directly.
     */
    public ChocoChipContext(final Context context, final IGlobalMessageRouter webServiceMessageRouter, final Class<?> R, final Class<? extends ChocoChipAppWidgetProvider> appWidgetClass, final int appWidgetId, final Intent intent) {
        this.context = context;
        this.globalMessageHandler = new GlobalMessageHandler(webServiceMessageRouter);
        this.R = R;
        this.controllerStack = new Stack<>();
        this.activityResultHandlerMap = new HashMap<>();
        this.appWidgetClass = appWidgetClass;
        this.appWidetId = appWidgetId;
        this.intent = intent;
    }
    
    public int getAppWidgetId() {
        return appWidetId;
    }
    
    public Class<? extends ChocoChipAppWidgetProvider> getAppWidgetClass() {
        return appWidgetClass;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * @param activity the activity to set
     */
    public void setActivity(final Activity activity) {
        this.activity = activity;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param context
     *            the context to set
     */
    public void setContext(final Context context) {
        this.context = context;
    }
    
    public GlobalMessageHandler getGlobalMessageHandler() {
        return globalMessageHandler;
    }

    public Class<?> getR() {
        return R;
    }

    public Stack<ViewControllerBase> getControllerStack() {
        return controllerStack;
    }

    public Map<Integer, IActivityResultHandler> getActivityResultHandlerMap() {
        return activityResultHandlerMap;
    }

    /**
     * @param activityResultHandlerMap the activityResultHandlerMap to set
     */
    public void setActivityResultHandlerMap(final Map<Integer, IActivityResultHandler> activityResultHandlerMap) {
        this.activityResultHandlerMap = activityResultHandlerMap;
    }

    /**
     * @return the intent
     */
    public Intent getIntent() {
        return intent;
    }

    /**
     * @param intent
     *            the intent to set
     */
    public void setIntent(final Intent intent) {
        this.intent = intent;
    }

    /**
     * @return the admobAppId
     */
    public String getAdmobAppId() {
        return admobAppId;
    }

}
