/*
 * Tests two file APIs against a temporary folder that holds a.txt with "old" and an empty sub
 * folder. Both use a shared round trip of listing, writing, reading back and deleting. The
 * Motorola test also writes at an offset and expects IOException for a missing file or folder. A
 * last test deflates text with the JDK and checks that ZInputStream inflates it back exactly, then
 * signals end of stream.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

/** Files through the Motorola and Siemens APIs, and zlib streams. */
public class FilesAndZlibTest {
	private static File folder() throws Exception {
		File dir = Files.createTempDirectory("files").toFile();
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "a.txt").toPath(), "old".getBytes());
		return dir;
	}

	/** Lists, writes, reads back and deletes through a file API. */
	private static void roundTrip(FileHandle folder, FileHandle file, String subName) throws Exception {
		Vector all = folder.listDir(false);
		// The listing must include a "../" entry beside the folder's own names.
		assertTrue(all.contains("a.txt") && all.contains(subName) && all.contains("../"));
		Vector dirs = folder.listDir(true);
		assertFalse(dirs.contains("a.txt"));
		assertTrue(dirs.contains(subName));
		file.writeAll("hello file".getBytes());
		assertEquals("hello file", new String(file.readAll()));
		file.deleteFile();
		file.close();
		assertFalse(folder.listDir(false).contains("a.txt"));
	}

	@Test
	public void theJsr75ApiIsPickedWhereThePhoneHasIt() {
		// In this test JVM, FileHandle.open returns the JSR 75 handle.
		assertTrue(FileHandle.open("x") instanceof JsrFileHandle);
	}

	@Test
	public void motorolaFilesListReadWriteAndDelete() throws Exception {
		File dir = folder();
		Class.forName("com.motorola.io.FileConnection"); // as FileHandle.open picks LocalFile
		// Drops the leading slash and adds a trailing one, so a temp folder such as /tmp/files1
		// becomes tmp/files1/.
		String path = dir.getPath().substring(1) + "/";
		assertEquals("old", new String(new LocalFile(path + "a.txt").readAll()));
		// Writing "er" at offset 3, just past "old", must extend the file to "older".
		OutputStream more = new LocalFile(path + "a.txt").openOutputAt(3);
		more.write("er".getBytes());
		more.close();
		assertEquals("older", new String(new LocalFile(path + "a.txt").readAll()));
		try {
			new LocalFile(path + "missing.txt").readAll();
			fail("a missing file was read");
		} catch (IOException expected) {
		}
		try {
			new LocalFile(path + "none/b.txt").writeAll("b".getBytes());
			fail("a file was written into a missing folder");
		} catch (IOException expected) {
		}
		// An empty path lists the roots, each named like a file-system root without its leading
		// slash.
		assertTrue(new LocalFile("").listDir(false).contains(File.listRoots()[0].getPath().substring(1)));
		roundTrip(new LocalFile(path), new LocalFile(path + "a.txt"), "sub/");
	}

	@Test
	public void siemensFilesListReadWriteAndDelete() throws Exception {
		File dir = folder();
		roundTrip(new SiemensFileHandle(dir.getPath()), new SiemensFileHandle(dir.getPath() + "/a.txt"), "sub/");
	}

	@Test(timeout = 60000)
	public void zlibStreamInflatesAndDeflateIsSetUp() throws Exception {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
		byte[] text = "a zlib stream, a zlib stream, a zlib stream".getBytes();
		deflater.write(text);
		deflater.close();
		InputStream source = new ByteArrayInputStream(packed.toByteArray());
		ZInputStream in = new ZInputStream(source);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 16-byte buffer makes the 43-byte text come back over several reads.
		byte[] buffer = new byte[16];
		while (out.size() < text.length) out.write(buffer, 0, in.read(buffer));
		assertArrayEquals(text, out.toByteArray());
		// Once everything is inflated, a further read returns -1.
		assertEquals(-1, in.read(buffer));
		ZOutputStream z = new ZOutputStream(new ByteArrayOutputStream());
		// Only checks that making a ZOutputStream sets up its deflate state; nothing is
		// compressed.
		assertNotNull(z.state.deflateState);
	}
}
