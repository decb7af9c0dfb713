/*
 * Abstract file access that picks a platform file API on the first open by probing which API
 * classes exist, then returns the matching subclass for each path. The choice is cached in the
 * static impl until staticSuperCleaningRoutine resets it. readAll and writeAll build whole-file
 * operations on the abstract stream methods and close the handle themselves, swallowing most I/O
 * errors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import multime.MultiME;

public abstract class FileHandle {
  public static int impl;
  public String path;

  static {
    MultiME.classLoaded("ge");
  }

  /**
   * impl holds 0 before probing, -1 when no API was found, 1 or 4 for JsrFileHandle, 2 for
   * LocalFile and 3 for SiemensFileHandle. It is set to -1 before probing, so if every probe
   * fails, later calls skip probing and return null. Platform id 16 skips the class check, and
   * platform id 3 records 4, which maps to the same class as 1.
   */
  public static FileHandle open(String path) {
    if (impl == 0) {
      impl = -1;

      try {
        if (Platform.current().platformId != 16) {
          Class.forName("javax.microedition.io.file.FileConnection");
        }

        impl = 1;
        if (Platform.current().platformId == 3) {
          impl = 4;
        }
      } catch (Exception jsrMissing) {
        try {
          Class.forName("com.motorola.io.FileConnection");
          impl = 2;
        } catch (Exception motorolaMissing) {
          try {
            Class.forName("com.siemens.mp.io.File");
            impl = 3;
          } catch (Exception siemensMissing) {
          }
        }
      }
    }

    switch(impl) {
      case 1:
      case 4:
        return new JsrFileHandle(path);
      case 2:
        return new LocalFile(path);
      case 3:
        return new SiemensFileHandle(path);
      default:
        return null;
    }
  }

  public abstract Vector rootList();

  public abstract Vector list(boolean directoriesOnly) throws IOException;

  /**
   * An empty path means the root level, which returns the root list with no parent entry. Any
   * other path gets "../" appended as the last entry.
   */
  public final Vector listDir(boolean directoriesOnly) throws IOException {
    if (this.path.length() == 0) {
      return this.rootList();
    }

    Vector entries = this.list(directoriesOnly);
    entries.addElement("../");
    return entries;
  }

  public abstract OutputStream openOutputAt(long offset) throws IOException;

  public abstract InputStream openInput() throws IOException;

  public abstract OutputStream openOutput() throws IOException;

  public abstract void close() throws IOException;

  public abstract long fileSize() throws IOException;

  public abstract void deleteFile() throws IOException;

  /**
   * If fileSize fails, the size stays 0 and an empty array is returned. Read and close errors are
   * swallowed, so a short read leaves zero bytes at the end of the array. Only openInput can throw
   * to the caller, and the handle is closed before returning.
   */
  public final byte[] readAll() throws IOException {
    InputStream stream = this.openInput();

    int size = 0;

    try {
      size = (int)this.fileSize();
    } catch (IOException e) {
    }

    byte[] data = new byte[size];

    try {
      new DataInputStream(stream).readFully(data);
      stream.close();
    } catch (IOException e) {
    }

    try {
      this.close();
    } catch (IOException e) {
    }

    return data;
  }

  /**
   * The delete is attempted first, with its failure ignored (for example when the file does not
   * exist yet), and writing then starts at offset 0. Only a failure of openOutputAt reaches the
   * caller; write and close errors are swallowed.
   */
  public final void writeAll(byte[] data) throws IOException {
    try {
      this.deleteFile();
    } catch (IOException e) {
    }

    OutputStream stream = this.openOutputAt(0L);

    try {
      stream.write(data);
    } catch (IOException e) {
    }

    try {
      stream.close();
      stream.flush();
    } catch (IOException e) {
    }

    try {
      this.close();
    } catch (IOException e) {
    }

  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("ge");
  }

  /**
   * Resetting impl to 0 makes the next open probe the platform again.
   */
  public static void staticSuperCleaningRoutine() {
    impl = 0;
  }
}
