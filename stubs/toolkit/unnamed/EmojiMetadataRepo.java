// Stand-in for the UI toolkit's emoji metadata repository (the toolkit is not part of this project).
package unnamed;

/** root is the root of the metadata; its metadataList is the metadata list. */
public final class EmojiMetadataRepo {
    public final Root root;

    public EmojiMetadataRepo(EmojiMetadataList metadataList) {
        this.root = new Root(metadataList);
    }

    public static final class Root {
        public final EmojiMetadataList metadataList;

        Root(EmojiMetadataList metadataList) {
            this.metadataList = metadataList;
        }
    }
}
