/*
 * Builds the lists of torrent entries shown to the user from a local directory, with bundled demo
 * torrents optionally added. The constructor opens the database, reads the filenames it already
 * knows and copies four raw resources into app-private storage. showTorrents either reuses the
 * cached tvShows or movies list or posts a delayed loadLocal, which calls scanDirectory to parse
 * every .torrent file and record new ones in the store, then runs groupBySeason on each list.
 * showList appends demo entries when enabled and passes shownList to the listener that
 * showTorrents set, so showTorrents must run before showList.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.evvonia.torrentium.R;
import com.evvonia.torrentium.Utils.TorrentInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TorrentListManager {

	public Context context;
	public TorrentParser parser;	
	/**
	 * Cached results of the last scan; showTorrents reuses them unless forceRefresh is set or the
	 * preferred list is empty.
	 */
	public ArrayList<TorrentInfo> movies;
	public ArrayList<TorrentInfo> tvShows;
	/**
	 * List handed to the listener; it is cleared and refilled on each showTorrents and loadLocal
	 * call, and demo entries are appended to it.
	 */
	public ArrayList<TorrentInfo> shownList;
	/**
	 * Seeded from the database in the constructor and grown by scanDirectory, so each filename is
	 * added to the store once.
	 */
	public ArrayList<String> knownFilenames;
	public TorrentDatabase store;
	public final String extension = ".torrent";
	
	//Async
	public boolean loading = false;
	/**
	 * Milliseconds between reporting status 1 and starting the scan.
	 */
	public final int loaderDelay = 200;

	/**
	 * Receives status 1 while loading, then status 3 and the final list; set by showTorrents and
	 * used by showList.
	 */
	public LocalLoadCallback listener;

	//recursive search stuff 
	public int dirDepth = 6;
	/**
	 * Once movies plus shows reach this count, scanDirectory stops entering subdirectories, but
	 * files in the current directory are still parsed.
	 */
	public int maxTorrents = 100;

	/**
	 * Read by groupBySeason; 0 orders updated entries by read count, highest first.
	 */
	public int sortMode;
	public String directory;
	
	public final String demoTearsFile   = "Tears.of.steel.1080p.mp4.torrent";
	public final String demoSintelFile  = "Sintel.1080p.x264.AC3.5.1.mp4.torrent";
	public final String demoMerrieFile  = "Merrie.Melodies.1942.S01.720p.mp4.torrent";
	public final String demoBonanzaFile = "Bonanza.S01.1959.480p.mkv.torrent";
	
	
	/**
	 * Each demo resource stream is opened here on every construction; copyAssetIfMissing closes it
	 * whether or not it copies.
	 */
	public TorrentListManager(Context c, final String searchDir) {
		context = c;
		store = new TorrentDatabase(c);
		parser = new TorrentParser();
		shownList = new ArrayList<>();
		tvShows = new ArrayList<>(); 
		movies =  new ArrayList<>(); 
		knownFilenames = store.getAllFilenames();
		sortMode = 0;
        directory = searchDir;

		copyAssetIfMissing( context.getResources().openRawResource(R.raw.movie_1080), demoTearsFile   );
		copyAssetIfMissing( context.getResources().openRawResource(R.raw.movie_2160), demoSintelFile  );
		copyAssetIfMissing( context.getResources().openRawResource(R.raw.tvshow_720), demoMerrieFile  );
		copyAssetIfMissing( context.getResources().openRawResource(R.raw.tvshow_480), demoBonanzaFile );
	}

    //either reuse the already loaded lists
    //or re-read all torrents from the local folder
	public void showTorrents(int sort, final boolean preferShows, boolean forceRefresh, LocalLoadCallback target) {
		listener = target;
		sortMode = sort;
		// Cleared first so neither path carries entries over from the previous call.
		shownList.clear();//CLEAR LAST RESULTS

		// With preferShows true and 5 cached shows, those 5 are reported at once without
		// rescanning; an empty cached list falls through to a full scan.
		if (!forceRefresh) {
            if (preferShows && tvShows.size() > 0) {
                TorrentiumUtils.log("SHOWS "+tvShows.size());
				shownList.addAll(tvShows);
                showList(preferShows);
                return;
            } else if (!preferShows && movies.size() > 0) {
                TorrentiumUtils.log("MOVIES "+movies.size());
				shownList.addAll(movies);
                showList(preferShows);
                return;
            }
        }
		
        //read everything, simulate loader
        TorrentiumUtils.log("INDEX " + directory);
        target.onLoaderStatus(1); // loading
        // Handler() with no arguments uses the calling thread's Looper, so the scan later runs on
        // that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!loading) {
                    loading = true;
                    loadLocal(preferShows);
                }
            }
        }, loaderDelay);
    }

	// *********************************************************************************************
	public final void copyAssetIfMissing( InputStream is , String torrentFile){
		// An empty name gives no target file, so nothing is copied.
		if( torrentFile.isEmpty() ){
			TorrentiumUtils.log("Please init asset resource");
			return;
		}

		//open app internal storage file handle
		FileOutputStream fos;

		// getFileStreamPath returns the path that openFileOutput writes to, so the existence check
		// and the write refer to the same file.
		File f = context.getFileStreamPath( torrentFile );

		if( f.exists() ){
			TorrentiumUtils.log("asset resource already exists");
			// Closed here as well because the caller opens the stream before calling.
			try { is.close(); } catch (IOException ignored) {}
			return;
		}
		
		try {		
			// The whole resource is buffered, sized by available(), and written in a single call.
			byte[] buffer_torrent = new byte[ is.available() ];
			is.read( buffer_torrent );
			is.close();

			fos = context.openFileOutput( torrentFile, Context.MODE_PRIVATE );			
			fos.write( buffer_torrent );
			fos.close();
		
			f.setExecutable( true ); //make torrent file executable
			TorrentiumUtils.log( torrentFile + " copied to " + f.getAbsolutePath() );
		}catch(IOException e){
			TorrentiumUtils.log("Error copying asset resource");
			return;
		}
	}
	
	public boolean isKnown ( String s ){
		return knownFilenames.contains( s );
	}
	
	// ********************************************************************************************
	
		
	public final void loadLocal(final Boolean preferShows) {
        // All three lists are emptied so a rescan rebuilds them from the directory alone.
        shownList.clear();
        tvShows.clear();
        movies.clear();
		
        scanDirectory(directory);
        // groupBySeason clears, refills and returns its argument, so each field keeps the same
        // list object.
        tvShows = groupBySeason(sortMode,tvShows);
        movies = groupBySeason(sortMode,movies);
        if (preferShows) shownList.addAll(tvShows);
        else shownList.addAll(movies);
        TorrentiumUtils.log("LOCAL TORRENTS "+shownList.size());
        showList(preferShows);
        // Reset only after the listener has already received the results.
        loading = false;
    }

	public final void showList(final boolean preferShows) {

		// Demo entries are shown when the preference is unset; they are parsed again on each call
		// and never stored in tvShows or movies.
		if( TorrentiumUtils.getBooleanPreference( 
		    "showDemoTorrent", true, context ) ) {

			TorrentInfo info,info2,infotv,infotv2;
			info = parser.parse(demoTearsFile);
			info.path = context.getFileStreamPath( demoTearsFile ).getAbsolutePath();
			info.demo = true;
			info2 = parser.parse(demoSintelFile);
			info2.path = context.getFileStreamPath( demoSintelFile ).getAbsolutePath();
			info2.demo = true;

			infotv = parser.parse(demoMerrieFile);
			infotv.path = context.getFileStreamPath( demoMerrieFile ).getAbsolutePath();
			infotv.demo = true;
			infotv2 = parser.parse(demoBonanzaFile);
			infotv2.path = context.getFileStreamPath( demoBonanzaFile ).getAbsolutePath();
			infotv2.demo = true;

			if( preferShows ){
				// demo TV shows
				shownList.add( infotv );
				shownList.add( infotv2 );
			} else {
				// demo movies
				shownList.add( info );
				shownList.add( info2 );
			}
				
		} // if Demo Torrent
			
		// listener marks end of data
        listener.onLoaderStatus(3); // results
        listener.onResults(shownList);
    }

   
	public final void scanDirectory(String path) { 
		try {
            TorrentInfo info;
            File directory = new File(path);
            // listFiles returns null for a missing or unreadable path; the loop then throws, the
            // catch below logs it, and the scan of that directory ends.
            File[] files = directory.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    // The depth budget is shared by the whole scan: it drops by one after each
                    // subdirectory finishes and returns to 6 whenever a subdirectory is skipped.
                    if (dirDepth > 0 && tvShows.size() + movies.size() < maxTorrents) {
                        scanDirectory(file.getAbsolutePath());
                        dirDepth--;
                    } else dirDepth = 6; //search entire directory if less than 100 items and max 6 sub-dirs
                } else if (file.getAbsolutePath().endsWith( extension ) ) {
				    // The parser gets only the last path segment; the full path is set on the
				    // result afterward.
				    String filename = TorrentiumUtils.getUrlLastSegment(file.getAbsolutePath()); 
                    TorrentiumUtils.log( "FILENAME "+filename );
				    info = parser.parse( filename );
                    info.path = file.getAbsolutePath();
                    
                    // Matched by parsed filename, so two files with the same name in different
                    // directories give one store record but both appear in the lists.
                    if (!knownFilenames.contains(info.filename)) {
                        store.addTorrent(info);
                        knownFilenames.add(info.filename);
                    }
                    
                    if (info.isTVShow()) tvShows.add(info); else movies.add(info);
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public final ArrayList<TorrentInfo> groupBySeason(int mode, ArrayList<TorrentInfo> srcList) {

        //Sort alphabetically by title and group episodes of the same season
        ArrayList<TorrentInfo> temp = new ArrayList<>(srcList);
        ArrayList<TorrentInfo> dest = new ArrayList<>();
        // Title order places episodes of one season next to each other, which the single pass
        // below depends on.
        Collections.sort(temp, new Comparator<TorrentInfo>() {
			@Override
			public int compare(final TorrentInfo object1, final TorrentInfo object2) {
				return object1.title.compareTo(object2.title);
			}
		});
       
        for ( TorrentInfo info : temp ) {
            TorrentiumUtils.log("GROUP "+info.filename+" + "+info.read+" + "+info.seasonGroupEpisode.size());
        }
        
        int len = temp.size();
        TorrentInfo head,next;
        // Example: titles A1, A2, B1 with A1 and A2 in the same season give head A1 holding A2 in
        // seasonGroupEpisode, and dest becomes [A1, B1]; a head is marked not updated if any
        // member has updated 0.
        if (len > 0) {
            head = temp.get(0);
            for (int i = 1; i < len; i++) {
                next = temp.get(i);
                if (next.isSameSeason(head)) {
                    head.seasonGroupEpisode.add(next);
                    if (next.updated == 0) head.updated = 0;
                } else {
                    dest.add(head);
                    head = next;
                }
            }
            dest.add(head);
        }


        // srcList is the caller's list, emptied and refilled in place.
        srcList.clear();
        temp.clear();
		
        srcList.addAll(dest);

        //divide updated and not updated
        ArrayList<TorrentInfo> updated = new ArrayList<>();
        ArrayList<TorrentInfo> notupdated = new ArrayList<>();
        // Entries with updated 0 come first in the final order, followed by updated ones.
        for (TorrentInfo n : srcList) {
            if (n.updated == 0) notupdated.add(n); else updated.add(n);
        }

        // sort mode 0: most read first
        if (sortMode == 0) {
			// Descending by read count; equal counts keep title order because Collections.sort is
			// stable.
			Collections.sort( updated ,
							  new Comparator<TorrentInfo>() {
								  @Override
								  public int compare( final TorrentInfo object1, final TorrentInfo object2 ) {
									  if ( object1.read < object2.read ) return 1;
									  if ( object1.read > object2.read ) return -1;
									  return 0;
								  }
							  } );
        }

        srcList.clear();
        if (notupdated.size() > 0) srcList.addAll(notupdated);
        if (updated.size() > 0) srcList.addAll(updated);
        return srcList;
    }


}
