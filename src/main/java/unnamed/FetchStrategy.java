/*
 * Defines a fetch strategy over its own per-request state type: createState builds that state from
 * a request and context, fetch does the work, and the Callback reports received data, completion
 * or failure.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.annotation.Nullable;

public interface FetchStrategy<FETCH_STATE extends FetchState> {
    void fetch(FETCH_STATE fetchState, Callback strategyCallback);

    @Nullable
    Map<String, String> getHeaders(FETCH_STATE fetchState, int size);

    boolean isCancelled(FETCH_STATE fetchState);

    void onProgress(FETCH_STATE fetchState, int progress);

    FETCH_STATE createState(FetchRequest<FetchPayload> fetchRequest, FetchContext context);

    public interface Callback {
        void onComplete();

        void onDataReceived(InputStream dataStream, int expectedSize) throws IOException;

        void onFailure(Throwable cause);
    }
}
