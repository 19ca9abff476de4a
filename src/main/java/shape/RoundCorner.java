/*
 * A CornerStyle subclass with no members of its own beyond the base.
 */
package shape;

import corner.CornerStyle;

public class RoundCorner extends CornerStyle {
}
