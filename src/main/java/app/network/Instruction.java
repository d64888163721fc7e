/*
 * Marker interface with no methods, implemented by ServerInstructions.
 */
package app.network;

public interface Instruction {

}
