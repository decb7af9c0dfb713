package unnamed;

import javax.microedition.lcdui.Image;

/** A user's profile as the server gives it; also where a buddy icon that is fetched goes. */
public final class IconTarget {
	public final OscarAccount owner;
	public String id, buddyId;
	public String nickname, firstName, lastName, email, phone, homepage, city, country, region, zip;
	public String about, interests, occupation, hobbies, favorites, extra1, extra2, extra3;
	public String birthday, versionDate, language, keywords, timezone;
	public int level;
	public byte gender;
	public boolean verified;
	public Image image;

	public IconTarget(OscarAccount owner) {
		this.owner = owner;
	}

	/** Takes a fetched icon and gives it to the contact it belongs to. */
	public final void setImage(Image image) {
		this.image = image;
		MsnContactBase contact = owner.findContact(id);
		if (contact != null && image != null) {
			contact.customIcon = new ImageFrame(image, 0, 0, image.getWidth(), image.getHeight());
			ItemRegistry.notifyChanged(contact);
		}
	}

	/** Drops the decoded icon once the listener has what it needs. */
	public final void release() {
		image = null;
	}
}
