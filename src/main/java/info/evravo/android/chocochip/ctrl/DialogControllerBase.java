/*
 * Builds an Android AlertDialog from a subclass's public methods. At construction it scans
 * getClass().getMethods() for methods named onPositiveButtonClick, onNegativeButtonClick,
 * onNeutralButtonClick, onCancel or onKey. It wraps each one in a DialogInterfaceGenericListener
 * and attaches it to a lazily created AlertDialog.Builder. The label, title, message and icon
 * setters change that same builder, and show or create turn it into a dialog. close dismisses the
 * dialog and drops both dialog and builder.
 */
package info.evravo.android.chocochip.ctrl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.util.AssertUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class DialogControllerBase extends ActivityControllerBase
{
    /**
     * Handler names matched against method names by reflection; the subclass method must carry
     * exactly the string value, and must be public because getMethods returns only public methods.
     */
    private static final String ON_POSITIVE_BUTON_CLICK = "onPositiveButtonClick";
    private static final String ON_NEGATIVE_BUTON_CLICK = "onNegativeButtonClick";
    private static final String ON_NEUTRAL_BUTON_CLICK  = "onNeutralButtonClick";
    private static final String ON_CANCEL = "onCancel";
    private static final String ON_KEY    = "onKey";

    /**
     * Maps each handler name to the DialogInterface listener interface it stands for; its keys are
     * the full set of names that setupListeners wires and isIgnoredMethod reports.
     */
    private static Map<String, Class<?>> BUTTON_LISTENER_MAP = new HashMap<String, Class<?>>();
    static
    {
        BUTTON_LISTENER_MAP.put(ON_POSITIVE_BUTON_CLICK, DialogInterface.OnClickListener.class);
        BUTTON_LISTENER_MAP.put(ON_NEGATIVE_BUTON_CLICK, DialogInterface.OnClickListener.class);
        BUTTON_LISTENER_MAP.put(ON_NEUTRAL_BUTON_CLICK, DialogInterface.OnClickListener.class);
        BUTTON_LISTENER_MAP.put(ON_CANCEL, DialogInterface.OnCancelListener.class);
        BUTTON_LISTENER_MAP.put(ON_KEY, DialogInterface.OnKeyListener.class);
    };

    

    /**
     * Maps each handler name to the callback in its listener interface, so the three button
     * handlers all correspond to onClick; createListener passes this to checkMethodAndArgs.
     */
    private static Map<String, String> BUTTON_LISTENER_METHOD_NAME_MAP = new HashMap<String, String>();
    static
    {
        BUTTON_LISTENER_METHOD_NAME_MAP.put(ON_POSITIVE_BUTON_CLICK, "onClick");
        BUTTON_LISTENER_METHOD_NAME_MAP.put(ON_NEGATIVE_BUTON_CLICK, "onClick");
        BUTTON_LISTENER_METHOD_NAME_MAP.put(ON_NEUTRAL_BUTON_CLICK, "onClick");
        BUTTON_LISTENER_METHOD_NAME_MAP.put(ON_CANCEL, "onCancel");
        BUTTON_LISTENER_METHOD_NAME_MAP.put(ON_KEY, "onKey");
    };

    /**
     * Created on first getBuilder call and set back to null by close.
     */
    private AlertDialog.Builder builder;
    /**
     * Stays null until create or show runs, and again after close.
     */
    private AlertDialog dialog;

    /**
     * Filled once by the constructor; the label setters read it so that relabelling a button keeps
     * the handler found at construction.
     */
    private Map<String, DialogInterfaceGenericListener> nameToListener = new HashMap<String, DialogInterfaceGenericListener>();

    public DialogControllerBase()
    {
        // Runs before any subclass field initialisers, and touches getBuilder, so the global
        // context must already hold a usable Android context when a dialog controller is
        // constructed.
        setupListeners();
    }

    private void setupListeners()
    {
        // getMethods also returns inherited public methods, so a handler implemented anywhere in
        // the hierarchy counts, while protected or private handlers are never wired.
        for (Method m : getClass().getMethods())
        {
            String name = m.getName();

            if (BUTTON_LISTENER_MAP.keySet().contains(name))
            {
                DialogInterfaceGenericListener listener = createListener(m);
                nameToListener.put(name, listener);

                // Buttons get default platform labels (ok, untitled, cancel); a subclass calls the
                // set*ButtonLabel methods afterwards to replace them.
                if (name.equals(ON_POSITIVE_BUTON_CLICK))
                {
                    setUpPositiveButton(android.R.string.ok, listener);
                }
                else if (name.equals(ON_NEUTRAL_BUTON_CLICK))
                {
                    setUpNeutralButton(android.R.string.untitled, listener);
                }
                else if (name.equals(ON_NEGATIVE_BUTON_CLICK))
                {
                    setUpNegativeButton(android.R.string.cancel, listener);
                }
                else if (name.equals(ON_CANCEL))
                {
                    // Cancel and key handlers have no label, so they go straight onto the builder.
                    getBuilder().setOnCancelListener(listener);
                }
                else if (name.equals(ON_KEY))
                {
                    getBuilder().setOnKeyListener(listener);
                }
            }
        }
    }

    /**
     * The two lookups cannot miss when called from setupListeners, which only passes names that
     * are map keys; checkMethodAndArgs then validates m against the interface and callback name
     * before m is bound to this controller.
     */
    private DialogInterfaceGenericListener createListener(Method m)
    {
        Class<?> listenerClass = BUTTON_LISTENER_MAP.get(m.getName());
        AssertUtil.checkNotNull(listenerClass);

        String methodName = BUTTON_LISTENER_METHOD_NAME_MAP.get(m.getName());
        AssertUtil.checkNotNull(methodName);

        checkMethodAndArgs(m, listenerClass, methodName);

        return new DialogInterfaceGenericListener(m, this);
    }

    private void setUpPositiveButton(int positiveButtonLabelId, DialogInterfaceGenericListener listener)
    {
        getBuilder().setPositiveButton(positiveButtonLabelId, listener);
    }

    private void setUpPositiveButton(String positiveButtonLabel, DialogInterfaceGenericListener listener)
    {
        getBuilder().setPositiveButton(positiveButtonLabel, listener);
    }

    /**
     * Relabels by calling setPositiveButton again with the stored listener; when no handler was
     * found it logs an error but still sets the button, passing a null listener. It only affects
     * dialogs created afterwards.
     */
    protected void setPositiveButtonLabel(int positiveButtonLabelId)
    {
        DialogInterfaceGenericListener positiveButtonListener = nameToListener.get(ON_POSITIVE_BUTON_CLICK);
        if (positiveButtonListener == null)
        {
            Log.e("chocochip", "Implement " + ON_POSITIVE_BUTON_CLICK + "() to add a positive button.");
        }

        setUpPositiveButton(positiveButtonLabelId, positiveButtonListener);
    }

    /**
     * Same as the int overload, with literal text instead of a string resource id.
     */
    protected void setPositiveButtonLabel(String positiveButtonLabel)
    {
        DialogInterfaceGenericListener positiveButtonListener = nameToListener.get(ON_POSITIVE_BUTON_CLICK);
        if (positiveButtonListener == null)
        {
            Log.e("chocochip", "Implement " + ON_POSITIVE_BUTON_CLICK + "() to add a positive button.");
        }

        setUpPositiveButton(positiveButtonLabel, positiveButtonListener);
    }

    private void setUpNegativeButton(int negativeButtonLabelId, DialogInterfaceGenericListener listener)
    {
        getBuilder().setNegativeButton(negativeButtonLabelId, listener);
    }

    private void setUpNegativeButton(String negativeButtonLabel, DialogInterfaceGenericListener listener)
    {
        getBuilder().setNegativeButton(negativeButtonLabel, listener);
    }

    /**
     * Mirrors setPositiveButtonLabel for the negative button, including the logged error and null
     * listener when onNegativeButtonClick is absent.
     */
    protected void setNegativeButtonLabel(int negativeButtonLabelId)
    {
        DialogInterfaceGenericListener negativeButtonListener = nameToListener.get(ON_NEGATIVE_BUTON_CLICK);
        if (negativeButtonListener == null)
        {
            Log.e("chocochip", "Implement " + ON_NEGATIVE_BUTON_CLICK + "() to add a negative button.");
        }

        setUpNegativeButton(negativeButtonLabelId, negativeButtonListener);
    }

    protected void setNegativeButtonLabel(String negativeButtonLabel)
    {
        DialogInterfaceGenericListener negativeButtonListener = nameToListener.get(ON_NEGATIVE_BUTON_CLICK);
        if (negativeButtonListener == null)
        {
            Log.e("chocochip", "Implement " + ON_NEGATIVE_BUTON_CLICK + "() to add a negative button.");
        }

        setUpNegativeButton(negativeButtonLabel, negativeButtonListener);
    }

    private void setUpNeutralButton(int neutralButtonLabelId, DialogInterfaceGenericListener listener)
    {
        getBuilder().setNeutralButton(neutralButtonLabelId, listener);
    }

    private void setUpNeutralButton(String neutralButtonLabel, DialogInterfaceGenericListener listener)
    {
        getBuilder().setNeutralButton(neutralButtonLabel, listener);
    }

    /**
     * Mirrors setPositiveButtonLabel for the neutral button, whose default label is
     * android.R.string.untitled.
     */
    protected void setNeutralButtonLabel(int neutralButtonLabelId)
    {
        DialogInterfaceGenericListener neutralButtonListener = nameToListener.get(ON_NEUTRAL_BUTON_CLICK);
        if (neutralButtonListener == null)
        {
            Log.e("chocochip", "Implement " + ON_NEUTRAL_BUTON_CLICK + "() to add a neutral button.");
        }

        setUpNeutralButton(neutralButtonLabelId, neutralButtonListener);
    }

    protected void setNeutralButtonLabel(String neutralButtonLabel)
    {
        DialogInterfaceGenericListener neutralButtonListener = nameToListener.get(ON_NEUTRAL_BUTON_CLICK);
        if (neutralButtonListener == null)
        {
            Log.e("chocochip", "Implement " + ON_NEUTRAL_BUTON_CLICK + "() to add a neutral button.");
        }

        setUpNeutralButton(neutralButtonLabel, neutralButtonListener);
    }

    @Override
    public void setRootContentView()
    {
        // The root view becomes the dialog's custom content on the builder instead of the
        // activity's content view.
        getBuilder().setView(getRootView());
    }

    @Override
    protected boolean isIgnoredMethod(Method m)
    {
        // Returns true for the five handler names, which this class wires to the dialog itself.
        return BUTTON_LISTENER_MAP.keySet().contains(m.getName());
    }

    protected void setIcon(int iconId)
    {
        getBuilder().setIcon(iconId);
    }

    protected void setTitle(int titleId)
    {
        getBuilder().setTitle(titleId);
    }

    protected void setTitle(String title)
    {
        getBuilder().setTitle(title);
    }

    protected void setMessage(int messageId)
    {
        getBuilder().setMessage(messageId);
    }

    protected void setMessage(String message)
    {
        getBuilder().setMessage(message);
    }

    @Override
    public boolean isSustainable()
    {
        return false;
    }

    protected AlertDialog.Builder getBuilder()
    {
        if (builder == null)
        {
            // The context comes from GlobalContextHolder, so that holder must be set up before the
            // first call.
            builder = new AlertDialog.Builder(GlobalContextHolder.getInstance().getChocochipContext().getContext());
        }
        return builder;
    }

    /**
     * Creates the dialog only once and re-shows the same instance on later calls until close
     * clears it.
     */
    protected AlertDialog show()
    {
        if (dialog == null)
        {
            create();
        }

        dialog.show();
        return dialog;
    }

    /**
     * Always builds a new dialog from the current builder and overwrites the field without
     * dismissing any earlier dialog.
     */
    protected AlertDialog create()
    {
        dialog = getBuilder().create();
        return dialog;
    }

    /**
     * Does nothing if no dialog exists. Otherwise the builder is dropped too, so a later show
     * starts from a new builder without the buttons, listeners, title or message set earlier.
     */
    protected void close()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
            builder = null;
        }
    }
}
