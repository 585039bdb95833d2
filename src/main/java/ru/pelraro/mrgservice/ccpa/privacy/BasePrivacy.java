/*
 * Shared base for the per-network privacy adapters. A subclass names a class to probe and
 * implements the allow and prevent calls. This class supplies the existence check and the success
 * and failure logging.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import java.lang.reflect.Method;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSReflection;

abstract class BasePrivacy implements PrivacyLibrary {

    protected static final String OPT_IN = "1YN-";
    protected static final String OPT_OUT = "1YY-";

    abstract String getLibraryName();

    protected Activity activity;

    BasePrivacy(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isLibraryExists() {
        // Final, so every adapter is detected the same way: by looking up the class name its
        // getLibraryName returns.
        return MRGSReflection.isClassExists(getLibraryName());
    }

    protected void logFailedCall(boolean allow, Throwable throwable) {
        String action = allow ? "allow" : "prevent";
        MRGSLog.error(getLibraryName() + "(CCPA) " + action + "ShareDate failed cause: "
                + throwable.getMessage(), throwable);
    }

    protected void logSuccessCall(boolean allow) {
        String action = allow ? "allow" : "prevent";
        MRGSLog.vp(getLibraryName() + "(CCPA) " + action + "ShareDate success");
    }

    /**
     * Calls a library that is not on the class path at build time: the public method of that name
     * and arity, on the object or, for a Class, statically.
     */
    protected static Object invoke(Object target, String method, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method candidate : type.getMethods()) {
            // getMethods includes inherited public methods, and the first one with a matching name
            // and argument count is called, so overloads with the same arity are not told apart. A
            // Class target is called statically with a null receiver.
            if (candidate.getName().equals(method) && candidate.getParameterTypes().length == args.length) {
                return candidate.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + method);
    }

}
