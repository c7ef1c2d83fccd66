import javax.microedition.io.Connection;

/**
 * Stand-in for XConnection, outside code the game was built against: the connection it opens
 * for URLs that begin with "sms". The game builds no such URL, so HttpFetchTask and CloudEffect
 * only construct it on each attempt and hold it as a Connection; that is all this holds.
 */
public final class XConnection implements Connection {

    public void close() {
    }
}
