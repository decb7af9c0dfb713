/*
 * Builds outgoing protocol packets and sends each one through a small Task that carries a single
 * prebuilt packet. The static send methods build a DataPacket, wrap it in a new PacketTask and
 * enqueue it on the OscarAccount, and login then sends that packet unchanged. The task claims no
 * replies and reports itself connected and not failed from the start. All callers share two
 * static byte arrays, template and typingHeader. The static initializer and
 * staticClinitSuperClone fill them, and staticSuperCleaningRoutine drops template, so template
 * must be refilled before buildTemplatedHandshake is used again.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class PacketTask extends Task {
    /**
     * The packet that login sends, set once by the constructor.
     */
    private Packet payload;

static {
    MultiME.classLoaded("dr");
    template = (new byte[] {
        0, 6, 0, 4, 17, 0, 0, 0, 0, 12, 
        0, 37, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 9, -29, 108, -106, -87, 0, 0, 0, 
        0, 0, 0, 0, 0, -1, -1, -1, -2, 0, 
        16, 0, 0, -1, -1, -1, -2, 0, 0
    });
    typingHeader = (new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 1
    });
}
    public PacketTask(Packet payload) { this.payload = payload; }
    public void login() { send(payload); }
    /**
     * No reply is ever claimed, so incoming packets pass by this task.
     */
    public boolean handlePacket(Packet packet) { return false; }
    public boolean isConnected() { return true; }
    public boolean isFailed() { return false; }


    public static void sendCommand(OscarAccount client, byte command) {
        client.enqueue(new PacketTask(buildCommand(client, command)));
    }


    public static void sendFeatureList(OscarAccount client) {
        client.enqueue(new PacketTask(buildFeatureList(client)));
    }


    public static void sendHandshake(OscarAccount client)
    {
        // Bit 0x10000000 is always set on top of the client's status code, and the OR keeps any
        // bits the code already has.
        long status = 0x10000000 | client.getStatusCode();
        ByteUtil extra = new ByteUtil();

        extra.writeField(6, status);

        DataPacket packet = new DataPacket(1, 30, extra.toByteArray());
        client.enqueue(new PacketTask(packet));
    }


    public static DataPacket buildFeatureList(OscarAccount client) {
        Vector extra = new Vector();
        // collectClients may fill extra itself; when it returns false, the default digest set is
        // appended below instead.
        boolean standard = ClientTable.instance.collectClients(extra, client.attributes.getClientId());

        if (!standard) {
            extra.addElement(Digest.PRIMARY);
            extra.addElement(Digest.SECONDARY);
            extra.addElement(Digest.TERTIARY);
            extra.addElement(Digest.QUATERNARY);

            // QUINARY is added only while config 133 is off.
            if (!Config.isEnabled(133)) {
                extra.addElement(Digest.QUINARY);
            }
        }

        Digest first = client.getContacts().getFirst();
        if (first != null) { extra.addElement(first); }
        if (0 < Config.getInt(88)) { extra.addElement(Digest.SENARY); }

        byte version = ((PageState)client.pageState).getVersion();
        // A nonzero version reserves slot 0 for SEPTENARY and shifts the collected digests up by
        // one slot.
        int base = (version != 0) ? 1 : 0;
        int capacity = extra.size() + base;
        // The array holds four header bytes and then 16 bytes per entry; for example, six digests
        // with a nonzero version give capacity 7 and a 116-byte array.
        byte[] b = new byte[(capacity << 4) + 4];

        b[0] = 0;
        b[1] = 5;
        // Big-endian byte count of the entries: for capacity 7 the count is 112, so b[2] is 0 and
        // b[3] is 112.
        b[2] = (byte)((capacity << 4) / 256);
        b[3] = (byte)((capacity << 4) % 256);

        if (version != 0)
        {
            System.arraycopy(Digest.SEPTENARY.getBytes(), 0, b, 4, 16);
            // Byte 19 is the last byte of slot 0, so the version overwrites the final byte of the
            // copied SEPTENARY digest.
            ByteUtil.writeByte(b, 19, version);
        }

        for (int i = base; i < capacity; i++) {
            // Entry i starts at 4 + 16 * i and is filled from element i - base of extra.
            System.arraycopy(((Digest)extra.elementAt(i - base)).getBytes(), 0, b, (i << 4) + 4, 16);
        }

        return new DataPacket(2, 4, b);
    }

    public static DataPacket buildTemplatedHandshake(OscarAccount client) {
        int code = 21;

        // These writes go straight into the shared template array, so every call overwrites what
        // the previous call put there.
        ByteUtil.writeShortOrdered(template, code, 9, true);
        code += 14;
        // Offsets advance from 21 to 35, 39 and 43, which places the three long values after the
        // bit field written at 21.
        ByteUtil.writeInt(template, code, -2L);
        code += 4;
        ByteUtil.writeInt(template, code, 0x100000L);
        code += 4;
        ByteUtil.writeInt(template, code, -2L);

        ClientTable.instance.writeSettings(template, client.attributes.getClientId());

        long status = 0x10000000 | client.getStatusCode();

        // This is written last, so it wins over anything writeSettings put at offset 4.
        ByteUtil.writeInt(template, 4, status);
        return new DataPacket(1, 30, template);
    }


    public static DataPacket buildStatus()
    {
        long status = 3L;
        // Status is 3, or 11 whenever config 88 is nonzero.
        if (0 != Config.getInt(88)) { status = 11L; }

        ByteUtil extra = new ByteUtil();

        extra.writeShort(0);
        extra.writeInt(status);
        extra.writeShort(8000);
        extra.writeShort(999);
        extra.writeShort(999);
        extra.writeShort(0);
        extra.writeShort(0);

        return new DataPacket(4, 2, extra.toByteArray());
    }


    public static DataPacket buildCommand(OscarAccount client, byte command)
    {
        // A nonzero previousId is reused with handle 9. While previousId is still 0, the command
        // draws a new id, stores it and uses handle 8.
        int uid = client.previousId;
        int handle = 9;

        if (uid == 0) {
            uid = client.nextUniqueId();
            handle = 8;
            client.previousId = uid;
        }

        ByteUtil extra = new ByteUtil();
        extra.writeShort(0);
        extra.writeShort(0);
        extra.writeShort(uid);
        extra.writeShort(4);
        extra.writeShort(5);
        extra.writeShort(202);
        extra.writeShort(1);
        extra.writeByte(command);

        return new DataPacket(19, handle, extra.toByteArray());
    }


    public static void sendTyping(PageItem item, boolean typing)
    {
        ByteUtil extra = new ByteUtil();
        // Every typing notice begins with the shared typingHeader bytes.
        extra.writeBytes(typingHeader);

        extra.writeString(item.getUin());
        // The value is 2 while typing and 0 when it stops.
        extra.writeShort((typing) ? 2 : 0);

        DataPacket packet = new DataPacket(4, 20, extra.toByteArray());
        ((OscarAccount)item.getOwner()).enqueue(new PacketTask(packet));
    }


    public static DataPacket buildTextPacket(String text) {
        text = text.trim();
        // Text of 150 characters or more is cut to 147 characters plus "...", which gives exactly
        // 150.
        if (text.length() >= 150) { text = text.substring(0, 147) + "..."; }

        ByteUtil extra = new ByteUtil();
        byte[] buf = StringCodec.toBytes(text);

        // buf only sizes the length fields, and writeText writes the text itself. For a 10-byte
        // buf the length is 18 and the inner size is 14.
        int length = 6 + buf.length + 2;

        extra.writeShort(29);
        extra.writeShort(length);
        extra.writeShort(2);
        extra.writeByte(4);
        extra.writeByte(2 + buf.length + 2);
        extra.writeText(text);
        extra.writeShort(0);

        return new DataPacket(1, 30, extra.toByteArray());
    }


    public static void sendMessage(OscarAccount client, String label, String text)
    {
        label = StringCodec.normalize(label);
        text  = StringCodec.normalize(text);

        // Label and text are normalized separately and then joined with a single space.
        client.enqueue(new PacketTask(buildTextPacket(label + " " + text)));
    }


/**
 * Refills template and typingHeader with the same bytes that the static initializer uses.
 */
public static void staticClinitSuperClone() {
    MultiME.classLoaded("dr");
    template = (new byte[] {
        0, 6, 0, 4, 17, 0, 0, 0, 0, 12, 
        0, 37, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 9, -29, 108, -106, -87, 0, 0, 0, 
        0, 0, 0, 0, 0, -1, -1, -1, -2, 0, 
        16, 0, 0, -1, -1, -1, -2, 0, 0
    });
    typingHeader = (new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 1
    });
}
/**
 * Drops only template; typingHeader keeps its bytes.
 */
public static void staticSuperCleaningRoutine() {
    template = null;
}

private static byte[] template;
private static byte[] typingHeader;
}
