/*
 * Stores each value as a Java-serialized file named after its key, all in one directory. All three
 * methods are synchronized on the instance, so reads and writes through one cache never
 * interleave. Separate instances on the same directory do not coordinate with each other.
 */
package com.up91.common.android.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件缓存：每个键一个文件，存放在 dir/name/ 下，值需可序列化。<br>
 * 未命中或文件无法读取时get返回null；写入失败时只记录，不抛出。
 */
public class FileCache<K, V> implements ICache<K, V> {

    private final File mDir;

    public FileCache(String dir, String name) {
        // The directory is not created here, only on the first put.
        mDir = new File(dir, name);
    }

    private File fileOf(K key) {
        // Keys become file names through their string form, so keys with equal strings share one
        // file.
        return new File(mDir, String.valueOf(key));
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized V get(K key) {
        File file = fileOf(key);
        // A missing file, or a directory with that name, counts as a miss.
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast is unchecked, so a file that holds another type causes a ClassCastException
            // where the caller uses the value.
            return (V) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized void put(K key, V value) {
        // The directory is created before every write, so it comes back after a clear or a
        // deletion.
        mDir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void clear() {
        // listFiles gives null when the directory does not exist. Only the files directly inside
        // are deleted; the directory itself stays.
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
