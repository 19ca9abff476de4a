/*
 * A CornerStyle subclass adding no members; only its type differs.
 */
package shape;

import corner.CornerStyle;

public class CutCorner extends CornerStyle {
}
