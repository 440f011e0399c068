/*
 * Passes exceptions from coroutines to the thread's uncaught-exception pre-handler, but only on
 * Android API 26 and 27. findPreHandler looks up Thread's static getUncaughtExceptionPreHandler
 * getter by reflection and caches the outcome in _preHandler. handleException calls that getter
 * and forwards the exception when it returns a handler.
 */
package app.exception;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.jetbrains.annotations.Nullable;

/**
 * Exception handler registered under CoroutineExceptionHandler.Key that hands exceptions to the thread's
 * uncaught-exception pre-handler.
 */
public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
   // Holds `this` until the reflective lookup has run, then the found method or null.
   @Nullable
   private volatile Object _preHandler = this;

   public PreHandlerExceptionHandler() {
      // Registering under CoroutineExceptionHandler.Key lets the coroutine context find this
      // element as its exception handler.
      super(CoroutineExceptionHandler.Key);
   }

   public final Method findPreHandler() {
      Object preHandler = this._preHandler;
      // Any value other than the marker, null included, is a cached outcome, so a failed lookup is
      // not retried.
      if (preHandler != this) {
         return (Method)preHandler;
      } else {
         Method declaredMethod;
         try {
            declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
         } catch (Throwable e) {
            // Any failure to find the getter counts as not found and is cached as null.
            declaredMethod = null;
         }

         Method result = null;
         if (declaredMethod != null) {
            // Only a public static getter is kept, because handleException invokes it with a null
            // receiver.
            if (Modifier.isPublic(declaredMethod.getModifiers())) {
               if (Modifier.isStatic(declaredMethod.getModifiers())) {
                  result = declaredMethod;
               }
            }
         }

         this._preHandler = result;
         return result;
      }
   }

   // Forwards the exception to the thread pre-handler, only on API levels 26 and 27.
   @Override
   public void handleException(CoroutineContext context, Throwable exception) {
      int sdkInt = Build.VERSION.SDK_INT;
      // On other API levels the method does nothing and never triggers the reflective lookup.
      if (Build.VERSION_CODES.O <= sdkInt && sdkInt < Build.VERSION_CODES.P) {
         Method preHandlerGetter = this.findPreHandler();
         Object preHandler;
         if (preHandlerGetter != null) {
            try {
               preHandler = preHandlerGetter.invoke(null);
            } catch (IllegalAccessException | InvocationTargetException e) {
               throw new IllegalStateException(e);
            }
         } else {
            preHandler = null;
         }

         // The getter's return is unchecked, so any value that is not an UncaughtExceptionHandler,
         // including null, means the exception is not forwarded.
         if (!(preHandler instanceof Thread.UncaughtExceptionHandler)) {
            preHandler = null;
         }

         if (preHandler != null) {
            Thread.UncaughtExceptionHandler handler = (Thread.UncaughtExceptionHandler)preHandler;
            handler.uncaughtException(Thread.currentThread(), exception);
         }
      }

   }
}
