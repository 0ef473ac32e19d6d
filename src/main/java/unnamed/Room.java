/*
 * Chat target that the constructor sorts into one of three kinds by its JID: domain-only
 * (special), containing '/' (mask), or a room JID (channel). Kind and online state decide the menu
 * items, the effective name used to find our own occupant, and how presence events are handled.
 * handleLeave, handleCode, handleServerCode and handleNickChange turn occupant events into room
 * lines, chat messages and notifications; each of them calls isLoggable, which also adds and joins
 * the room in ChannelRegistry. Our own occupant is found by getEffectiveName, so nickname and
 * effectiveName must stay in step for status, menus and privileges to work.
 */
package unnamed;

public final class Room extends ChatBase {
    /**
     * mask, channel and special are set only in the constructor, and at most one is true: special
     * is checked first, then mask, then channel.
     */
    private boolean mask, channel, special, hidden;
    /**
     * Requested nickname; handleCode resets it to effectiveName on code 409 when the two differ.
     */
    private String nickname;
    private String displayName;
    /**
     * Name confirmed for us; it follows setNickname only while offline and is set directly by
     * renameUser.
     */
    private String effectiveName;

    public final void setHidden(boolean value) {
        hidden = value;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final void setDisplayName(String value) {
        displayName = value;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public Room(String targetJid, String ownerJid) {
        super(targetJid, ownerJid);
        // A domain-only target returns here, leaving mask and channel false and no label set.
        special = JidUtil.isDomainOnly(targetJid);
        if (special) return;
        // Any '/' makes this a mask room, labelled node + "@" + domain, and channel stays false.
        mask = -1 != targetJid.indexOf('/');
        if (mask) {
            String node = JidUtil.getNode(targetJid, "");
            setLabel(new StringBuffer().append(node).append("@").append(JidUtil.getDomain(targetJid)).toString());
            return;
        }
        channel = JidUtil.isRoomJid(targetJid);
        if (channel) {
            // Channels start with nickname "_", and setNickname copies it into effectiveName while
            // offline.
            setNickname("_");
            // The label becomes the domain only when target and owner JIDs are equal.
            if (targetJid.equals(ownerJid)) setLabel(JidUtil.getDomain(targetJid));
        }
    }

    public final void onEvent(String eventName, String eventData) {
    }

    public final boolean isSpecialTarget() {
        return (mask || special);
    }

    public final boolean isChannel() {
        return channel;
    }

    public final boolean isValidChannel() {
        // Non-channels are always valid; channels defer to ChatBase.
        if (channel && !super.isValidChannel()) return false;
        return true;
    }

    public final void setNickname(String value) {
        // Null or empty values are ignored, so a stored nickname is never cleared this way.
        if (!Strings.isEmpty(value)) {
            nickname = value;
            if (!isOnline()) effectiveName = nickname;
        }
    }

    public final String getEffectiveName() {
        // Channel and mask rooms answer with nickname, not effectiveName; other kinds defer to
        // ChatBase.
        if (channel || mask) return nickname;
        return super.getEffectiveName();
    }

    final void quit() {
        setStatus((byte) 2, "");
    }

    public final boolean isLoggable() {
        // Each call with a known JID adds and joins this room again and returns the join result;
        // unknown JIDs return false with no side effect.
        if (ChannelRegistry.isKnown(jid)) {
            ChannelRegistry.add(this);
            return ChannelRegistry.join(this);
        }
        return false;
    }

    /**
     * Walks a chain of channel rooms, each found at jid + "/" + oldNick. If the walk ends
     * on a mask room, that room's JID and label are rewritten. A failed lookup returns early, so
     * the mask step is skipped.
     */
    final void renameUser(Session session, String oldNick, String newNick) {
        Room room = this;
        while (room.channel) {
            // effectiveName must be set on every channel room the walk reaches.
            if (room.effectiveName.equals(oldNick)) {
                room.setNickname(newNick);
                room.effectiveName = newNick;
            }
            // Each lookup builds on the room just found: starting from "r" with oldNick "a", the
            // next lookups are "r/a", then "r/a/a".
            if ((room = session.getRoom(room.jid + '/' + oldNick)) == null) return;
        }
        if (room.mask) {
            // The new JID is the parent of the old one plus "/" + newNick; the label is built from
            // the updated JID.
            room.jid = new StringBuffer().append(JidUtil.getParent(room.jid)).append("/").append(newNick).toString();
            room.setLabel(new StringBuffer().append(newNick).append("@").append(JidUtil.getDomain(room.jid)).toString());
            room.refresh();
        }
    }

    /**
     * nick is the occupant who left. When it is our own nickname, status is taken
     * from our member entry and the room window is closed.
     */
    final void handleLeave(Session session, String nick, String messageText) {
        // The privilege icon is updated before the occupant's status is read, and only while the
        // room window is open.
        if (isRoomOpen()) {
            session.getWindow(this).setIconVisible(isPrivileged());
        }
        Occupant occupant = findOccupant(nick);
        String translatedText = null;
        if (occupant != null) {
            // For "bob" the room line is "bob: " followed by the occupant's status name.
            StringBuffer sb = new StringBuffer().append(nick).append(": ");
            sendLine(session, sb.append(StatusNames.nameOf(occupant.status)).toString());
            if (isLoggable()) {
                StringBuffer sb2 = new StringBuffer("/me : ");
                // With status name S and message "bye" this is "/me : S bye ", sent as a chat
                // message from nick.
                translatedText = sb2.append(StatusNames.nameOf(occupant.status)).append(" ").append(messageText).append(" ").toString();
                SessionManager.getInstance().getSession(this).send(new ChatMessage(SessionManager.getInstance().getSession(this), jid, nick, translatedText));
            }
        }
        if (nickname.equals(nick)) {
            // A missing own entry counts as status 0.
            Occupant me = findMember(getEffectiveName());
            setStatus(me == null ? 0 : me.status, statusText);
            // The room is closed by JID only when the one who left is us.
            session.closeRoom(jid);
        }
    }

    final void handleCode(Session session, String nick, int errorCode, String errorMessage) {
        // isOwn is true only for role 1.
        boolean isOwn = 1 == role;

        if (409 == errorCode) {
            // Only on 409 is an empty error message skipped; every other code is sent even when
            // empty.
            if (!Strings.isEmpty(errorMessage))
                session.send(new ChatMessage(session, 8, jid, errorMessage));
            // A pending nickname is put back to the confirmed one, and the method stops here.
            if (!nickname.equals(effectiveName)) {
                nickname = effectiveName;
                return;
            }
        } else {
            session.send(new ChatMessage(session, 8, jid, errorMessage));
        }

        if (nickname.equals(nick)) {
            // When the event names our nickname and role is 1, the room is just selected; every
            // other case runs handleServerCode with code 0, which adds no code-specific text.
            if (isOwn) {
                session.select(this);
                return;
            }
            handleServerCode(session, nick, 0, "", "");
            return;
        }
        handleServerCode(session, nick, 0, "", "");
    }

    /**
     * A null logText counts as "". The default log text is "/me : " plus status-0 name plus
     * logText; the 301 and 307 branches replace it.
     */
    final void handleServerCode(Session session, String nick, int errorCode, String errorMessage, String logText) {
        String fallbackText = (logText != null) ? logText : "";
        StringBuffer msgBuffer = new StringBuffer("/me : ");
        String eventKey = null;
        msgBuffer.append(StatusNames.nameOf((byte) 0)).append(" ");
        msgBuffer.append(fallbackText);
        String finalMessage = msgBuffer.toString();

        // The branch depends on whether nick is our effective name: our own event removes and
        // detaches the room, another user's only notifies.
        if (getEffectiveName().equals(nick)) {
            if (isOnline()) {
                // removeRoom runs only while online; detachRoom below runs either way.
                session.removeRoom(jid);
            }

            if (301 == errorCode) {
                eventKey = "B7";
                finalMessage = new StringBuffer("/me : ").append(Formatter.localize(eventKey)).append(" ").append(errorMessage).toString();
                Notifier.notify(SessionManager.getInstance().getSession(this), jid, new StringBuffer().append(nick).append(" was baned").toString(), errorMessage);
                UiManager.get().notifyUser(8);
            } else if (307 == errorCode) {
                eventKey = "C7";
                finalMessage = new StringBuffer("/me : ").append(Formatter.localize(eventKey)).append(" ").append(errorMessage).toString();
                Notifier.notify(SessionManager.getInstance().getSession(this), jid, new StringBuffer().append(nick).append(" was kicked").toString(), errorMessage);
                UiManager.get().notifyUser(8);
            } else if (404 == errorCode) {
                eventKey = "43";
            }

            // With localized text L and error "spam" this sends "L (spam)."; an empty error sends
            // "L.". A null key, as for code 0, sends nothing.
            if (eventKey != null) {
                String baseMsg = Formatter.localize(eventKey);
                if (!Strings.isEmpty(errorMessage))
                    baseMsg += new StringBuffer().append(" (").append(errorMessage).append(")").toString();
                baseMsg += '.';
                session.send(new ChatMessage(session, 8, jid, baseMsg));
            }

            // Clean room
            for (int i = 0; i < occupants.size(); i++)
                ((Occupant) occupants.elementAt(i)).status = 0;

            // Chats whose JID begins with this room's JID and '/' are refreshed after every
            // occupant status is zeroed.
            String roomPrefix = jid + '/';
            for (int i = session.chats.size() - 1; i >= 0; i--) {
                Chat chat = (Chat) session.chats.elementAt(i);
                if (chat.jid.startsWith(roomPrefix)) chat.refresh();
            }
            refresh();
            // detachRoom comes after the occupants and chat views have been reset.
            session.detachRoom(this);
        } else {
            // Someone else was kicked or baned
            if (301 == errorCode) {
                eventKey = "w7";
                // Unlike our own case, this text has no localized part and two spaces after the
                // colon: "/me :  was baned spam".
                finalMessage = new StringBuffer("/me :  was baned ").append(errorMessage).toString();
                Notifier.notify(SessionManager.getInstance().getSession(this), jid, new StringBuffer().append(nick).append(" was baned").toString(), errorMessage);
                UiManager.get().notifyUser(8);
            } else if (307 == errorCode) {
                eventKey = "x7";
                finalMessage = new StringBuffer("/me :  was kicked ").append(errorMessage).toString();
                Notifier.notify(SessionManager.getInstance().getSession(this), jid, new StringBuffer().append(nick).append(" was kicked").toString(), errorMessage);
                UiManager.get().notifyUser(8);
            }
            // For 301 and 307, another user's event gives two notifications: one with the fixed
            // English text and one with nick plus the localized text.
            if (eventKey != null) {
                String baseMsg = Formatter.localize(eventKey);
                Notifier.notify(session, jid, new StringBuffer().append(nick).append(" ").append(baseMsg).toString(), errorMessage);
            }
        }

        // finalMessage is always set, so this send depends only on isLoggable, which also joins
        // the registry.
        if (finalMessage != null && isLoggable()) {
            SessionManager.getInstance().getSession(this).send(new ChatMessage(SessionManager.getInstance().getSession(this), jid, nick, finalMessage));
        }

        if (isRoomOpen()) {
            session.getWindow(this).setIconVisible(isPrivileged());
        }

        // Log event to room
        StringBuffer roomLogBuffer = new StringBuffer().append(nick).append(": ");
        // The room line always shows the status-0 name, whatever the code.
        roomLogBuffer.append(StatusNames.nameOf((byte) 0));
        sendLine(session, roomLogBuffer.toString());
    }

    /**
     * Only other users' events are logged. Only code 303 with a non-null newNick produces text:
     * "bob" gives "/me :  Changes nick to bob". isLoggable runs first, even for our own nickname.
     */
    final void handleNickChange(String nick, int errorCode, String newNick) {
        if (isLoggable() && !getEffectiveName().equals(nick)) {
            String translatedText = null;
            if (303 == errorCode && nick != null && newNick != null) {
                translatedText = "/me : " + " Changes nick to " + newNick;
            }
            if (nick != null && translatedText != null) {
                ChatMessage message = new ChatMessage(SessionManager.getInstance().getSession(this), jid, nick, translatedText);
                SessionManager.getInstance().getSession(this).send(message);
            }
        }
    }

    /**
     * Returns the occupant's real JID, or null when no occupant matches.
     */
    final String getMemberJid(final String s) {
        Occupant member = findOccupant(s);
        if (member == null) return null;
        return member.realJid;
    }

    public final String getTypeLabel() {
        // Mask rooms and any other kind get null.
        if (channel) return Formatter.localize("P3");
        if (special) return Formatter.localize("R3");
        return null;
    }

    public final void setTopic(String newSubject) {
        // The lookup runs before the guard, but its result is used only for online channels.
        Occupant owner = findMember(getEffectiveName());
        // Without our own entry (e.g. a nick change not yet answered) the room keeps its status.
        if (channel && isOnline()) setStatus(owner == null ? status : owner.status, newSubject);
    }

    /**
     * Exact match on occ.nick; first match wins. A null or empty name returns null without
     * scanning.
     */
    private Occupant findMember(String nickname) {
        if (Strings.isEmpty(nickname)) return null;
        for (int i = 0; i < occupants.size(); i++) {
            Occupant occ = (Occupant) occupants.elementAt(i);
            if (nickname.equals(occ.nick)) return occ;
        }
        return null;
    }

    /**
     * Nothing is added while disconnected. Only one kind block applies, since at most one kind
     * flag is true; the role, 1012 and closing items then depend on mask.
     */
    protected final void buildMenu(Session session, OptionList menu) {
        if (!session.isConnected()) return;
        if (special) {
            if (isOnline()) {
                menu.addLocalizedSimple("V2", 1);
                menu.addLocalizedSimple("g2", 10);
                menu.setSelectedPosition(1);
            } else {
                menu.addLocalizedSimple("t2", 0);
                menu.addLocalizedSimple("v5", 2);
                menu.addLocalizedSimple("e7", 3);
                menu.setSelectedPosition(0);
            }
            // The common menu and 1042 go only to special rooms, after the online or offline
            // items.
            addCommonMenu(menu);
            menu.addLocalizedSimple("m3", 1042);
        }
        if (channel) {
            if (isOnline()) {
                menu.addLocalizedSimple("g4", 1040);
                menu.addLocalizedSimple("l4", 1037);
                menu.addLocalizedSimple("07", 1016);
                Occupant me = findMember(getEffectiveName());
                // A missing own entry counts as affiliation 0, adding nothing; 3 adds 9, and 2 or
                // more adds 11 and 20, so 3 gets all three.
                byte kind = (me == null) ? 0 : me.affiliation;
                if (3 == kind) {
                    menu.addLocalizedSimple("v2", 9);
                }
                if (2 <= kind) {
                    menu.addLocalizedSimple("i2", 11);
                    menu.addLocalizedSimple("17", 20);
                }
                menu.setSelectedPosition(1040);
            } else {
                menu.addLocalizedSimple("t2", 1041);
                menu.setSelectedPosition(1041);
                menu.addLocalizedSimple("m3", 1042);
            }
            menu.addLocalizedSimple("15", 7);
        }
        // Mask rooms always get the role menu; channels only when online and privileged.
        if ((isOnline() && channel && isPrivileged()) || mask) addRoleMenu(menu);
        if (mask || special) menu.addLocalizedSimple("Y3", 1012);
        // Mask rooms take their items from addMenuItems; every other kind gets 1038 and, unless
        // isSelf, 1025.
        if (mask) addMenuItems(session, menu);
        else {
            menu.addLocalizedSimple("w4", 1038);
            if (!isSelf()) menu.addLocalizedSimple("m", 1025);
        }
        // Online mask rooms also get 1016 and 10 at the end.
        if (isOnline() && mask) {
            menu.addLocalizedSimple("k7", 1016);
            menu.addLocalizedSimple("g2", 10);
        }
    }

    /**
     * Kind-specific items need a connected session; the last group is added even when
     * disconnected, whenever the session counts this room as a member.
     */
    protected final void addMenuItems(Session chatSession, OptionList menu) {
        if (chatSession.isConnected()) {
            if (channel && isSelf()) menu.addLocalizedSimple("b1", 8);
            if (special) {
                // Needs more than one session member and a target that is not ourselves.
                if (1 < chatSession.members.size() && !isSelf()) menu.addLocalizedSimple("L4", 1015);
                if (!hasSubject()) menu.addLocalizedSimple("F5", 1004);
                if (!chatSession.members.isEmpty()) menu.addLocalizedSimple("b1", 4);
                menu.addLocalizedSimple("z5", 12);
            }
        }
        if (chatSession.hasMember(this)) {
            // Mask rooms skip 1009 but still get the separator and 1007.
            if (!mask) menu.addLocalizedSimple("B5", 1009);
            menu.addSeparator();
            menu.addLocalizedSimple("y5", 1007);
        }
    }

    public final String getMemberName(final String s) {
        Occupant occupant = findOccupant(s);
        // With no matching occupant, the given string is returned unchanged.
        if (occupant == null) return s;
        return occupant.nick;
    }

    /**
     * Online channel: true only if our occupant exists with a role other than -1. Online
     * non-channel: always true. Offline: true unless mask.
     */
    final boolean isPrivileged() {
        if (isOnline()) {
            if (channel) {
                Occupant owner = findOccupant(getEffectiveName());
                // A role of -1 counts as unprivileged, the same as having no entry.
                return owner != null && -1 != owner.role;
            }
            return true;
        }
        return !mask;
    }

    public final void onRemove(Session chatSession) {
        // Online, mask or open rooms use ChatBase's removal; an offline channel on a connected
        // session runs command 1041, the id the offline channel menu offers; anything else does
        // nothing.
        if (isOnline() || mask || isRoomOpen()) {
            super.onRemove(chatSession);
        } else {
            if (channel && chatSession.isConnected()) {
                final Command command = new Command(chatSession, this);
                command.run(1041);
            }
        }
    }

    public final boolean canReceive() {
        // Needs both feature flag 137 and a registry entry; unlike isLoggable it neither adds nor
        // joins.
        return FeatureFlags.isEnabled(137) && ChannelRegistry.isKnown(jid);
    }

    public static final int mapPrivilegeLevel(byte affiliation) {
        // Reverses 0 to 3 into 3 to 0, so 1 gives 2; any other value, negatives included, gives 0,
        // the same as 3.
        switch (affiliation) {
            case 0:
                return 3;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 0;
            default:
                return 0;
        }
    }

    public final void copyMemberFrom(Room source) {
        final Occupant occupant;
        // The occupant is looked up in source by this room's JID node.
        final String key = JidUtil.getNode(jid, "");
        // A null source or no match refreshes the room and sets occupantIndex to -1, leaving the
        // occupants unchanged.
        if ((occupant = (source == null) ? null : source.findOccupant(key)) == null) {
            refresh();
            occupantIndex = -1;
            return;
        }
        if (occupants.isEmpty()) {
            // The same Occupant object as in source is stored at slot 0, replacing any first
            // entry, so both rooms share it.
            occupants.addElement(occupant);
        } else {
            occupants.setElementAt(occupant, 0);
        }
        // Status, status text and client index are all taken from that shared occupant.
        setStatus(occupant.status, occupant.statusText);
        occupantIndex = occupant.clientIndex;
    }
}
