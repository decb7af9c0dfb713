/*
 * Runs a user search from the fields of a Request and feeds each result back to it. login packs
 * the non-null criteria into one tagged request and moves to state 1. handlePacket decodes each
 * result record into an IconTarget and passes it to request.setProfile. A record with code 44545
 * ends the search in state 6 and completes the request, while a bad status byte moves to -1. Every
 * packet restarts the 60-second failure timer.
 */
package unnamed;

import multime.MultiME;

public final class SearchTask extends Task {
    /**
     * State -1 means failed, 1 means sent, 4 and 5 follow the record codes below, 6 means finished
     * and 7 means released.
     */
    private int state;
    private Request request;
    private long startTime = System.currentTimeMillis();
    public boolean isReady() { return true; }

    public SearchTask(Request request) {
        this.request = request;
    }


    public void login() {
        ByteUtil data = new ByteUtil();
        data.writeShort(24325);
        int inUin;

        // Field 0 is sent only when it parses to a nonzero number.
        if ((inUin = ByteUtil.parseIntOr(request.getField(0), 0)) != 0) {
            data.writeShort(13825);
            data.writeLittleShort(4);
            data.writeLittleInt(inUin);
        }

        if (request.getField(1) != null)
            data.writeTaggedString(21505, request.getField(1));

        if (request.getField(2) != null)
            data.writeTaggedString(16385, request.getField(2));

        if (request.getField(3) != null)
            data.writeTaggedString(18945, request.getField(3));

        if (request.getField(4) != null)
            data.writeTaggedString(24065, request.getField(4));

        if (request.getField(5) != null)
            data.writeTaggedString(36865, request.getField(5));

        if (request.getField(6) != null)
            data.writeTaggedString(9730, request.getField(6));

        // Field 9 holds a range split at '-'. With two parts and either one non-empty, the bounds
        // use 0 and 99 as the parseIntOr fallbacks.
        String[] age = ByteUtil.split(request.getField(9), '-');

        if (age.length == 2 && (age[0].length() > 0 || age[1].length() > 0))
        {
            data.writeShort(26625);
            data.writeLittleShort(4);
            data.writeLittleShort(ByteUtil.parseIntOr(age[0], 0));
            data.writeLittleShort(ByteUtil.parseIntOr(age[1], 99));
        }

        int gender = ByteUtil.parseIntOr(request.getField(7), 0);

        // Gender is skipped when field 7 yields 0.
        if (gender != 0)
        {
            data.writeShort(31745);
            data.writeLittleShort(1);
            data.writeByte(gender);
        }

        data.writeShort(12290);
        data.writeLittleShort(1);
        // This flag is always sent, and it is 1 only when field 8 equals "1".
        data.writeByte(("1".equals(request.getField(8))) ? 1 : 0);

        send(new SessionPacket(super.session.connection.username, new byte[0], data.toByteArray()));
        state = 1;
    }


    public boolean handlePacket(Packet packet)
    {
        switch (state)
        {
            case 1:
            case 4:
            {
                if (!(packet instanceof TypedPacket)) { break; }
                DataPacket pdu = (TypedPacket)packet;

                IconTarget profile = new IconTarget(super.session.connection);

                byte[] data = pdu.getPayload();
                int offset = 0;

                // Code 41985 moves to state 4 and 44545 to state 5; any other code keeps the
                // current state.
                if (ByteUtil.readShort(data, offset) == 41985)
                {
                    state = 4;
                }
                else
                if (ByteUtil.readShort(data, offset) == 44545) state = 5;

                offset += 2;

                // The status byte at offset 2 must be 0xa, otherwise the search fails.
                if (ByteUtil.readByte(data, offset) != 0xa)
                {
                    state = -1;
                    break;
                }

                // Skips the status byte and two more, so the 4-byte id starts at offset 5.
                offset += 3;

                profile.id = String.valueOf(ByteUtil.readIntOrdered(data, offset, false));
                offset += 4;

                int count = 4;
                String[] metaData = new String[count];

                for (int i = 0; i < count; i++)
                {
                    // Each string is a 2-byte length followed by its bytes. A 3-byte nickname
                    // whose length sits at offset 9 is read from bytes 11 to 13, and the next
                    // length starts at 14.
                    metaData[i] = StringCodec.fromBytes(data, offset+2, ByteUtil.readShortOrdered(data, offset, false));
                    offset += 2 + ByteUtil.readShortOrdered(data, offset, false);
                }

                profile.nickname  = metaData[0];
                profile.firstName = metaData[1];
                profile.lastName  = metaData[2];
                profile.email     = metaData[3];

                // A zero byte means verified.
                profile.verified  = (ByteUtil.readByte(data, offset) == 0);
                offset++;

                profile.timezone  = ByteUtil.readShortOrdered(data, offset, false) + "";
                offset += 2;

                profile.gender    = (byte)ByteUtil.readByte(data, offset);
                offset++;

                profile.level     =  ByteUtil.readShortOrdered(data, offset, false);

                request.setProfile(profile);

                // Only the 44545 record finishes the request; 41985 records leave it open for
                // more.
                if (state == 5)
                {
                    state = 6;
                    request.complete();
                }
            }
            break;
        }

        // Runs for every packet, even ignored ones, and the method never claims a packet.
        startTime = System.currentTimeMillis();
        return false;
    }


    public void onEvent(int event)
    {
        switch (event)
        {
            case 1:
                request.complete();
                break;

            case 2:
                request.release();
                state = 7;
                break;

            case 3:
                // Event 3 reports a ProtocolException(159, 0) in state 4, and in any other state
                // it completes the request.
                if (4 == state)
                    reportError(new ProtocolException(159, 0));
                else
                    request.complete();
        }
    }


    public boolean isConnected() {
        if (state == 6 || state == 7) return true;
        return false;
    }


    public boolean isFailed() {
        if (state == -1 || startTime+(long)60000 < System.currentTimeMillis()) {
            return true;
        }

        return false;
    }


static {
    MultiME.classLoaded("dv");
}
public static void staticClinitSuperClone() {
    MultiME.classLoaded("dv");
}
public static void staticSuperCleaningRoutine() {}

}
