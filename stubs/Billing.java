import javax.microedition.lcdui.Displayable;

/**
 * Stand-in for Billing, the operator's SMS billing service that PendingAction asks before it grants
 * a purchase. No SMS is sent here: every purchase is answered unpaid, so nothing is granted.
 */
public final class Billing {
    /** The answer given to confirm; it stays false in the game. */
    static boolean paid = false;

    /**
     * Asks to bill the purchase described by prompt; true only when it was paid.
     */
    public static boolean confirm(Midlet midlet, Displayable back, String prompt, String content1, String content2,
            String yesLabel, String noLabel, int count) {
        return paid;
    }

    /**
     * Reports a granted purchase to the operator; the stand-in has no operator to tell.
     */
    public static void report(String code, int count) {
    }
}
