// Small working replacement for the Paper storage library, which no registry here serves.
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Keeps each key in a file of its own, its value in Java's serialized form. */
public class Book {

    private final File folder;

    Book(File folder) {
        this.folder = folder;
    }

    /** Gives null for a key that was never written. */
    @SuppressWarnings("unchecked")
    public <T> T read(String key) {
        File file = new File(folder, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Can't read " + key, e);
        }
    }

    /**
     * Needs Serializable values and accepts null, which reads back as null; real Paper uses Kryo
     * and throws on a null value.
     */
    public <T> void write(String key, T value) {
        folder.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new RuntimeException("Can't write " + key, e);
        }
    }
}
