// Stand-in for the UI toolkit's emoji loader (the toolkit is not part of this project).
package unnamed;

/** The configured emoji loader, k (null until configured); b() is its load state (1 = loaded), e its metadata. */
public final class cb {
    public static volatile cb k;

    public final xa e;
    public volatile int loadState;

    public cb(xa metadata, int loadState) {
        this.e = metadata;
        this.loadState = loadState;
    }

    public static cb a() {
        cb instance = k;
        if (instance == null) throw new IllegalStateException("The emoji loader is not configured");
        return instance;
    }

    public int b() {
        return loadState;
    }
}
