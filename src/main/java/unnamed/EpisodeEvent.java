package unnamed;

/**
 * One file of a torrent as the torrent screen lists it: its position, name and size text, the
 * direct link when one is known, and whether it is marked as a favorite.
 */
public class EpisodeEvent {
    public int index;
    public String name;
    public String size;
    public String url = "";
    public boolean favorite = false;

    public EpisodeEvent(int index, String name, String size) {
        this.index = index;
        this.name = name;
        this.size = size;
    }
}
