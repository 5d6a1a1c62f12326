package billing;

/**
 * Stand-in for the store's billing service, which is not rebuilt. It always answers unpaid; only
 * a test's own call to setPaidForTest may make it answer paid.
 */
public final class Billing {
    private static boolean paid = false;

    private Billing() {
    }

    /**
     * Asks for the purchase and answers whether it was paid.
     */
    public static boolean purchase() {
        return paid;
    }

    /**
     * For tests only: makes purchase answer paid or unpaid.
     */
    public static void setPaidForTest(boolean answer) {
        paid = answer;
    }
}
