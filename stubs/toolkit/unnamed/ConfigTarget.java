// Stand-in for the UI toolkit's ConfigTarget type (the toolkit is not part of this project); no member is used.
package unnamed;

public class ConfigTarget {
}
