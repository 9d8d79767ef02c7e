/*
 * isTrue only records the condition in a Check; nothing happens until orThrow, which throws
 * IllegalStateException with the message when the condition was false.
 */
package cl.evravo.autentiamovil.usb;

/**
 * Precondition checks: {@code CheckUtils.isTrue(condition).orThrow("message")}.
 */
public class CheckUtils {

    public static Check isTrue(boolean condition) {
        return new Check(condition);
    }

    public static class Check {
        private final boolean mCondition;

        private Check(boolean condition) {
            mCondition = condition;
        }

        public void orThrow(String message) {
            if (!mCondition) {
                throw new IllegalStateException(message);
            }
        }
    }
}
