// Stand-in for the UI toolkit's random source type (the toolkit is not part of this project).
package unnamed;

import java.util.Random;

public abstract class RandomBase {
    public abstract Random getRandom();
}
