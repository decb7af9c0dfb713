package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/** Loads an image over HTTP for a photo screen or as a contact's buddy icon. */
public final class PhotoLoader {
	private final IconTarget target;
	private final String url;

	/** Loads the client icons that the contact list shows. */
	public PhotoLoader() {
		this(null, null);
	}

	public PhotoLoader(IconTarget target, String url) {
		this.target = target;
		this.url = url;
	}

	/** The image, or null when it can't be had. */
	public final Image load() {
		Image image = null;
		try {
			if (url == null) return Image.createImage("/clients.png");
			HttpConnection connection = (HttpConnection) Connector.open(url);
			try {
				InputStream in = connection.openInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				in.close();
				byte[] data = out.toByteArray();
				TrafficCounter.getInstance().add(data.length);
				image = Image.createImage(data, 0, data.length);
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (target != null) target.setImage(image);
		return image;
	}
}
