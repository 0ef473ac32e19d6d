package unnamed;

/**
 * The user's side of a registration: shows the server's fields and hands what the user entered
 * to the Connector, or makes it give up. State 6: a try failed and the form is shown again.
 */
final class ConnectionHandler implements MenuListener {
    private final Connector connector;
    final RegistrationForm form = new RegistrationForm(this);
    int state;

    ConnectionHandler(Connector connector) {
        this.connector = connector;
    }

    /** Shows the fields of the server's query; a retry keeps the form the user already sent. */
    final void open(Packet query, Packet iq) {
        if (6 == state) {
            state = 0;
            return;
        }
        form.query = query;
        RegistrationForm.refresh();
        form.activate();
    }

    final void stop() {
        connector.resetResponse();
    }

    public final void onMenuAction(ItemForm itemForm, boolean ok) {
        itemForm.dismiss();
        if (!ok) {
            stop();
            return;
        }
        StringBuffer xml = new StringBuffer("<iq type='set' id='reg'><query xmlns='jabber:iq:register'>");
        for (int i = 0; i < form.query.children.size(); i++) {
            String name = form.query.getChild(i).name;
            String value = itemForm.getTextValue(i);
            if (value == null) continue;
            xml.append('<').append(name).append('>').append(XmlEscaper.escape(value)).append("</").append(name).append('>');
            if ("username".equals(name)) connector.setUser(value);
            if ("password".equals(name)) connector.setPassword(value);
        }
        connector.setResponse(xml.append("</query></iq>").toString());
        if (6 == state) new Thread(connector).start();
    }

    public final void onOptionSelected(OptionPicker picker, OptionList list, int id) {
    }

    public final void onItemChanged(int id) {
    }

    public final void onTextInputDone(InputBox input, boolean accepted) {
    }
}
