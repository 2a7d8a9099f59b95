/*
 * Marks a resource on the reading side; it adds no methods.
 */
package app.io.stream;

public interface Source extends Resource {

}
