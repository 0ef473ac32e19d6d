package unnamed;

/** What is on screen: the room whose chat is shown, and that chat's input. */
final class Context {
    Room currentRoom;
    InputBox input;
}
