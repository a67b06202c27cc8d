/*
 * Holds one mutable ConfigTarget reference, with no other state or behavior.
 */
package unnamed;

public final class TargetHolder {

    public ConfigTarget target;
}
