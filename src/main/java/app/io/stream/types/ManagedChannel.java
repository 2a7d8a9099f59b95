/*
 * Bundles Resource, Source, Sink and Channel under one name, which FileResource implements.
 */
package app.io.stream.types;

import app.io.stream.Channel;
import app.io.stream.Resource;
import app.io.stream.Sink;
import app.io.stream.Source;

public interface ManagedChannel extends Resource, Source, Sink, Channel {
}
