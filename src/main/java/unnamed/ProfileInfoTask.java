/*
 * Requests a user's profile details and gathers the replies into one IconTarget. login sends
 * request 1202 with the profile id and records the time. handlePacket parses each reply of type
 * 2010 by its leading code and fills the matching group of fields. After every such reply the
 * profile is handed to the listener and then released. The task counts as connected once five
 * groups have arrived, and as failed once 10 seconds have passed since the request.
 */
package unnamed;

import java.io.DataInputStream;

import multime.MultiME;

public final class ProfileInfoTask extends Task {
    /**
     * The constructor builds this with the listener's owner and sets its id to the listener's uin.
     */
    public IconTarget profile;
    private long lastRequestTime;
    private int responseCount = 0;
    private PageItem listener;

    public boolean isConnected() {
        // This needs five handled replies, and any of the five codes counts, so a repeated code
        // also advances the count.
        if (responseCount >= 5) return true;
        return false;
    }


    public boolean isFailed() {
        // Measured from login only, so this turns true after 10 seconds even when every reply has
        // arrived.
        if (lastRequestTime + (long)10000 < System.currentTimeMillis()) {
            return true;
        }

        return false;
    }


    public void login() {
        ByteUtil extra = new ByteUtil();
        extra.writeLittleShort(1202);
        // The id must parse as a long, because Long.parseLong throws NumberFormatException
        // otherwise.
        extra.writeLittleInt(Long.parseLong(profile.id));

        send(new SessionPacket(super.session.connection.username, 2000, new byte[0], extra.toByteArray()));
        lastRequestTime = System.currentTimeMillis();
    }


    public boolean handlePacket(Packet packet)
    {
        boolean handled = false;

        if (packet instanceof TypedPacket) {
            TypedPacket data = (TypedPacket)packet;
            if (data.replyType != 2010) { return false; }

            DataInputStream in = ByteUtil.openStream(data.getPayload());

            try {
                // Each reply starts with a two-byte code followed by one ignored byte.
                int code = ByteUtil.readShort(in);
                in.readByte();

                switch (code) {
                    case 200:
                        profile.nickname  = ByteUtil.readString(in);
                        profile.firstName = ByteUtil.readString(in);
                        profile.lastName  = ByteUtil.readString(in);
                        profile.email     = ByteUtil.readString(in);
                        profile.phone     = ByteUtil.readString(in);
                        profile.homepage  = ByteUtil.readString(in);
                        profile.city      = ByteUtil.readString(in);
                        profile.country   = ByteUtil.readString(in);
                        profile.region    = ByteUtil.readString(in);
                        profile.zip       = ByteUtil.readString(in);
                        responseCount++;
                        handled = true;
                        break;

                    case 210:
                        profile.about       = ByteUtil.readString(in);
                        profile.interests   = ByteUtil.readString(in);
                        profile.occupation  = ByteUtil.readString(in);
                        profile.hobbies     = ByteUtil.readString(in);
                        profile.favorites   = ByteUtil.readString(in);
                        // One string and one short in this reply are read and discarded to keep
                        // the stream aligned.
                        ByteUtil.readString(in);
                        ByteUtil.readShort(in);
                        profile.extra1      = ByteUtil.readString(in);
                        profile.extra2      = ByteUtil.readString(in);
                        profile.extra3      = ByteUtil.readString(in);
                        responseCount++;
                        handled = true;
                        break;

                    case 220:
                        profile.level = ByteUtil.readShort(in);
                        profile.gender = in.readByte();
                        profile.birthday = ByteUtil.readString(in);

                        int subMinorVersion = ByteUtil.readShort(in);
                        int minorVersion = in.readByte();
                        int majorVersion = in.readByte();

                        // For major 2, minor 3 and sub-minor 5 this yields "2.03.5"; a sub-minor
                        // of 0 leaves versionDate null.
                        profile.versionDate = (subMinorVersion != 0) ? majorVersion + "." + ((minorVersion < 10) ? "0" : "") + minorVersion + "." + subMinorVersion : null;
                        responseCount++;
                        handled = true;
                        break;

                    case 230:
                        profile.language = ByteUtil.readString(in);
                        responseCount++;
                        handled = true;
                        break;

                    case 240:
                        StringBuffer buffer = new StringBuffer();
                        int count = in.readByte();

                        for (int i = 0; i < count; i++)
                        {
                            ByteUtil.readShort(in);
                            String keyword = ByteUtil.readString(in).trim();

                            if (keyword.length() != 0) {
                                // Blank keywords are skipped, and the rest are joined with ", ".
                                if (buffer.length() != 0) buffer.append(", ");
                                buffer.append(keyword);
                            }
                        }

                        profile.keywords = buffer.toString();
                        responseCount++;
                        handled = true;
                        break;
                }
            } catch (Exception ignored) {
            }

            // Reached for every 2010 reply, including unknown codes and replies cut short by an
            // exception, so the listener may see partly filled fields.
            listener.applyProfile(profile);
            profile.release();
        }

        return handled;
    }


    public ProfileInfoTask(PageItem listener)
    {
        this.listener = listener;

        profile = new IconTarget(this.listener.getOwner());
        profile.id = this.listener.getUin();
    }


static {
    MultiME.classLoaded("dt");
}
public static void staticClinitSuperClone() {
    MultiME.classLoaded("dt");
}
public static void staticSuperCleaningRoutine() {}

}
