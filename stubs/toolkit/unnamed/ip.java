// Stand-in for the UI toolkit's state-list shape builder (the toolkit is not part of this project).
package unnamed;

/** Builder of jp: a used entries, b the default index, c the state specs, d their shapes. */
public final class ip {
    public int a;
    public int b;
    public int[][] c;
    public fo[] d;
}
