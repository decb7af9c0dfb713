package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** Gets the ticket that an MSN sign-in needs from the Passport service. */
public final class PassportAuthenticator {
	public static final String URL = "http://login.passport.com/login2.srf";

	/** The ticket for the challenge, or null when the service refuses the password. */
	public final String authenticate(String login, String password, String challenge) {
		HttpConnection c = null;
		try {
			c = (HttpConnection) Connector.open(URL);
			c.setRequestProperty("Authorization", "Passport1.4 OrgVerb=GET,OrgURL=http%3A%2F%2Fmessenger%2Emsn%2Ecom,sign-in="
					+ ByteUtil.urlEncode(login) + ",pwd=" + ByteUtil.urlEncode(password) + "," + challenge);
			if (c.getResponseCode() != 200) return null;
			String info = c.getHeaderField("Authentication-Info");
			int start = info.indexOf("from-PP='");
			if (start < 0) return null;
			return info.substring(start + 9, info.indexOf('\'', start + 9));
		} catch (Exception e) {
			return null;
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
