/*
 * Mutable holder for one note's title, tags and text; all three start null.
 */
package unnamed;

final class Note {
    String title, tags, text;

    Note() {
    }
}
