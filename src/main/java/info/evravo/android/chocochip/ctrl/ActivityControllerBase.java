package info.evravo.android.chocochip.ctrl;

import static info.evravo.android.chocochip.constant.ChocoChipConstants.LOG_TAG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import info.evravo.android.chocochip.base.IActivityResultHandler;
import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;
import info.evravo.android.chocochip.util.ApplicationTerminateUtil;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.IntentUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base class for controllers that own an inflated root view. Construction inflates the view and
 * wires listener methods to components by method name, using reflection.
 */
public abstract class ActivityControllerBase extends ControllerBase {

    /**
     * When getRootViewId returns this value, nothing is inflated and no listeners are wired.
     */
    protected static final int NO_VIEW_RESOURCE = 0;

    // Static fields
    protected static final String METHOD_PREFIX = "on";

    private static final String SET_LISTENER_METHOD_PREFIX = "setOn";
    private static final String SET_LISTENER_METHOD_SUFFIX = "Listener";

    // Instance fields
    private View rootView;
    private List<ChildControllerBase> children = new ArrayList<>();

    /**
     * Runs during the superclass constructor, before subclass field initializers and constructor
     * bodies. So getRootViewId and isIgnoredMethod must not depend on subclass instance state.
     */
    public ActivityControllerBase() {
        doSetUp();
    }

    // Initialize
    private void doSetUp() {
        // Run setup if root view is defined
        if (getRootViewId() != NO_VIEW_RESOURCE && !hasFinished()) {
            // Must come after createView, because components are looked up under rootView.
            this.createView();
            this.setUpListeners();
        }
    }

    // Create rootView
    private void createView() {
        if (getRootViewId() == NO_VIEW_RESOURCE) {
            return;
        }

        // With a null parent, the layout_ attributes on the XML root are not applied to it.
        rootView = getLayoutInflater().inflate(getRootViewId(), null);
        if (rootView == null) {
            ApplicationTerminateUtil.terminate();
        }
    }

    protected LayoutInflater getLayoutInflater() {
        return ReflectionUtil.cast(
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), LayoutInflater.class);
    }

    // Returns {component-name, event-name} from method name, returns null if the
    // method is not listener.
    protected final String[] parseMethodName(String methodName, Set<String> eventNameSet) {
        // Returns {component, event}, or null when the name has no "on" prefix or no known event
        // suffix.
        if (!methodName.startsWith(METHOD_PREFIX)) {
            return null;
        }

        String[] retVal = null;

        // Search for the longest event-name
        int minPosition = methodName.length();
        // Each suffix is tried from shortest to longest, and the longest one in eventNameSet wins.
        // With events {Click, LongClick}, "onMyButtonLongClick" yields {"MyButton", "LongClick"}.
        for (int pos = methodName.length(); pos > 0; --pos) {
            String tmpName = methodName.substring(pos);
            if (eventNameSet.contains(tmpName) && pos < minPosition) {
                minPosition = pos;
                retVal = new String[2];
                // The component part is the text between "on" and the event. For "onClick" it is
                // empty, which means the listener goes to the root view.
                retVal[0] = methodName.substring(2, methodName.length() - tmpName.length());
                retVal[1] = tmpName;
            }
        }

        return retVal;
    }

    /**
     * Set up listeners to each component.
     * A listener method is named "on" + component ID + event name. The event
     * is determined by the suffix of the method name, and the owner component
     * by the part between "on" and the event name. When that part is empty,
     * the listener is attached to the root view.
     * The signature of each event handler method must match the one defined
     * in the listener interface.
     * For example, onMyButtonClick(View target) is registered as the
     * OnClickListener of the component with ID myButton.
     * 
     * @precondition The activity xml file must have component IDs related to
     *               the method names defined in inheriting class.
     */
    protected final void setUpListeners() {
        // Prepare method information
        Set<String> eventSet = ViewGenericListener.getEvents();
        // Methods seen so far. A method matched by ReflectionUtil.isSameMethod is wired only once,
        // and the first occurrence wins.
        List<Method> methodList = new ArrayList<>();

        // Implement calls from other components (listener for <component, event,
        // method>)
        for (Method method : ReflectionUtil.getMethods(getClass())) {
            // Check if the method is ignored
            if (isIgnoredMethod(method)) {
                continue;
            }

            // Check if the method is already checked out
            boolean alreadyPulled = false;
            for (Method tmpMethod : methodList) {
                if (ReflectionUtil.isSameMethod(tmpMethod, method)) {
                    alreadyPulled = true;
                    break;
                }
            }
            if (alreadyPulled) {
                continue;
            }

            // Add newly data
            methodList.add(method);

            // Check if method begins with "on" (event prefix)
            // Ex) onButtonClick will be like {"Button", "Click"}
            String methodName = method.getName();
            String[] parsedMethodName = parseMethodName(methodName, eventSet);
            if (parsedMethodName != null) {
                // Get Component ID
                View component;
                // A non-empty name has its first letter lowered to form the R.id field name:
                // "MyButton" becomes "myButton". The rest of the name must match the ID exactly.
                String componentName = parsedMethodName[0];
                String eventName = parsedMethodName[1];

                // If Component-name is empty -> Attach to view itself
                if (!componentName.equals("")) {
                    // Lower the first letter of the component name
                    // Ex) Button -> button
                    componentName =
                            componentName.substring(0, 1).toLowerCase()
                                    + componentName.substring(1, componentName.length());

                    // Get ID or skip if not found
                    // First, retrieve inner ID class from R class
                    ChocoChipContext ctx = getChocochipContext();
                    Class<?> innerIdClass =
                            ReflectionUtil.findInnerClassNoException(ctx.getR(), "id");
                    if (innerIdClass == null) {
                        // No ID definition in the XML, stop setting up
                        // listeners...
                        Log.i(LOG_TAG, "No id is specified. Finish setupListeners() ...");
                        // This returns rather than continues, so no method after this point gets a
                        // listener, including root-view ones.
                        return;
                    }

                    // A missing ID is logged and the method is skipped without error.
                    Field idField = ReflectionUtil.getFieldNoException(innerIdClass, componentName);
                    if (idField == null) {
                        Log.i(LOG_TAG,
                                "A component of id:" + componentName
                                        + " not found! Ignoring...");
                        continue;
                    }
                    // The search covers only the subtree of rootView.
                    component =
                            findViewById(ReflectionUtil.getVal(idField, Integer.class, null));
                } else {
                    component = this.getRootView();
                }

                // Register listeners
                if (component == null) {
                    // This path also covers a null root view for handlers with an empty component
                    // part.
                    Log.i(LOG_TAG,
                            "A component of id:" + componentName
                                    + " not found! Ignoring...");
                    continue;
                }

                // Find a setListener method
                // Special wording for CheckedChanged
                Class<? extends View> componentClass = component.getClass();
                // One listener object per handler method. It calls that method on this controller.
                ViewGenericListener listener = new ViewGenericListener(method, this);
                String setListenerName = "";
                // The setter here is setOnCheckedChangeListener, without the "d", so it cannot be
                // built from the prefix and suffix. For example, "Click" gives setOnClickListener.
                if (eventName.equals("CheckedChanged")) {
                    setListenerName = "setOnCheckedChangeListener";
                } else {
                    setListenerName =
                            SET_LISTENER_METHOD_PREFIX + eventName + SET_LISTENER_METHOD_SUFFIX;
                }

                // Find the listener (first filter)
                Class<?> listenerClass = ViewGenericListener.getListenerInterfaceFor(eventName);
                // The setter must exist on the component's runtime class with exactly the listener
                // interface as its parameter. Otherwise the method is skipped.
                Method setListenerMethod =
                        ReflectionUtil.getMethodNoException(componentClass, setListenerName, listenerClass);
                if (setListenerMethod == null) {
                    Log.i(LOG_TAG,
                            setListenerName + " not found on : " + componentClass.getName()
                                    + "! Ignoring...");
                    continue;
                }

                // Check if the method and it's args are correct.
                // If check doesn't meet, system will terminate!
                this.checkMethodAndArgs(method, listenerClass, METHOD_PREFIX + eventName);

                // Exec
                ReflectionUtil.invokeMethod(setListenerMethod, component, listener);
            } else {
                // Alarm not defined events
                if (methodName.startsWith(METHOD_PREFIX)) {
                    // Names with "on" but no known event, such as lifecycle overrides, are only
                    // logged.
                    Log.i(LOG_TAG, "Could not find the event for " + methodName + "! Ignoring...");
                }
            }

            // Nothing to do if not event prefixed.
        }
    }

    /**
     * The signature check runs only after a setter was found. The handler's parameter types must
     * equal those of the interface method "on"+event. For example, OnClickListener.onClick(View)
     * requires (View).
     */
    protected final void checkMethodAndArgs(Method method, Class<?> listenerClass,
            String requiredMethodName) {
        // Check the entry methodName and argument on listener class
        Method listenerMethod =
                ReflectionUtil.getMethod(listenerClass, requiredMethodName, method.getParameterTypes());
        if (listenerMethod == null) {
            Log.e(LOG_TAG,
                    "Number of arguments is incorrect or types of arguments are incorrect for "
                            + method.getName()
                            + "! Exiting...");
            ErrorHandler.handleCriticalError(getContext());
        }
        // Check the return type strictly
        if (!method.getReturnType().isAssignableFrom(listenerMethod.getReturnType())) {
            Log.e(LOG_TAG,
                    "Return type for " + method.getName()
                            + " is incorrect! Exiting...");
            ErrorHandler.handleCriticalError(getContext());
        }
    }

    protected abstract boolean isIgnoredMethod(Method method);

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean isSustainable() {
        return true;
    }

    protected abstract int getRootViewId();

    @Override
    public abstract void setRootContentView();

    protected final Activity getActivity() {
        return getChocochipContext().getActivity();
    }

    protected final void requestFocus() {
        requestFocus(getRootView());
    }

    /**
     * The view must be non-null. Focusability in touch mode is turned on first, so requestFocus
     * can succeed in touch mode.
     */
    protected final void requestFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Requires a root view, so it cannot be used when getRootViewId is NO_VIEW_RESOURCE.
     */
    protected final View findViewById(int id) {
        return getRootView().findViewById(id);
    }

    protected final <T extends View> T findViewById(int id, Class<T> viewType) {
        return ReflectionUtil.cast(getRootView().findViewById(id), viewType);
    }

    @Override
    protected final ChocoChipContext getChocochipContext() {
        return GlobalContextHolder.getInstance().getChocochipContext();
    }

    @Override
    public List<ChildControllerBase> getChildren() {
        return children;
    }

    /**
     * The child receives global messages before it is listed in getChildren.
     */
    protected final void registerChildController(ChildControllerBase controller) {
        getGlobalMessageHandler().registerController(controller);
        children.add(controller);
    }

    /**
     * These overrides only change the methods to final. Behaviour is that of ControllerBase.
     */
    @Override
    protected final <T> T getMessageBody(GlobalMessageEnvelope envelope, Class<T> expectedType) {
        return super.getMessageBody(envelope, expectedType);
    }

    @Override
    protected final <T> T getMessageBodyAt(int index, GlobalMessageEnvelope envelope, Class<T> expectedType) {
        return super.getMessageBodyAt(index, envelope, expectedType);
    }

    @Override
    public final void sendMessage(IGlobalMessageTypeEnum messageType) {
        super.sendMessage(messageType);
    }

    @Override
    public final void sendMessage(IGlobalMessageTypeEnum messageType, Object messageObject) {
        super.sendMessage(messageType, messageObject);
    }

    @Override
    public final void sendMessage(IGlobalMessageTypeEnum messageType, Object... messageObjects) {
        super.sendMessage(messageType, messageObjects);
    }

    protected final void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    protected final void startActivityForResult(Intent data,
            int requestId,
            IActivityResultHandler activityResultHandler) {
        IntentUtil.startActivityForResult(data, requestId, activityResultHandler);
    }

    protected final boolean hasFinished() {
        return GlobalContextHolder.hasFinished();
    }
}
