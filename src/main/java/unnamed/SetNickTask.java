/*
 * Sends a single packet carrying the given text as an encoded name, and then claims no replies.
 */
package unnamed;

import multime.MultiME;

public final class SetNickTask extends Task {
    private String text;
    public void login()
    {
        // The payload is a one-byte length followed by the encoded bytes.
        byte[] header = StringCodec.toBytes(text);
        byte[] extra = new byte[1 + header.length];

        ByteUtil.writeByte(extra, 0, header.length);
        System.arraycopy(header, 0, extra, 1, header.length);

        send(new DataPacket(19, 22, 3L, extra));
    }

    public boolean handlePacket(Packet packet) { return false; }
    public boolean isConnected() { return true; }
    public boolean isFailed() { return false; }


    public SetNickTask(String item) { this.text = item; }


static {
    MultiME.classLoaded("ds");
}
public static void staticClinitSuperClone() {
    MultiME.classLoaded("ds");
}
public static void staticSuperCleaningRoutine() {}

}
