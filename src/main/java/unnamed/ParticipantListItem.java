/*
 * Shows a room's occupants as a list grouped by role (1, then 0, then -1), with a localized header
 * and count before each group, and offers a context menu of actions on the focused occupant. The
 * constructor looks up the viewer's own role and affiliation level once, by the room nick, and
 * then rebuild fills items. createController builds the menu from the viewer's cached rank
 * compared with the target's rank, and a chosen entry returns through onOptionSelected to
 * runAction. runAction sends role or affiliation requests through session.protocol() and rebuilds.
 * getItemHeight and paintItem render each item, which is either a String header or an Occupant
 * row.
 */
package unnamed;

import java.util.Vector;

public final class ParticipantListItem extends ListCell
  implements MenuListener
{
  /**
   * Shared by every instance; paintItem picks a variant of it by the occupant's level name.
   */
  private static Icon affiliationIcon = Icon.load("/jabber-affiliations.png");

  private Session session;

  private Room room;

  /**
   * Holds String headers and Occupant rows in display order; focusIndex indexes into this vector.
   */
  private Vector items = new Vector();

  /**
   * Assigned only in the constructor; it is -1 if the viewer's own nick is not among the
   * occupants.
   */
  private int myRole;

  /**
   * Assigned only in the constructor; it is 0 if the viewer's own nick is not found.
   */
  private int myLevel;

  /**
   * These arrays are reused by paintItem; their slots are overwritten for each occupant row it
   * draws.
   */
  private final Cell[] icons = new Cell[2];

  private final Cell[] badgeIcons = new Cell[1];

  public ParticipantListItem(Session session, Room room) {
    super(room.getWidth());
    this.session = session;
    this.room = room;

    // Both lookups scan room.occupants, so they must run after room is assigned and before
    // rebuild.
    myRole = getRole(this.room.getNick());
    myLevel = getLevel(this.room.getNick());
    rebuild();
  }

  protected final int getItemCount() {
    return items.size();
  }

  private final String getNick() {
    int selected;

    // Returns null when nothing is focused, when the index is past the end, or when a header row
    // is focused.
    if ((selected = focusIndex) < 0 || items.size() <= selected) {
      return null;
    }
    Object o;
    return (o = items.elementAt(selected)) instanceof Occupant? ((Occupant) o).nick
        : null;
  }

  /**
   * Runs action 0 only in rooms where room.canModerate() holds; otherwise Enter does nothing here.
   */
  protected final void onEnter() {
    if (room.canModerate()) {
      runAction(0);
    }
  }

  protected final void onKeyPressed(int key, int m, int repeat) {
    if (KeyHandler.isActionKey(key) != 0) {
      String nick = getNick();
      // A focused header passes a null chat on to KeyHandler; if KeyHandler handles the key,
      // default list handling is skipped.
      Chat chat = nick == null ? null : getContact(nick);

      if (KeyHandler.handleChatKey(session, chat, key, m)) {
        return;
      }
    }
    super.onKeyPressed(key, m, repeat);
  }

  public final OptionList createController() {
    OptionList list = new OptionList();
    String nick;

    if ((nick = getNick()) == null) {
      // With no occupant focused, the menu holds only -10002, which runAction treats as dismiss.
      list.addLocalizedSimple("V1", -10002);
      list.listener = this;
      return list;
    }
    if (room.canModerate()) {
      list.addLocalizedSimple("E5", 0);
    }
    list.addLocalizedSimple("D7", 1);
    list.addLocalizedSimple("Y3", 2);
    list.addLocalizedSimple("k7", 3);
    list.addLocalizedSimple("w2", 4);
    list.addCloseEntry();
    list.addLocalizedSimple("g2", 30);

    int role = getRole(nick);
    int level = getLevel(nick);

    // Example: a moderator with level 2 viewing a visitor with role -1 and level 0 gets 5, 6 and 8
    // here, then 11 and 10 below, but not 14, because the target's level is 0.
    if (1 == myRole) { // moderator
      if (role <= 0) {
        list.addLocalizedSimple("D1", 5);
      }
      if (myLevel >= 2 && level < myLevel) {
        list.addLocalizedSimple("C1", 6); // outcast
      }
      if (level < 2) {
        if (role == -1) { // visitor
          list.addLocalizedSimple("E1", 8); // participant
        } else {
          list.addLocalizedSimple("F1", 7); // visitor
        }
      }
    }
    // A viewer at level 2 or above can toggle the moderator role for targets below level 2, and
    // can set member or none for targets at a lower level.
    if (myLevel >= 2) {
      if (level < 2) {
        if (role == 1) { // moderator
          list.addLocalizedSimple("E1", 8); // participant
        } else {
          list.addLocalizedSimple("z1", 11); // moderator
        }
      }
      if (level < myLevel) {
        if (level != 0) {
          list.addLocalizedSimple("B1", 14);
        }
        if (level != 1) { // member
          list.addLocalizedSimple("A1", 10); // member
        }
      }
    }
    // Only a viewer at level 3 can grant admin or owner.
    if (myLevel == 3) { // owner
      if (level != 2) { // admin
        list.addLocalizedSimple("y1", 12); // admin
      }
      if (level != 3) { // owner
        list.addLocalizedSimple("x1", 13); // owner
      }
    }
    list.addLocalizedSimple("o2", 16);
    list.addLocalizedSimple("p2", 17);

    list.addLocalizedSimple("24", 19);
    list.addLocalizedSimple("V1", -10002);
    list.listener = this;

    return list;
  }

  private void rebuild() {
    dirty = true;
    // The focus index is kept and reapplied after the refill, so if group sizes change it may land
    // on a different row.
    int selected = focusIndex;
    items.removeAllElements();

    // These counts appear in the headers, for example "(3)".
    int anyone = countByRole((byte) 1);
    int participants = countByRole((byte) 0);
    int visitors = countByRole((byte) -1);

    addGroupHeader("n4", anyone, (byte) 1);
    addGroupHeader("o4", participants, (byte) 0);
    addGroupHeader("p4", visitors, (byte) -1);

    setSelected(selected);
    super.layout();
  }

  private int getRole(String nick) {
    Occupant occupant;

    // An unknown nick counts as role -1, the same as a visitor, in the menu rules.
    if ((occupant = findOccupant(nick)) == null) {
      return -1;
    }
    return occupant.role;
  }

  private int getLevel(String nick) {
    Occupant occupant;

    if ((occupant = findOccupant(nick)) == null) {
      return 0;
    }
    return occupant.affiliation;
  }

  private final int countByRole(byte role) {
    int count = 0;
    Vector occupants = room.occupants;

    // A linear scan, repeated for each of the three roles on every rebuild.
    for (int i = 0; i < occupants.size(); i++) {
      if (((Occupant) occupants.elementAt(i)).role == role) {
        count++;
      }
    }
    return count;
  }

  private final Occupant findOccupant(String nick) {
    if (Strings.isEmpty(nick)) {
      return null;
    }
    Vector occupants = room.occupants;

    for (int i = 0; i < occupants.size(); i++) {
      Occupant occupant = (Occupant) occupants.elementAt(i);

      // Returns the first match, so later occupants with the same nick are never found.
      if (nick.equals(occupant.nick)) {
        return occupant;
      }
    }
    return null;
  }

  /* Adds a header followed by the occupants with the given role; the header is dropped if none match. */
  private void addGroupHeader(String text, int count, byte role) {
    int added = 0;
    // The header is appended first; if no occupant matches, it is still the last element, so
    // removing index size-1 drops it.
    items.addElement(Formatter.localize(text) + "(" + count + ")");
    Vector occupants = room.occupants;
    for (int i = 0; i < occupants.size(); i++) {
      Occupant occupant;
      if ((occupant = (Occupant) occupants.elementAt(i)).role == role) {
        items.addElement(occupant);
        added = 1;
      }
    }
    if (added == 0) {
      items.removeElementAt(items.size() - 1);
    }
  }

  /**
   * Example: with a line height of 12 and padding of 8, the base is 12+1+2=15; a 20-pixel avatar
   * raises it to 20, and the floor is Dimens.lineHeight+2. Header rows are images[1]'s height plus
   * one.
   */
  protected final int getItemHeight(int index) {
    Object o;

    if ((o = items.elementAt(index)) instanceof Occupant) {
      Occupant occupant = (Occupant) o;
      int height;

      if (Painter.font != null) {
        // Occupant rows are at least a text line plus a quarter spacing, grown to fit the avatar
        // or badge, and never shorter than Dimens.lineHeight plus the same quarter spacing.
        height = Painter.font.lineHeight() + 1 + Dimens.padding / 4;
      } else {
        height = images[0].getHeight() + 1 + Dimens.padding / 4;
      }
      if (null != Avatars.avatarFor(occupant.clientIndex)) {
        height = Math.max(height, Avatars.avatarFor(occupant.clientIndex).height);
      }

      Cell badge;
      if ((badge = session.cache.getBadge(occupant.status)) != null) {
        height = Math.max(height, badge.height);
      }
      return Math.max(height, Dimens.lineHeight + Dimens.padding / 4);
    }
    return images[1].getHeight() + 1;
  }

  protected final void paintItem(Painter painter, int index, int x, int y, int w, int h, int x0, int fh) {
    painter.setStyle((byte) 1);
    Object o;

    if ((o = items.elementAt(index)) instanceof Occupant) {
      Occupant occupant = (Occupant) o;

      // The viewer's own row gets the images[1] icon and style 8.
      if (room.getNick().equals(occupant.nick)) {
        painter.drawIcon(images[1]);
        painter.setStyle((byte) 8);
      }
      if (Painter.font == null) {
        painter.drawIcon(images[0]);
      }

      // Slot 0 holds the status badge and slot 1 the affiliation icon; the avatar goes in
      // badgeIcons, and all are drawn around the nick.
      icons[0] = session.cache.getBadge(occupant.status);
      icons[1] = affiliationIcon.variant(Room.levelName(occupant.affiliation));

      badgeIcons[0] = Avatars.avatarFor(occupant.clientIndex);
      painter.drawCells(icons, occupant.nick, badgeIcons, 2, x, y, w);
    } else {
      // Any item that is not an Occupant is a header string.
      String text = (String) o;

      painter.drawIcon(images[1]);
      painter.drawText(text, 2, x, w);
    }
  }

  private Chat getContact(String nick) {
    String jid = JidUtil.normalize(room.getJid() + "/" + nick);
    return session.getChat(jid);
  }

  private void setRole(String nick, String role) {
    session.protocol().setRole(room.getJid(), nick, role);
  }

  private void setAffiliation(String nick, String affiliation) {
    Occupant occupant;

    // The request needs the occupant's realJid; without it, nothing is sent.
    if ((occupant = room.findOccupant(nick)) != null && occupant.realJid != null) {
      session.protocol().setAffiliation(room.getJid(), occupant.realJid,
          affiliation);
    }
  }

  /* MenuListener */
  public final void onOptionSelected(OptionPicker view, OptionList list, int action) {
    runAction(action);
  }

  public final void onMenuAction(ItemForm form, boolean ok) {
  }

  public final void onItemChanged(int id) {
  }

  public final void onTextInputDone(InputBox input, boolean accepted) {
  }

  private void runAction(int action) {
    // Dismiss is checked before the nick lookup, so it works even when a header is focused.
    if (-10002 == action) {
      dismiss();
      return;
    }
    String nick;

    if ((nick = getNick()) == null) {
      return;
    }
    // This is the occupant's normalized room/nick address, used by actions 16, 17 and 18.
    String path = JidUtil.normalize(room.getJid() + "/" + nick);

    switch (action) {
    case 0: {
      // append the nick to the chat input of the current room, otherwise start a private chat
      Context ctx = App.getInstance().getContext();

      InputBox input;
      String text;

      // The nick is appended only when this room is the current one and its input box already
      // holds text.
      if ((room == ctx.currentRoom) && !Strings.isEmpty(text = (input = ctx.input).getText())) {
        String separator = InputBox.nickSeparator();

        // A one-character separator is appended as is; a longer one is shortened to a space if the
        // text already ends in a space. Example with separator " ": "hi" becomes "hi " and then
        // "hi nick ".
        if (!text.endsWith(separator)) {
          text += (1 == separator.length()) ? separator
              : (text.endsWith(" ") ? " " : separator);
        }
        // After a comma separator, the nick is followed by "," plus the separator, which extends a
        // comma-separated list of nicks.
        if (text.endsWith("," + separator)) {
          text += nick + "," + separator;
        } else {
          text += nick + separator;
        }
        input.setText(text);
        input.refreshEditor();
      } else {
        this.session.getWindow(room).startPrivate(nick);
      }
      break;
    }
    case 1:
      join(nick);
      break;
    case 2: {
      String jid;

      // The member's real JID is preferred; the room/nick address is the fallback.
      if ((jid = room.getMemberJid(nick)) == null) {
        jid = JidUtil.normalize(room.getJid() + "/" + nick);
      }
      this.session.openChat(this.session.getChat(jid));
      break;
    }
    case 3:
      showChat(nick);
      break;
    case 4:
      // The nick is stored for KeyHandler before the view goes back.
      KeyHandler.selectedNick = nick;
      back();
      break;
    case 5:
      // Each role or affiliation case sends its request and then rebuilds from room.occupants as
      // they stand at that moment.
      setRole(nick, "none");
      rebuild();
      back();
      break;
    case 6:
      setAffiliation(nick, "outcast"); // outcast
      rebuild();
      back();
      break;
    case 7:
      setRole(nick, "visitor"); // visitor
      rebuild();
      back();
      break;
    case 8:
      setRole(nick, "participant"); // participant
      rebuild();
      back();
      break;
    case 10:
      setAffiliation(nick, "member"); // member
      rebuild();
      back();
      break;
    case 11:
      setRole(nick, "moderator"); // moderator
      back();
      rebuild();
      break;
    case 12:
      setAffiliation(nick, "admin"); // admin
      rebuild();
      back();
      break;
    case 13:
      setAffiliation(nick, "owner"); // owner
      rebuild();
      back();
      break;
    case 14:
      setAffiliation(nick, "none");
      rebuild();
      back();
      break;
    case 16:
      session.protocol().configureRoom(path);
      break;
    case 17:
      session.protocol().destroyRoom(path);
      break;
    case 18:
      session.protocol().inviteUsers(path);
      break;
    case 19: {
      this.session.setSelectedRoom(null);
      break;
    }
    case 30: {
      final RoomPanel roomPanel = this.session.roomPanel();
      // The occupant's address is added to the room panel and subscribed to, Session.dirty is
      // marked, and the panel is refreshed.
      roomPanel.addRoom(room.getJid()+"/"+nick);
      session.protocol().subscribe(room.getJid() + "/" + nick);

      Session.dirty = true;
      roomPanel.refresh();
      break;
    }
    default:
      break;
    }
  }

  private void join(String nick) {
    String jid = JidUtil.normalize(room.getJid() + "/" + nick);
    Room target;

    // An existing room is reused; otherwise the chat for that address is cast to Room and
    // registered before join.
    if ((target = session.getRoom(jid)) == null) {
      target = (Room)session.getChat(jid);
      session.addRoom(target);
    }
    target.join(session);
  }

  private void showChat(String nick) {
    // getContact supplies the chat for the occupant's room/nick address.
    session.openChat(getContact(nick));
  }
}
