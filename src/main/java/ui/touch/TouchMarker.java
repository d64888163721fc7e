/*
 * An empty marker interface with no methods to implement.
 */
package ui.touch;

public interface TouchMarker {

}
