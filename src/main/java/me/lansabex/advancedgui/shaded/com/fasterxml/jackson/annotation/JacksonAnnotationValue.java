package me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation;

import java.lang.annotation.Annotation;

/**
 * Gives access to the annotation type a value stands for.
 */
public interface JacksonAnnotationValue<A extends Annotation>
{
    /**
     * Returns the annotation type this value stands for.
     */
    public Class<A> valueFor();
}
