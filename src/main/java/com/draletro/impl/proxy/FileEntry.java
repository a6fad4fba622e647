/*
 * Value object for a named file with its URL and a hash, with equality and hashing over all three
 * fields. The constructor stores StringHasher.hash of the hash argument, not the argument itself,
 * so equality compares the hashed values. Because Objects is only available from KitKat, each
 * method repeats its logic by hand for older API levels.
 */
package com.draletro.impl.proxy;

import android.os.Build;

import com.draletro.impl.util.StringHasher;

import java.util.Arrays;
import java.util.Objects;

public final class FileEntry {
    public final String name;
    public final String url;
    public final String hash;

    public FileEntry(String name, String url, String hash){
        this.name = name;
        this.url = url;
        this.hash = StringHasher.hash(hash);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && FileEntry.class == o.getClass()) {
            FileEntry other = (FileEntry) o;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Objects.equals(this.name, other.name) && Objects.equals(this.url, other.url) && Objects.equals(this.hash, other.hash);
            } else {
                boolean same;
                // Null-safe: two null names count as equal, and a null name never equals a
                // non-null one.
                if (this.name == other.name || this.name != null && this.name.equals(other.name)) {
                    same = true;
                } else {
                    same = false;
                }

                if (!same) {
                    return false;
                } else {
                    // Control reaches the closing same = false when the URLs differ, or when this
                    // hash is null and the other's is not.
                    compareRest:
                    {
                        if (this.url == other.url) {
                            same = true;
                        } else if (this.url != null) {
                            same = this.url.equals(other.url);
                        } else {
                            same = false;
                        }

                        if (same) {
                            if (this.hash == other.hash) {
                                same = true;
                                break compareRest;
                            }

                            if (this.hash != null) {
                                same = this.hash.equals(other.hash);
                                break compareRest;
                            }
                        }

                        same = false;
                    }

                    return same;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Objects.hash delegates to Arrays.hashCode over the same array, so both branches give the
        // same value and match equals.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.hash(this.name, this.url, this.hash) : Arrays.hashCode(new Object[]{this.name, this.url, this.hash});
    }
}
