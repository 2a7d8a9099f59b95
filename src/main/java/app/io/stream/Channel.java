/*
 * Combines the Source and Sink roles into one resource type.
 */
package app.io.stream;

public interface Channel extends Source, Sink {

}
