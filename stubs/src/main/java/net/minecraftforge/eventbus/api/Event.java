// Stand-in of Forge 47 (not Forge): base event with cancel flag and result.
package net.minecraftforge.eventbus.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private static final Map<Class<?>, boolean[]> FLAGS = new ConcurrentHashMap<>();
    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {}

    private boolean[] flags() {
        return FLAGS.computeIfAbsent(getClass(), c -> {
            boolean cancel = false, res = false;
            for (Class<?> k = c; k != null; k = k.getSuperclass()) {
                cancel |= k.isAnnotationPresent(Cancelable.class);
                res |= k.isAnnotationPresent(HasResult.class);
            }
            return new boolean[]{cancel, res};
        });
    }

    public boolean isCancelable() { return flags()[0]; }
    public boolean hasResult() { return flags()[1]; }
    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable())
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        canceled = cancel;
    }

    public Result getResult() { return result; }
    public void setResult(Result value) { result = value; }
}
