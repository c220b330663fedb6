/*
 * Maps an arbitrary element to a string, as the value source for initEmailLabelColumn.
 */
package de.privatra.application.e4.utils;

public interface ILabelValueProvider {
    
    String getValue(final Object element);
    
}
