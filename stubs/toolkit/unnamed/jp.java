// Stand-in for the UI toolkit's state-list shape model (the toolkit is not part of this project).
package unnamed;

/** One shape per state spec: a used entries, b the default index, c the specs, d the shapes. */
public final class jp implements co {
    public final int a;
    public final int b;
    public final int[][] c;
    public final fo[] d;

    public jp(ip builder) {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
        this.d = builder.d;
    }
}
