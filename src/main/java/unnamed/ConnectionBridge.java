/*
 * Declares abstract hooks into connection pooling, route tracking, TLS setup and header parsing,
 * reached through the static instance field rather than by direct calls. A concrete bridge must be
 * assigned to instance before any caller uses it, because the field starts out null.
 */
package unnamed;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Abstract access to internal connection operations; the implementation is held in {@link #instance}.
 */
public abstract class ConnectionBridge {
  /**
   * One shared implementation for the whole program; every caller reads this field, so replacing
   * it changes the behaviour of all later calls.
   */
  public static ConnectionBridge instance;

  public abstract okhttp3.internal.connection.RealConnection findConnection(ConnectionPool pool, Address address,
      okhttp3.internal.connection.StreamAllocation streamAllocation, Route route);

  public abstract boolean equalsNonHost(Address a, Address b);

  public abstract Socket deduplicate(ConnectionPool pool, Address address,
      okhttp3.internal.connection.StreamAllocation streamAllocation);

  public abstract void put(ConnectionPool pool, okhttp3.internal.connection.RealConnection connection);

  public abstract okhttp3.internal.connection.RouteDatabase routeDatabase(ConnectionPool connectionPool);

  public abstract int codeOf(Response.Builder responseBuilder);

  public abstract boolean isEvictable(ConnectionPool pool, okhttp3.internal.connection.RealConnection connection);

  public abstract void apply(ConnectionSpec tlsConfiguration, SSLSocket sslSocket,
      boolean isFallback);

  public abstract void addLenient(Headers.Builder builder, String line);

  public abstract void addLenient(Headers.Builder builder, String name, String value);
}
