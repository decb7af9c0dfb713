/*
 * Saves the user's own profile by sending its fields in a single request and waiting for the
 * result. login writes request 3130 with tagged fields taken from the IconTarget and records the
 * time. handlePacket looks for reply 3135 and counts a success when its result byte is 0xa. A
 * success is reported as connected and as 100 progress.
 */
package unnamed;

import java.io.DataInputStream;

import multime.MultiME;

public final class ProfileSaveTask extends Task {
    private IconTarget profile;
    private long lastSaveTime;
    private int saveCount;
    private int failureCount;

    public boolean isConnected() {
        if (saveCount > 0) { return true; }
        return false;
    }


    public boolean isFailed() {
        // Failed once any reply has reported an error or 5 seconds have passed since login, even
        // after a success.
        if (lastSaveTime+(long)5000 >= System.currentTimeMillis() && failureCount <= 0) {
            return false;
        }

        return true;
    }


    public int getProgress() {
        if (saveCount > 0) { return 100; }
        return 0;
    }


    public void onEvent(int event) {
        switch (event)
        {
            case 1:
                // Event 1 triggers Environment.save; other events are ignored.
                Environment.save();
                break;
        }
    }


    public void login()
    {
        ByteUtil extra = new ByteUtil();
        extra.writeLittleShort(3130);

        extra.writeField(340, profile.nickname);
        extra.writeField(320, profile.firstName);
        extra.writeField(330, profile.lastName);

        extra.writeField(400, profile.phone);
        extra.writeField(410, profile.homepage);

        // Email and birthday are sent only when non-empty, while the other fields are always
        // written.
        if (!StringCodec.isEmpty(profile.email))
            extra.writeField(350, profile.email);

        if (!StringCodec.isEmpty(profile.birthday))
            extra.writeField(531, profile.birthday);

        extra.writeField(430, profile.extra1);
        extra.writeField(440, profile.extra2);
        extra.writeField(450, profile.extra3);

        if (profile.versionDate != null)
        {
            // Reads back the "major.minor.sub" form that ProfileInfoTask builds; for example,
            // "2.03.5" gives 2, 3 and 5. A parse error skips the whole block before anything in it
            // is written.
            String[] versionDate = ByteUtil.split(profile.versionDate, '.');

            try {
                if (versionDate.length == 3)
                {
                    int subMinorVersion = Integer.parseInt(versionDate[2]);
                    int minorVersion    = Integer.parseInt(versionDate[1]);
                    int majorVersion    = Integer.parseInt(versionDate[0]);

                    extra.writeLittleShort(570);
                    extra.writeLittleShort(6);
                    // The version parts are written in the order sub-minor, minor, major.
                    extra.writeLittleShort(subMinorVersion);
                    extra.writeLittleShort(minorVersion);
                    extra.writeLittleShort(majorVersion);
                }
            } catch (Exception ignored) {
            }
        }

        extra.writeLittleShort(380);
        // Gender goes last, under field 380.
        extra.writeLittleShort(0x01);
        extra.writeByte(profile.gender);

        send(new SessionPacket(super.session.connection.username, 2000, new byte[0], extra.toByteArray()));
        lastSaveTime = System.currentTimeMillis();
    }


    public boolean handlePacket(Packet packet)
    {
        boolean handled = false;

        if (packet instanceof TypedPacket)
        {
            TypedPacket data = (TypedPacket)packet;
            if (data.replyType != 2010) { return false; }

            DataInputStream in = ByteUtil.openStream(data.getPayload());

            try {
                switch (ByteUtil.readShort(in))
                {
                    case 3135:
                        int result = in.readByte();

                        // Any result other than 0xa increments failureCount and leaves handled
                        // false.
                        if (result != 0xa) {
                            failureCount++;
                        } else {
                            handled = true;
                            saveCount++;
                        }

                        break;
                }
            } catch (Exception ignored) {
            }
        }

        return handled;
    }


    public ProfileSaveTask(IconTarget profile) { this.profile = profile; }


static {
    MultiME.classLoaded("du");
}
public static void staticClinitSuperClone() {
    MultiME.classLoaded("du");
}
public static void staticSuperCleaningRoutine() {}

}
