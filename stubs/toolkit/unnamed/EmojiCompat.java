// Stand-in for the UI toolkit's emoji loader (the toolkit is not part of this project).
package unnamed;

/** The configured emoji loader (instance, null until configured): its load state (1 = loaded) and metadata. */
public final class EmojiCompat {
    public static volatile EmojiCompat instance;

    public final EmojiMetadataRepo metadataRepo;
    public volatile int loadState;

    public EmojiCompat(EmojiMetadataRepo metadataRepo, int loadState) {
        this.metadataRepo = metadataRepo;
        this.loadState = loadState;
    }

    public static EmojiCompat get() {
        EmojiCompat configured = instance;
        if (configured == null) throw new IllegalStateException("The emoji loader is not configured");
        return configured;
    }

    public int getLoadState() {
        return loadState;
    }
}
