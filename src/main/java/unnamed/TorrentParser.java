package unnamed;

import com.evvonia.torrentium.Utils.TorrentInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a torrent or video file name such as "Merrie.Melodies.1942.S01E02.720p.mp4.torrent" into
 * TorrentInfo fields: title, season, episode, year, resolution, quality, codec, audio, language,
 * region, widescreen, network, light, color and container. The title is the text before the
 * first season, year, resolution, quality or codec marker; the tags are read after it.
 */
public class TorrentParser {

    // A token stands alone: no letter or digit right before or after it.
    private static final String START = "(?<![A-Za-z0-9])";
    private static final String END = "(?![A-Za-z0-9])";

    private static final Pattern CONTAINER = Pattern.compile(
            "\\.(mkv|mp4|avi|m4v|mov|wmv|flv|webm|ts|m2ts|mpg|mpeg|iso)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern SEASON_EPISODE = Pattern.compile(
            START + "S(\\d{1,2})[ ._-]?E(\\d{1,3})" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern CROSS_EPISODE = Pattern.compile(
            START + "(\\d{1,2})x(\\d{2,3})" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern SEASON_WORD = Pattern.compile(
            START + "Season[ ._-]?(\\d{1,2})(?:[ ._-]*Episode[ ._-]?(\\d{1,3}))?" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern SEASON = Pattern.compile(
            START + "S(\\d{1,2})" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern YEAR = Pattern.compile(
            START + "((?:19|20)\\d{2})" + END);
    private static final Pattern RESOLUTION = Pattern.compile(
            START + "(?:(2160|1080|720|576|480|360)[pi]|4K|UHD)" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern QUALITY = Pattern.compile(
            START + "(Blu-?Ray|BDRip|BRRip|BDRemux|Remux|WEB-?DL|WEB-?Rip|WEB|HDTV|PDTV|DVDRip|DVD-?R|DVDScr|"
                    + "HDRip|HDCAM|CAM|HDTS|TELESYNC|Screener)" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern CODEC = Pattern.compile(
            START + "(x26[45]|H\\.?26[45]|HEVC|AVC|XviD|DivX|AV1|VP9|MPEG-?2)" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern AUDIO = Pattern.compile(
            START + "(E-?AC-?3|AC-?3|AAC|DDP|DD\\+?|DTS-HD(?:[ .]MA)?|DTS-X|DTS|TrueHD|Atmos|FLAC|MP3|Opus|LPCM)"
                    + "(?:[ ._]?([1-7])[ .]([01]))?" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern LANGUAGE = Pattern.compile(
            START + "(MULTi|VOSTFR|TRUEFRENCH|FRENCH|VFF|VFQ|VF2|ENGLISH|GERMAN|SPANISH|ITALIAN|DUAL(?:[ .-]?AUDIO)?)" + END,
            Pattern.CASE_INSENSITIVE);
    private static final Pattern REGION = Pattern.compile(
            START + "(PAL|NTSC|SECAM)" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern WIDESCREEN = Pattern.compile(
            START + "(WS|Widescreen|FS|Fullscreen)" + END, Pattern.CASE_INSENSITIVE);
    // Streaming network abbreviations are matched in capitals only.
    private static final Pattern NETWORK = Pattern.compile(
            START + "(NF|AMZN|DSNP|HMAX|HULU|ATVP|PCOK|PMTP|HBO|STAN|CRAV|BBC|ITV|CBS|NBC|ABC|FOX|AMC|SHO|STZ|CW|FX)" + END);
    private static final Pattern LIGHT = Pattern.compile(
            START + "(HDR10\\+|HDR10|HDR|DV|DoVi|Dolby[ .]?Vision|SDR)" + END, Pattern.CASE_INSENSITIVE);
    private static final Pattern COLOR = Pattern.compile(
            START + "(8|10|12)[ .-]?bits?" + END, Pattern.CASE_INSENSITIVE);

    /** Same as createTorrentInfo. */
    public TorrentInfo parse(String name) {
        return createTorrentInfo(name);
    }

    /**
     * Every field the name gives: filename is the name as given; season and episode are plain
     * numbers ("S01E02" gives "1" and "2"; a season pack "S01" leaves episode empty).
     */
    public TorrentInfo createTorrentInfo(String name) {
        TorrentInfo info = parseTags(name);
        info.filename = name;
        String base = baseName(name);
        int titleEnd = titleEnd(base);

        Matcher matcher = SEASON_EPISODE.matcher(base);
        if (matcher.find()) {
            info.season = number(matcher.group(1));
            info.episode = number(matcher.group(2));
        } else if ((matcher = CROSS_EPISODE.matcher(base)).find()) {
            info.season = number(matcher.group(1));
            info.episode = number(matcher.group(2));
        } else if ((matcher = SEASON_WORD.matcher(base)).find()) {
            info.season = number(matcher.group(1));
            if (matcher.group(2) != null) info.episode = number(matcher.group(2));
        } else if ((matcher = SEASON.matcher(base)).find()) {
            info.season = number(matcher.group(1));
        }

        info.title = cleanTitle(base.substring(0, titleEnd));
        if (info.title.isEmpty()) info.title = cleanTitle(base);
        return info;
    }

    /**
     * The tags alone (year, resolution, quality, codec, audio, language, region, widescreen,
     * network, light, color, container); network is "" when the name names none.
     */
    public TorrentInfo parseTags(String name) {
        TorrentInfo info = new TorrentInfo();
        String base = baseName(name);
        Matcher matcher = CONTAINER.matcher(stripTorrent(lastSegment(name)));
        if (matcher.find()) info.container = matcher.group(1).toLowerCase();

        int yearStart = lastYearStart(base);
        if (yearStart >= 0) info.year = Integer.parseInt(base.substring(yearStart, yearStart + 4));

        String tags = base.substring(titleEnd(base));
        info.resolution = resolution(tags);
        info.quality = first(QUALITY, tags);
        info.codec = first(CODEC, tags);
        matcher = AUDIO.matcher(tags);
        if (matcher.find()) {
            info.audio = matcher.group(1);
            if (matcher.group(2) != null) info.audio += " " + matcher.group(2) + "." + matcher.group(3);
        }
        info.language = first(LANGUAGE, tags);
        info.region = first(REGION, tags);
        info.widescreen = first(WIDESCREEN, tags);
        info.network = first(NETWORK, tags);
        info.light = first(LIGHT, tags);
        matcher = COLOR.matcher(tags);
        if (matcher.find()) info.color = matcher.group(1) + "bit";
        return info;
    }

    /** The last path segment without ".torrent" and without the video extension. */
    private String baseName(String name) {
        String base = stripTorrent(lastSegment(name));
        return CONTAINER.matcher(base).replaceFirst("");
    }

    private String lastSegment(String name) {
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    private String stripTorrent(String name) {
        return name.replaceFirst("(?i)\\.torrent$", "");
    }

    /**
     * Start of the first season, year, resolution, quality or codec marker, or the length of base
     * when there is none. A year at the very start belongs to the title ("1917.2019.1080p").
     */
    private int titleEnd(String base) {
        int end = base.length();
        for (Pattern pattern : new Pattern[]{SEASON_EPISODE, CROSS_EPISODE, SEASON_WORD, SEASON,
                RESOLUTION, QUALITY, CODEC}) {
            Matcher matcher = pattern.matcher(base);
            if (matcher.find()) end = Math.min(end, matcher.start());
        }
        int yearStart = lastYearStart(base);
        if (yearStart > 0) end = Math.min(end, yearStart);
        return end;
    }

    /** The last year of the name, so "2001.A.Space.Odyssey.1968" gives 1968. -1 when none. */
    private int lastYearStart(String base) {
        int start = -1;
        Matcher matcher = YEAR.matcher(base);
        while (matcher.find()) {
            if (matcher.start() > 0) start = matcher.start();
        }
        return start;
    }

    private String resolution(String tags) {
        Matcher matcher = RESOLUTION.matcher(tags);
        if (!matcher.find()) return "";
        if (matcher.group(1) == null) return "2160p";
        return matcher.group(1) + "p";
    }

    private String first(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    private String number(String digits) {
        return String.valueOf(Integer.parseInt(digits));
    }

    /** Dots and underscores become spaces; bracketed groups and trailing dashes are dropped. */
    private String cleanTitle(String text) {
        String title = text.replaceAll("\\[[^\\]]*\\]", " ").replaceAll("[._]", " ");
        title = title.replaceAll("[\\s(\\[-]+$", "").replaceAll("\\s+", " ");
        return title.trim();
    }
}
