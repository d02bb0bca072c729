/*
 * Walks a fixed sequence of addresses one at a time and remembers the current one. Callers report
 * the host that failed to nextHost, which moves on only if that host is still the current one, so
 * several callers reporting the same failure advance the sequence only once.
 */
package ata.core.clients;

import ata.core.util.DebugLog;

import java.net.InetAddress;
import java.util.Iterator;

class HttpHostProviderResult
{
	private static final String TAG = HttpHostProviderResult.class.getSimpleName();

	final Iterable<InetAddress> mHosts;
    InetAddress mHost;
    Iterator<InetAddress> mCurrentHost;

    public HttpHostProviderResult(Iterable<InetAddress> hosts)
    {
    	DebugLog.d(TAG, "generated host server result.");
        mHosts = hosts;
        mCurrentHost = mHosts.iterator();
        // The first host is chosen at once, so an empty iterable leaves the current host null from
        // the start.
        mHost = nextHost(null);
    }

    public synchronized InetAddress nextHost(InetAddress previous)
    {
        // The check is by reference: if two threads both report host A, the first moves to B and
        // the second, seeing A is no longer current, simply gets B.
        if (previous == null || previous == getHost()) {
            if (mCurrentHost.hasNext()) {
                mHost = mCurrentHost.next();
                DebugLog.d(TAG, "choosing new server: " + mHost);
            }
            else {
                // Once the sequence runs out, the host stays null, and hasNextHost returns false
                // from then on.
                mHost = null;
            }
            return mHost;
        }
        else {
            return getHost();
        }
    }

    public InetAddress getHost()
    {
        return mHost;
    }

    public boolean hasNextHost()
    {
        return mCurrentHost.hasNext();
    }
}
