/*
 * Runs JSON GET requests on a three-thread pool through one shared HttpConnection that has this
 * requester as its listener, so concrete subclasses receive onSuccess or onFailure on a pool
 * thread.
 */
package de.drasabex.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractRequester implements HttpConnection.Callback {
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final HttpConnection connection = new HttpConnection();

    public AbstractRequester() {
        connection.setListener(this);
    }

    public void request(final String url) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                connection.getJson(url);
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        // Lets the pool's threads end once the already queued requests finish.
        executor.shutdown();
        super.finalize();
    }
}
