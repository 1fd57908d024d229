package unnamed;

/**
 * One torrent of the debrid account: id, name, progress in percent, status text, the links of a
 * finished torrent, and speed and seeders (-1 when the service gives none).
 */
public class RemoteTorrent {
    public String id;
    public String filename;
    public int progress;
    public String status;
    public String[] links;
    public int speed;
    public int seeders;

    public RemoteTorrent(String id, String filename, int progress, String status, String[] links, int speed, int seeders) {
        this.id = id;
        this.filename = filename;
        this.progress = progress;
        this.status = status;
        this.links = links;
        this.speed = speed;
        this.seeders = seeders;
    }
}
