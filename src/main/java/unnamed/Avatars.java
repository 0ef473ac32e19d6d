package unnamed;

/** Client icons by client index. */
final class Avatars {
    private static final Icon icons = Icon.load("/clients.png");

    static Cell avatarFor(int index) {
        return icons == null ? null : icons.getCell(index);
    }
}
