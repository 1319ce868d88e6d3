package info.evravo.android.chocochip.util;

import android.content.Context;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.rsc.StringsEnum;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection helpers. A failing call logs, raises a critical error through ErrorHandler and
 * returns null. NoException variants only log or stay silent, so callers must check for null.
 */
public class ReflectionUtil {

	/**Cast the target object from object to type T
	 * @param target Target object
	 * @param clz Target class type
	 * @return Target object cast as T
	 */
	public static <T> T cast(Object target, Class<T> clz){
		// Class.cast returns null for a null target.
		AssertUtil.checkAssignable(target, clz);
		try{
			return clz.cast(target);
		}catch(ClassCastException ex){
			handleError(ex);
			return null;
		}
	}
	
	/**Cast the target object from object to type T
	 * @param target Target object
	 * @param clz Target class type
	 * @param context Context to show the message dialog
	 * @return Target object cast as T
	 */
	public static <T> T cast(Object target, Class<T> clz, Context context){
		AssertUtil.checkAssignable(target, clz);
		try{
			return clz.cast(target);
		}catch(ClassCastException ex){
			handleError(ex, context);
			return null;
		}
	}
	
	/**
	 * This is the utility for Class.forName()
	 * @param className Class name you are finding
	 * @return Class found
	 */
	public static Class<?> forName(String className){
		try {
			// Null is returned when the class is not found, after the critical error is raised.
			return Class.forName(className);
		} catch(ClassNotFoundException ex) {
			handleError(ex);
			return null;
		}
	}
	/**Find inner class
	 * @param targetClz Target class to find inner class
	 * @param innerClzName Name of the inner class
	 * @return Inner class
	 */
	public static Class<?> findInnerClass(Class<?> targetClz, String innerClzName) {
    	// Only direct member classes are searched, matched by binary name: for Outer and "Inner",
    	// the name must be "Outer$Inner".
    	Class<?>[] innerClzz = targetClz.getDeclaredClasses();
    	Class<?> innerClz = null;
    	for(Class<?> clz : innerClzz) {
	        if(clz.getName().equals(targetClz.getName() + "$" + innerClzName)) {
	            innerClz=clz;
	        }
	    }
		if(innerClz == null){
			// handleError(null) logs nothing, since LogUtil ignores null, but still raises the
			// critical error.
			handleError(null);
		}
		return innerClz;
	}

	/**Find inner class
	 * @param targetClz Target class to find inner class
	 * @param innerClzName Name of the inner class
	 * @return Inner class
	 */
	public static Class<?> findInnerClassNoException(Class<?> targetClz, String innerClzName) {
		Class<?>[] innerClzz = targetClz.getDeclaredClasses();
		if(innerClzz == null) {
			return null;
		}
		Class<?> innerClz = null;
		for(Class<?> clz : innerClzz) {
			if(clz.getName().equals(targetClz.getName() + "$" + innerClzName)) {
				innerClz=clz;
			}
		}

		return innerClz;
	}

	/**Create new instance
	 * @param <T> Class of instance to be created
	 * @param targetClz Class of instance to be created (used for cast and create instance)
	 * @return New instance of the given class
	 */
	public static <T> T newInstance(Class<T> targetClz){
		try {
			// Needs an accessible no-argument constructor. Exceptions thrown by the constructor
			// itself are not caught here.
			return targetClz.newInstance();
		} catch (IllegalAccessException ex) {
			handleError(ex);
		} catch (InstantiationException ex) {
			handleError(ex);
		}
		return null;
	}

	/**Create new instance
	 * @param <T> Class of instance to be created
	 * @param targetClz Class of instance to be created (used for cast and create instance)
	 * @return New instance of the given class
	 */
	public static <T> T newInstanceNoException(Class<T> targetClz){
		// Failures are only logged; no critical error is raised.
		try {
			return targetClz.newInstance();
		} catch (IllegalAccessException ex) {
			LogUtil.e(ex);
		} catch (InstantiationException ex) {
			LogUtil.e(ex);
		}
		return null;
	}
	
	/**Refrect entity and create new instance
	 * @param targetClz Class of instance to be created (used for cast and create instance)
	 * @param context Context to show message dialog
	 * @return New instance of the given class
	 */
	public static <T> T newInstance(Class<T> targetClz, Context context) {
		// Same as newInstance(Class), but the error dialog uses the given context.
		try {
			return targetClz.newInstance();
		} catch (IllegalAccessException ex) {
			handleError(ex,context);
		} catch (InstantiationException ex) {
			handleError(ex,context);
		}
		return null;
	}

	/**Create new instance
	 * @param targetClz Class of instance to be created (used for cast and create instance)
	 * @param paramClz Contructor's parameter class
	 * @param paramObj Contructor's parameter object
	 * @return New instance of the given class
	 */
	public static <T> T newInstance(Class<T> targetClz, Class<?> paramClz, Object[] paramObj){
		try {
			// Only one-argument constructors: paramObj is spread as the argument list, so it must
			// hold exactly one value of type paramClz.
			return targetClz.getConstructor(paramClz).newInstance(paramObj);
		} catch (IllegalAccessException ex) {
			handleError(ex);
		} catch (InstantiationException ex) {
			handleError(ex);
		} catch (IllegalArgumentException ex) {
			handleError(ex);
		} catch (SecurityException ex) {
			handleError(ex);
		} catch (InvocationTargetException ex) {
			handleError(ex);
		} catch (NoSuchMethodException ex) {
			handleError(ex);
		}
		return null;
	}

	/**Create new instance
	 * @param targetClz Class of instance to be created (used for cast and create instance)
	 * @param paramClz Contructor's parameter classes
	 * @param paramObj Contructor's parameter objects
	 * @return New instance of the given class
	 */
	public static <T> T newInstanceNoException(Class<T> targetClz, Class<?>[] paramClz, Object[] paramObj){
		try {
			// paramClz and paramObj must match by position and count.
			return targetClz.getConstructor(paramClz).newInstance(paramObj);
		} catch (IllegalAccessException ex) {
			LogUtil.e(ex);
		} catch (InstantiationException ex) {
			LogUtil.e(ex);
		} catch (IllegalArgumentException ex) {
			LogUtil.e(ex);
		} catch (SecurityException ex) {
			LogUtil.e(ex);
		} catch (InvocationTargetException ex) {
			LogUtil.e(ex);
		} catch (NoSuchMethodException ex) {
			LogUtil.e(ex);
		}
		return null;
	}

	/**Create new instance
	 * @param targetClz Class of instance to be created (used for cast and create instance)
	 * @param paramClz Contructor's parameter classes
	 * @param paramObj Contructor's parameter objects
	 * @param context Context to show message dialog
	 * @return New instance of the given class
	 */
	public static <T> T newInstance(Class<T> targetClz, Class<?>[] paramClz, Object[] paramObj, Context context){
		try {
			return targetClz.getConstructor(paramClz).newInstance(paramObj);
		} catch (IllegalAccessException ex) {
			handleError(ex,context);
		} catch (InstantiationException ex) {
			handleError(ex,context);
		} catch (IllegalArgumentException ex) {
			handleError(ex,context);
		} catch (SecurityException ex) {
			handleError(ex,context);
		} catch (InvocationTargetException ex) {
			handleError(ex,context);
		} catch (NoSuchMethodException ex) {
			handleError(ex,context);
		}
		return null;
	}
	
	/**Get method from given target class and invoke the method
	 * @param targetClz Target class to find method
	 * @param methodName Target method name to find
	 * @param paramClzz Method's parameter class
	 * @param methodObj Target method object on which the method to be invoked
	 * @param paramObjz Parameter objects for the method
	 * @return Result of method invocation
	 */
	public static Object getAndInvokeMethod(Class<?> targetClz, String methodName, Class<?>[] paramClzz, Object methodObj, Object[] paramObjz){
		Method method = getMethod(targetClz, methodName, paramClzz);
		if(method != null){
			return invokeMethod(method, methodObj, paramObjz);
		}
		handleError(null);
		return null;
	}

	/**Invoke the method
	 * @param method Method to be invoked
	 * @param methodObj Target method object on which the method to be invoked
	 * @param paramObjz Parameter objects for the method
	 * @return Result of method invocation
	 */
	public static Object invokeMethod(Method method, Object methodObj, Object... paramObjz){
		try {
			// Pass null as methodObj for static methods. Null is returned both for void methods
			// and after a failure.
			return method.invoke(methodObj, paramObjz);
		} catch (IllegalArgumentException e) {
			handleError(e);
		} catch (IllegalAccessException e) {
			handleError(e);
		} catch (InvocationTargetException e) {
			handleError(e);
		}
		return null;
	}

	/**Get entity's method
	 * @param targetClz Target class
	 * @param methodName Target method name
	 * @param paramClzz Method's parameter classes
	 * @return Method
	 */
	public static Method getMethod(Class<?> targetClz, String methodName, final Class<?>... paramClzz){
		// Searches the class and its superclasses; see the private overload.
		return getMethod(targetClz, methodName, new IGetMethodErrorHandler() {
			
			@Override
			public void handleError(Exception ex) {
				ReflectionUtil.handleError(ex);
			}
		}, paramClzz);
	}

	/**Get entity's method
	 * @param targetClz Target class
	 * @param methodName Target method name
	 * @param paramClzz Method's parameter classes
	 * @return Method
	 */
	public static Method getMethodNoException(Class<?> targetClz, String methodName, final Class<?>... paramClzz){
		// Lookup failures are swallowed, so the caller only sees null.
		return getMethod(targetClz, methodName, new IGetMethodErrorHandler() {

			@Override
			public void handleError(Exception ex) {
			}
		}, paramClzz);
	}

	private static Method getMethod(Class<?> targetClz, String methodName, IGetMethodErrorHandler handler, Class<?>... paramClzz) {
		Method method = null;
		NoSuchMethodException nsmex = null;
		// Interfaces are checked for their own declared methods only; methods from superinterfaces
		// are not found.
		if(targetClz.isInterface()){
			try {
				return targetClz.getDeclaredMethod(methodName, paramClzz);
			} catch (SecurityException ex) {
				handler.handleError(ex);
			} catch (NoSuchMethodException ex) {
				handler.handleError(ex);
			}
			return null;
		}else{
			// Walks up the superclass chain but stops before Object, so Object's methods are found
			// only where a class overrides them. Private methods at any level can be returned.
			while(method == null && !targetClz.equals(Object.class)){
				try {
					method = targetClz.getDeclaredMethod(methodName, paramClzz);
				} catch (SecurityException ex) {
					handler.handleError(ex);
				} catch (NoSuchMethodException ex) {
					// The last NoSuchMethodException is kept so it can be reported if no level
					// declares the method.
					nsmex = ex;
					targetClz = targetClz.getSuperclass();
				}
			}
		}
		if(method == null){
			// If targetClz is Object itself the loop never runs, and the handler receives null.
			handler.handleError(nsmex);
		}
		return method;
	}
	
	/**Get entity's method list
	 * @return Methods
	 */
	public static List<Method> getMethods(Class<?> targetClz){
		List<Method> methods = new ArrayList<Method>();
		if(targetClz.isInterface()){
			try {
				// Arrays.asList gives a fixed-size list here, unlike the ArrayList built for
				// classes, so callers must not add to it.
				return Arrays.asList(targetClz.getDeclaredMethods());
			} catch (SecurityException ex) {
				handleError(ex);
				return null;
			}
		}else{
			while(targetClz != null && !targetClz.equals(Object.class)){
				try {
					// Subclass methods come first. An overridden method appears once per declaring
					// level, and Object's methods are excluded.
					methods.addAll(Arrays.asList(targetClz.getDeclaredMethods()));
					targetClz = targetClz.getSuperclass();
				} catch (SecurityException ex) {
					handleError(ex);
				}
			}
		}
		return methods;
	}
	
	/**Get entity's property value<br>
	 * @param targetClz Target class
	 * @param fieldName Target field name
	 * @param resultClz Target result class of the result value
	 * @param targetObj Target entity object
	 * @return Property value
	 */
	public static <T> T getFieldVal(Class<?> targetClz, String fieldName, Class<T> resultClz, Object targetObj){
		Field field = getField(targetClz, fieldName);
		if(field != null){
			return getVal(field, resultClz, targetObj);
		}
		handleError(null);
		return null;
	}

	/**Get entity's field
	 * @param targetClz Target class
	 * @param fieldName Target field name
	 * @return Property field
	 */
	public static Field getField(Class<?> targetClz, String fieldName) {
		try {
			// Only fields declared on targetClz itself; an inherited field throws
			// NoSuchFieldException.
			return targetClz.getDeclaredField(fieldName);
		} catch (SecurityException ex) {
			handleError(ex);
		} catch (NoSuchFieldException ex) {
			handleError(ex);
		}
		return null;
	}
	
	/**Get entity's field
	 * @param targetClz Target class
	 * @param fieldName Target field name
	 * @return Property field
	 */
	public static Field getField(Class<?> targetClz, String fieldName, Context context) {
		try {
			return targetClz.getDeclaredField(fieldName);
		} catch (SecurityException ex) {
			handleError(ex, context);
		} catch (NoSuchFieldException ex) {
			handleError(ex, context);
		}
		return null;
	}

	/**Get entity's field  without causing exception
	 * @param targetClz Target class
	 * @param fieldName Target field name
	 * @return Property field
	 */
	public static Field getFieldNoException(Class<?> targetClz, String fieldName) {
		try {
			// Both failures return null without logging.
			return targetClz.getDeclaredField(fieldName);
		} catch (SecurityException | NoSuchFieldException ex) {
			return null;
		}
	}
	
	/**Get entity's fields
	 * @param targetClz Target class
	 * @return Property fields
	 */
	public static Field[] getFields(Class<?> targetClz){
		try {
			// Declared fields only, including private and static ones, but not inherited ones.
			return targetClz.getDeclaredFields();
		} catch (SecurityException ex) {
			handleError(ex);
		}
		return null;
	}

	/**Get entity's fields
	 * @param targetClz Target class
	 * @return Property fields
	 */
	public static Field[] getFields(Class<?> targetClz, Context context){
		try {
			return targetClz.getDeclaredFields();
		} catch (SecurityException ex) {
			handleError(ex, context);
		}
		return null;
	}
	
	/**Get entity's property value<br>
	 * @param field Target field
	 * @param resultClz Target result class of the result value
	 * @param targetObj Target entity object
	 * @return Property value
	 */
	public static <T> T getVal(Field field, Class<T> resultClz, Object targetObj){
		Object result;
		try {
			// setAccessible lets private fields be read.
			field.setAccessible(true);
			result = field.get(targetObj);
			// A primitive field's value arrives boxed, so resultClz must be the wrapper, e.g.
			// Integer.class rather than int.class.
			return cast(result, resultClz);
		} catch (IllegalAccessException ex) {
			handleError(ex);
		} catch (NumberFormatException ex) {
			handleError(ex);
		}
		return null;
	}
	
	/**Get entity's property value<br>
	 * @param field Target field
	 * @param resultClz Target result class of the result value
	 * @param targetObj Target entity object
	 * @return Property value
	 */
	public static <T> T getVal(Field field, Class<T> resultClz, Object targetObj, Context context){
		Object result;
		try {
			field.setAccessible(true);
			result = field.get(targetObj);
			return cast(result, resultClz);
		} catch (IllegalAccessException ex) {
			handleError(ex, context);
		} catch (NumberFormatException ex) {
			handleError(ex, context);
		}
		return null;
	}
	
	
	private static void handleError(Exception ex) {
		// For a reflective invocation failure the wrapped cause is logged, since it carries the
		// real error.
		if(ex instanceof InvocationTargetException) {
			LogUtil.e(ex.getCause());
		}else {
			LogUtil.e(ex);
		}
		// The dialog is skipped once hasFinished() is true. The context variant below always
		// raises it.
		if(!GlobalContextHolder.hasFinished()){
			ErrorHandler.handleCriticalError(GlobalContextHolder.getInstance().getChocochipContext().getContext(), StringsEnum.CRITICAL_ERROR_MESSAGE);
		}
	}

	private static void handleError(Exception ex, Context context) {
		if(ex instanceof InvocationTargetException) {
			LogUtil.e(ex.getCause());
		}else {
			LogUtil.e(ex);
		}
		ErrorHandler.handleCriticalError(context, StringsEnum.CRITICAL_ERROR_MESSAGE);
	}


	private interface IGetMethodErrorHandler {
		void handleError(Exception ex);
	}

	/**
	 * Compare two methods and check if they are same.
	 * @param method1 First method
	 * @param method2 Second method
	 * @return Method object is same or different
	 */
	public static boolean isSameMethod(Method method1, Method method2){
		// Declaring class and modifiers are not compared, so an override matches the method it
		// overrides; a covariant return type does not.
		if(! method1.getName().equals(method2.getName())) return false;
		if(! method1.getReturnType().equals(method2.getReturnType())) return false;
		if(! (method1.getParameterTypes().length == method2.getParameterTypes().length)) return false;
		for(int i=0; i<method1.getParameterTypes().length;i++){
			if(! method1.getParameterTypes()[i].equals(method2.getParameterTypes()[i])) return false;
		}
		return true;
	}

	/**Set entity's property value<br>
	 * @param targetObj Target entity object
	 * @param fieldName Target field name
	 * @param param Parameter value
	 */
	public static void setFieldVal(Object targetObj, String fieldName, Object param){
		// Uses the runtime class, so the field must be declared on that exact class. For a
		// superclass field, getField reports the error and returns null.
		Field field = getField(targetObj.getClass(), fieldName);
		if(field != null) setFieldVal(field, param, targetObj);
	}

	/**Set entity's property value<br>
	 * @param targetObj Target entity object
	 * @param fieldName Target field name
	 * @param param Parameter value
	 * @param context Context to show message dialog
	 */
	public static void setFieldVal(Object targetObj, String fieldName, Object param, Context context){
		Field field = getField(targetObj.getClass(), fieldName, context);
		if(field != null) setFieldVal(field, param, targetObj, context);
	}

	/**Set entity's property value<br>
	 * @param field Target field
	 * @param param Parameter value
	 * @param targetObj Target entity object
	 */
	public static void setFieldVal(Field field, Object param, Object targetObj){
		try {
			// For a static field targetObj may be null. A primitive field accepts the matching
			// boxed value; other types go to handleError.
			field.setAccessible(true);
			field.set(targetObj, param);
		} catch (IllegalArgumentException e) {
			handleError(e);
		} catch (IllegalAccessException e) {
			handleError(e);
		}
	}

	/**Set entity's property value<br>
	 * @param field Target field
	 * @param param Parameter value
	 * @param targetObj Target entity object
	 * @param context Context to show message dialog
	 */
	public static void setFieldVal(Field field, Object param, Object targetObj, Context context){
		try {
			field.setAccessible(true);
			field.set(targetObj, param);
		} catch (IllegalArgumentException e) {
			handleError(e, context);
		} catch (IllegalAccessException e) {
			handleError(e, context);
		}
	}

}
