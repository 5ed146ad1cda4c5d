/*
 * Eight gradient directions, each named by its start and end side or corner.
 */
package tv.fun.master.ui.view;

public enum GradientDirection {
    TOP_BOTTOM,
    TR_BL,
    RIGHT_LEFT,
    BR_TL,
    BOTTOM_TOP,
    BL_TR,
    LEFT_RIGHT,
    TL_BR
}
