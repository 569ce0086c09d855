// Stand-in for Glide's ActiveResources reference cleaner.
package cleanup;

import java.lang.ref.ReferenceQueue;

import reference.TrackedReference;

public class ReferenceCleaner {
    public final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    public void cleanup(TrackedReference reference) {
    }
}
