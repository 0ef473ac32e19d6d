package unnamed;

/** Screen metrics shared by the list screens. */
final class Dimens {
    static final int margin = 4;
    static final int padding = 8;
    static final int lineHeight = Painter.defaultFonts[1].getHeight();
}
