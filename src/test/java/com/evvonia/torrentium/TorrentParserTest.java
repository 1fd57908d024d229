/*
 * Checks TorrentParser against a table of names. Each parsed result is rendered as one compact
 * string of its set fields, so every row states in a single line which fields a name yields. parse
 * is expected to fill the title, tags, season, episode, show flag and filename. parseTags yields
 * only the tag-like fields.
 */
package com.evvonia.torrentium;

import com.evvonia.torrentium.Utils.TorrentInfo;

import org.junit.Test;

import unnamed.TorrentParser;

import static org.junit.Assert.assertEquals;

/** The rules that turn a torrent name into the TorrentInfo fields the library reads. */
public class TorrentParserTest {

    /** A name, then the fields it gives that are not empty (or 0), in TorrentInfo's order. */
    private static final String[][] TABLE = {
            {"Merrie.Melodies.1942.S01E02.720p.mp4.torrent",
                    "title=Merrie Melodies year=1942 season=1 episode=2 resolution=720p container=mp4 show"},
            {"Sintel.1080p.x264.AC3.5.1.mp4.torrent",
                    "title=Sintel resolution=1080p codec=x264 audio=AC3 5.1 container=mp4"},
            {"Bonanza.S01.1959.480p.mkv.torrent",
                    "title=Bonanza year=1959 season=1 resolution=480p container=mkv show"},
            {"2001.A.Space.Odyssey.1968.2160p.UHD.BluRay.HDR10.DTS-HD.MA.5.1.HEVC.mkv",
                    "title=2001 A Space Odyssey year=1968 resolution=2160p quality=BluRay codec=HEVC "
                            + "audio=DTS-HD.MA 5.1 light=HDR10 container=mkv"},
            {"The_Office_US_3x05_FRENCH_WEB-DL_NF_x265_10bit.torrent",
                    "title=The Office US season=3 episode=5 quality=WEB-DL codec=x265 language=FRENCH "
                            + "network=NF color=10bit show"},
            {"downloads/Caminandes Season 2 Episode 11 [4K] (2016).avi.torrent",
                    "title=Caminandes year=2016 season=2 episode=11 resolution=2160p container=avi show"},
            {"1917.2019.1080p.WEBRip.PAL.WS.mkv.torrent",
                    "title=1917 year=2019 resolution=1080p quality=WEBRip region=PAL widescreen=WS container=mkv"},
    };

    /**
     * Joins the set fields as name=value in a fixed order, adds year only when it is positive, and
     * appends "show" when isTVShow is true. The result is trimmed. For the Sintel row, title,
     * resolution, codec, audio and container are set, giving "title=Sintel resolution=1080p
     * codec=x264 audio=AC3 5.1 container=mp4".
     */
    private static String fields(TorrentInfo info) {
        String[] names = {"title", "year", "season", "episode", "resolution", "quality", "codec", "audio",
                "language", "region", "widescreen", "network", "light", "color", "container"};
        // Kept parallel to names: values[i] is reported under names[i]. An empty string, or a year
        // of 0 or below, counts as unset.
        String[] values = {info.title, info.year > 0 ? "" + info.year : "", info.season, info.episode,
                info.resolution, info.quality, info.codec, info.audio, info.language, info.region,
                info.widescreen, info.network, info.light, info.color, info.container};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.length; i++)
            if (!values[i].isEmpty()) text.append(' ').append(names[i]).append('=').append(values[i]);
        return (text + (info.isTVShow() ? " show" : "")).trim();
    }

    @Test
    public void namesGiveTheirFields() {
        TorrentParser parser = new TorrentParser();
        // The rows cover several cases. "[4K]" gives 2160p, and "3x05" gives season 3 and episode
        // 5. A leading number such as 2001 or 1917 stays in the title while the later year is
        // taken as the year. A directory prefix stays out of the title.
        for (String[] row : TABLE) {
            TorrentInfo info = parser.parse(row[0]);
            assertEquals(row[0], row[1], fields(info));
            // filename is the input exactly as given, directory and .torrent included.
            assertEquals(row[0], info.filename);
        }
    }

    @Test
    public void tagsAloneLeaveTheTitleAndSeasonOut() {
        // On the first table name, parseTags yields year, resolution and container, but no title,
        // season, episode or show flag.
        TorrentInfo tags = new TorrentParser().parseTags("Merrie.Melodies.1942.S01E02.720p.mp4.torrent");
        assertEquals("year=1942 resolution=720p container=mp4", fields(tags));
    }
}
