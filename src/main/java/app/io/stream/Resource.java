package app.io.stream;

/**
 * Marker for anything StreamFactory.open returns: a file, a URL connection or a socket.
 */
public interface Resource {

}
