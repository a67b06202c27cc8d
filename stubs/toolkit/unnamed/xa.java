// Stand-in for the UI toolkit's emoji metadata repository (the toolkit is not part of this project).
package unnamed;

/** c is the root of the metadata; its a is the metadata list. */
public final class xa {
    public final Root c;

    public xa(dj metadataList) {
        this.c = new Root(metadataList);
    }

    public static final class Root {
        public final dj a;

        Root(dj a) {
            this.a = a;
        }
    }
}
