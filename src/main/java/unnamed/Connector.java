package unnamed;

public final class Connector implements Runnable
{
	private ConnectionHandler connection;

	private NoteStorage        session;

	private MessageSink         listener;

	private String             user;

	private String             password;

	private String             host = "";
	private volatile String    response = null;

	public Connector(MessageSink listener)
	{
		connection = new ConnectionHandler(this);
		this.listener = listener;
	}

	public void cancel()
	{
		this.connection.stop();
	}


	public void run()
	{
		String  alertText = null;

		try {
			session = new NoteStorage();
			DnsResolver resolver = new DnsResolver();
			String address = resolver.resolve(host);
			resolver.transport.close();
			// Fall back to the default port when no address was resolved
			Packet iq = session.open(host,
								"socket://"
								+ (Strings.isEmpty(address) ? host + ":5222" : address));
			connection.open(iq.getChild(0), iq);
			// Wait until a response is set
			while (response == null) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
			// An empty response, as set by resetResponse, aborts through the exception handler.
			if (0 == response.length())
				throw new ProtocolException(0,0);
			Packet reply = session.exchange(response);

			// A type of result means success; any other reply yields decoded error text.
			if ("result".equals(reply.getAttribute("type")))
			{
				Message message = new Message();
				message.type = 2;
				message.to = user + '@' + host;
				message.password = password;
				message.body = "";
				message.requiresAck = true;
				listener.deliver(FeatureFlags.getHome(), message);
			} else {
				alertText = NoteStorage.decodeError(reply.getChildText("error"));
			}
		} catch(ProtocolException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			alertText = NoteStorage.decodeError(e.getMessage());
		}
		try {
			// The session is closed on every path, and close failures are ignored.
			session.close();
		} catch(Exception e) {
		}
		// Alert text stays null on success and after a cancel, which ends without an alert.
		if(alertText == null) {
			connection.form.show();
			listener = null;
		} else {
			new Alert("w5", alertText).show();
			// Without the server's fields (no connection) there is no form to show again.
			if (connection.form.query == null) return;
			connection.state = 6;
			connection.form.reset();
			connection.form.setStatus(alertText);
			RegistrationForm.refresh();
			connection.form.activate();
		}
	}

	/** Stores the user name **/
	void setUser(String user) {
		this.user = user;
	}
	/** Stores the encoded password **/
	void setPassword(String password) {
		// Only the encoded form is kept, so the message carries it.
		this.password = Strings.encode(password);
	}
	/** Sets the response the connecting thread waits for **/
	void setResponse(String response) {
		this.response = response;
	}
	/** Starts connecting to the given host in a new thread **/
	void connect(String host) {
		this.host = host;
		new Thread(this).start();
	}

	/** An empty response makes the waiting thread give up **/
	void resetResponse() {
		response = "";
	}
}
