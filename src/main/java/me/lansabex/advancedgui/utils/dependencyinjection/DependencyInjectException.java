/*
 * Unchecked exception that wraps a cause with a message, so callers need not declare it.
 */
package me.lansabex.advancedgui.utils.dependencyinjection;

public class DependencyInjectException extends RuntimeException {

    private static final long serialVersionUID = -203028534307178106L;

    public DependencyInjectException(String message, Throwable cause) {
        super(message, cause);
    }
}
