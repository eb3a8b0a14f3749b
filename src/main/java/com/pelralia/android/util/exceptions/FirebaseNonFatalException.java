/*
 * Builds an exception whose message joins the current username from Playd.myUsername(), a class
 * id, a method name and a text, and logs that same text at error level as soon as it is
 * constructed. A static helper also renders any Throwable, with its stack frames, as one string.
 */
package com.pelralia.android.util.exceptions;

import android.util.Log;

import com.pelralia.android.application.Playd;

public class FirebaseNonFatalException extends Exception {

    public FirebaseNonFatalException(String classId, String methodName, String message) {
        super(("Concerned Username" + Playd.myUsername() + ", ClassId: " + classId + ", MethodName: " + methodName + ", Message: " + message));
        String text = "Concerned Username" + Playd.myUsername() + ", ClassId: " + classId + ", MethodName: " + methodName + ", Message: " + message;
        Log.e(FirebaseNonFatalException.class.getSimpleName(), "Record FirebaseNonFatalException:\n" + text);
    }

    public static String getStackTraceString(Throwable e) {

        StringBuilder trace = new StringBuilder(e.toString());

        // append stacktrace
        e.getStackTrace();
        // Each frame goes on its own line after the throwable's toString(). With no frames, only
        // that first line is returned.
        if (e.getStackTrace().length > 0) {
            for (StackTraceElement element : e.getStackTrace()) {
                trace.append("\n");
                trace.append(element.toString());
            }
        }

        return trace.toString();
    }

}
