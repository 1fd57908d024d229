/*
 * Holds the metadata for one torrent or media item in public fields with empty or zero defaults.
 * Join merges a second instance into this one field by field using reflection. The other methods
 * derive simple facts from the fields or render them all as text. Tags reads several of these
 * fields by name, so renaming them changes what it displays.
 */
package com.evvonia.torrentium.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TorrentInfo {
    /**
     * -1 marks an item with no assigned id. Join never copies it because only positive ints are
     * taken.
     */
    public int id = -1;
    public String filename = "";
    public String path = "";
    public float note = 0;
    public String language = "";
    public String audio = "";
    public String resolution = "";
    public String codec = "";
    public String container = "";
    public String episode = "";
    public String quality = "";
    public String region = "";
    public String season = "";
    public String title = "";
    public String widescreen = "";
    /**
     * Unlike the other strings this has no default, so it starts null. toString prints it as
     * "null".
     */
    public String network;
    public int year = 0;
    public String light = "";
    public String color = "";
    public String summary = "";
    public String urlPoster = "";
    public String localPath = "";
    public String remotePath = "";
    public int updated = 0;
    public int read = 0;
    public String genre = "";
    public String params = "";
    public String crew = "";
    public int numberEpisodes = 0;
    public int numberSeasons = 0;
    public boolean isMovie = false;
    public boolean demo = false;
    /**
     * The episodes grouped under this entry. Join can replace it with the other instance's list
     * object.
     */
    public ArrayList<TorrentInfo> seasonGroupEpisode = new ArrayList<>();

    /**
     * Overwrites this instance's fields with the other's meaningful values: strings that are
     * non-null and non-empty, ints and floats above 0, and every boolean. For example, merging
     * year 0 and title "X" into year 2001 and title "Y" gives year 2001 and title "X". Fields of
     * other types are skipped except for the season list handled below.
     */
    public void Join(TorrentInfo torrentInfo)
    {
        try {
            // Copies the non-empty / positive values of the other instance onto this one
            Field[] fields = TorrentInfo.class.getDeclaredFields();
            if (fields.length > 0) {
                for (Field field : fields) {
                    if (field.getType() == String.class) {
                        String value = (String) field.get(torrentInfo);
                        if(value != null && !value.isEmpty())
                            field.set(this,value);
                    }

                    if (field.getType() == int.class) {
                        int value = (int) field.get(torrentInfo);
                        if(value>0)
                            field.set(this,value);
                    }

                    if (field.getType() == float.class) {
                        float value = (float) field.get(torrentInfo);
                        if(value>0)
                            field.set(this,value);
                    }

                    // Booleans are copied unconditionally, so a false in the other instance clears
                    // a true here.
                    if (field.getType() == boolean.class)
                        field.set(this,field.get(torrentInfo));
                }
            }

            if(torrentInfo.seasonGroupEpisode.size()>0) {
                // Assigns the same list object rather than copying it, so both instances then
                // share it.
                seasonGroupEpisode = torrentInfo.seasonGroupEpisode;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String[] getParams()
    {
        // Splits on commas. An empty params string yields a single empty element, not an empty
        // array.
        return params.split(",");
    }

    /**
     * Only the titles are compared, so any two entries with equal titles count as the same season.
     */
    public boolean isSameSeason(TorrentInfo torrentInfo)
    {
        if(this.title.equals(torrentInfo.title))
            return true;

        return false;
    }

    public boolean isTVShow()
    {
        // Any non-empty season value marks the item as a TV show.
        return !season.isEmpty();
    }
    @Override
    public String toString()
    {
        String value = "\n"+filename+"\n";
        value += "path : " + path + "\n";
        value += "id : " + id + "\n";
        value += "audio : " + audio + "\n";
        value += "codec : " + codec + "\n";
        value += "container : " + container + "\n";
        value += "episode : " + episode + "\n";
        value += "language : " + language + "\n";
        value += "quality : " + quality + "\n";
        value += "region : " + region + "\n";
        value += "resolution : " + resolution + "\n";
        value += "season : " + season + "\n";
        value += "title : " + title + "\n";
        value += "widescreen : " + widescreen + "\n";
        value += "network : " + network + "\n";
        value += "year : " + year + "\n";
        value += "light : " + light + "\n";
        value += "color : " + color + "\n";
        value += "localPath : " + localPath + "\n";
        value += "remotePath : " + remotePath + "\n";
        value += "updated : " + updated + "\n";
        value += "read : " + read + "\n";
        value += "note : " + note + "\n";
        value += "genre : " + genre + "\n";
        value += "params : " + params + "\n";
        value += "crew : " + crew + "\n";
        value += "number of episodes : " + numberEpisodes + "\n";
        value += "number of seasons : " + numberSeasons + "\n";
        value += "season group : " + seasonGroupEpisode.toString() + "\n";
        return value;
    }

    public void updateParams(String param, String value)
    {
        // Replaces the whole params string, for example ("lang", "fr") gives "lang|fr". getParams
        // returns that as one element because it splits on commas.
        params = param+"|"+value;
    }
}
