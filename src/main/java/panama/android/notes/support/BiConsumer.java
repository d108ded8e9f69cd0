package panama.android.notes.support;

/**
 * Simple backport of {@code java.util.function.BiConsumer} from Java 8.
 */
public interface BiConsumer<T, U> {

    /**
     * Performs this operation on the given arguments.
     *
     * @param t the first input argument
     * @param u the second input argument
     */
    void accept(T t, U u);
}
