/*
 * Searches subtitles for a query in a primary and a secondary language, keeps the merged list in
 * subtitles, and downloads one entry by its index. A download runs as an AsyncTask: it gunzips the
 * file into a temp file under cacheDir off the main thread, then copies it to the destination with
 * RootShell and reports through SubtitleListener. Indices given to downloadSubtitle refer to the
 * list stored by the last getSubtitles call, so a search must come first.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.xml.sax.InputSource;

public class SubtitleDownloader {

  /**
   * Caps each language's search, so getSubtitles returns at most 20 items.
   */
  public final int maxResults = 10;
  public String primaryLanguage;
  public String secondaryLanguage;
  public SubtitleSearchClient client;
  public String cacheDir;
  public SubtitleItem[] subtitles;
  public boolean saveToExternal;

  public SubtitleDownloader(String primary, String secondary, String cacheDir, boolean saveToExternal) {

    this.primaryLanguage = primary;
    this.secondaryLanguage = secondary;
    this.cacheDir = cacheDir;
    // Starting empty makes downloadSubtitle do nothing before the first search.
    subtitles = new SubtitleItem[0];
    client = new SubtitleSearchClient();
    this.saveToExternal = saveToExternal;
  }


  public void downloadSubtitle(int subtitleId, String dest, SubtitleListener listener) {
    TorrentiumUtils.printDisabledLogBanner("DOWNLOAD " + dest);
    // Only links containing ".gz" start a task; for any other link, or an index past the stored
    // list, the listener is never called.
    if(subtitles.length > 0 && subtitleId < subtitles.length) {
      String downloadUrl = subtitles[subtitleId].getDownloadLink();
      if(downloadUrl.contains(".gz")) {
        new DownloadTask(downloadUrl, dest, listener).execute();
      }
    }
  }

  /**
   * When the query yields both a season and an episode, the search uses the cut title plus those
   * numbers; otherwise it uses the raw query. Any exception or empty result gives an empty array.
   */
  public SubtitleItem[] searchSubtitles(String query, String language, int limit) {

    ParsedQuery parsedQuery = parseQuery(query);
    parsedQuery.formatTag();
    SubtitleItem[] results = null;
    String searchURL;

    SearchUrlBuilder gen = new SearchUrlBuilder();
    if(parsedQuery.valid) {

      searchURL = gen
              .query(parsedQuery.title)
              .season(parsedQuery.season)
              .episode(parsedQuery.episode)
              .language(language)
              .build();
    } else {

      searchURL = gen
              .query(query)
              .language(language)
              .build();
    }

    TorrentiumUtils.printDisabledLogBanner("Opensubtiltes URL : " + searchURL);

    try {
      results = client.search("TemporaryUserAgent", searchURL);
      TorrentiumUtils.printDisabledLogBanner("Opensubtiltes " + language + " count : " + results.length);
      // With 25 results and a limit of 10, the first 10 are returned.
      if(results.length > 0) return Arrays.copyOfRange(results, 0, Math.min(limit, results.length));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return new SubtitleItem[0];
  }

  public SubtitleItem[] getSubtitles(String query, String language) {

    TorrentiumUtils.printDisabledLogBanner("getSubtitles query : " + query);

    SubtitleItem[] primarySubs = searchSubtitles(query, primaryLanguage, maxResults);
    SubtitleItem[] secondarySubs = searchSubtitles(query, secondaryLanguage, maxResults);

    // Primary results come first, so indices 0 to n-1 are primary and the secondary ones follow.
    subtitles = concatSubtitles(primarySubs, secondarySubs);
    return (subtitles.length > 0) ? subtitles : new SubtitleItem[0];
  }

  /**
   * For "Show Name Season 2 Episode 5" the lowercased query gives season 2, episode 5 and title
   * "show name ", cut where "season" starts at index 10, with its trailing space.
   */
  public ParsedQuery parseQuery(String query) {

    query = query.toLowerCase();

    // Parse season number
    int season = -1;
    Pattern patternS = Pattern.compile("(season|saison)\\ ?([0-9]+)");
    Matcher matcherS = patternS.matcher(query);

    if(matcherS.find()) {
      season = Integer.parseInt(matcherS.group(2));
    }

    // Parse episode number
    int episode = -1;
    Pattern patternE = Pattern.compile("episode\\ ?([0-9]+)");
    Matcher matcherE = patternE.matcher(query);

    if(matcherE.find()) {
      episode = Integer.parseInt(matcherE.group(1));
    }

    // The compact form is tried only when neither word form matched, so "show.s02e05" gives season
    // 2, episode 5; if just one word form matched, the query stays invalid.
    if(season == -1 && episode == -1) { // If not found earlier
      Pattern patternSe = Pattern.compile("s([0-9]+)e([0-9]+)");
      Matcher matcherSE = patternSe.matcher(query);

      if(matcherSE.find()) {
        season = Integer.parseInt(matcherSE.group(1));
        episode = Integer.parseInt(matcherSE.group(2));
      }
    }

    // Parse title
    int distMax = query.length();
    // The last entry starts at 0, which cuts the title to empty unless both numbers were found;
    // searchSubtitles reads the title only when the query is valid.
    int[] indices = new int[] {
            query.lastIndexOf("season"),
            query.lastIndexOf("saison"),
            query.lastIndexOf("episode"),
            0
    };

    if(season > -1 && episode > -1) {
      indices[3] = query.lastIndexOf("s" + String.format("%02d", season) + "e" + String.format("%02d", episode));
    }

    // The title ends at the earliest marker found, or is the whole query when none was found,
    // since distMax starts at its length.
    for(int i=0; i<4; i++) if(indices[i] > -1 && indices[i] < distMax) distMax = indices[i];

    String title = query.substring(0, distMax);

    ParsedQuery parsedQuery = new ParsedQuery();
    parsedQuery.valid = season > -1 && episode > -1;
    parsedQuery.season = season;
    parsedQuery.episode = episode;
    parsedQuery.title = title;

    return parsedQuery;
  }

  /**
   * Sums the lengths first, then copies the items in argument order; empty inputs give an empty
   * array.
   */
  public static SubtitleItem[] concatSubtitles(SubtitleItem[]...lists) {

    int len = 0;

    for(SubtitleItem[] subs : lists) {
      len += subs.length;
    }

    SubtitleItem[] subs = new SubtitleItem[len];
    int i = 0;
    for(SubtitleItem[] listSub : lists) {
      for(SubtitleItem sub : listSub) {
        subs[i] = sub;
        ++i;
      }
    }

    return subs;
  }

  public class ParsedQuery {

    public boolean valid = false;

    public String title;
    public int season;
    public int episode;

    /**
     * For title "show name " with season 2 and episode 5 this gives "show name  s02e05", with two
     * spaces; a missing number prints as "-1".
     */
    public String formatTag() {
      String query = title + " s" + String.format("%02d", season) + "e" + String.format("%02d", episode);
      TorrentiumUtils.printDisabledLogBanner(query);
      return query;
    }
  }

  /**
   * onPreExecute calls onStart on the main thread, doInBackground fills the temp file in the
   * background, and onPostExecute copies it and reports the result, again on the main thread.
   */
  public class DownloadTask extends AsyncTask<Void, Void, Void> {

    public String url;
    public String destinationPath;
    public String tempPath;
    public SubtitleListener listener;

    public DownloadTask(String url, String destinationPath, SubtitleListener listener) {
      this.url = url;
      this.destinationPath = destinationPath;
      // Each task writes its own temp file under cacheDir.
      this.tempPath =  cacheDir + "/temp" + System.identityHashCode(this) + ".srt";
      this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... data) {
      try {

        // An empty URL or path goes to the catch block, which deletes the temp file so the post
        // step reports an error.
        if(url.isEmpty() || destinationPath.isEmpty()) {
          throw new Exception("Download task error");
        }

        // Download the subtitle from OST's servers
        TorrentiumUtils.printDisabledLogBanner("Prepare downloading subtitles");
        URL dwnURL = new URL(url);
        URLConnection connection = dwnURL.openConnection();

        // Get the gzip working; every stream is closed, whether the copy ends or fails.
        try (InputStream inputStream = connection.getInputStream();
             GZIPInputStream zipStream = new GZIPInputStream(inputStream);
             InputStream stream = new BufferedInputStream(new InputSource(zipStream).getByteStream());
             OutputStream out = new FileOutputStream(tempPath)) {
          // The 2 MiB buffer holds 2,097,152 bytes; only the dataRead bytes of each read are
          // written, since the last read is usually partial.
          byte buffer[] = new byte[1024 * 1024 * 2];
          int dataRead;
          while ((dataRead = stream.read(buffer)) != -1) {
            out.write(buffer, 0, dataRead);
          }
          out.flush();
        }

      } catch (Exception e) {
        e.printStackTrace();
        // No temp file is left, so onPostExecute (on the main thread) reports the failure.
        new File(tempPath).delete();
      }

      return null;
    }

    @Override
    public void onPostExecute(Void result) {
      super.onPostExecute(result);

      TorrentiumUtils.printDisabledLogBanner("Post downloading subtitles");

      RootShell shell = new RootShell(saveToExternal);
      shell.copy(tempPath, destinationPath);

      // Success needs this task's temp file, which a failed download deletes, and the destination
      // file after the copy. The temp file is removed here.
      if(new File(tempPath).delete() && new File(destinationPath).exists())
        listener.onSuccess(destinationPath);
      else
        listener.onError("Subtitle copy failed");
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      listener.onStart();
      TorrentiumUtils.printDisabledLogBanner("Prepare downloading subtitles");
    }
  }

  /**
   * AsyncTask runs the hooks that call these on the main thread, so every callback here arrives
   * there.
   */
  public interface SubtitleListener {
    void onSuccess(String subtitlePathOnDisk);
    void onError(String errorMessage);
    void onStart();
  }
}
