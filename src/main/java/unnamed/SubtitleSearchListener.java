package unnamed;

/**
 * Progress of a subtitle search: started, results found, or failed ("no_result" or "cancel").
 */
public interface SubtitleSearchListener {
    void onFailed(String errorMsg);

    void onStarted();

    void onResults(SubtitleItem[] list);
}
